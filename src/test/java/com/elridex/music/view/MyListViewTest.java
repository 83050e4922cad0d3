/*
 * Drives MyListView's pull-to-refresh with synthetic touch events. The header starts hidden by a
 * top padding equal to minus its content height; a pull of one header height leaves it hidden with
 * no refresh, a pull of three heights plus 30 fires the listener once and sets the padding to 0,
 * and onRefreshComplete hides it again. The pull helper sends a down at y=10, moves in 10-pixel
 * steps, then an up.
 */
package com.elridex.music.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import com.elridex.music.activity.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyListViewTest {

	@Test
	public void pullPastTheHeaderRefreshesAndCompleteHidesItAgain() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		MyListView list = new MyListView(activity, null);
		activity.setContentView(list);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] {"a", "b"}));
		int[] refreshes = {0};
		list.setonRefreshListener(() -> refreshes[0]++);
		// Idling the main looper lets layout run so the header content has a measured height.
		shadowOf(Looper.getMainLooper()).idle();
		// Child 0 of the list is taken as the header view.
		View head = list.getChildAt(0);
		int height = head.findViewById(R.id.head_contentLayout).getHeight();
		assertEquals(-height, head.getPaddingTop());

		// a pull shorter than the header springs back without a refresh
		pull(list, height);
		assertEquals(0, refreshes[0]);
		assertEquals(-height, head.getPaddingTop());

		pull(list, 3 * height + 30);
		assertEquals(1, refreshes[0]);
		assertEquals(0, head.getPaddingTop());

		list.onRefreshComplete();
		assertEquals(-height, head.getPaddingTop());
	}

	/** The finger pulls the list down from its top by distance, and lets go. */
	public static void pull(View list, int distance) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		// Moves go from y=10 to 10+distance in steps of 10, so a distance of 100 gives 11 moves
		// ending at y=110.
		for (int y = 10; y <= 10 + distance; y += 10) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		// The up event always lands at 10+distance, even when distance is not a multiple of 10 and
		// the last move fell short of it.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + distance + 20, MotionEvent.ACTION_UP, 50, 10 + distance, 0));
	}
}
