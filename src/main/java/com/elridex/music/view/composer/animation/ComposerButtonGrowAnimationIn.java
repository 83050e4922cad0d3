package com.elridex.music.view.composer.animation;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * Grows from nothing to full size as it fades in.
 */
public class ComposerButtonGrowAnimationIn extends InOutAnimation {

	public ComposerButtonGrowAnimationIn(final int duration) {
		super(Direction.IN, duration);
	}

	@Override
	protected void addInAnimation(final View... views) {
		addAnimation(new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f));
		addAnimation(new AlphaAnimation(0f, 1f));
	}

	@Override
	protected void addOutAnimation(final View... views) {
		// Never called: the direction is always IN.
	}
}
