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

	public InOutImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void startAnimation(Animation animation) {
		if (animation instanceof InOutAnimation) {
			if (((InOutAnimation) animation).direction == InOutAnimation.Direction.IN) {
				// A hidden view is never drawn, so it would never run its animation.
				setVisibility(VISIBLE);
			} else {
				animation.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationStart(Animation animation) {
					}

					public void onAnimationEnd(Animation animation) {
						setVisibility(GONE);
					}

					public void onAnimationRepeat(Animation animation) {
					}
				});
			}
		}
		super.startAnimation(animation);
	}
}
