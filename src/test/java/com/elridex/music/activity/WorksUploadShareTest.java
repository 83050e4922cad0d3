/*
 * Drives the recording upload, sharing, ringtone and My works screens under Robolectric against
 * the kmusic server, which is started once for the class. Before each test a new user is
 * registered and the last text held by the three share APIs is cleared, so each assertion on a
 * post sees only that test's post. Helpers save a half-second WAV with its SQLite row as the
 * finish screen does, mark a platform as bound in shared preferences, and open My works once its
 * list holds the expected row count. Tests that leave encoded files in the shared works folder
 * delete them at the end.
 */
package com.elridex.music.activity;

import static com.elridex.music.activity.AppRunner.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.elridex.music.PhoneFakes;
import com.elridex.music.dao.DaoFactory;
import com.elridex.music.model.MyWork;
import com.elridex.music.model.RecordSong;
import com.elridex.music.model.ShareWork;
import com.elridex.music.sns.qq.QQShareApi;
import com.elridex.music.sns.sina.ShareApi;
import com.elridex.music.util.RequestManager;
import com.elridex.music.util.WaveWriter;
import com.renren.api.connect.android.AsyncRenren;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import kmusic.server.Server;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Upload a work, share it, and My works, through the app's screens against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class WorksUploadShareTest {

	/**
	 * Started once for all tests of the class; each test then gets its own user from
	 * registerAsTheAppDoes.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		Server.start();
	}

	@Before
	public void registerAsTheAppDoes() throws Exception {
		AppRunner.register();
		// Clears the text each share API last recorded, so a null check or a wait for a non-null
		// post sees only this test's post, not one left by an earlier test.
		AsyncRenren.lastPosted = QQShareApi.lastPosted = ShareApi.lastPosted = null;
	}


	/** A platform bound as MainActivity.saveAccessToken stores it. */
	private static void bind(String sns) {
		// For example "renren" writes access_token "renren-token" into the preferences file
		// "renren_sns"; commit writes at once, so a share screen started right after sees the
		// platform as bound.
		RuntimeEnvironment.getApplication().getSharedPreferences(sns + "_sns", 0).edit().putString("access_token", sns + "-token").commit();
	}

	/** A recording of song 2 saved as Kmusic_PopFinishActivity saves it: a half-second WAV and its row. */
	private static RecordSong savedRecording(String pkId) throws Exception {
		RecordSong record = new RecordSong();
		// The current millisecond serves as the row id and as part of the WAV name, so separate
		// calls get separate files and rows unless they fall in the same millisecond.
		record.id = String.valueOf(System.currentTimeMillis());
		File wav = new File(ContextApplication.DIR_KMUSIC + "record/甜蜜蜜" + record.id + ".wav");
		wav.getParentFile().mkdirs();
		// 22050 Hz, mono, 16-bit; at this rate the 11025 samples below are half a second.
		WaveWriter writer = new WaveWriter(wav, 22050, 1, 16);
		writer.createWaveFile();
		short[] tone = new short[11025];
		for (int i = 0; i < tone.length; i++) {
			// A sine with peak 8000 stays well inside the signed 16-bit range, so the cast to
			// short never wraps.
			tone[i] = (short) (8000 * Math.sin(i * 0.12));
		}
		writer.write(tone, 0, tone.length);
		writer.closeWaveFile();
		record.songId = record.accompanyId = "2";
		record.songName = "甜蜜蜜";
		record.pkId = pkId;
		record.samplingRate = 22050;
		record.channels = 1;
		record.filePath = wav.getPath();
		record.endTime = System.currentTimeMillis();
		// The row's length is 75000 ms, set apart from the WAV's half second of audio; start and
		// end times are set to match it.
		record.startTime = record.endTime - 75000;
		record.length = 75000;
		// Inserted through the app's own DAO so the screens read it as they read a real recording;
		// the test application resets the DAO fields before each test.
		DaoFactory.getRecordSongDao(RuntimeEnvironment.getApplication()).insert(record);
		return record;
	}

	/** No thread is left in a callback of the share screen: each returns once its toast is on its way. */
	private static boolean shareCallbacksReturned() {
		// Looks through every live thread's stack for a frame whose class name starts with
		// "Sns_share_Activity$", which matches any inner or anonymous class of that screen; one
		// such frame means a callback is still running.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().startsWith(Sns_share_Activity.class.getName() + "$")) {
					return false;
				}
			}
		}
		return true;
	}

	/** Zone → 我的歌曲, once both of its loads show. */
	private static ListView myWorks(int rows) throws InterruptedException {
		// setup() takes the screen through create, start, resume and visible; the list fills
		// later, so its row count is polled instead of being read at once.
		Kmusic_Mspace_MusicInfoActivity works = Robolectric.buildActivity(Kmusic_Mspace_MusicInfoActivity.class).setup().get();
		ListView list = works.findViewById(R.id.mspace_ListView);
		AppRunner.waitFor(() -> list.getChildCount() == rows);
		return list;
	}

	/**
	 * The recording has pkId "1" and a cover JPEG named after its id. The test checks several
	 * things. The server work's id must equal the row's shareId, with race id "1" and one image.
	 * The served file must equal the new AAC and begin with an ADTS header. The renren text must
	 * be the share word, a space, the share url, a space, then the typed words.
	 */
	@Test
	public void uploadingASavedRaceRecordingLeavesTheWorkOnTheServerWithItsAacAndTheShareIdInSqlite() throws Exception {
		bind("renren");
		// Cut to whole seconds, for example 123456 becomes 123000, so an AAC whose lastModified
		// has only second precision, written in this same second, still passes the filter below.
		long started = System.currentTimeMillis() / 1000 * 1000;
		RecordSong record = savedRecording("1");
		File cover = new File(ContextApplication.DIR_PHOTO + record.id + ".jpg");
		Files.write(cover.toPath(), new byte[] { (byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9 });

		// 上传分享 on the finish screen
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Sns_share_Activity.class);
		intent.putExtra("record", record);
		intent.putExtra("title", "参赛页面");
		intent.putExtra("flag", "-1");
		Sns_share_Activity share = Robolectric.buildActivity(Sns_share_Activity.class, intent).setup().get();
		assertEquals("参赛页面", ((TextView) share.findViewById(R.id.sns_share_title)).getText().toString());
		((EditText) share.findViewById(R.id.third_share_content)).setText("好听");
		share.findViewById(R.id.share_btn).performClick();
		AppRunner.waitFor(() -> AsyncRenren.lastPosted != null);
		AppRunner.waitFor(() -> ShadowToast.showedToast("恭喜您上传及分享成功，作品已保存到个人空间。"));
		// Waits until no share callback is still on a thread before reading SQLite and the server,
		// and before the next test resets the app's static state.
		AppRunner.waitFor(WorksUploadShareTest::shareCallbacksReturned);

		RecordSong saved = DaoFactory.getRecordSongDao(share).find(Long.parseLong(record.id));
		List<MyWork> works = RequestManager.getMyWorks(1, 100).getWorkList();
		assertEquals(1, works.size());
		String worksId = works.get(0).getWork().getWorks_id();
		assertEquals(worksId, String.valueOf(saved.shareId));
		assertTrue("the race screen finds the race in it", saved.pkState.contains("1"));
		assertEquals("1", works.get(0).getRace_id());
		assertEquals(1, works.get(0).getWork().getImageList().size());
		// The name must start with song id "2" and the file must be modified since the test began;
		// exactly one match means this upload wrote one new AAC.
		File[] aac = new File(ContextApplication.DIR_WORKS).listFiles(f -> f.getName().startsWith("2") && f.lastModified() >= started);
		assertEquals(1, aac.length);
		try (InputStream served = new URL(works.get(0).getWork().getWorks_url()).openStream()) {
			byte[] body = served.readAllBytes();
			assertArrayEquals(Files.readAllBytes(aac[0].toPath()), body);
			// An ADTS frame opens with the 12-bit sync word 0xFFF: byte 0 supplies the top 8 bits,
			// and the high nibble of byte 1 supplies the last 4.
			assertEquals("an ADTS frame", 0xfff, (body[0] & 0xff) << 4 | (body[1] & 0xf0) >> 4);
		}
		ShareWork shared = RequestManager.shareOtherWorks(worksId, 1, 15).getWork();
		assertEquals(shared.getShare_word() + " " + shared.getShare_url() + " 好听", AsyncRenren.lastPosted);

		// the upload leaves the app's other tasks running: My works lists it as entered, and no local row
		ListView list = myWorks(1);
		assertEquals("已参赛", text(list.getChildAt(0), R.id.mspace_matched_tv));
		assertEquals("已上传", text(list.getChildAt(0), R.id.mspace_upload_btn));
	}

	/**
	 * The WAV is deleted after its row is saved, so the encoder has no input; the failure toast
	 * must appear and the server must list no work for this user.
	 */
	@Test
	public void uploadingARecordingWhoseWavIsGoneFailsAndLeavesNoWorkOnTheServer() throws Exception {
		RecordSong record = savedRecording(null);
		new File(record.filePath).delete();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Sns_share_Activity.class);
		intent.putExtra("record", record);
		Sns_share_Activity share = Robolectric.buildActivity(Sns_share_Activity.class, intent).setup().get();
		share.findViewById(R.id.share_btn).performClick();
		AppRunner.waitFor(() -> "上传作品失败!".equals(ShadowToast.getTextOfLatestToast()));
		AppRunner.waitFor(WorksUploadShareTest::shareCallbacksReturned);
		assertTrue(RequestManager.getMyWorks(1, 100).getWorkList().isEmpty());
		// the failed encode leaves its empty AAC on the sdcard, which the other tests share
		for (File aac : new File(ContextApplication.DIR_WORKS).listFiles(f -> f.length() == 0)) {
			aac.delete();
		}
	}

	/**
	 * With the network off, the list still shows the SQLite recording with its button reading
	 * "上传", and the loading dialog must be dismissed even though the server load failed.
	 */
	@Test
	public void offlineMyWorksStillListsTheLocalRecordingAndClosesItsLoadingDialog() throws Exception {
		savedRecording(null);
		AppRunner.offline();
		ListView list = myWorks(1);
		assertEquals("上传", text(list.getChildAt(0), R.id.mspace_upload_btn));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void sharingFromMyWorksReachesTheBoundPlatformsWithTheServersShareText() throws Exception {
		String worksId = AppRunner.upload("2", "", "甜蜜蜜", "75");
		bind("qq");
		bind("renren");
		ListView list = myWorks(1);
		// The function button opens the row's action buttons; share then starts
		// Sns_share_Activity, read back as the application's next started activity.
		list.getChildAt(0).findViewById(R.id.mspace_function_btn).performClick();
		list.getChildAt(0).findViewById(R.id.mspace_share_btn).performClick();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ShareWork shared = RequestManager.shareOtherWorks(worksId, 1, 15).getWork();
		// Here the server's share word and url are joined with no space, unlike the post in the
		// upload test.
		assertEquals(shared.getShare_word() + shared.getShare_url(), intent.getStringExtra("content"));
		Sns_share_Activity share = Robolectric.buildActivity(Sns_share_Activity.class, intent).setup().get();

		// an unbound platform leads to binding it
		share.findViewById(R.id.sina_share).performClick();
		// bind() was never called for sina, so tapping it starts the binding screen instead of
		// selecting the platform.
		assertEquals(Zone_SNS_Bind_Activity.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());

		// the words are held to 140: going past leaves the 140
		EditText words = share.findViewById(R.id.third_share_content);
		// 140 copies of '好', built by replacing the NUL chars of a new 140-char array.
		String full = new String(new char[140]).replace('\0', '好');
		words.setText(full);
		// At exactly 140 characters the counter shows "0字"; one more character is refused, and the
		// counter switches to the over-limit warning.
		assertEquals("0字", ((TextView) share.findViewById(R.id.rest_word_num)).getText().toString());
		words.getText().append("听");
		assertEquals(full, words.getText().toString());
		assertEquals("亲，别发的太多了，超过我的限制了", ((TextView) share.findViewById(R.id.rest_word_num)).getText().toString());

		// a paste that jumps past 140 from below it leaves the words typed before it
		String typed = new String(new char[100]).replace('\0', '听');
		words.setText(typed);
		// 100 + 50 = 150 > 140: the whole appended block is refused rather than cut to the 40 that
		// would fit, so the 100 typed characters remain.
		words.getText().append(new String(new char[50]).replace('\0', '好'));
		assertEquals(typed, words.getText().toString());
		assertEquals("亲，别发的太多了，超过我的限制了", ((TextView) share.findViewById(R.id.rest_word_num)).getText().toString());

		words.setText("一起来听");
		share.findViewById(R.id.share_btn).performClick();
		String posted = intent.getStringExtra("content") + "一起来听";
		// QQ's text is checked straight after the click, so that post is set before performClick
		// returns; sina, unbound, posts nothing; renren posts on another thread, so its text is
		// awaited through its toast.
		assertEquals(posted, QQShareApi.lastPosted);
		assertNull(ShareApi.lastPosted);
		AppRunner.waitFor(() -> "分享人人成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(posted, AsyncRenren.lastPosted);
		AppRunner.waitFor(WorksUploadShareTest::shareCallbacksReturned);
	}

	/**
	 * Without a "content" extra the screen has no server words, so the post is the typed text
	 * alone.
	 */
	@Test
	public void anInviteOpenedWithoutTheServersWordsPostsOnlyWhatIsTyped() throws Exception {
		bind("qq");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Sns_share_Activity.class).putExtra("title", "邀请页面");
		Sns_share_Activity share = Robolectric.buildActivity(Sns_share_Activity.class, intent).setup().get();
		((EditText) share.findViewById(R.id.third_share_content)).setText("一起来听");
		share.findViewById(R.id.share_btn).performClick();
		assertEquals("一起来听", QQShareApi.lastPosted);
	}

	/**
	 * The network goes off after My works has loaded, so the row is there but its upload fails;
	 * the wait dialog must close and the button must still read "上传" so the upload can be tried
	 * again.
	 */
	@Test
	public void aFailedUploadFromMyWorksSaysSoAndLeavesTheRecordingToUploadAgain() throws Exception {
		long started = System.currentTimeMillis();
		savedRecording(null);
		ListView list = myWorks(1);
		AppRunner.offline();
		list.getChildAt(0).findViewById(R.id.mspace_function_btn).performClick();
		list.getChildAt(0).findViewById(R.id.mspace_upload_btn).performClick();
		AppRunner.waitFor(() -> "上传作品失败!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("上传", text(list.getChildAt(0), R.id.mspace_upload_btn));
		// the AAC it encoded stays on the sdcard, which the other tests share
		for (File aac : new File(ContextApplication.DIR_WORKS).listFiles(f -> f.lastModified() >= started / 1000 * 1000)) {
			aac.delete();
		}
	}

	@Test
	public void anUploadedWorkSetAsRingtoneFromMyWorksIsTheDefaultRingtone() throws Exception {
		// PhoneFakes.MediaStore answers for MediaStore.AUTHORITY, so the rows the ringtone step
		// inserts land there and can be queried back.
		PhoneFakes.MediaStore media = Robolectric.setupContentProvider(PhoneFakes.MediaStore.class, MediaStore.AUTHORITY);
		String worksId = AppRunner.upload("2", "", "甜蜜蜜", "75");
		ListView list = myWorks(1);
		list.getChildAt(0).findViewById(R.id.mspace_function_btn).performClick();
		list.getChildAt(0).findViewById(R.id.mspace_ring_btn).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRunner.waitFor(() -> "设置铃声成功!".equals(ShadowToast.getTextOfLatestToast()));
		// The default ringtone uri must point at a row of that provider marked is_ringtone = 1,
		// whose _data file holds the three bytes {1, 2, 3}.
		Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(list.getContext(), RingtoneManager.TYPE_RINGTONE);
		Cursor row = media.query(ringtone, new String[] { "_data" }, "_id = ? and is_ringtone = 1",
				new String[] { String.valueOf(ContentUris.parseId(ringtone)) }, null);
		assertTrue(row.moveToFirst());
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(new File(row.getString(0)).toPath()));
		// The ringtone step leaves <worksId>.mp3 in the works folder that the other tests share,
		// so it is removed here.
		new File(ContextApplication.DIR_WORKS + worksId + ".mp3").delete();
	}

	@Test
	public void aRecordingUploadedFromMyWorksStaysMarkedUploadedWhenItsRowIsDrawnAgain() throws Exception {
		RecordSong record = savedRecording(null);
		ListView list = myWorks(1);
		list.getChildAt(0).findViewById(R.id.mspace_function_btn).performClick();
		list.getChildAt(0).findViewById(R.id.mspace_upload_btn).performClick();
		// shareId stays 0 until the upload stores the server's id in the row; a non-zero value
		// means the upload has finished.
		AppRunner.waitFor(() -> DaoFactory.getRecordSongDao(list.getContext()).find(Long.parseLong(record.id)).shareId != 0);
		((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
		// Runs the layout queued on the main looper, so getChildAt returns the rebound view.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("已上传", text(list.getChildAt(0), R.id.mspace_upload_btn));
	}

	/**
	 * The server work is listed first, and its 75 seconds show as 1'15". After confirmation,
	 * deleting it leaves one row and removes it from the server's list. Deleting the local
	 * recording then removes its SQLite row.
	 */
	@Test
	public void myWorksListsTheUploadedWorkAndDeletingItRemovesItFromTheServersList() throws Exception {
		AppRunner.upload("2", "", "甜蜜蜜", "75");
		RecordSong record = savedRecording(null);
		ListView list = myWorks(2);
		assertEquals("甜蜜蜜", text(list.getChildAt(0), R.id.mspace_name_tv));
		assertEquals("1'15\"", text(list.getChildAt(0), R.id.mspace_recordduration_tv));
		assertEquals("已上传", text(list.getChildAt(0), R.id.mspace_upload_btn));
		assertEquals("上传", text(list.getChildAt(1), R.id.mspace_upload_btn));

		list.getChildAt(0).findViewById(R.id.mspace_function_btn).performClick();
		list.getChildAt(0).findViewById(R.id.mspace_delete_btn).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRunner.waitFor(() -> list.getChildCount() == 1);
		assertTrue(RequestManager.getMyWorks(1, 100).getWorkList().isEmpty());
		assertEquals("上传", text(list.getChildAt(0), R.id.mspace_upload_btn));

		// a local recording goes from SQLite
		list.getChildAt(0).findViewById(R.id.mspace_delete_btn).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRunner.waitFor(() -> list.getChildCount() == 0);
		assertNull(DaoFactory.getRecordSongDao(list.getContext()).find(Long.parseLong(record.id)));
	}
}
