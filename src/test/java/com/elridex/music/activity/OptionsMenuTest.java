package com.elridex.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import java.util.function.BooleanSupplier;
import kmusic.server.Server;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The options menu's screens: feedback, about with the update check, and exit. */
@RunWith(RobolectricTestRunner.class)
public class OptionsMenuTest {

	@Before
	public void resetServer() throws Exception {
		Server.reset();
	}

	/** Idles the main looper until the condition holds, for at most ten seconds. */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	@Test
	public void feedbackReachesTheServerAndAnEmptyTextIsRefused() throws Exception {
		FeedBackActivity feedback = Robolectric.setupActivity(FeedBackActivity.class);
		feedback.findViewById(R.id.btn_submit).performClick();
		assertEquals("提交反馈信息不能为空，请填写后提交...", ShadowToast.getTextOfLatestToast());

		((EditText) feedback.findViewById(R.id.et_advice_content)).setText("希望多些老歌");
		feedback.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> "提交反馈信息成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("[希望多些老歌]", Server.feedback().toString());
	}

	@Test
	public void aNewerVersionIsOfferedDownloadedAndInstalled() throws Exception {
		Server.release(2);
		AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
		about.findViewById(R.id.btn_check_update).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.confirm) != null);
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals("修正了若干问题", ((TextView) offer.findViewById(R.id.app_alert_info)).getText().toString());

		offer.findViewById(R.id.confirm).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != offer && ShadowDialog.getLatestDialog().isShowing()
				&& "下载完成".equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString()));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent install = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("kmusic 2", new String(java.nio.file.Files.readAllBytes(new java.io.File(install.getData().getPath()).toPath()), "UTF-8"));
	}

	@Test
	public void theSameVersionSaysThereIsNone() throws Exception {
		AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
		assertEquals("1.0", ((TextView) about.findViewById(R.id.tv_version_name)).getText().toString());
		about.findViewById(R.id.btn_check_update).performClick();
		waitFor(() -> "您的应用已是最新，暂无更新...".equals(ShadowToast.getTextOfLatestToast()));
	}
}
