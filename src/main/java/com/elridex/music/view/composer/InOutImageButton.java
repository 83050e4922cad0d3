package com.elridex.music.view.composer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.ImageButton;

import com.elridex.music.view.composer.animation.InOutAnimation;

/**
 * A composer button that an IN animation shows and an OUT animation hides once it ends.
 */
public class InOutImageButton extends ImageButton {

	private Animation animation;

	public InOutImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void startAnimation(Animation animation) {
		this.animation = animation;
		// A hidden view is never drawn, so it would never run its animation.
		if (animation instanceof InOutAnimation
				&& ((InOutAnimation) animation).direction == InOutAnimation.Direction.IN) {
			setVisibility(VISIBLE);
		}
		super.startAnimation(animation);
	}

	@Override
	protected void onAnimationEnd() {
		super.onAnimationEnd();
		if (animation instanceof InOutAnimation
				&& ((InOutAnimation) animation).direction == InOutAnimation.Direction.OUT) {
			setVisibility(GONE);
		}
	}
}
