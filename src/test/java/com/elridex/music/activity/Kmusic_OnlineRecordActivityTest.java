/*
 * Tests the online player of seed work "1" against a server that is reset before each test and has
 * a newly registered user. ShadowMediaPlayer reports the same media info for every source, which
 * sets the duration the player shows. openWork1 builds the player and waits until it has loaded
 * the work, and follow turns the next started activity intent into a running activity. The @After
 * method tears down whichever controller the test stored in player.
 */
package com.elridex.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.elridex.music.model.base.Comment;
import com.elridex.music.util.RequestManager;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import kmusic.server.Server;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The online player of seed work 1 (song 3 "星河" by 老歌友), opened as a works row opens it, by a new user. */
@RunWith(RobolectricTestRunner.class)
public class Kmusic_OnlineRecordActivityTest {
	/**
	 * Each test must assign this, because close() uses it to pause, stop and destroy the player.
	 */
	private ActivityController<Kmusic_OnlineRecordActivity> player;

	@Before
	public void newUserOnAFreshServer() throws Exception {
		// Resets the server, so supports, follows and comments from earlier tests do not carry
		// over.
		Server.reset();
		AppRunner.register();
		// Every data source reports a 3000 ms duration and a 10 ms preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 10));
	}

	@After
	public void close() {
		// Runs the player through its closing lifecycle after each test, so one test's playback
		// does not go on into the next.
		player.pause().stop().destroy();
	}


	private Kmusic_OnlineRecordActivity openWork1() throws InterruptedException {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Kmusic_OnlineRecordActivity.class).putExtra("works_id", "1");
		player = Robolectric.buildActivity(Kmusic_OnlineRecordActivity.class, intent).setup();
		Kmusic_OnlineRecordActivity activity = player.get();
		// onlinePlayer is set only after the work's reply has loaded, so the poll waits for it.
		AppRunner.waitFor(() -> activity.onlinePlayer != null);
		return activity;
	}

	/** Starts the activity that the last one asked for, as Android would. */
	private static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> to) {
		Intent next = Shadows.shadowOf(from).getNextStartedActivity();
		// Checks that the started intent is for the expected class before building that activity
		// from it.
		assertEquals(to.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(to, next).setup();
	}

	@Test
	public void playerShowsTheWorkFromTheServerWithItsLyricsAndStreamsIt() throws Exception {
		File lyrics = new File(ContextApplication.DIR_LRC + "1.lrc");
		// Removing any earlier lyrics file means the file compared below must have been downloaded
		// by this player.
		lyrics.delete();
		Kmusic_OnlineRecordActivity activity = openWork1();

		assertEquals("星河", activity.music_name.getText().toString());
		assertEquals("老歌友", activity.singer_name.getText().toString());
		assertEquals("(1)", activity.support_Num.getText().toString());
		// The lyrics saved as work 1's file must equal, as UTF-8 text, the server's lyrics for
		// song 3.
		assertEquals(new String(Files.readAllBytes(new File("stubs/server/files/lrc/3.lrc").toPath()), "UTF-8"),
				new String(Files.readAllBytes(lyrics.toPath()), "UTF-8"));
		assertSame(activity.lrcView, activity.lrcViewContainer.getChildAt(0));

		// The player streams song 3's mp3 from the server's files.
		assertEquals(DataSource.toDataSource("http://client.musicservice.example/files/music/3.mp3"),
				Shadows.shadowOf(activity.onlinePlayer.mediaPlayer).getDataSource());
		assertTrue(activity.onlinePlayer.isPlaying());
		// The 3000 ms duration shows in minutes and seconds as "0:03".
		assertEquals("0:03", activity.totalTime.getText().toString());
		// The same button toggles between pause and play.
		activity.progress_itn.performClick();
		assertFalse(activity.onlinePlayer.isPlaying());
		activity.progress_itn.performClick();
		assertTrue(activity.onlinePlayer.isPlaying());
	}

	@Test
	public void closedWhileTheWorkLoadsItPlaysNothing() throws Exception {
		List<Runnable> held = new ArrayList<>();
		// Holds every AsyncTask, so the work's reply cannot arrive before the screen is closed.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Kmusic_OnlineRecordActivity.class).putExtra("works_id", "1");
		player = Robolectric.buildActivity(Kmusic_OnlineRecordActivity.class, intent).setup();
		Kmusic_OnlineRecordActivity activity = player.get();
		// back takes the spinner away, then the close button
		ShadowDialog.getLatestDialog().cancel();
		activity.online_close.performClick();
		// the work's reply, then the lyrics', come after the screen has closed
		AppRunner.runHeld(held);
		// Exactly two tasks were queued, and releasing them after the close creates no player.
		assertEquals(2, held.size());
		assertNull(activity.onlinePlayer);
	}

	@Test
	public void supportRaisesTheWorksCountOnTheServerOnce() throws Exception {
		Kmusic_OnlineRecordActivity activity = openWork1();

		// A successful support raises the count shown from (1) to (2).
		activity.addSupport_music_btn.performClick();
		assertEquals("支持成功!", ShadowToast.getTextOfLatestToast());
		assertEquals("(2)", activity.support_Num.getText().toString());
		// The server's own record of the work now reports 2.
		assertEquals("2", RequestManager.getWorkInfo("1").getWork().getSupport());

		// the server counts a user once: a refused second support leaves the count shown
		activity.addSupport_music_btn.performClick();
		// The second support is refused, and the count shown stays at (2).
		assertEquals("已经赞过了", ShadowToast.getTextOfLatestToast());
		assertEquals("(2)", activity.support_Num.getText().toString());
	}

	@Test
	public void postedCommentIsListedByWorkCommentActivity() throws Exception {
		Kmusic_OnlineRecordActivity activity = openWork1();
		activity.commen_btn.performClick();
		ActivityController<WorkCommentActivity> commentScreen = follow(activity, WorkCommentActivity.class);
		WorkCommentActivity comments = commentScreen.get();
		ListView list = (ListView) comments.findViewById(R.id.work_comment_list);
		// The comment screen is polled until its zone_dialog view is shown.
		AppRunner.waitFor(() -> comments.findViewById(R.id.zone_dialog).isShown());

		comments.findViewById(R.id.publish_comment).performClick();
		NewCommentActivity newComment = follow(comments, NewCommentActivity.class).get();
		EditText text = (EditText) newComment.findViewById(R.id.new_comment);
		// A comment of spaces only counts as empty: a toast appears and the screen stays open.
		text.setText("   ");
		newComment.findViewById(R.id.publish_comment).performClick();
		assertEquals("请输入评论内容后提交", ShadowToast.getTextOfLatestToast());
		assertFalse(newComment.isFinishing());

		text.setText("唱得真好");
		newComment.findViewById(R.id.publish_comment).performClick();
		// The new-comment screen finishes once the server has accepted the post.
		AppRunner.waitFor(newComment::isFinishing);

		// Runs the comment screen through restart, which reloads its list with the new comment.
		commentScreen.pause().stop().restart().start().resume();
		// Two comments are listed, with the new one at position 0.
		AppRunner.waitFor(() -> list.getCount() == 2);
		assertEquals("唱得真好", ((Comment) list.getItemAtPosition(0)).getContent());
		assertEquals("星河的评论", ((TextView) comments.findViewById(R.id.comment_title)).getText().toString());
	}

	@Test
	public void followTheAuthorFromThePlayer() throws Exception {
		Kmusic_OnlineRecordActivity activity = openWork1();

		activity.followe_btn.performClick();
		assertEquals("关注成功!", ShadowToast.getTextOfLatestToast());
		// After a follow, the button's background is the attentioned_her drawable.
		assertEquals(R.drawable.attentioned_her, Shadows.shadowOf(activity.followe_btn.getBackground()).getCreatedFromResId());
		// The server reports the author as followed ("1") for this user.
		assertEquals("1", RequestManager.getWorkInfo("1").getI_followed());
	}
}
