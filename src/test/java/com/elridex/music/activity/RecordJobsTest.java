/*
 * Runs the recording features end to end under Robolectric, with fakes for the microphone and the
 * media store. downloadedSong places song 1's stub files and database row where a finished
 * download leaves them, and the record and playback tests start from it. runFor advances the main
 * looper in 50 ms steps and runs MediaRecordService for each start intent, because Robolectric's
 * application only records started services. A recording goes from Kmusic_RecordActivity to the
 * finish screen Kmusic_PopFinishActivity, whose save, ringtone, close and listen actions are
 * checked; listen opens Kmusic_EnjoyRecordActivity. Two tests check a lyric write into a folder
 * that does not exist and the width LrcView highlights.
 */
package com.elridex.music.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.TextView;
import com.elridex.music.PhoneFakes;
import com.elridex.music.PhoneFakes.Microphone;
import com.elridex.music.dao.DaoFactory;
import com.elridex.music.dao.SongDao;
import com.elridex.music.model.LrcInfo;
import com.elridex.music.model.RecordSong;
import com.elridex.music.model.Song;
import com.elridex.music.service.MediaRecordService;
import com.elridex.music.util.LrcUtils;
import com.elridex.music.view.lrcview.LrcView;
import java.io.File;
import java.io.FileDescriptor;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Singing over a downloaded song, the finish screen's save and ringtone, and playing a recording back. */
@RunWith(RobolectricTestRunner.class)
public class RecordJobsTest {

	/** Lets time pass on the main looper and runs the record service's commands as the system would deliver them. */
	static void runFor(long millis) throws InterruptedException {
		// Because the loop runs while t <= millis, runFor(0) still makes one pass; runFor(600),
		// for example, makes 13 passes and gives 650 ms of looper time.
		for (long t = 0; t <= millis; t += 50) {
			Intent command;
			// All pending start intents are drained before the looper moves, so commands sent
			// during the last step are run in this one.
			while ((command = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
				if (MediaRecordService.class.getName().equals(command.getComponent().getClassName())) {
					// Each command gets a new service instance created just for it, so nothing
					// kept on an instance carries over to the next command.
					Robolectric.buildService(MediaRecordService.class, command).create().startCommand(0, 0);
				}
			}
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			// The looper's clock is simulated, so this short real sleep is what gives the app's
			// own threads time to run between steps.
			Thread.sleep(2);
		}
	}

	/** Song 1 as a finished download leaves it: its files in the app's folders and its row in the downloaded state. */
	static Song downloadedSong() throws Exception {
		// Each pair is a stub path under stubs/server/files and an app folder, and the copy keeps
		// the file name: music/1.mp3 goes to DIR_MUSIC/1.mp3, matching the paths set on the song
		// below. REPLACE_EXISTING lets the method run more than once.
		for (String[] file : new String[][] {{"music/1.mp3", ContextApplication.DIR_MUSIC}, {"okmusic/1.mp3", ContextApplication.DIR_OKMUSIC}, {"lrc/1.lrc", ContextApplication.DIR_LRC}}) {
			new File(file[1]).mkdirs();
			Files.copy(Paths.get("stubs/server/files", file[0]), Paths.get(file[1], new File(file[0]).getName()), StandardCopyOption.REPLACE_EXISTING);
		}
		Song song = new Song();
		song.id = "1";
		song.songName = "小城晚风";
		song.musicFilePath = ContextApplication.DIR_MUSIC + "1.mp3";
		song.okMusicFilePath = ContextApplication.DIR_OKMUSIC + "1.mp3";
		song.lrcFilePath = ContextApplication.DIR_LRC + "1.lrc";
		song.downloadState = 3;
		SongDao songs = new SongDao(RuntimeEnvironment.getApplication());
		songs.insert(song);
		// Returns the row as the DAO reads it back, not the object built here, so callers see what
		// is stored; it takes the first row found.
		return songs.findAll_GD().get(0);
	}

	@Test
	public void recordingOfADownloadedSongEndsOnTheFinishScreenAndSavedHoldsTheMicrophone() throws Exception {
		// Every media source reports a length of 3000 ms, which is why the runFor(3000) below lets
		// the accompaniment end.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		Microphone mic = new Microphone();
		ShadowAudioRecord.setSource(mic);
		// the song list's row opens the record screen, as KSongActivity does
		Song song = downloadedSong();
		KSongActivity.data_gedan.add(song);
		Intent open = new Intent(RuntimeEnvironment.getApplication(), Kmusic_RecordActivity.class);
		Bundle extras = new Bundle();
		extras.putSerializable("song", song);
		open.putExtras(extras);
		open.putExtra("fromxuange", true);
		Kmusic_RecordActivity record = Robolectric.buildActivity(Kmusic_RecordActivity.class, open).setup().get();
		// Gives the screen 650 ms of looper time to start up, after which its lyric container must
		// hold exactly one view.
		runFor(600);
		assertEquals(1, Kmusic_RecordActivity.lrcViewContainer.getChildCount());

		// The first lambda clicks start and makes one runFor pass, so the start command reaches
		// the service. The second polls in real time, for at most 10 s, until the service
		// publishes recordingSong; it then checks that the button text has changed and plays the
		// accompaniment out.
		mic.record(4, () -> {
			record.findViewById(R.id.startRcord).performClick();
			runFor(0);
		}, () -> {
			long end = System.currentTimeMillis() + 10000;
			while (MediaRecordService.recordingSong == null && System.currentTimeMillis() < end) {
				Thread.sleep(10);
			}
			assertEquals("完成", ((TextView) record.findViewById(R.id.start_tv)).getText().toString());
			runFor(3000); // the accompaniment plays to its end
		});

		// When the accompaniment ends, the record screen starts the finish screen, which is then
		// built from that same intent.
		Intent finish = shadowOf(record).getNextStartedActivity();
		assertEquals(Kmusic_PopFinishActivity.class.getName(), finish.getComponent().getClassName());
		Kmusic_PopFinishActivity pop = Robolectric.buildActivity(Kmusic_PopFinishActivity.class, finish).setup().get();
		pop.findViewById(R.id.save).performClick();
		// The saved record's id is a number held as a string, so it is parsed back to a long for
		// the lookup.
		RecordSong work = DaoFactory.getRecordSongDao(pop).find(Long.parseLong(pop.mRecordSong.id));
		assertEquals("1", work.songId);
		ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(Paths.get(work.filePath))).order(ByteOrder.LITTLE_ENDIAN);
		// In the 44-byte WAV header the sample rate sits at byte offset 24, little-endian, and the
		// samples begin at byte 44.
		assertEquals("the accompaniment's rate", 44100, wav.getInt(24));
		assertEquals(44100, work.samplingRate);
		// The data after the header must equal the microphone's bytes exactly, so nothing was
		// dropped, added or resampled.
		assertArrayEquals(mic.fed(), Arrays.copyOfRange(wav.array(), 44, wav.capacity()));
	}

	@Test
	public void ringtoneSavesTheRecordingAndMakesItTheDefaultRingtone() throws Exception {
		// Registers the fake media store under MediaStore's authority, so the ringtone row the
		// screen inserts can be queried back here.
		PhoneFakes.MediaStore media = Robolectric.setupContentProvider(PhoneFakes.MediaStore.class, MediaStore.AUTHORITY);
		RecordSong recording = new RecordSong();
		// The id is built from the clock as a decimal string and parsed back to a long for the
		// lookup below.
		recording.id = String.valueOf(System.currentTimeMillis());
		recording.songId = "1";
		recording.songName = "小城晚风";
		recording.filePath = ContextApplication.DIR_KMUSIC + "record/ring.wav";
		new File(recording.filePath).getParentFile().mkdirs();
		Files.write(Paths.get(recording.filePath), new byte[64]);
		Intent finish = new Intent(RuntimeEnvironment.getApplication(), Kmusic_PopFinishActivity.class).putExtra("recordSong", recording);
		Kmusic_PopFinishActivity pop = Robolectric.buildActivity(Kmusic_PopFinishActivity.class, finish).setup().get();

		// unsaved, closing asks first
		pop.findViewById(R.id.close_btn).performClick();
		assertEquals("未保存是否退出!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The negative answer keeps the unsaved screen open.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(pop.isFinishing());

		pop.findViewById(R.id.ring).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs what the ringtone confirmation posted, including the success toast.
		ShadowLooper.idleMainLooper();
		assertEquals("设置铃音成功!", ShadowToast.getTextOfLatestToast());
		Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(pop, RingtoneManager.TYPE_RINGTONE);
		// Looks up the row by the recording's path with is_ringtone set; its _id must equal the id
		// at the end of the default ringtone URI, so the default points at this recording.
		Cursor row = media.query(ringtone, new String[] {"_id"}, "_data = ? and is_ringtone = 1", new String[] {recording.filePath}, null);
		assertTrue(row.moveToFirst());
		assertEquals(ContentUris.parseId(ringtone), row.getLong(0));
		// Setting the ringtone has also saved the recording, so the close below finishes at once.
		assertEquals(recording.filePath, DaoFactory.getRecordSongDao(pop).find(Long.parseLong(recording.id)).filePath);

		// saved, closing leaves at once
		pop.findViewById(R.id.close_btn).performClick();
		assertTrue(pop.isFinishing());
	}

	/** The file a player was given by descriptor. */
	static String pathOf(FileDescriptor fd) {
		try {
			// Reads the private int field "fd" by reflection, then resolves /proc/self/fd/N as a
			// symbolic link; this only works where /proc exists, as on Linux, and any failure
			// fails the test.
			Field number = FileDescriptor.class.getDeclaredField("fd");
			number.setAccessible(true);
			return Files.readSymbolicLink(Paths.get("/proc/self/fd/" + number.getInt(fd))).toString();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void playbackPlaysTheAccompanimentAndTheVoiceTogetherWithTheLyrics() throws Exception {
		// A player given a file descriptor is then known by the path behind it, so it compares
		// equal to sources made from paths, as at the set check below.
		DataSource.setFileDescriptorTransform((fd, offset) -> pathOf(fd));
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		// The create listener adds every player made, and this list can be read by the polling
		// loop while players are still being added.
		List<MediaPlayer> players = new CopyOnWriteArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		Song song = downloadedSong();
		RecordSong recording = new RecordSong();
		recording.id = String.valueOf(System.currentTimeMillis());
		recording.songId = song.id;
		recording.songName = song.songName;
		recording.lrcPath = song.lrcFilePath;
		recording.filePath = ContextApplication.DIR_KMUSIC + "record/voice.wav";
		new File(recording.filePath).getParentFile().mkdirs();
		Files.write(Paths.get(recording.filePath), new byte[64]);
		// 试听 on the finish screen
		Intent finish = new Intent(RuntimeEnvironment.getApplication(), Kmusic_PopFinishActivity.class).putExtra("recordSong", recording);
		Kmusic_PopFinishActivity pop = Robolectric.buildActivity(Kmusic_PopFinishActivity.class, finish).setup().get();
		pop.findViewById(R.id.listen).performClick();
		ActivityController<Kmusic_EnjoyRecordActivity> enjoy = Robolectric.buildActivity(Kmusic_EnjoyRecordActivity.class, shadowOf(pop).getNextStartedActivity()).setup();
		long end = System.currentTimeMillis() + 10000;
		// Waits, for at most 10 s of real time, until two players exist and the second of them is
		// playing.
		while (players.size() < 2 || !players.get(1).isPlaying()) {
			assertTrue(System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
		runFor(1500);

		HashSet<DataSource> playing = new HashSet<>();
		for (MediaPlayer player : players) {
			assertTrue(player.isPlaying());
			playing.add(shadowOf(player).getDataSource());
		}
		// Compared as sets, so the order in which the players were made doesn't matter; the
		// accompaniment is the okMusic file, not musicFilePath.
		assertEquals(new HashSet<>(Arrays.asList(DataSource.toDataSource(song.okMusicFilePath), DataSource.toDataSource(recording.filePath))), playing);
		// the lyrics' timer, a thread of its own, shows where the voice is
		TextView time = enjoy.get().findViewById(R.id.record_playtime);
		end = System.currentTimeMillis() + 10000;
		// Each round idles the main looper, so text the timer thread posts gets applied; the
		// assertion message is the current text, so a timeout shows what was displayed.
		while (!"0:01".equals(time.getText().toString())) {
			assertTrue(time.getText().toString(), System.currentTimeMillis() < end);
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(1, enjoy.get().lrcViewContainer.getChildCount());

		// The play/pause control stops both players, and the controller then takes the screen
		// through pause, stop and destroy.
		enjoy.get().findViewById(R.id.progress_itn).performClick();
		assertFalse(players.get(0).isPlaying() || players.get(1).isPlaying());
		enjoy.pause().stop().destroy();
	}

	@Test
	public void aLyricThatCannotBeWrittenIsNotReportedSaved() throws Exception {
		try {
			// its folder is missing
			LrcUtils.downLoadLrc(new LrcInfo(1, "小城晚风", "karaoke.add('00:00.200', '00:01.500', '小城的晚风', '260,260,260,260,260');"), "missing/1");
			fail("reported saved");
		} catch (java.io.IOException expected) {
		}
	}

	@Test
	public void theHighlightOfALineWithAnEnglishWordSweepsOverTheWord() throws Exception {
		LrcView view = new LrcView(RuntimeEnvironment.getApplication(), 480, 800);
		view.setLrcfilePath("stubs/server/files/lrc/2.lrc");
		// line 2 is 听[rain]落下, 325 ms a unit from 1600: at 2250 听 and rain are sung
		view.setSpecifiedPosition(2250);
		Field clip = LrcView.class.getDeclaredField("clip_width");
		clip.setAccessible(true);
		Paint paint = new Paint();
		// 800 / 16 = 50, the text size the expected widths are measured with, for a view 800 high.
		paint.setTextSize(800 / 16);
		assertEquals(paint.measureText("听") + paint.measureText("rain"), clip.getFloat(view), 0.5f);
	}
}
