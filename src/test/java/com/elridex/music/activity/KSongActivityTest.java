/*
 * Tests the song screen that MainActivity hosts in its local activity manager, against a server
 * started once for the whole class. Each test opens the screen with open(), either through the
 * index result or through a new intent. It then polls the lists with AppRunner.waitFor until the
 * expected rows show. The helpers pick gallery types, confirm dialogs, pop queued service intents
 * and seed SongDao with finished songs. Some tests hold AsyncTask work by swapping
 * ShadowPausedAsyncTask's executor, so replies can be released after a chosen step. Static state
 * such as MainActivity.context, KSongActivity.data_gedan and data_downlist is read directly.
 */
package com.elridex.music.activity;

import static com.elridex.music.activity.AppRunner.shown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;
import com.elridex.music.PhoneFakes;
import com.elridex.music.dao.SongDao;
import com.elridex.music.model.Music;
import com.elridex.music.model.Song;
import com.elridex.music.model.base.MusicClassInfo;
import com.elridex.music.service.DownloadService;
import com.elridex.music.util.LocalMusicManager;
import com.elridex.music.util.Music2Song;
import com.elridex.music.util.RequestManager;
import com.elridex.music.view.DragListView;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import kmusic.server.Server;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The song screens as MainActivity shows them in its content panel, with the server stand-in answering. */
@RunWith(RobolectricTestRunner.class)
public class KSongActivityTest {
	/**
	 * The Robolectric application, used as the context for intents and DAOs, and as the shadow
	 * that records started services and registered receivers.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Runs once before any test of the class, and nothing in this class resets the server between
	 * tests, so server-side changes made by one test stay for the next.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		Server.start();
	}

	/**
	 * MainActivity, then KSongActivity in its content panel: from the index page's K歌 tile (no
	 * intent), or from an intent Main gets ("gedan" from the recorder, "ksong" with a song name
	 * from the players).
	 */
	private KSongActivity open(Intent toMain) throws Exception {
		AppRunner.bindRecordService();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// With no intent, the test acts as the index screen returning RESULT_OK with type
		// RETURN_TYPE_KGE, which is how the tile reaches the song screen.
		if (toMain == null) {
			shadowOf(main.get()).receiveResult(new Intent(app, IndexActivity.class), Activity.RESULT_OK,
					new Intent().putExtra("type", MainActivity.RETURN_TYPE_KGE));
		} else {
			// Delivers the intent to the running MainActivity, the way Android hands a new intent
			// to an existing activity.
			main.newIntent(toMain);
		}
		// The song screen appears in the local activity manager some time after the result or
		// intent arrives, so the test polls for it under the id "KSongActivity".
		AppRunner.waitFor(() -> MainActivity.localActivityManager.getActivity("KSongActivity") != null);
		// Moves the main looper's clock on by 1.3 s so that main-thread work delayed by up to that
		// long has run before the test touches the screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
		return (KSongActivity) MainActivity.localActivityManager.getActivity("KSongActivity");
	}

	private Intent toMain(String action) {
		return new Intent(app, MainActivity.class).setAction(action);
	}


	/**
	 * Keeps the order of the songs, so assertions compare both membership and order.
	 */
	private static List<String> names(List<Song> songs) {
		List<String> names = new ArrayList<>();
		for (Song song : songs) {
			names.add(song.songName);
		}
		return names;
	}

	/** Waits until the server's types have replaced the three placeholders, once InitTask is back; returns the gallery. */
	private static Gallery types(KSongActivity ksong) throws InterruptedException {
		// Until InitTask returns, the gallery holds placeholders whose search type id is "-1". The
		// poll ends only when the selected item is a real type from the server.
		Gallery gallery = ksong.findViewById(R.id.headview_xuange_gallery);
		AppRunner.waitFor(() -> gallery.getSelectedItem() != null
				&& !"-1".equals(((MusicClassInfo) gallery.getSelectedItem()).getSearch_type_id()));
		return gallery;
	}

	private static void clickType(KSongActivity ksong, String name) throws InterruptedException {
		Gallery gallery = types(ksong);
		// The scan starts at the selected position and only moves forward, so the named type must
		// sit at or after it.
		int position = gallery.getSelectedItemPosition();
		while (!name.equals(((MusicClassInfo) gallery.getItemAtPosition(position)).getSearch_type_name())) {
			position++;
		}
		// A null view is enough for performItemClick, which only needs the position to reach the
		// gallery's item click listener.
		gallery.performItemClick(null, position, 0);
	}

	private static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent nextStartedService(Class<?> service) {
		Intent intent;
		// Each call pops one intent from the shadow's queue of started services. Intents for other
		// services are thrown away, and null comes back once the queue is empty.
		do {
			intent = shadowOf(app).getNextStartedService();
		} while (intent != null && !intent.getComponent().getClassName().equals(service.getName()));
		return intent;
	}

	/** Downloaded songs of the server's type 4, as the download handler stores them. */
	private List<Song> downloaded(int count) throws Exception {
		List<Song> songs = new ArrayList<>();
		// Asks the server for page "1" of type "4" with 20 per page and keeps the first count
		// songs, so count must not exceed what that page returns.
		for (Music music : RequestManager.searchByType("4", "1", "20").getMusicList().subList(0, count)) {
			Song song = Music2Song.exe(music);
			song.downloadState = 3;
			// Each later song gets a larger orderno. For count 3 the values are 531.3, 544.6 and
			// 557.9, so the insertion order is also the order of the numbers.
			song.orderno = 531.3 + 13.3 * songs.size();
			new SongDao(app).insert(song);
			songs.add(song);
		}
		return songs;
	}

	@Test
	public void typeListsSongsAndASingerTypeLeadsToTheSingersSongs() throws Exception {
		// Opens through the index tile, so the first server type is selected.
		KSongActivity ksong = open(null);
		ListView list = ksong.findViewById(R.id.ksong_xuange_listview);
		// the first type of the server is a singer type: its singers come with the types
		AppRunner.waitFor(() -> shown(list, R.id.ksong_adapter_singer).equals(Arrays.asList("林晨")));

		clickType(ksong, "热门歌曲");
		// Waits for the three song rows of that type to be listed.
		AppRunner.waitFor(() -> shown(list, R.id.ksong_adapter_songname).size() == 3);

		clickType(ksong, "女歌手");
		AppRunner.waitFor(() -> shown(list, R.id.ksong_adapter_singer).equals(Arrays.asList("苏雨")));
		// a finger on the index's last key, where Main's record button is near, then sliding up to its first
		ViewGroup index = ksong.findViewById(R.id.index_panel);
		TextView key = ksong.findViewById(R.id.index_value);
		View window = MainActivity.context.getWindow().getDecorView();
		// All events share one down time, t, so the views treat them as a single gesture.
		long t = SystemClock.uptimeMillis();
		int[] at = new int[2];
		// The point is 4 px inside the top-left corner of the last key, in window coordinates. The
		// events go through the decor view, so MainActivity's own views take part in routing the
		// touch.
		index.getChildAt(index.getChildCount() - 1).getLocationInWindow(at);
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 4, at[1] + 4, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, at[0] + 4, at[1] + 4, 0));
		// While the finger is held on a key, the index_value view shows that key's letter. This
		// checks that the touch went to the index and not to Main's button.
		assertEquals("Z", key.getText().toString());
		index.getChildAt(0).getLocationInWindow(at);
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, at[0] + 4, at[1] + 4, 0));
		assertEquals("A", key.getText().toString());
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, at[0] + 4, at[1] + 4, 0));
		// Robolectric does not launch started activities, so the intent the tap produced is taken
		// from the shadow and built into KSong_XuanGeListActivity by hand.
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent singer = shadowOf(ksong).getNextStartedActivity();
		KSong_XuanGeListActivity songs = Robolectric.buildActivity(KSong_XuanGeListActivity.class, singer).setup().get();
		assertEquals("苏雨", ((TextView) songs.findViewById(R.id.ksong_xuange_singer)).getText().toString());
		ListView singersSongs = songs.findViewById(R.id.ksong_xuange_listview);
		AppRunner.waitFor(() -> shown(singersSongs, R.id.ksong_adapter_songname).equals(Arrays.asList("雨中漫步")));
	}

	/** Taps 林晨, the singer the first type lists when the screen opens; returns the intent of the singer's songs. */
	private static Intent firstSingersSongs(KSongActivity ksong) throws InterruptedException {
		ListView list = ksong.findViewById(R.id.ksong_xuange_listview);
		AppRunner.waitFor(() -> shown(list, R.id.ksong_adapter_singer).equals(Arrays.asList("林晨")));
		list.performItemClick(list.getChildAt(1), 1, 0);
		return shadowOf(ksong).getNextStartedActivity();
	}

	@Test
	public void tappingTheLoadingRowUnderASingersSongsLeavesTheList() throws Exception {
		// Builds the singer's song list from the intent that tapping the first singer produced.
		KSong_XuanGeListActivity songs = Robolectric.buildActivity(KSong_XuanGeListActivity.class,
				firstSingersSongs(open(null))).setup().get();
		ListView singersSongs = songs.findViewById(R.id.ksong_xuange_listview);
		AppRunner.waitFor(() -> shown(singersSongs, R.id.ksong_adapter_songname).equals(Arrays.asList("小城晚风")));
		// the footer's progress row comes after the songs
		singersSongs.performItemClick(singersSongs.getChildAt(1), 1, 0);
		// The song list is unchanged after the tap, so the progress row neither reloads nor clears
		// it.
		assertEquals(Arrays.asList("小城晚风"), shown(singersSongs, R.id.ksong_adapter_songname));
	}

	@Test
	public void aTypeTappedWhileAKeywordSearchLoadsListsOnlyTheTypesSongs() throws Exception {
		KSongActivity ksong = open(null);
		ListView list = ksong.findViewById(R.id.ksong_xuange_listview);
		// The types must be loaded before the executor is swapped, or InitTask itself would be
		// held.
		types(ksong);
		// both replies are held back until the type has been tapped
		List<Runnable> held = new ArrayList<>();
		// From here on, each AsyncTask is queued in held instead of running, so the keyword search
		// and the type request both wait.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		((EditText) ksong.findViewById(R.id.ksong_seach_keyword)).setText("雨");
		ksong.findViewById(R.id.ksong_seach_submit).performClick();
		clickType(ksong, "新歌速递");
		// The default executor comes back before the held tasks are released, so any task they
		// start runs normally.
		ShadowPausedAsyncTask.overrideExecutor(null);
		AppRunner.runHeld(held);
		// Only the type's three songs show; the keyword reply that was started earlier did not
		// replace them.
		assertEquals(Arrays.asList("星河", "雨中漫步", "小城晚风"), shown(list, R.id.ksong_adapter_songname));
	}

	@Test
	public void theSongScreenOpenedAgainListensForDownloadsOnce() throws Exception {
		KSongActivity first = open(null);
		// The "gedan" intent given to MainActivity replaces the song screen with a new instance,
		// which the next line waits for.
		MainActivity.context.onNewIntent(toMain("gedan"));
		AppRunner.waitFor(() -> MainActivity.localActivityManager.getActivity("KSongActivity") != first);
		int receivers = 0;
		// Counts registered receivers whose filter includes ACTION_startdownload. Exactly one
		// means that opening the screen again did not leave a second listener.
		for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
			if (wrapper.getIntentFilter().hasAction(KSongActivity.ACTION_startdownload)) {
				receivers++;
			}
		}
		assertEquals(1, receivers);
	}

	/** A second of frames, with the tasks' threads running beside them. */
	private static void frames() throws InterruptedException {
		// Twenty rounds of 50 ms move the looper on by one second. The 20 ms sleep in each round
		// gives real background threads time to post their results, for about 0.4 s of wall time
		// in all.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}

	@Test
	public void aSearchPageThatFailsOfflineIsAskedOnce() throws Exception {
		KSongActivity ksong = open(null);
		Intent singer = firstSingersSongs(ksong);
		AppRunner.offline();
		List<Runnable> asked = new ArrayList<>();
		// Each task is recorded and then run on its own thread, so asked.size() counts how many
		// requests were started.
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			asked.add(task);
			new Thread(task).start();
		});
		((EditText) ksong.findViewById(R.id.ksong_seach_keyword)).setText("雨");
		ksong.findViewById(R.id.ksong_seach_submit).performClick();
		frames();
		// With the network off, the failed keyword search was asked once and not retried frame
		// after frame.
		assertEquals(1, asked.size());
		// the singer's songs: a layout may ask once more, but no frame asks again
		Robolectric.buildActivity(KSong_XuanGeListActivity.class, singer).setup();
		frames();
		// The count is taken after the first second, because laying out the singer's list may
		// start one more request.
		int settled = asked.size();
		frames();
		assertEquals(settled, asked.size());
	}

	@Test
	public void offlineTheCachedRepliesAndBundledListsAnswer() throws Exception {
		AppRunner.offline();
		new File(ContextApplication.DIR_CACHE + "musicChoiceHome").delete();
		new File(ContextApplication.DIR_CACHE + "searchByType_4").delete();
		LocalMusicManager.copyFile(app);
		KSongActivity ksong = open(null);
		ListView list = ksong.findViewById(R.id.ksong_xuange_listview);
		// Offline, the first type still lists its singer.
		AppRunner.waitFor(() -> shown(list, R.id.ksong_adapter_singer).equals(Arrays.asList("林晨")));

		// a singer type reads its gzip list from the app's raw resources
		clickType(ksong, "乐队组合");
		AppRunner.waitFor(() -> shown(list, R.id.ksong_adapter_singer).equals(Arrays.asList("银河乐队")));

		clickType(ksong, "新歌速递");
		AppRunner.waitFor(() -> shown(list, R.id.ksong_adapter_songname).equals(Arrays.asList("星河", "雨中漫步", "小城晚风")));
	}

	@Test
	public void keywordSearchListsTheServersMatchingSongs() throws Exception {
		KSongActivity ksong = open(null);
		// With an empty keyword, submit only shows a toast.
		ksong.findViewById(R.id.ksong_seach_submit).performClick();
		assertEquals("请先输入检索关键字", ShadowToast.getTextOfLatestToast().trim());

		// Tapping the keyword field opens KeywordSeachActivity for a result instead of editing in
		// place.
		ksong.findViewById(R.id.ksong_seach_keyword).performClick();
		Intent request = shadowOf(ksong).getNextStartedActivity();
		KeywordSeachActivity search = Robolectric.buildActivity(KeywordSeachActivity.class, request).setup().get();
		search.findViewById(R.id.keyword_seach).performClick();
		// Searching with an empty field keeps the search screen open.
		assertFalse(search.isFinishing());

		((EditText) search.findViewById(R.id.keywork_content)).setText("雨");
		ListView tips = search.findViewById(R.id.keyword_lv1);
		// Typing "雨" brings two suggestions from the server, and the first is a song name.
		AppRunner.waitFor(() -> tips.getCount() == 2);
		assertEquals("雨中漫步", tips.getItemAtPosition(0));
		search.findViewById(R.id.keyword_seach).performClick();
		assertTrue(search.isFinishing());

		// Hands the search screen's result code and intent back to the song screen, as Android
		// would once the search finishes.
		shadowOf(ksong).receiveResult(request, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		ListView list = ksong.findViewById(R.id.ksong_xuange_listview);
		AppRunner.waitFor(() -> shown(list, R.id.ksong_adapter_songname).equals(Arrays.asList("雨中漫步")));
	}

	@Test
	public void searchAskedByAnotherScreenKeepsItsSongsWhenTheTypesArrive() throws Exception {
		// A "ksong" intent with a song name opens the screen on a keyword search for that name.
		KSongActivity ksong = open(toMain("ksong").putExtra("songname", "星河"));
		Gallery gallery = ksong.findViewById(R.id.headview_xuange_gallery);
		ListView list = ksong.findViewById(R.id.ksong_xuange_listview);
		// the reply with the types comes too, and leaves the search's songs in the list
		AppRunner.waitFor(() -> "男歌手".equals(((MusicClassInfo) gallery.getItemAtPosition(0)).getSearch_type_name())
				&& shown(list, R.id.ksong_adapter_songname).equals(Arrays.asList("星河")));
	}

	@Test
	public void localTabListsTheServersSongsForThePhonesOwn() throws Exception {
		// Registers a fake MediaStore provider, so the rows inserted below are what the local
		// tab's query finds.
		PhoneFakes.MediaStore media = Robolectric.setupContentProvider(PhoneFakes.MediaStore.class, MediaStore.AUTHORITY);
		// the server has all three songs; the app's own downloads and files other than MP3 are left out
		String[][] files = {{"星河", "/sdcard/Music/xinghe.mp3", "audio/mpeg"},
				{"雨中漫步", ContextApplication.DIR_MUSIC + "2.mp3", "audio/mpeg"}, {"小城晚风", "/sdcard/Music/1.wav", "audio/x-wav"}};
		for (String[] file : files) {
			ContentValues row = new ContentValues();
			row.put(MediaStore.Audio.Media.TITLE, file[0]);
			row.put(MediaStore.Audio.Media.TITLE_KEY, file[0]);
			row.put(MediaStore.Audio.Media.DATA, file[1]);
			row.put(MediaStore.Audio.Media.MIME_TYPE, file[2]);
			row.put(MediaStore.Audio.Media.DURATION, 200000);
			row.put(MediaStore.Audio.Media.SIZE, 3000000L);
			media.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
		}
		new File(ContextApplication.DIR_CACHE + "localMusic").delete();
		KSongActivity ksong = open(null);
		// Switches to the local tab, which has its own list view.
		ksong.findViewById(R.id.ksong_bendi).performClick();
		ListView list = ksong.findViewById(R.id.ksong_bendi_listview);
		AppRunner.waitFor(() -> shown(list, R.id.ksong_adapter_songname).equals(Arrays.asList("星河")));
	}

	@Test
	public void downloadEndsWithBothFilesOnDiskAndTheSongInMyList() throws Exception {
		KSongActivity ksong = open(null);
		MainActivity main = MainActivity.context;
		ListView list = ksong.findViewById(R.id.ksong_xuange_listview);
		clickType(ksong, "新歌速递");
		AppRunner.waitFor(() -> shown(list, R.id.ksong_adapter_songname).size() == 3);
		// The first song in the list that the type filled; its paths show where the download will
		// write.
		Song song = ksong.data_xuange.get(0);
		File music = new File(song.musicFilePath);
		File accompaniment = new File(song.okMusicFilePath);
		// Removes any earlier copies, so the files checked below can only come from this download.
		music.delete();
		accompaniment.delete();
		new File(song.lrcFilePath).delete();
		// half of the song is left from an earlier try: the download goes on from there
		byte[] served = Files.readAllBytes(new File("stubs/server/files/music/" + song.id + ".mp3").toPath());
		// served.length / 2 rounds down. For a 1001-byte file, 500 bytes are left in the .tmp file
		// and the other 501 must come from the server.
		Files.write(new File(song.musicFilePath + ".tmp").toPath(), Arrays.copyOf(served, served.length / 2));

		// Child 1 of the list holds the first song's row; its download button starts
		// DownloadService.
		list.getChildAt(1).findViewById(R.id.ksong_adapter_down).performClick();
		Intent add = nextStartedService(DownloadService.class);
		// Robolectric does not run started services, so the service is built with the queued
		// intent and given one start command.
		Robolectric.buildService(DownloadService.class, add).create().startCommand(0, 0);
		// The song reaches the static my-list data only after the download handler has finished.
		AppRunner.waitFor(() -> KSongActivity.data_gedan.contains(song));

		// The full file must match the served bytes, so the resumed download appended the rest in
		// the right place.
		assertArrayEquals(served, Files.readAllBytes(music.toPath()));
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/okmusic/" + song.id + ".mp3").toPath()),
				Files.readAllBytes(accompaniment.toPath()));
		// The lyrics file is waited for separately, because it may arrive after the song is in the
		// list.
		AppRunner.waitFor(() -> new File(song.lrcFilePath).length() > 0);
		assertEquals(Arrays.asList(song.songName), names(new SongDao(app).findAll_GD()));
		TextView badge = main.findViewById(R.id.main_gedan_count);
		// MainActivity's badge shows the my-list count, here one.
		AppRunner.waitFor(() -> "1".equals(badge.getText().toString()));
		assertEquals(View.VISIBLE, badge.getVisibility());
	}

	@Test
	public void downloadListPausesResumesAndDeletes() throws Exception {
		// The song goes into SongDao straight from the server data, without a finished download
		// state, so it shows among the downloads.
		Song song = Music2Song.exe(RequestManager.searchByType("4", "1", "20").getMusicList().get(0));
		new SongDao(app).insert(song);
		KSongActivity ksong = open(toMain("gedan"));
		// Switches from the my-list view to the download list.
		ksong.findViewById(R.id.ksong_gedan_type_switch).performClick();
		ListView downloads = ksong.findViewById(R.id.ksong_gedan_listview_down);
		AppRunner.waitFor(() -> shown(downloads, R.id.ksong_adapter_gedan_songname).equals(Arrays.asList(song.songName)));
		// Opening the screen queues ACTION_ADD for the unfinished song.
		assertEquals(DownloadService.ACTION_ADD, nextStartedService(DownloadService.class).getAction());

		View pause = downloads.getChildAt(0).findViewById(R.id.ksong_adapter_gedan_cancle);
		// The same button toggles: the first press cancels the download, the second adds it again.
		pause.performClick();
		assertEquals(DownloadService.ACTION_CANCLE, nextStartedService(DownloadService.class).getAction());
		pause.performClick();
		assertEquals(DownloadService.ACTION_ADD, nextStartedService(DownloadService.class).getAction());

		// Deleting a row sends ACTION_CANCLE, then removes the song from the database and from the
		// static download list.
		downloads.getChildAt(0).findViewById(R.id.ksong_adapter_gedan_del).performClick();
		confirm();
		assertEquals(DownloadService.ACTION_CANCLE, nextStartedService(DownloadService.class).getAction());
		assertNull(new SongDao(app).findById(song.id));
		assertTrue(KSongActivity.data_downlist.isEmpty());
	}

	@Test
	public void myListIsWhatSongDaoReturnsAfterDraggingAndDeleting() throws Exception {
		List<Song> songs = downloaded(3);
		KSongActivity ksong = open(toMain("gedan"));
		DragListView list = ksong.findViewById(R.id.ksong_gedan_listview);
		AppRunner.waitFor(() -> shown(list, R.id.ksong_adapter_gedan_songname).equals(names(songs)));

		// the first song, dragged by its grip over the last, goes to the end
		View first = list.getChildAt(0);
		View grip = first.findViewById(R.id.ksong_adapter_gedan_click);
		// The grip's centre in list coordinates: the row's offset plus the grip's offset within
		// the row, plus half its size.
		float x = first.getLeft() + grip.getLeft() + grip.getWidth() / 2f;
		float y = first.getTop() + grip.getTop() + grip.getHeight() / 2f;
		// The target is the vertical centre of the third row.
		float to = list.getChildAt(2).getTop() + list.getChildAt(2).getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Moves in steps of 10 px, so the drag listener sees a steady run of moves down to the
		// third row.
		for (float step = y; step < to; step += 10) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, step, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, to, 0));
		// Moving the first song to the end gives the order 1, 2, 0 of the seeded songs.
		List<String> dragged = Arrays.asList(songs.get(1).songName, songs.get(2).songName, songs.get(0).songName);
		assertEquals(dragged, shown(list, R.id.ksong_adapter_gedan_songname));
		// SongDao returns the same order, so the drag was saved and not only shown.
		assertEquals(dragged, names(new SongDao(app).findAll_GD()));

		// Row 1 now holds song 2. Ticking it makes the delete button count one song.
		list.getChildAt(1).findViewById(R.id.ksong_adapter_gedan_ischecked).performClick();
		assertEquals("移除 (1)", ((TextView) ksong.findViewById(R.id.gedan_del)).getText().toString());
		ksong.findViewById(R.id.gedan_del).performClick();
		confirm();
		// Once song 2 is deleted, songs 1 and 0 are left, both on screen and in SongDao.
		List<String> left = Arrays.asList(songs.get(1).songName, songs.get(0).songName);
		assertEquals(left, shown(list, R.id.ksong_adapter_gedan_songname));
		assertEquals(left, names(new SongDao(app).findAll_GD()));

		// select all ticks every song, a second press clears them
		ksong.findViewById(R.id.gedan_checkall).performClick();
		assertEquals("移除 (2)", ((TextView) ksong.findViewById(R.id.gedan_del)).getText().toString());
		ksong.findViewById(R.id.gedan_checkall).performClick();
		// After the second press, the first song is unticked.
		assertFalse(KSongActivity.data_gedan.get(0).ischecked);

		// Tapping the top row, now song 1, starts the record screen with that song as a
		// serializable extra.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent sing = shadowOf(ksong).getNextStartedActivity();
		assertEquals(Kmusic_RecordActivity.class.getName(), sing.getComponent().getClassName());
		assertEquals(songs.get(1), sing.getSerializableExtra("song"));
	}
}
