/*
 * Keeps one shared list of named animation groups and drives them together. Groups are created and
 * removed here. Each play, pause, resume or stop call walks the chosen groups in list order and
 * calls the same method on every animation in each group. Groups can be chosen all at once, by
 * list index or by name, and group ids come from the group constructor.
 */
package com.torrerio.ar.areffect;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 动画管理类，管理一个空间实体的所以动画，是ARAnimation的管理类，ARAnimationManager可以管理多套不同的动画。
 */
public class ARAnimationManager {
	/**
	 * Created lazily on the first getInstance call and then kept, so every caller shares one group
	 * list.
	 */
	private static ARAnimationManager instance = null;

	private List<ARAnimationGroup> animationGroups;

	private ARAnimationManager() {
		if (null == animationGroups)
			animationGroups = new ArrayList<ARAnimationGroup>();
	}

	public static ARAnimationManager getInstance() {
		if (instance == null) {
			instance = new ARAnimationManager();
		}
		return instance;
	}

	public ARAnimationGroup addAnimationGroup(String groupName) {
		ARAnimationGroup animationGroup = new ARAnimationGroup(groupName);
		animationGroups.add(animationGroup);
		return animationGroup;
	}

	public int getAnimationGroupsCount() { return animationGroups.size(); }

	/**
	 * Returns null for an index at or past the size, e.g. index 3 when 3 groups exist; a smaller
	 * index returns that group.
	 */
	public ARAnimationGroup getAnimationGroup(int index){
		if (index >= animationGroups.size()) {
			return null;
		}
		return animationGroups.get(index);
	}

	public void removeAnimationGroup(int index) {
		if (index >= animationGroups.size())
			return;
		animationGroups.remove(index);
	}

	/**
	 * Removes the group with this id. Ids are creation timestamps, unique to each group.
	 */
	public void removeAnimationGroup(long id){
		if (animationGroups.size() == 0) return;
		// The iterator's remove lets the list shrink while it is walked, and every group with a
		// matching id is removed, not just the first.
		Iterator<ARAnimationGroup> iterator = animationGroups.iterator();
		while (iterator.hasNext()) {
			if (iterator.next().getId() == id)
				iterator.remove();
		}
	}

	public void playAll() {
		for (int i=0; i<animationGroups.size(); ++i) {
			ARAnimationGroup arGroup = animationGroups.get(i);
			for (int j=0; j<arGroup.getAnimationCount(); ++j) {
				arGroup.getAnimation(j).play();
			}
		}
	}

	/**
	 * Each index goes straight to List.get with no range check, and an index listed twice plays
	 * that group's animations twice. An empty array returns at once.
	 */
	public void playAnimationGroups(int[] indices) {
		if (indices.length <= 0)
			return;
		for (int i=0; i<indices.length; ++i) {
			ARAnimationGroup arGroup = animationGroups.get(indices[i]);
			for (int j=0; j<arGroup.getAnimationCount(); ++j) {
				arGroup.getAnimation(j).play();
			}
		}
	}

	/**
	 * Null or empty names are ignored. Names need not be unique, so every group whose name equals
	 * groupName is played.
	 */
	public void playAnimationGroup(String groupName) {
		if (TextUtils.isEmpty(groupName))
			return;
		for (int i=0; i<animationGroups.size(); ++i) {
			ARAnimationGroup arGroup = animationGroups.get(i);
			if (groupName.equals(arGroup.getGroupName())) {
				for (int j=0; j<arGroup.getAnimationCount(); ++j) {
					arGroup.getAnimation(j).play();
				}
			}
		}
	}

	public void pauseALL() {
		for (int i=0; i<animationGroups.size(); ++i) {
			ARAnimationGroup arGroup = animationGroups.get(i);
			for (int j=0; j<arGroup.getAnimationCount(); ++j) {
				arGroup.getAnimation(j).pause();
			}
		}
	}

	public void pauseAnimationGroups(int[] indices) {
		if (indices.length <= 0)
			return;
		for (int i=0; i<indices.length; ++i) {
			ARAnimationGroup arGroup = animationGroups.get(indices[i]);
			for (int j=0; j<arGroup.getAnimationCount(); ++j) {
				arGroup.getAnimation(j).pause();
			}
		}
	}

	public void resumeALL() {
		for (int i=0; i<animationGroups.size(); ++i) {
			ARAnimationGroup arGroup = animationGroups.get(i);
			for (int j=0; j<arGroup.getAnimationCount(); ++j) {
				arGroup.getAnimation(j).resume();
			}
		}
	}

	public void resumeAnimationGroups(int[] indices) {
		if (indices.length <= 0)
			return;
		for (int i=0; i<indices.length; ++i) {
			ARAnimationGroup arGroup = animationGroups.get(indices[i]);
			for (int j=0; j<arGroup.getAnimationCount(); ++j) {
				arGroup.getAnimation(j).resume();
			}
		}
	}

	public void stopALL() {
		for (int i=0; i<animationGroups.size(); ++i) {
			ARAnimationGroup arGroup = animationGroups.get(i);
			for (int j=0; j<arGroup.getAnimationCount(); ++j) {
				arGroup.getAnimation(j).stop();
			}
		}
	}

	public void stopAnimationGroups(int[] indices) {
		if (indices.length <= 0)
			return;
		for (int i=0; i<indices.length; ++i) {
			ARAnimationGroup arGroup = animationGroups.get(indices[i]);
			for (int j=0; j<arGroup.getAnimationCount(); ++j) {
				arGroup.getAnimation(j).stop();
			}
		}
	}

	public void toJson(){

	}


	/**
	 * Returns the live list itself, so changes the caller makes are seen by every manager method.
	 */
	protected List<ARAnimationGroup> getAnimationGroups(){
		return animationGroups;
	}


}
