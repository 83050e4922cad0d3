package com.elridex.music.util;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import com.elridex.music.activity.ContextApplication;
import com.elridex.music.exception.KmusicException;
import com.elridex.music.model.HotWorkData;
import com.elridex.music.model.Identity;
import com.elridex.music.model.RecordBean;
import com.elridex.music.model.UploadResult;
import com.elridex.music.model.User;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import kmusic.server.Server;
import org.apache.http.message.BasicNameValuePair;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** RequestManager against the stand-in server, with the parameters ContextApplication sets up. */
@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {

	@BeforeClass
	public static void startServer() throws Exception {
		Server.start();
	}

	/** Registers as SplashActivity does: the new identity joins the parameters every call sends. */
	private static Identity register() throws Exception {
		Identity identity = RequestManager.autoReg();
		assertEquals("0", identity.getCode());
		RequestManager.nameValuePairs.add(new BasicNameValuePair("identity", identity.getIdentity()));
		return identity;
	}

	@Test
	public void autoRegGivesANewIdentityThatUserInfoAnswersFor() throws Exception {
		Identity first = register();
		User me = RequestManager.getUserInfo(null);
		assertEquals("0", me.getCode());
		assertEquals(first.getUserData().getId(), me.getId());

		// a second registration is another user, and the identity added last is the one that counts
		Identity second = register();
		assertNotEquals(first.getIdentity(), second.getIdentity());
		assertNotEquals(first.getUserData().getId(), second.getUserData().getId());
		assertEquals(second.getUserData().getId(), RequestManager.getUserInfo(null).getId());
	}

	@Test
	public void uploadHeaderParametersArriveReadable() throws Exception {
		Identity me = register();
		File recording = File.createTempFile("work", ".aac");
		byte[] sound = "a recording".getBytes(UTF_8);
		Files.write(recording.toPath(), sound);

		UploadResult result = RequestManager.uploadWorks(recording.getPath(), "2", "2", "1", "雨中漫步 & rain+1", "3", null);
		assertEquals("0", result.getCode());
		assertEquals("0", result.getUpload().getErrorcode());
		RecordBean work = result.getWork().getWork();
		assertEquals("雨中漫步 & rain+1", work.getWorks_keyword());
		assertEquals("3", work.getWorks_seconds());
		assertEquals("2", work.getMusic().getMusic_id());
		assertEquals(me.getUserData().getId(), work.getUser().getId());
		// race_id entered it in the open race
		assertEquals(work.getWorks_id(), RequestManager.myRace().getList().get(0).getWorks_id());
		try (InputStream served = new URL(work.getWorks_url()).openStream()) {
			assertArrayEquals(sound, served.readAllBytes());
		}
	}

	@Test
	public void cachedCallAnswersOfflineFromWhatItStoredOnline() throws Exception {
		register();
		HotWorkData online = RequestManager.getHotWork();
		assertEquals("0", online.getCode());

		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo network : connectivity.getAllNetworkInfo()) {
			Shadows.shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}
		HotWorkData offline = RequestManager.getHotWork();
		assertEquals(online.getHotType().size(), offline.getHotType().size());
		assertEquals(online.getHotType().get(0).getType_name(), offline.getHotType().get(0).getType_name());

		new File(ContextApplication.DIR_CACHE + "getHotWork").delete();
		assertThrows(KmusicException.class, RequestManager::getHotWork);
	}
}
