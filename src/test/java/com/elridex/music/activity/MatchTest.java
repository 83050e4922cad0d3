/*
 * Tests the race screens against a server that is reset before each test, with the registered
 * identity kept in me. Works are put on the server with AppRunner.upload, and raceWorks reads back
 * this user's works in race 1. Each screen's next started activity is taken from its shadow and
 * set up by hand, so a test walks from one screen to the next in the order a user would. Screens
 * load asynchronously, so assertions follow AppRunner.waitFor polls on the views.
 */
package com.elridex.music.activity;

import static com.elridex.music.activity.AppRunner.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import com.elridex.music.dao.RecordSongDao;
import com.elridex.music.dao.SongDao;
import com.elridex.music.model.Identity;
import com.elridex.music.model.RecordBean;
import com.elridex.music.model.RecordSong;
import com.elridex.music.model.Song;
import com.elridex.music.util.RequestManager;
import com.elridex.music.util.WaveWriter;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import kmusic.server.Server;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The race screens against the stand-in server, race 1 open and race 2 ended as seeded. */
@RunWith(RobolectricTestRunner.class)
public class MatchTest {
	/**
	 * The identity that register() gets back. Tests use its user id, nickname and identity string.
	 */
	private Identity me;

	/** Registers as SplashActivity does: identity in the request parameters and the default prefs. */
	@Before
	public void register() throws Exception {
		// Resets the server so each test starts from the seeded races only.
		Server.reset();
		me = AppRunner.register();
	}

	private List<String> raceWorks() throws Exception {
		List<String> ids = new ArrayList<String>();
		// Asks for this user's works in race "1", page 0 with up to 200 per page, and keeps only
		// their work ids.
		for (RecordBean work : RequestManager.getRaceUserWorksList("1", me.getUserData().getId(), 0, 200).getBeanlist()) {
			ids.add(work.getWorks_id());
		}
		return ids;
	}

	@Test
	public void racesOpenOnTheirEntrantsFeedAndAnEntrantsWorks() throws Exception {
		String first = AppRunner.upload("1", "1", "歌1", "3");
		AppRunner.upload("2", "1", "歌2", "3");

		Activity match = Robolectric.buildActivity(MatchActivty.class).setup().get();
		AdapterView<?> gallery = (AdapterView<?>) match.findViewById(R.id.match_flipper_show_gallery);
		AppRunner.waitFor(() -> gallery.getAdapter() != null);
		// The gallery holds one race, and the big image shows the other.
		assertEquals("the ended race is in the gallery, the open one is the cover", 1, gallery.getCount());
		match.findViewById(R.id.match_mymatch).performClick();
		ListView mine = (ListView) match.findViewById(R.id.match_flipper_mymatch_list);
		AppRunner.waitFor(() -> mine.getChildCount() > 0);
		assertEquals("夏日好声音", text(mine.getChildAt(0), R.id.match_flipper_mymatch_name));
		// Rank "1" is shown for this user's race.
		assertEquals("1", text(mine.getChildAt(0), R.id.match_flipper_mymatch_paiming));
		// Tapping the big image starts the race screen for race id "1".
		match.findViewById(R.id.match_flipper_show_bigimg).performClick();
		Intent open = shadowOf(match).getNextStartedActivity();
		assertEquals("1", open.getStringExtra("race_id"));

		Activity race = Robolectric.buildActivity(MatchContentActivity.class, open).setup().get();
		AdapterView<?> grid = (AdapterView<?>) race.findViewById(R.id.matchcontent_enjoy_grid);
		ListView feed = (ListView) race.findViewById(R.id.matchcontent_trends_listview);
		// All four parts load separately, so the poll waits for each before any assertion.
		AppRunner.waitFor(() -> grid.getCount() > 0 && feed.getCount() > 0 && text(race, R.id.matchcontent_trends_headpinglun).length() > 0
				&& text(race, R.id.matchcontent_details_name).length() > 0);
		assertEquals("夏日好声音", text(race, R.id.matchcontent_details_name));
		assertEquals("音准不错，气息再稳一些", text(race, R.id.matchcontent_trends_headpinglun));
		assertEquals(1, grid.getCount());
		assertEquals(2, feed.getCount());

		// Switches to the entrants tab, where this user is the first entrant.
		race.findViewById(R.id.matchcontent_bt_enjoy).performClick();
		AdapterView<?> entrants = (AdapterView<?>) race.findViewById(R.id.matchcontent_enjoy_gallery);
		AppRunner.waitFor(() -> entrants.getChildCount() > 0);
		assertEquals(me.getUserData().getNick(), text(entrants.getChildAt(0), R.id.matchcontent_enjoy_item_name));
		// Tapping an entrant opens a dialog that lists their works.
		entrants.performItemClick(entrants.getChildAt(0), 0, 0);
		AppRunner.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.userssong_list) != null);
		ListView picker = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.userssong_list);
		AppRunner.waitFor(() -> picker.getChildCount() == 2);
		// Tapping row 1 of the dialog starts the online player for that work's id.
		picker.performItemClick(picker.getChildAt(1), 1, 1);
		Intent player = shadowOf(race).getNextStartedActivity();
		assertEquals(Kmusic_OnlineRecordActivity.class.getName(), player.getComponent().getClassName());
		assertEquals("newest first", first, player.getStringExtra("works_id"));
	}

	@Test
	public void anEndedRaceShowsItsResult() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MatchContentActivity.class)
				.putExtra("race_id", "2").putExtra("from", "end");
		// With "from" set to "end", the race screen inflates the result layout for the ended race
		// 2.
		Activity race = Robolectric.buildActivity(MatchContentActivity.class, intent).setup().get();
		View details = race.findViewById(R.id.matchcontent_details);
		// The result views exist only once that layout is inflated, so the poll looks them up by
		// id.
		AppRunner.waitFor(() -> details.findViewById(R.id.matchcontent_end_item_title) != null);
		assertEquals("春季K歌赛", text(details, R.id.matchcontent_end_name));
		assertEquals("冠军", text(details, R.id.matchcontent_end_item_title));
		assertEquals("星河", text(details, R.id.matchcontent_enjoy_item_songname));
	}

	@Test
	public void joiningGoesThroughTheSignUpPageToTheRaceSongs() throws Exception {
		new SongDao(RuntimeEnvironment.getApplication()).getReadableDatabase().close(); // made at the app's start
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MatchContentActivity.class)
				.putExtra("race_id", "1").putExtra("from", "doing");
		Activity race = Robolectric.buildActivity(MatchContentActivity.class, intent).setup().get();
		AppRunner.waitFor(() -> text(race, R.id.matchcontent_details_name).length() > 0);
		// The join button starts the sign-up web page.
		race.findViewById(R.id.matchcontent_details_canjia).performClick();

		Activity web = Robolectric.buildActivity(MatchWebActivity.class, shadowOf(race).getNextStartedActivity()).setup().get();
		android.webkit.WebView page = (android.webkit.WebView) web.findViewById(R.id.matchwebview);
		// The page's URL carries the race id and this user's identity string.
		assertEquals("http://client.musicservice.example/signup.html?race_id=1&identity=" + me.getIdentity(),
				shadowOf(page).getLastLoadedUrl());
		// the page's script, on a filled-in form
		((MatchWebActivity.Callback) shadowOf(page).getJavascriptInterface("callback")).result("0");

		Activity songs = Robolectric.buildActivity(MatchSongActivity.class, shadowOf(web).getNextStartedActivity()).setup().get();
		ListView list = (ListView) songs.findViewById(R.id.ksong_xuange_listview);
		// Waits for more than two rows before reading the first two song names.
		AppRunner.waitFor(() -> list.getChildCount() > 2);
		assertEquals("小城晚风", text(list.getChildAt(0), R.id.ksong_adapter_songname));
		assertEquals("雨中漫步", text(list.getChildAt(1), R.id.ksong_adapter_songname));
		// Tapping a song row starts a download service whose intent carries the Song as a
		// serializable extra.
		list.getChildAt(1).performClick();
		Song download = (Song) shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getSerializableExtra("song");
		assertEquals("2", download.id);
		assertEquals("1", download.pkId);
	}

	@Test
	public void theFeedsProgressRowIgnoresATapAndGoesWhenTheNextPageLoads() throws Exception {
		for (int i = 0; i < 16; i++) { // a page of 15 and one more
			AppRunner.upload("1", "1", "歌" + i, "3");
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MatchContentActivity.class)
				.putExtra("race_id", "1").putExtra("from", "doing");
		Activity race = Robolectric.buildActivity(MatchContentActivity.class, intent).setup().get();
		ListView feed = (ListView) race.findViewById(R.id.matchcontent_trends_listview);
		// The first page holds 15 works, so the 16th is left for the next page.
		AppRunner.waitFor(() -> feed.getCount() == 15);
		race.findViewById(R.id.matchcontent_bt_trends).performClick();
		AppRunner.waitFor(() -> feed.getChildCount() > 0);

		// the finger drags the feed up to its end and lets go
		long t = SystemClock.uptimeMillis();
		feed.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		// Moves up in 10 px steps from y 300 to y −3000, which is 331 moves, with event times from
		// t to t + 3300 ms, enough to reach the end of the feed.
		for (int y = 300; y >= -3000; y -= 10) {
			feed.dispatchTouchEvent(MotionEvent.obtain(t, t + 300 - y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		feed.dispatchTouchEvent(MotionEvent.obtain(t, t + 5000, MotionEvent.ACTION_UP, 100, -3000, 0));
		// Reaching the end adds one footer, the progress row.
		assertEquals(1, feed.getFooterViewsCount());
		// Position 15 comes right after the 15 works, so it is the progress row; the tap is
		// ignored and the list stays.
		feed.performItemClick(null, 15, 15);
		// The footer is removed once the next page arrives, bringing the feed to 16 works.
		AppRunner.waitFor(() -> feed.getFooterViewsCount() == 0);
		assertEquals(16, feed.getCount());
	}

	/** One recording already uploaded (race/join_in), one only on the phone (encoded and uploaded with the race id). */
	@Test
	public void enteringRecordingsListsThemAmongTheRaceWorks() throws Exception {
		RecordSongDao dao = new RecordSongDao(RuntimeEnvironment.getApplication()); // not the app's, which its tasks close
		RecordSong uploaded = new RecordSong();
		uploaded.id = "1000";
		uploaded.songId = "2";
		uploaded.songName = "雨中漫步";
		uploaded.filePath = "/sdcard/kmusic/record/雨中漫步.wav";
		// The recording's shareId is the work id the server returned on upload.
		uploaded.shareId = Integer.parseInt(AppRunner.upload("2", "", "歌2", "3"));
		dao.insert(uploaded);
		File wav = new File(ContextApplication.DIR_KMUSIC, "小城晚风.wav");
		// A 22050 Hz, mono, 16-bit WAV file; 22050 zero samples make one second of silence.
		WaveWriter writer = new WaveWriter(wav, 22050, 1, 16);
		writer.createWaveFile();
		writer.write(new short[22050], 0, 22050);
		writer.closeWaveFile();
		RecordSong local = new RecordSong();
		local.id = "2000";
		local.songId = "1";
		local.accompanyId = "1";
		local.songName = "小城晚风";
		local.filePath = wav.getPath();
		local.samplingRate = 22050;
		local.channels = 1;
		local.length = 1000;
		dao.insert(local);

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyMatchSongActivity.class).putExtra("race_id", "1");
		Activity mySongs = Robolectric.buildActivity(MyMatchSongActivity.class, intent).setup().get();
		ListView list = (ListView) mySongs.findViewById(R.id.mspace_ListView);
		AppRunner.waitFor(() -> list.getChildCount() == 2);
		for (int i = 0; i < 2; i++) { // one after the other: the app's tasks share one database helper, which each call closes
			list.getChildAt(i).findViewById(R.id.mspace_matched_tv).performClick();
			int entered = i + 1;
			// Counts how many of the two rows have a pkState, and waits until it equals the number
			// of rows tapped so far.
			AppRunner.waitFor(() -> (dao.find(1000).pkState != null ? 1 : 0) + (dao.find(2000).pkState != null ? 1 : 0) == entered);
		}
		List<String> works = raceWorks();
		// Both recordings are now among this user's works in race 1, including the local one,
		// under its new shareId.
		assertEquals(2, works.size());
		assertTrue(works.contains(String.valueOf(uploaded.shareId)));
		assertTrue(works.contains(String.valueOf(dao.find(2000).shareId)));

		// A fresh screen reads the saved pkState and marks both rows as entered.
		Activity again = Robolectric.buildActivity(MyMatchSongActivity.class, intent).setup().get();
		ListView rows = (ListView) again.findViewById(R.id.mspace_ListView);
		AppRunner.waitFor(() -> rows.getChildCount() == 2);
		assertEquals("已参赛", text(rows.getChildAt(0), R.id.mspace_matched_tv));
		assertEquals("已参赛", text(rows.getChildAt(1), R.id.mspace_matched_tv));
	}
}
