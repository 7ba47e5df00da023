package com.torrerio.ar.areffect;

import java.util.ArrayList;
import java.util.List;

/**
 *  动画组，可以对动画组进行动画播放、暂停、恢复、停止的控制。
 *  在同一时间轴上实现多个动画之间的联动效果。
 */
public class ARAnimationGroup {
	private String groupName;
	private long id;
	private List<ARAnimation> animations;
	private static long lastId;

	protected ARAnimationGroup(String groupName){
		this.groupName = groupName;
		animations = new ArrayList<>();
		// The id is the creation time in milliseconds, one later than the last id where groups are
		// created within the same millisecond.
		synchronized (ARAnimationGroup.class) {
			id = lastId = Math.max(System.currentTimeMillis(), lastId + 1);
		}
	}

	public long getId(){ return id; }

	public void setGroupName(String groupName){ this.groupName = groupName; }

	public String getGroupName() { return groupName; }

	/**
	 * Animations keep insertion order. The index methods throw IndexOutOfBoundsException for
	 * out-of-range indices.
	 */
	public void addAnimation(ARAnimation animation){
		animations.add(animation);
	}

	public ARAnimation getAnimation(int index){
		return animations.get(index);
	}

	public int getAnimationCount(){
		return animations.size();
	}

	public void removeAnimation(int index){
		animations.remove(index);
	}

	public void insertAnimation(int index, ARAnimation animation){
		animations.add(index, animation);
	}
}
