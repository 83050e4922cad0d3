package com.elridex.music.view.composer.animation;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * Grows to four times its size as it fades out.
 */
public class ComposerButtonGrowAnimationOut extends InOutAnimation {

	public ComposerButtonGrowAnimationOut(final int duration) {
		super(Direction.OUT, duration);
	}

	@Override
	protected void addOutAnimation(final View... views) {
		addAnimation(new ScaleAnimation(1f, 4f, 1f, 4f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f));
		addAnimation(new AlphaAnimation(1f, 0f));
	}

	@Override
	protected void addInAnimation(final View... views) {
		// Never called: the direction is always OUT.
	}
}
