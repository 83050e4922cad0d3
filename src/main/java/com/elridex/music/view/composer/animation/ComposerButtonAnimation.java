package com.elridex.music.view.composer.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;

import com.elridex.music.view.composer.InOutImageButton;

/**
 * Moves a composer button between its place and the wrapper's bottom left corner, where the
 * show/hide button sits: its left and bottom margins are the way it travels.
 */
public class ComposerButtonAnimation extends InOutAnimation {

	public static final int DURATION = 500;
	/** Each button starts this much after the one before it. */
	private static final int OFFSET = 40;

	public ComposerButtonAnimation(final Direction direction, final long duration, final View view) {
		super(direction, duration, view);
	}

	/** Flies the InOutImageButton children of the wrapper out of the corner (IN) or back into it (OUT). */
	public static void startAnimations(final ViewGroup composerButtons, final Direction direction) {
		for (int i = 0, ll = composerButtons.getChildCount(); i < ll; i++) {
			final View button = composerButtons.getChildAt(i);
			if (button instanceof InOutImageButton) {
				final InOutAnimation animation = new ComposerButtonAnimation(direction, DURATION, button);
				animation.setStartOffset((direction == Direction.IN ? i : ll - 1 - i) * OFFSET);
				animation.setInterpolator(direction == Direction.IN ? new OvershootInterpolator(2)
						: new AnticipateInterpolator(2));
				button.startAnimation(animation);
			}
		}
	}

	/** Hides the buttons at once: the menu starts closed. */
	public static void startAnimationsOut(final ViewGroup composerButtons) {
		for (int i = 0, ll = composerButtons.getChildCount(); i < ll; i++) {
			final View button = composerButtons.getChildAt(i);
			if (button instanceof InOutImageButton) {
				button.startAnimation(new ComposerButtonAnimation(Direction.OUT, 0, button));
			}
		}
	}

	@Override
	protected void addInAnimation(final View... views) {
		final MarginLayoutParams mlp = (MarginLayoutParams) views[0].getLayoutParams();
		addAnimation(new TranslateAnimation(-mlp.leftMargin, 0, mlp.bottomMargin, 0));
	}

	@Override
	protected void addOutAnimation(final View... views) {
		final MarginLayoutParams mlp = (MarginLayoutParams) views[0].getLayoutParams();
		addAnimation(new TranslateAnimation(0, -mlp.leftMargin, 0, mlp.bottomMargin));
	}
}
