package com.elridex.music.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.elridex.music.activity.R;
import com.elridex.music.adapter.SelectSongGeDanAdapter;

/**
 * The song list to sing, reordered by dragging a row by its handle (ksong_adapter_gedan_click).
 * The row's image follows the finger; on the drop the adapter moves the song there through
 * SelectSongGeDanAdapter.reset, which saves the new order.
 */
public class DragListView extends ListView {

	private int mDragFrom = INVALID_POSITION;
	private boolean mDragging;
	private int mDownY;
	private int mDragY;
	/** Where the finger holds the row, from the row's top. */
	private int mDragOffset;
	private Bitmap mDragBitmap;
	private int mTouchSlop;

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return drag(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return drag(ev) || super.onTouchEvent(ev);
	}

	/** Follows a drag that starts on a row's handle; true while it has the gesture. */
	private boolean drag(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDragFrom = INVALID_POSITION;
			int position = pointToPosition(x, y);
			if (position != INVALID_POSITION) {
				View row = getChildAt(position - getFirstVisiblePosition());
				View handle = row.findViewById(R.id.ksong_adapter_gedan_click);
				if (handle != null) {
					Rect rect = new Rect(0, 0, handle.getWidth(), handle.getHeight());
					offsetDescendantRectToMyCoords(handle, rect);
					if (rect.contains(x, y)) {
						mDragFrom = position;
						mDownY = y;
						mDragOffset = y - row.getTop();
					}
				}
			}
			return false;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && mDragFrom != INVALID_POSITION && Math.abs(y - mDownY) > mTouchSlop) {
				View row = getChildAt(mDragFrom - getFirstVisiblePosition());
				mDragBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
				row.draw(new Canvas(mDragBitmap));
				mDragging = true;
				// The list drops its own tap and scroll of this gesture.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (mDragging) {
				mDragY = y;
				// Near the top or bottom edge the list scrolls on under the dragged row.
				if (y < getHeight() / 6) {
					smoothScrollBy(-getHeight() / 10, 100);
				} else if (y > getHeight() * 5 / 6) {
					smoothScrollBy(getHeight() / 10, 100);
				}
				invalidate();
			}
			return mDragging;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mDragging) {
				return false;
			}
			mDragging = false;
			mDragBitmap = null;
			invalidate();
			// The row under the finger; a divider counts for the row below it.
			int to = getLastVisiblePosition();
			for (int i = 0; i < getChildCount(); i++) {
				if (y < getChildAt(i).getBottom()) {
					to = getFirstVisiblePosition() + i;
					break;
				}
			}
			if (ev.getAction() == MotionEvent.ACTION_UP && to != mDragFrom) {
				SelectSongGeDanAdapter adapter = (SelectSongGeDanAdapter) getAdapter();
				adapter.reset(adapter.getItem(mDragFrom), to);
			}
			return true;
		}
		return mDragging;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDragging) {
			canvas.drawBitmap(mDragBitmap, 0, mDragY - mDragOffset, null);
		}
	}
}
