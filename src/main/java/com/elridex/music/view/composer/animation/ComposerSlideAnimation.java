/*
 * Translates a view vertically by yOffset pixels, downward for DOWN and upward for UP, and keeps
 * the signed distance it moves in yOffset.
 */
package com.elridex.music.view.composer.animation;

import android.view.animation.TranslateAnimation;

public class ComposerSlideAnimation extends TranslateAnimation {

    public enum Direction {
        DOWN, UP
    }

    public final int yOffset;

    public ComposerSlideAnimation(final int yOffset, final Direction direction) {
        super(0, 0, 0, direction == Direction.UP ? -yOffset : +yOffset);
        this.yOffset = direction == Direction.UP ? -yOffset : yOffset;
    }

}
