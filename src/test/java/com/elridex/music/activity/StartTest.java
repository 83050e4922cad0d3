package com.elridex.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;
import com.elridex.music.util.RequestManager;
import com.elridex.music.util.RequestParm;
import java.util.ArrayList;
import java.util.List;
import kmusic.server.Server;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@BeforeClass
	public static void startServer() throws Exception {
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
		assertTrue(shown.get(shown.size() - 2) instanceof MainActivity);
		assertTrue(last instanceof IndexActivity);
	}
}
