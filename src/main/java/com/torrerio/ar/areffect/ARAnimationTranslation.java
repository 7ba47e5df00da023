/*
 * Moves the element's anchor node along a path of start, way points and end by animating its
 * localPosition with one ObjectAnimator, and reports progress to an optional listener. Each update
 * also works out from the current position which path segment the node is on, so the listener gets
 * that segment index with the position.
 */
package com.torrerio.ar.areffect;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

import com.google.are.sceneform.math.Vector3;
import com.google.are.sceneform.math.Vector3Evaluator;

import java.util.ArrayList;
import java.util.List;

/**
 * 移动动画，没有路径信息时为简单移动，有或者多个路径点，则为路径移动
 */
public class ARAnimationTranslation extends ARAnimation {
	int currentIndex = 0;
	List<Vector3> points = null;
	boolean reachedEnd = false;
	private TranslationUpdateListener updateListener;
	public interface TranslationUpdateListener{
		void onAnimationUpdate(Vector3 currentPos,int currentPointIndex,List<Vector3> pointList);
	}

	public void setTranslationUpdateListener(TranslationUpdateListener l){
		this.updateListener = l;
	}
	public ObjectAnimator animation;

	public ARAnimationTranslation(AREffectElement areffectElement) {
		super(areffectElement);
	}


	private ObjectAnimator createAnimator(ARAnimationParameter animationParameter) {
		if (animationParameter.isLocationMode()) {
			animationParameter.setStartPositionFromLocation(this.m_AREffectElement.getArEffectView(), animationParameter.getStartLocation());
			animationParameter.setEndPositionFromLocation(this.m_AREffectElement.getArEffectView(), animationParameter.getEndLocation());
		}

		// The path runs from the start through the way points to the end. It is a copy, so the
		// parameter's own way-point list is left as given.
		points = new ArrayList<>(animationParameter.getWayPoints());
		synchronized (points){
			points.add(0,animationParameter.getStartVector());
			points.add(animationParameter.getEndVector());
			// With several values, ObjectAnimator spaces the keyframes evenly in time, so each
			// segment gets the same share of the duration whatever its length. Three points give
			// two segments of half the duration each.
			animation = ObjectAnimator.ofObject(m_AREffectElement.getAnchorNode(),
					"localPosition",
					new Vector3Evaluator(),
					points.toArray(new Vector3[points.size()]));
		}

		animation.setDuration(animationParameter.getDuration());
		animation.setRepeatCount(animationParameter.getRepeatCount());
		animation.setRepeatMode(animationParameter.getRepeatMode().value());
		animation.setInterpolator(new LinearInterpolator());
		animation.setStartDelay(animationParameter.getStartDelay());
		animation.setAutoCancel(true);
		animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				// Past the last segment, the index wraps to 0 and this update is skipped. With
				// points A, B and C, the index runs 0, 1 and then resets.
				if(currentIndex>points.size()-2){
					currentIndex = 0;
					return;
				}
				Vector3 currentPos = (Vector3)valueAnimator.getAnimatedValue();
				if(updateListener!=null){
					updateListener.onAnimationUpdate(currentPos,currentIndex,points);
				}

				// The listener sees the index from before this check. The index moves on once the
				// position leaves the line through the segment's two points.
				if(isCollinear(currentPos,points.get(currentIndex),points.get(currentIndex+1),currentIndex)){
					if(!reachedEnd){
						reachedEnd = true;
					}
				}else{
					currentIndex++;
					reachedEnd = false;
				}
			}
		});
		return animation;
	}

	public void creatAnimation(ARAnimationParameter animationParameter){
		m_ObjectAnimator = createAnimator(animationParameter);
	}


	/**
	 * Tests only the X and Z coordinates: the 2D cross product of cp−p0 and p0−p1 is near zero
	 * when cp lies on that line, whatever its height.
	 */
	private boolean isCollinear(Vector3 cp, Vector3 p0, Vector3 p1, int currentIndex) {
		double determinant = (cp.x - p0.x) * (p0.z - p1.z) - (p0.x - p1.x) * (cp.z - p0.z);
		return Math.abs(determinant) < 1e-5;
	}

}
