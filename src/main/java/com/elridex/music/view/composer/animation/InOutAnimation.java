/*
 * An animation set that, when constructed, adds child animations for the given views through the
 * subclass hook matching IN or OUT, then gives the whole set one duration.
 */
package com.elridex.music.view.composer.animation;

import android.view.View;
import android.view.animation.AnimationSet;

public abstract class InOutAnimation extends AnimationSet {

    public enum Direction {
        IN, OUT
    }

    public final Direction direction;

    public InOutAnimation(final Direction direction, final long duration, final View... views) {
        super(true);
        this.direction = direction;
        // The hooks run inside this constructor, before any subclass field initializers have run.
        switch (direction) {
            case IN:
                addInAnimation(views);
                break;
            case OUT:
                addOutAnimation(views);
                break;
        }
        setDuration(duration);
    }

    protected abstract void addInAnimation(View... views);

    protected abstract void addOutAnimation(View... views);

}
