/*
 * Plays a glTF animation track of the element's model by applying it frame by frame from a scene
 * update listener, not through an ObjectAnimator. The constructor reads the element's view and the
 * asset's animator, and each creatAnimation call registers a listener for one track. play, pause,
 * resume and stop reach the track only through isLoad, because this class sets no ObjectAnimator.
 */
package com.torrerio.ar.areffect;

import com.google.android.filament.gltfio.Animator;
import com.google.android.filament.gltfio.FilamentAsset;
import com.google.are.sceneform.FrameTime;
import com.google.are.sceneform.Scene;
import com.google.are.sceneform.utilities.Preconditions;

import java.util.concurrent.TimeUnit;

/**
 * 独立模型动画
 */
public class ARAnimationModel extends ARAnimation {

	private EffectView effectView;
	FilamentAsset filamentAsset ;
	int animationCount ;

	/**
	 * One track's playback state. startTime is in System.nanoTime units and is moved forward by
	 * start delays and by paused frames.
	 */
	static class AnimationState {
		Animator animator;
		Long startTime;
		float duration;
		int animationIndex;

		AnimationState(Animator animator, int index, Long startTime) {
			this.animator = animator;
			this.startTime = startTime;
			this.duration = animator.getAnimationDuration(index);
			this.animationIndex = index;
		}
	}

	public ARAnimationModel(AREffectElement arEffectElement) {
		super(arEffectElement);

		effectView = (EffectView) Preconditions.checkNotNull(
				arEffectElement.getArEffectView(), "arEffectElement does not set arEffectView.");

		filamentAsset = arEffectElement.getAnchorNode().getRenderableInstance().getFilamentAsset();
		animationCount =filamentAsset.getAnimator().getAnimationCount();

	}

	public void creatAnimation(int animationIndex, ARAnimationParameter parameter) {
		// Checked before any listener is added, so an asset with no tracks fails at once.
		if (animationCount < 1) {
			throw new NullPointerException(m_AREffectElement.getElementName() + " does not have animation.");
		}
		AnimationState state = new AnimationState(filamentAsset.getAnimator(), animationIndex, System.nanoTime());

		if (parameter != null && 0 != parameter.getStartDelay()) {
			// The delay is in milliseconds and startTime is in nanoseconds, so a 500 ms delay adds
			// 500,000,000.
			state.startTime += (parameter.getStartDelay())*1000000L;
		}
		registerUpdateListener(state);
	}

	private void registerUpdateListener(AnimationState state) {
		effectView.getSceneView().getScene()
				.addOnUpdateListener(
						new Scene.OnUpdateListener() {
							@Override
							public void onUpdate(FrameTime frameTime) {
								// Frames are applied only while isLoad is set. While it is not,
								// startTime moves on with each frame, so after a resume the track
								// continues where it stopped.
								if(isLoad) {
									long now = System.nanoTime();
									double secondsSinceStart = (now - state.startTime) / (double) TimeUnit.SECONDS.toNanos(1);
									// Wraps the time into the track so that it loops: 5.5 s since
									// start with a 2.0 s track applies the pose at 1.5 s.
									float elapsedSeconds = (float) secondsSinceStart % state.duration;
									state.animator.applyAnimation(state.animationIndex, elapsedSeconds);
									state.animator.updateBoneMatrices();
								} else {
									state.startTime += (long) (frameTime.getDeltaSeconds() * TimeUnit.SECONDS.toNanos(1));
								}

							}
						});
	}

	public int getAnimationDataSize(){
		return animationCount ;
	}

}
