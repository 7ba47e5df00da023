/*
 * Builds an animator that turns the element's anchor node one full circle around the parameter's
 * axis by animating its localRotation. The result is stored as the inherited ObjectAnimator, so
 * the base controls apply. Call creatAnimation before play.
 */
package com.torrerio.ar.areffect;

import android.animation.ObjectAnimator;
import android.view.animation.LinearInterpolator;

import com.google.are.sceneform.math.Quaternion;
import com.google.are.sceneform.math.QuaternionEvaluator;

/**
 * 旋转动画
 */
public class ARAnimationRotation extends ARAnimation {

	public ARAnimationRotation(AREffectElement areffectElement) {
		super(areffectElement);

	}

	private ObjectAnimator createAnimator(ARAnimationParameter animationParameter) {
		// Node's setLocalRotation method accepts Quaternions as parameters.
		// First, set up orientations that will animate a circle.
		Quaternion orientation1;
		Quaternion orientation2;
		Quaternion orientation3;
		Quaternion orientation4;
		// The turn is split into 120° steps because 0° and 360° give the same orientation, so a
		// single pair of keyframes would leave nothing to interpolate. Clockwise uses negative
		// angles.
		if (animationParameter.getClockwise()) {
			orientation1 = Quaternion.axisAngle(animationParameter.getRotation(), 0.0f);
			orientation2 = Quaternion.axisAngle(animationParameter.getRotation(), -120.0f);
			orientation3 = Quaternion.axisAngle(animationParameter.getRotation(), -240.0f);
			orientation4 = Quaternion.axisAngle(animationParameter.getRotation(), -360.0f);
		} else {
			orientation1 = Quaternion.axisAngle(animationParameter.getRotation(), 0.0f);
			orientation2 = Quaternion.axisAngle(animationParameter.getRotation(), 120.0f);
			orientation3 = Quaternion.axisAngle(animationParameter.getRotation(), 240.0f);
			orientation4 = Quaternion.axisAngle(animationParameter.getRotation(), 360.0f);
		}

		// Animates between each of the orientations in the array.
		ObjectAnimator orbitAnimation =
				ObjectAnimator.ofObject(
						m_AREffectElement.getAnchorNode(),
						"localRotation",
						new QuaternionEvaluator(),
						orientation1,
						orientation2,
						orientation3,
						orientation4);


		orbitAnimation.setPropertyName("localRotation");
		orbitAnimation.setEvaluator(new QuaternionEvaluator());
		orbitAnimation.setRepeatCount(animationParameter.getRepeatCount());
		orbitAnimation.setRepeatMode(animationParameter.getRepeatMode().value());
		// Linear timing keeps the turn rate constant. With the default zero duration, the animator
		// jumps straight to its end value.
		orbitAnimation.setInterpolator(new LinearInterpolator());
		orbitAnimation.setDuration(animationParameter.getDuration());
		orbitAnimation.setStartDelay(animationParameter.getStartDelay());
		// Starting this animator cancels any running ObjectAnimator on the same node and property,
		// such as another rotation.
		orbitAnimation.setAutoCancel(true);

		return orbitAnimation;
	}

	public void creatAnimation(ARAnimationParameter animationParameter) {
		m_ObjectAnimator = createAnimator(animationParameter);
	}

}
