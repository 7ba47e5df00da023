/*
 * Base for the effect animations: it holds the element being animated and an optional
 * ObjectAnimator, and play, pause, resume and stop forward to that animator when one is set.
 * Subclasses build the animator or override these controls; isLoad records whether the animation
 * counts as running and is updated even when no animator exists.
 */
package com.torrerio.ar.areffect;

import android.animation.ObjectAnimator;

/**
 * 动画基类
 */
public class ARAnimation {
	protected boolean isLoad = false;
	protected AREffectElement m_AREffectElement;
	protected ObjectAnimator m_ObjectAnimator;



	protected ARAnimation() {

	}

	public ARAnimation(AREffectElement aEffectElement) {
		m_AREffectElement = aEffectElement;
	}



	public void play() {
		if (m_ObjectAnimator != null)
			m_ObjectAnimator.start();
		isLoad = true;
	}

	public void pause() {
		if (m_ObjectAnimator != null)
			m_ObjectAnimator.pause();
		isLoad = false;
	}

	public void resume() {
		if (m_ObjectAnimator != null)
			m_ObjectAnimator.resume();
		isLoad = true;
	}

	public void stop() {
		if (m_ObjectAnimator != null)
			m_ObjectAnimator.cancel();
		isLoad = false;
	}

	protected AREffectElement getAREffectElement() {
		return m_AREffectElement;
	}

	protected void setAREffectElement(AREffectElement effectElement) {
		m_AREffectElement = effectElement;
	}

	protected ObjectAnimator getObjectAnimator() {
		return m_ObjectAnimator;
	}

	protected void setObjectAnimator(ObjectAnimator animator) {
		m_ObjectAnimator = animator;
	}

}
