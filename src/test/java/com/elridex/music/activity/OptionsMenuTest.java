/*
 * Drives the options menu of MainActivity and IndexActivity and the feedback and about screens it
 * leads to, under Robolectric, against a stub server that is reset before every test. startToIndex
 * marks the help pages as seen and launches the app, returning Main and Index. pressMenu turns a
 * menu-key press into the popup's grid, whose positions the tests rely on: 0 to 2 open screens and
 * 3 is exit. The exit tests confirm the alert and then look for the record service being stopped
 * and the process being killed. The feedback and update tests poll with AppRunner.waitFor until
 * the expected toast or dialog appears.
 */
package com.elridex.music.activity;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.elridex.music.service.MediaRecordService;
import com.elridex.music.util.RequestParm;
import java.nio.file.Files;
import java.nio.file.Paths;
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
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The options menu of Main and Index: its screens, feedback, about with the update check, and exit. */
@RunWith(RobolectricTestRunner.class)
public class OptionsMenuTest {

	@Before
	public void resetServer() throws Exception {
		// Gives every test the server's reset state; theSameVersionSaysThereIsNone sets no release
		// of its own and relies on it.
		Server.reset();
	}


	/** Starts the app past the help pages: MainActivity, with IndexActivity over it. */
	private static List<Activity> startToIndex() throws Exception {
		// Storing the current client version as helpflag makes the launch skip the help pages and
		// go on to Main with Index over it; commit() writes synchronously, so the value is in
		// place before the launch reads it.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("helpflag", Integer.parseInt(RequestParm.cver)).commit();
		List<Activity> shown = new ArrayList<>();
		AppRunner.launch(shown::add);
		// The launch hands each shown activity to the list, so its last two entries are Main and
		// then Index, in that order.
		return shown.subList(shown.size() - 2, shown.size());
	}

	/** Presses and lets go of the menu key; returns the grid of the LocalMenu it shows. */
	private static GridView pressMenu(Activity activity) {
		// A full press, down then up, is sent, and the main looper is idled so anything the key
		// handling posted runs before the popup is looked up.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		shadowOf(Looper.getMainLooper()).idle();
		// The latest popup the application recorded is taken as the menu, and the assertion makes
		// sure it is still showing.
		PopupWindow menu = shadowOf(activity.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		// The grid is the first child of the popup's content; each grid cell is a ViewGroup whose
		// child 1 holds its label, as the first test reads it.
		return (GridView) ((ViewGroup) menu.getContentView()).getChildAt(0);
	}

	@Test
	public void theMenuKeyOpensTheMenuWhoseItemsOpenTheirScreens() throws Exception {
		MainActivity main = (MainActivity) startToIndex().get(0);
		GridView menu = pressMenu(main);
		// Parallel arrays indexed by grid position; position 3, exit, is left out because it shows
		// a dialog rather than a screen.
		String[] labels = {"绑定", "关于", "反馈"};
		Class<?>[] screens = {Zone_SNS_Bind_Activity.class, AboutActivity.class, FeedBackActivity.class};
		for (int i = 0; i < screens.length; i++) {
			assertEquals(labels[i], ((TextView) ((ViewGroup) menu.getChildAt(i)).getChildAt(1)).getText().toString());
			// Position and id are both i; getNextStartedActivity consumes the intent it returns,
			// so each round checks only the screen its own click started.
			menu.performItemClick(menu.getChildAt(i), i, i);
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void exitFromTheMenuStopsTheRecordServiceAndEndsTheApp() throws Exception {
		List<Activity> mainAndIndex = startToIndex();
		MainActivity main = (MainActivity) mainAndIndex.get(0);
		IndexActivity index = (IndexActivity) mainAndIndex.get(1);
		// Here the menu comes from Index, so the exit dialog finishes Index, and Main finishes the
		// exit only once it gets Index's result below.
		GridView menu = pressMenu(index);
		menu.performItemClick(menu.getChildAt(3), 3, 3);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(index.isFinishing());

		// Hands Main the result code and data that Index set before finishing, as the system would
		// on return, so that Main runs its exit handling.
		shadowOf(main).receiveResult(new Intent(main, IndexActivity.class), shadowOf(index).getResultCode(), shadowOf(index).getResultIntent());
		assertEquals(MediaRecordService.class.getName(), shadowOf(main.getApplication()).getNextStoppedService().getComponent().getClassName());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void exitFromTheMenuOfARecreatedMainEndsTheApp() throws Exception {
		// The menu is opened from Main here, after a recreate, with unbindService set to throw for
		// a connection the instance never bound.
		MainActivity first = (MainActivity) startToIndex().get(0);
		// as on a phone, unbinding a connection this instance never bound throws
		shadowOf(first.getApplication()).setUnbindServiceShouldThrowIllegalArgument(true);
		// a rotation: the record service stays bound by the first instance
		first.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		// After the recreate the shown instance is read from the static MainActivity.context,
		// since first is no longer that instance.
		MainActivity main = MainActivity.context;
		GridView menu = pressMenu(main);
		menu.performItemClick(menu.getChildAt(3), 3, 3);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MediaRecordService.class.getName(), shadowOf(main.getApplication()).getNextStoppedService().getComponent().getClassName());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void feedbackReachesTheServerAndAnEmptyTextIsRefused() throws Exception {
		FeedBackActivity feedback = Robolectric.setupActivity(FeedBackActivity.class);
		// The first submit has an empty text; its refusal is a toast shown at once, so it is
		// checked without waiting.
		feedback.findViewById(R.id.btn_submit).performClick();
		assertEquals("提交反馈信息不能为空，请填写后提交...", ShadowToast.getTextOfLatestToast());

		((EditText) feedback.findViewById(R.id.et_advice_content)).setText("希望多些老歌");
		feedback.findViewById(R.id.btn_submit).performClick();
		// The success toast comes only after the server answers; the server then holds exactly one
		// entry, so the refused empty submit sent nothing.
		AppRunner.waitFor(() -> "提交反馈信息成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("[希望多些老歌]", Server.feedback().toString());
	}

	@Test
	public void aNewerVersionIsOfferedDownloadedAndInstalled() throws Exception {
		// Makes version 2 the newest release on the server, while the app reports 1.0 (see the
		// last test), so the check finds an update.
		Server.release(2);
		AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
		about.findViewById(R.id.btn_check_update).performClick();
		// Waits until the latest dialog has a confirm view, which marks it as the offer; its info
		// text is the release notes the server sent.
		AppRunner.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.confirm) != null);
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals("修正了若干问题", ((TextView) offer.findViewById(R.id.app_alert_info)).getText().toString());

		offer.findViewById(R.id.confirm).performClick();
		// The new dialog must differ from the offer, be showing and carry the download-complete
		// title, so the offer itself never satisfies the wait.
		AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() != offer && ShadowDialog.getLatestDialog().isShowing()
				&& "下载完成".equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString()));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming the finished download starts an ACTION_VIEW with the APK MIME type, and the
		// file at its path holds what the server served for version 2.
		Intent install = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("kmusic 2", new String(Files.readAllBytes(Paths.get(install.getData().getPath())), UTF_8));
	}

	@Test
	public void theSameVersionSaysThereIsNone() throws Exception {
		AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
		// The version shown is 1.0; with the server reset, the update check must report that there
		// is nothing newer.
		assertEquals("1.0", ((TextView) about.findViewById(R.id.tv_version_name)).getText().toString());
		about.findViewById(R.id.btn_check_update).performClick();
		AppRunner.waitFor(() -> "您的应用已是最新，暂无更新...".equals(ShadowToast.getTextOfLatestToast()));
	}
}
