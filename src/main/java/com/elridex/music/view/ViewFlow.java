/*
 * An AdapterView that shows one page the size of the view at a time and moves between pages by
 * scrolling. Pages are laid out at absolute x positions. setSelection keeps only the window of
 * sidebuffer pages on each side loaded, sends the rest to a recycled pool and reuses them as
 * convertView. A touch drag moves scrollX directly. Release picks a page from the position and
 * speed. snapTo animates to it through the posted mScroll runnable. When that ends on a new page,
 * the window moves and ViewSwitchListener is told.
 */
package com.elridex.music.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import com.elridex.music.activity.R;

import java.util.LinkedList;

/**
 * Horizontal pager over an adapter: one full-size page at a time, moved by a swipe. Only the
 * current page and up to sidebuffer pages on each side are loaded; pages that leave that window
 * go back to the adapter as convertView.
 */
public class ViewFlow extends AdapterView<Adapter> {

	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	/**
	 * In pixels per second; a faster release moves one page even if the drag did not pass half a
	 * page.
	 */
	private static final int SNAP_VELOCITY = 1000;

	private int mSideBuffer;
	private Adapter mAdapter;
	private int mCurrentPosition;
	/**
	 * Where the running snap will end, compared with mCurrentPosition once it finishes.
	 */
	private int mSnapPosition;
	/** Adapter position of the first loaded page, the child at index 0. */
	private int mFirstPosition;
	private final LinkedList<View> mRecycled = new LinkedList<View>();
	private ViewSwitchListener mViewSwitchListener;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private float mLastMotionX;
	private int mTouchSlop;
	private boolean mDragging;

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewFlow);
		// Defaults to 3, so at most 7 pages are loaded at once.
		mSideBuffer = a.getInt(R.styleable.ViewFlow_sidebuffer, 3);
		a.recycle();
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnViewSwitchListener(ViewSwitchListener l) {
		mViewSwitchListener = l;
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		setAdapter(adapter, 0);
	}

	/**
	 * The adapter must be non-null, as setSelection reads its count. The old pages go to the
	 * recycled pool, and addPage hands them to the new adapter as convertView.
	 */
	public void setAdapter(Adapter adapter, int initialPosition) {
		mAdapter = adapter;
		while (getChildCount() > 0) {
			recycle(0);
		}
		setSelection(initialPosition);
	}

	@Override
	public View getSelectedView() {
		// null when the current page is not among the loaded children.
		int index = mCurrentPosition - mFirstPosition;
		return index >= 0 && index < getChildCount() ? getChildAt(index) : null;
	}

	/** Shows the page at position at once and loads the pages around it. */
	@Override
	public void setSelection(int position) {
		mScroller.forceFinished(true);
		// With an empty adapter the position becomes 0 and last becomes -1, so no page is loaded.
		mCurrentPosition = Math.max(0, Math.min(position, mAdapter.getCount() - 1));
		// Example: position 5, sidebuffer 3, count 7 gives the window 2 to 6.
		int first = Math.max(0, mCurrentPosition - mSideBuffer);
		int last = Math.min(mAdapter.getCount() - 1, mCurrentPosition + mSideBuffer);
		// Drops the loaded pages outside the new window, then loads the missing ones.
		while (getChildCount() > 0 && (mFirstPosition < first || mFirstPosition > last)) {
			recycle(0);
			mFirstPosition++;
		}
		while (getChildCount() > 0 && mFirstPosition + getChildCount() - 1 > last) {
			recycle(getChildCount() - 1);
		}
		// With nothing left, the block restarts at the window's first position.
		if (getChildCount() == 0) {
			mFirstPosition = first;
		}
		// Inserting at index 0 keeps child i at adapter position mFirstPosition + i.
		while (mFirstPosition > first) {
			mFirstPosition--;
			addPage(mFirstPosition, 0);
		}
		while (mFirstPosition + getChildCount() - 1 < last) {
			addPage(mFirstPosition + getChildCount(), -1);
		}
		// Before the first layout the width is 0; onLayout scrolls again once the size is known.
		scrollTo(mCurrentPosition * getWidth(), 0);
		requestLayout();
	}

	private void addPage(int position, int index) {
		View convertView = mRecycled.isEmpty() ? null : mRecycled.removeFirst();
		View child = mAdapter.getView(position, convertView, this);
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		addViewInLayout(child, index, lp != null ? lp : new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT), true);
	}

	private void recycle(int index) {
		mRecycled.add(getChildAt(index));
		removeViewInLayout(getChildAt(index));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Every page is measured to exactly this view's size.
		int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(width, height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			// Each page sits at its position times the width, e.g. position 3 at 1440 when the
			// width is 480; scrolling, not relayout, brings it into view.
			int left = (mFirstPosition + i) * width;
			getChildAt(i).layout(left, 0, left + width, b - t);
		}
		// Realigns to the current page after a size change, but not during a snap animation.
		if (changed && mScroller.isFinished()) {
			scrollTo(mCurrentPosition * width, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mLastMotionX = ev.getX();
			// A down during a running snap takes the gesture at once, so the finger can catch the
			// moving pages.
			mDragging = !mScroller.isFinished();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE
				&& Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
			mDragging = true;
			// onTouchEvent measures its first move from this point, since it does not see this
			// gesture's down.
			mLastMotionX = ev.getX();
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no pages the gesture is not consumed.
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			int max = (mAdapter.getCount() - 1) * getWidth();
			// The scroll is clamped between the first and last page, so there is no overscroll.
			int scrollX = (int) Math.max(0, Math.min(max, getScrollX() + mLastMotionX - x));
			scrollTo(scrollX, 0);
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) mVelocityTracker.getXVelocity();
			// Nearest page: width 480 and scrollX 1000 give (1000 + 240) / 480 = 2; max(1, ...)
			// avoids dividing by zero before layout.
			int target = (getScrollX() + getWidth() / 2) / Math.max(1, getWidth());
			// A positive velocity means the finger moved right, toward the previous page. Example:
			// on page 2 at scrollX 960, dragging to 900 gives target 2, and a fast flick turns it
			// into 1.
			if (velocity > SNAP_VELOCITY && target >= mCurrentPosition) {
				target = mCurrentPosition - 1;
			} else if (velocity < -SNAP_VELOCITY && target <= mCurrentPosition) {
				target = mCurrentPosition + 1;
			}
			snapTo(Math.max(0, Math.min(target, mAdapter.getCount() - 1)));
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mDragging = false;
			break;
		}
		return true;
	}

	private void snapTo(int position) {
		mSnapPosition = position;
		int dx = position * getWidth() - getScrollX();
		// The duration is one millisecond per pixel to travel.
		mScroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx));
		// mScroll drives the animation from the message queue.
		post(mScroll);
	}

	/**
	 * Moves the pages a step each frame; when the scroll ends on another page, the window moves
	 * there and the listener hears of it.
	 */
	private final Runnable mScroll = new Runnable() {
		public void run() {
			if (mScroller.computeScrollOffset()) {
				scrollTo(mScroller.getCurrX(), 0);
				// Reposts about every 16 ms until the scroller reports its end.
				if (!mScroller.isFinished()) {
					postDelayed(this, 16);
				} else if (mSnapPosition != mCurrentPosition) {
					// Moves the load window to the new page and recycles or loads pages as needed.
					setSelection(mSnapPosition);
					if (mViewSwitchListener != null) {
						// Only runs when the page changed; a snap back to the same page stays
						// silent.
						mViewSwitchListener.onSwitched(getSelectedView(), mCurrentPosition);
					}
				}
			}
		}
	};
}
