package com.elridex.music.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.elridex.music.activity.R;

/**
 * A sidebar (child animation_layout_sidebar, as wide as its own layout width) under the content
 * (child animation_layout_content, full size). Opening slides the content right by the sidebar's
 * width and uncovers the sidebar; closing slides it back.
 */
public class AnimationLayout extends ViewGroup {

	private static final int DURATION = 300;

	private View mSidebar;
	private View mContent;
	private boolean mOpened;

	public AnimationLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mSidebar = findViewById(R.id.animation_layout_sidebar);
		mContent = findViewById(R.id.animation_layout_content);
		mSidebar.setVisibility(INVISIBLE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		mSidebar.measure(getChildMeasureSpec(widthMeasureSpec, 0, mSidebar.getLayoutParams().width), height);
		mContent.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int offset = mOpened ? mSidebar.getMeasuredWidth() : 0;
		mSidebar.layout(0, 0, mSidebar.getMeasuredWidth(), b - t);
		mContent.layout(offset, 0, offset + r - l, b - t);
	}

	public boolean isOpening() {
		return mOpened;
	}

	public void openSidebar() {
		slide(true);
	}

	public void closeSidebar() {
		slide(false);
	}

	/** Moves the content to its new place at once and animates it from the old one. */
	private void slide(boolean open) {
		if (mOpened == open) {
			return;
		}
		mOpened = open;
		int width = mSidebar.getMeasuredWidth();
		if (open) {
			mSidebar.setVisibility(VISIBLE);
		}
		requestLayout();
		TranslateAnimation animation = new TranslateAnimation(open ? -width : width, 0, 0, 0);
		animation.setDuration(DURATION);
		if (!open) {
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation a) {
				}

				@Override
				public void onAnimationRepeat(Animation a) {
				}

				@Override
				public void onAnimationEnd(Animation a) {
					if (!mOpened) {
						mSidebar.setVisibility(INVISIBLE);
					}
				}
			});
		}
		mContent.startAnimation(animation);
	}
}
