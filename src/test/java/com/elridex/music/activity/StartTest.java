/*
 * Launches the app from the splash and checks where each start ends, against a stub server started
 * once for the whole class and never reset. Without a help flag, the first start saves an identity
 * the server accepts and ends on HelpActivity. With the flag set to the current version, it ends
 * on Main with Index over it. The update tests release version 2 so that the splash offers it, and
 * then decline the download or remove it from the server; both must still reach Help. Each of them
 * puts release 1 back in finally, so later tests see no update.
 */
package com.elridex.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Environment;
import android.preference.PreferenceManager;
import com.elridex.music.util.RequestManager;
import com.elridex.music.util.RequestParm;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import kmusic.server.Server;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@BeforeClass
	public static void startServer() throws Exception {
		// Started once for the class and not reset between tests, so server state set by one test
		// stays for the next.
		Server.start();
	}

	@Test
	public void firstStartRegistersAndShowsHelp() throws Exception {
		List<Activity> shown = new ArrayList<>();
		Activity last = AppRunner.launch(shown::add);
		assertTrue(shown.get(0) instanceof SplashActivity);
		assertTrue(last instanceof HelpActivity);

		String identity = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getString("identity", null);
		assertNotNull(identity);
		// the saved identity is one the server answers for
		assertEquals("0", RequestManager.getUserInfo(null).getCode());
	}

	@Test
	public void startAfterHelpShowsMainWithIndexOverIt() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("helpflag", Integer.parseInt(RequestParm.cver)).commit();
		List<Activity> shown = new ArrayList<>();
		Activity last = AppRunner.launch(shown::add);
		// Main is the second-to-last activity shown and Index the last.
		assertTrue(shown.get(shown.size() - 2) instanceof MainActivity);
		assertTrue(last instanceof IndexActivity);
	}

	/** Runs to the splash's update offer of version 2 with no APK left from before; returns the offer. */
	private static Dialog offerOfVersion2(List<Activity> shown) throws Exception {
		for (File apk : Environment.getExternalStorageDirectory().listFiles()) {
			if (apk.getName().endsWith(".apk")) {
				apk.delete();
			}
		}
		Server.release(2);
		AppRunner.launch(shown::add);
		// Waits until some dialog exists and has a confirm view, which marks it as the offer.
		AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.confirm) != null);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void aDeclinedDownloadedUpdateGoesOnToHelp() throws Exception {
		List<Activity> shown = new ArrayList<>();
		try {
			Dialog offer = offerOfVersion2(shown);
			offer.findViewById(R.id.confirm).performClick();
			// The new dialog must differ from the offer, be showing and carry the
			// download-complete title.
			AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() != offer && ShadowDialog.getLatestDialog().isShowing()
					&& "下载完成".equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString()));
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			// Continuing from the last activity shown must end on HelpActivity.
			assertTrue(AppRunner.follow(shown.get(shown.size() - 1), shown::add) instanceof HelpActivity);
		} finally {
			Server.release(1);
		}
	}

	@Test
	public void aFailedUpdateDownloadSaysSoAndGoesOnToHelp() throws Exception {
		List<Activity> shown = new ArrayList<>();
		try {
			Dialog offer = offerOfVersion2(shown);
			// Releasing version 3 after the offer is shown makes the download of version 2 fail.
			Server.release(3); // the offered APK is gone from the server
			offer.findViewById(R.id.confirm).performClick();
			// The toast that says the APK file was not found.
			AppRunner.waitFor(() -> "未找到对应的Apk文件！".equals(ShadowToast.getTextOfLatestToast()));
			assertTrue(AppRunner.follow(shown.get(shown.size() - 1), shown::add) instanceof HelpActivity);
		} finally {
			Server.release(1);
		}
	}
}
