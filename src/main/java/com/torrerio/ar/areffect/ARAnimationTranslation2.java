/*
 * Moves the element's anchor node along start, way points and end as a chain of one-segment
 * ObjectAnimators that an AnimatorSet plays in sequence, so each segment's duration can follow its
 * length at a constant speed. creatAnimation stores the parameter and builds the set. play, pause,
 * resume and stop drive the set instead of the inherited animator. Repeats are run by restarting
 * the set from its end callback, and the listener hears the set's start and end and the start of
 * each segment.
 */
package com.torrerio.ar.areffect;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.animation.LinearInterpolator;

import com.google.are.sceneform.math.Vector3;
import com.google.are.sceneform.math.Vector3Evaluator;

import java.util.ArrayList;
import java.util.List;

/**
 * 移动动画，没有路径信息时为简单移动，有或者多个路径点，则为路径移动
 */
public class ARAnimationTranslation2 extends ARAnimation {
	private int currentIndex = 0;
	private List<Vector3> points = null;
	private TranslationUpdateListener listener;
	private AnimatorSet animatorSet;
	/**
	 * A negative value means the speed is not yet known. The first build derives it from the path
	 * length and the duration, and later builds reuse it until setSpeed changes it.
	 */
	private float speed = -1;
	private int repeatsLeft = -1;
	private ARAnimationParameter parameter;

	public interface TranslationUpdateListener{
		void onTranslationStart(Animator animator);
		void onUpdateSegment(Animator animationSection, int currentPointIndex, List<Vector3> pointList);
		void onTranslationEnd(Animator animation);
	}

	public void setTranslationUpdateListener(TranslationUpdateListener l){ this.listener = l; }

	public ARAnimationTranslation2(AREffectElement areffectElement) {
		super(areffectElement);
	}

	private AnimatorSet buildAnimatorSet() {
		if (parameter.isLocationMode()) {
			parameter.setStartPositionFromLocation(m_AREffectElement.getArEffectView(), parameter.getStartLocation());
			parameter.setEndPositionFromLocation(m_AREffectElement.getArEffectView(), parameter.getEndLocation());
		}

		// The path is a copy of the way points with start and end, so the parameter's own list is
		// left as given.
		points = new ArrayList<>(parameter.getWayPoints());
		points.add(0,parameter.getStartVector());
		points.add(parameter.getEndVector());
		final int lastIndex = points.size() - 1;
		if (speed < 0) {
			float fullDistanceMeter = 0;
			for (int i = 0; i < lastIndex; ++i) {
				Vector3 point1 = points.get(i);
				Vector3 point2 = points.get(i + 1);
				fullDistanceMeter += ConvertTool.getDistance(point1, point2);
			}
			if (0 == parameter.getDuration()) {
				throw new RuntimeException("speed < 0 || duration = 0.");
			}
			// Distance per millisecond times 1000 gives distance per second: a path of length 6
			// over 3000 ms gives a speed of 2.
			this.speed = fullDistanceMeter*1000 / parameter.getDuration();
		}
		LinearInterpolator interpolator = new LinearInterpolator();
		Vector3Evaluator evaluator = new Vector3Evaluator();
		List<Animator> sectionList = new ArrayList<>();
		for (int i = 0; i < lastIndex; i++) {
			Vector3 point1 = points.get(i);
			Vector3 point2 = points.get(i + 1);
			ObjectAnimator animator = ObjectAnimator.ofObject(m_AREffectElement.getAnchorNode(),
					"localPosition",evaluator,point1,point2);
			animator.setInterpolator(interpolator);
			// A segment of length 2 at speed 2 then lasts 1000 ms. If the speed is 0, segments
			// keep the ObjectAnimator default duration.
			if (speed > 0) {
				long duration = (long)(ConvertTool.getDistance(point1, point2) * 1000 / speed);
				animator.setDuration(duration);
			}
			animator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animator) {
					// Reports the segment that is starting, then advances the index, wrapping to 0
					// after the last segment so the next run starts from the first. A listener
					// must be set before play, because it is called without a null check.
					listener.onUpdateSegment(animator, currentIndex, points);
					if (currentIndex == lastIndex - 1) {
						currentIndex = 0;
					} else {
						currentIndex++;
					}
				}
				@Override
				public void onAnimationEnd(Animator animator) {

				}
				@Override
				public void onAnimationCancel(Animator animator) {

				}
				@Override
				public void onAnimationRepeat(Animator animator) {

				}
			});
			sectionList.add(animator);
		}
		AnimatorSet as = new AnimatorSet();
		as.setStartDelay(parameter.getStartDelay());
		as.playSequentially(sectionList);
		// Repeats restart the set from its first segment, so REVERSE is rejected here.
		if (ARAnimationRepeatMode.REVERSE == parameter.getRepeatMode()) {
			throw new RuntimeException("Not support ARAnimationRepeatMode.REVERSE");
		}
		as.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
				listener.onTranslationStart(animator);
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				// 0 ends playback and a positive value restarts and counts down. A negative value,
				// from INFINITE, restarts forever.
				if (0 == repeatsLeft) {
					as.cancel();
					listener.onTranslationEnd(animator);
				} else if (repeatsLeft > 0) {
					as.start();
					--repeatsLeft;
				} else {
					as.start();
				}
			}

			@Override
			public void onAnimationCancel(Animator animator) {

			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}
		});
		return as;
	}

	/**
	 * Each call rebuilds the path and the set from the parameter. A speed kept from an earlier
	 * build still sets the segment durations.
	 */
	public void creatAnimation(ARAnimationParameter animationParameter){
		this.parameter = animationParameter;
		this.animatorSet = buildAnimatorSet();
	}

	@Override
	public void play() {
		if (null != animatorSet) {
			// Counted as ValueAnimator counts: repeatCount 3 is the first run plus three restarts.
			repeatsLeft = parameter.getRepeatCount();
			animatorSet.start();
		}
		isLoad = true;
	}

	@Override
	public void pause() {
		if (null != animatorSet) {
			animatorSet.pause();
		}
		isLoad = false;
	}

	@Override
	public void resume() {
		if (null != animatorSet) {
			animatorSet.resume();
		}
		isLoad = true;
	}

	@Override
	public void stop() {
		if (null != animatorSet) {
			// No repeats are left, so the end that cancel reports doesn't start the set again.
			repeatsLeft = 0;
			animatorSet.cancel();
		}
		isLoad = false;
	}

	public float getSpeed() {
		return this.speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}
}
