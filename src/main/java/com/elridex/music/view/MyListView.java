/*
 * A ListView that tracks a downward pull while the list is scrolled to its top. The pull distance,
 * divided by RATIO, widens the header's top padding and moves the state through DONE,
 * PULL_TO_REFRESH and RELEASE_TO_REFRESH. Releasing past the header's height enters REFRESHING and
 * calls onRefresh. The state then holds until the owner calls onRefreshComplete.
 * changeHeaderViewByState maps each state to the arrow, spinner and text.
 */
package com.elridex.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elridex.music.activity.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Pull-to-refresh list. The head layout is the first row, so adapter rows start at position 1; a
 * "more" button is the last row and shows only after footerViewByState(true).
 */
public class MyListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * DONE hides the header; PULL_TO_REFRESH means pulled short of its full height,
	 * RELEASE_TO_REFRESH past it, and REFRESHING waits for onRefreshComplete.
	 */
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/** The header moves a third of the finger's way. */
	private static final int RATIO = 3;

	private LinearLayout headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextview;
	private TextView lastUpdatedTextView;
	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;
	private int headContentHeight;
	private Button footerButton;

	private int state = DONE;
	private boolean isRecored;
	private int startY;
	private OnRefreshListener refreshListener;

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		// Measures the header once at its natural height; a top padding of minus that height keeps
		// it fully hidden.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headContentHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headContentHeight, 0, 0);
		// Added in the constructor, before any adapter is set, and not selectable.
		addHeaderView(headView, null, false);

		// Both animations rotate the arrow about its center and keep the end pose, so it stays
		// flipped between states.
		animation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(250);
		animation.setFillAfter(true);
		reverseAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);

		LinearLayout footer = new LinearLayout(context);
		footerButton = new Button(context);
		footerButton.setText("更多");
		footer.addView(footerButton, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		footerButton.setVisibility(View.GONE);
		// Hiding only the button leaves the footer row in place but empty.
		addFooterView(footer, null, false);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public View getFooterButton() {
		return footerButton;
	}

	/** Shows the "more" button while there is a next page, and hides it on the last. */
	public void footerViewByState(boolean hasMore) {
		footerButton.setVisibility(hasMore ? View.VISIBLE : View.GONE);
	}

	/**
	 * Stamps the time and returns to DONE, which hides the header again.
	 */
	public void onRefreshComplete() {
		int old = state;
		state = DONE;
		lastUpdatedTextView.setText("最近更新:"
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		changeHeaderViewByState(old);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull is only tracked when the header row is the first visible row.
			if (getFirstVisiblePosition() == 0) {
				isRecored = true;
				startY = y;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag that began further down starts tracking once the list reaches the top,
			// measuring the pull from that point.
			if (!isRecored && getFirstVisiblePosition() == 0) {
				isRecored = true;
				startY = y;
			}
			if (isRecored && state != REFRESHING) {
				// Example: with headContentHeight 60, a finger move of 150 gives 50, so
				// PULL_TO_REFRESH with padding -10; a move of 200 gives 66, so RELEASE_TO_REFRESH
				// with padding 6.
				int pulled = (y - startY) / RATIO;
				int old = state;
				state = pulled >= headContentHeight ? RELEASE_TO_REFRESH
						: pulled > 0 ? PULL_TO_REFRESH : DONE;
				if (state != old) {
					changeHeaderViewByState(old);
				}
				// In DONE the padding is left alone; entering DONE already reset it through
				// changeHeaderViewByState.
				if (state != DONE) {
					headView.setPadding(0, pulled - headContentHeight, 0, 0);
					// Keeps the header row pinned at the top while its padding grows.
					setSelection(0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// REFRESHING begins even with no listener set, and only onRefreshComplete ends it.
			if (state == RELEASE_TO_REFRESH) {
				state = REFRESHING;
				changeHeaderViewByState(RELEASE_TO_REFRESH);
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else if (state == PULL_TO_REFRESH) {
				state = DONE;
				changeHeaderViewByState(PULL_TO_REFRESH);
			}
			isRecored = false;
			break;
		}
		// The event always reaches ListView as well, so normal scrolling and taps still work.
		return super.onTouchEvent(event);
	}

	/**
	 * old is the previous state, used only to choose whether the arrow turns back.
	 */
	private void changeHeaderViewByState(int old) {
		switch (state) {
		case RELEASE_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(animation);
			tipsTextview.setText("松开刷新");
			break;
		case PULL_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			// Turning the arrow back only when the finger returns below the threshold.
			if (old == RELEASE_TO_REFRESH) {
				arrowImageView.startAnimation(reverseAnimation);
			}
			tipsTextview.setText("下拉刷新");
			break;
		case REFRESHING:
			// Zero padding shows the whole header at its natural height during the refresh.
			headView.setPadding(0, 0, 0, 0);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextview.setText("正在刷新...");
			break;
		case DONE:
			headView.setPadding(0, -headContentHeight, 0, 0);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextview.setText("下拉刷新");
			break;
		}
	}
}
