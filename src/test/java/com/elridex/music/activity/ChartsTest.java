/*
 * Drives the user chart and the works chart against a server reset before each test, with a
 * freshly registered user as the one the app speaks for. Each test starts a chart as the content
 * panel does, waits for its list to fill, and reads the row texts top to bottom through
 * AppRunner.shown. The back button opens the sidebar of chart types and a click on a type row
 * reloads the list in that type's order. Going offline and starting a fresh chart checks that the
 * first type's first page still shows without the network.
 */
package com.elridex.music.activity;

import static com.elridex.music.activity.AppRunner.shown;
import static com.elridex.music.activity.AppRunner.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import com.elridex.music.model.Identity;
import com.elridex.music.util.RequestManager;
import com.elridex.music.view.MyListView;
import com.elridex.music.widget.AnimationLayout;
import java.util.Arrays;
import java.util.List;
import kmusic.server.Server;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The user chart and the works chart, started as MainActivity starts them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ChartsTest {

	private Identity me;

	@Before
	public void register() throws Exception {
		// Reset comes before registering, so each test sees the seed data plus only its own user.
		Server.reset();
		me = AppRunner.register();
	}

	@Test
	public void userChartListsEachTypeInTheServersOrderAndTheCachedFirstPageOffline() throws Exception {
		RequestManager.addFoucs("2");
		String nick = me.getUserData().getNick();
		List<String> byFans = Arrays.asList("评委林老师", "老歌友", nick);

		UsertopActivity chart = start(UsertopActivity.class);
		AbsListView users = chart.findViewById(R.id.usertop_userlist);
		// Rows arrive from a background load, so the test waits; shown idles the main looper
		// before reading.
		AppRunner.waitFor(() -> users.getChildCount() == 3);
		assertEquals(byFans, shown(users, R.id.usertop_useritem_name));
		assertEquals("人气榜", text(chart, R.id.usertop_head));

		chart.findViewById(R.id.usertop_back).performClick();
		// isOpening reads the flag that slide sets at once, so it holds before the slide animation
		// ends.
		assertTrue(((AnimationLayout) chart.findViewById(R.id.animation_layout)).isOpening());
		click(chart.findViewById(R.id.usertop_toplist), 2);
		// The old list also has three rows, so waiting on the count alone would pass before the
		// new order arrives; the first row's name tells them apart.
		AppRunner.waitFor(() -> users.getChildCount() == 3 && shown(users, R.id.usertop_useritem_name).get(0).equals(nick));
		assertEquals(Arrays.asList(nick, "老歌友", "评委林老师"), shown(users, R.id.usertop_useritem_name));
		assertEquals("新人榜", text(chart, R.id.usertop_head));
		assertFalse(((AnimationLayout) chart.findViewById(R.id.animation_layout)).isOpening());

		click(users, 0);
		// Robolectric records the started intent without launching the activity, so its target and
		// extras are read directly.
		Intent zone = shadowOf(chart).getNextStartedActivity();
		assertEquals(ZoneTaActivity.class.getName(), zone.getComponent().getClassName());
		assertEquals(me.getUserData().getId(), zone.getStringExtra("userId"));

		AppRunner.offline();
		// With every network down, the new chart can only show the first type's order from what
		// the earlier load kept.
		UsertopActivity offline = start(UsertopActivity.class);
		AbsListView cached = offline.findViewById(R.id.usertop_userlist);
		AppRunner.waitFor(() -> cached.getChildCount() == 3);
		assertEquals(byFans, shown(cached, R.id.usertop_useritem_name));
	}

	@Test
	public void worksChartListsEachTypeInTheServersOrderAndTheCachedFirstPageOffline() throws Exception {
		// Adds a second work by the new user, so the two orders differ: by support the seed work
		// leads, by newness the upload leads.
		String workId = AppRunner.upload("2", "", "雨中漫步", "3");
		// the seed's 星河 has one support, the new work none
		List<String> bySupport = Arrays.asList("星河", "雨中漫步");

		WorktopActivity chart = start(WorktopActivity.class);
		MyListView works = chart.findViewById(R.id.worktop_worklist);
		AppRunner.waitFor(() -> shown(works, R.id.hotwork_item_songname).size() == 2);
		assertEquals(bySupport, shown(works, R.id.hotwork_item_songname));
		assertEquals("最受欢迎", text(chart, R.id.worktop_head));

		// "more" asks for page 2, which is empty: the rows stay and the button goes
		works.getFooterButton().performClick();
		// Page 2 leaves the rows unchanged, so the button's visibility is the only sign that the
		// answer has arrived.
		AppRunner.waitFor(() -> works.getFooterButton().getVisibility() == View.GONE);
		assertEquals(bySupport, shown(works, R.id.hotwork_item_songname));

		chart.findViewById(R.id.worktop_back).performClick();
		click(chart.findViewById(R.id.worktop_toplist), 1);
		// Both works stay on screen while the new type loads, so the wait also checks which one is
		// first.
		AppRunner.waitFor(() -> shown(works, R.id.hotwork_item_songname).size() == 2 && shown(works, R.id.hotwork_item_songname).get(0).equals("雨中漫步"));
		assertEquals(Arrays.asList("雨中漫步", "星河"), shown(works, R.id.hotwork_item_songname));
		assertEquals("最新作品", text(chart, R.id.worktop_head));

		// the list's head row comes first, so the first work is at position 1
		click(works, 1);
		// The player gets the uploaded work's id because that work is now at position 1.
		Intent player = shadowOf(chart).getNextStartedActivity();
		assertEquals(Kmusic_OnlineRecordActivity.class.getName(), player.getComponent().getClassName());
		assertEquals(workId, player.getStringExtra("works_id"));

		AppRunner.offline();
		WorktopActivity offline = start(WorktopActivity.class);
		MyListView cached = offline.findViewById(R.id.worktop_worklist);
		AppRunner.waitFor(() -> shown(cached, R.id.hotwork_item_songname).size() == 2);
		assertEquals(bySupport, shown(cached, R.id.hotwork_item_songname));
	}

	@Test
	public void aTapOnTheWorksWhileAnotherTypeLoadsThenShowsTheNewTypesWorks() throws Exception {
		WorktopActivity chart = start(WorktopActivity.class);
		MyListView works = chart.findViewById(R.id.worktop_worklist);
		AppRunner.waitFor(() -> shown(works, R.id.hotwork_item_songname).equals(Arrays.asList("星河")));

		// before the server answers the new type, a finger lands on the last row drawn
		click(chart.findViewById(R.id.worktop_toplist), 1);
		// The finger lands on whatever child is laid out last while the new type is still loading.
		View last = works.getChildAt(works.getChildCount() - 1);
		long t = SystemClock.uptimeMillis();
		// The tap goes through dispatchTouchEvent rather than performItemClick, so the list's own
		// touch handling decides what it hits, 5 px below the child's top.
		works.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, last.getTop() + 5, 0));
		works.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, last.getTop() + 5, 0));
		// Once the load ends, the list still shows only the seed work under the new type's head.
		AppRunner.waitFor(() -> shown(works, R.id.hotwork_item_songname).equals(Arrays.asList("星河")));
		assertEquals("最新作品", text(chart, R.id.worktop_head));
	}

	/** As MainActivity.loadUsertop / loadWorktop start a chart in its content panel. */
	private static <T extends Activity> T start(Class<T> chart) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), chart);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// setup runs the activity through create, start, resume and visible, so its views are
		// attached and its first load has begun.
		return Robolectric.buildActivity(chart, intent).setup().get();
	}

	private static void click(AbsListView list, int position) {
		// Idling first lets pending layout finish, so getChildAt returns the row now drawn at that
		// position; the position doubles as the item id.
		shadowOf(Looper.getMainLooper()).idle();
		list.performItemClick(list.getChildAt(position), position, position);
	}


}
