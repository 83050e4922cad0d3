package com.elridex.music.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * A list laid out left to right that scrolls and flings sideways. Only the items in view are
 * children; those that scroll out go back to the adapter as convertView. A tap reports the item
 * to the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/** Adapter position of the child at index 0, and that child's left edge (0 or less). */
	private int mLeftPosition;
	private int mLeftOffset;
	/** Pixels scrolled since the last layout, positive to the left. */
	private int mPendingDx;
	private int mLastFlingX;
	private boolean mDataChanged;
	private final LinkedList<View> mRecycled = new LinkedList<View>();
	private Scroller mScroller;
	private GestureDetector mGesture;

	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				mPendingDx += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				mLastFlingX = 0;
				mScroller.fling(0, 0, (int) -velocityX, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
				post(mFling);
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				Rect rect = new Rect();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(rect);
					if (rect.contains((int) e.getX(), (int) e.getY())) {
						int position = mLeftPosition + i;
						performItemClick(child, position, mAdapter.getItemId(position));
						break;
					}
				}
				return true;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		mAdapter.registerDataSetObserver(mDataObserver);
		mLeftPosition = 0;
		mLeftOffset = 0;
		mDataChanged = true;
		// The old adapter's items are not handed to the new one as convertView.
		removeAllViewsInLayout();
		mRecycled.clear();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = mGesture.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev) || handled;
	}

	/** Moves the items a step each frame while a fling runs. */
	private final Runnable mFling = new Runnable() {
		public void run() {
			if (mScroller.computeScrollOffset()) {
				mPendingDx += mScroller.getCurrX() - mLastFlingX;
				mLastFlingX = mScroller.getCurrX();
				requestLayout();
				postDelayed(this, 16);
			}
		}
	};

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (mAdapter == null) {
			return;
		}
		int width = r - l;
		if (mDataChanged || changed) {
			// Rebinds and remeasures every item from the same left edge.
			mDataChanged = false;
			while (getChildCount() > 0) {
				recycle(0);
			}
			mLeftPosition = Math.max(0, Math.min(mLeftPosition, mAdapter.getCount() - 1));
		}
		mLeftOffset -= mPendingDx;
		mPendingDx = 0;
		if (getChildCount() == 0 && mAdapter.getCount() > 0) {
			addItem(mLeftPosition, -1, b - t);
		}
		// Items that left on the left side go back to the adapter.
		while (getChildCount() > 1 && mLeftOffset + getChildAt(0).getMeasuredWidth() <= 0) {
			mLeftOffset += getChildAt(0).getMeasuredWidth();
			mLeftPosition++;
			recycle(0);
		}
		fillLeft(b - t);
		// Fills the right side; past the last item the row moves back to end at the right edge.
		int right = fillRight(width, b - t);
		if (right < width && (mLeftPosition > 0 || mLeftOffset < 0)) {
			mLeftOffset += width - right;
			fillLeft(b - t);
			right = fillRight(width, b - t);
		}
		while (getChildCount() > 1 && right - getChildAt(getChildCount() - 1).getMeasuredWidth() >= width) {
			right -= getChildAt(getChildCount() - 1).getMeasuredWidth();
			recycle(getChildCount() - 1);
		}
		int left = mLeftOffset;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
	}

	/** Adds items on the left while there is room, and stops at the first item. */
	private void fillLeft(int height) {
		while (mLeftOffset > 0 && mLeftPosition > 0) {
			mLeftPosition--;
			mLeftOffset -= addItem(mLeftPosition, 0, height).getMeasuredWidth();
		}
		if (mLeftPosition == 0 && mLeftOffset > 0) {
			mLeftOffset = 0;
			mScroller.forceFinished(true);
		}
	}

	/** Adds items on the right while there is room; returns the right edge of the last one. */
	private int fillRight(int width, int height) {
		int right = mLeftOffset;
		for (int i = 0; i < getChildCount(); i++) {
			right += getChildAt(i).getMeasuredWidth();
		}
		while (right < width && mLeftPosition + getChildCount() < mAdapter.getCount()) {
			right += addItem(mLeftPosition + getChildCount(), -1, height).getMeasuredWidth();
		}
		if (right < width) {
			mScroller.forceFinished(true);
		}
		return right;
	}

	private View addItem(int position, int index, int height) {
		View child = mAdapter.getView(position, mRecycled.isEmpty() ? null : mRecycled.removeFirst(), this);
		LayoutParams lp = child.getLayoutParams();
		if (lp == null) {
			lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		}
		addViewInLayout(child, index, lp, true);
		child.measure(lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				getChildMeasureSpec(MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY), 0, lp.height));
		return child;
	}

	private void recycle(int index) {
		mRecycled.add(getChildAt(index));
		removeViewInLayout(getChildAt(index));
	}
}
