package com.elridex.music.activity;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import com.elridex.music.dao.DaoFactory;
import com.elridex.music.util.RequestManager;
import java.nio.file.Paths;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The application under Robolectric: one mounted sdcard for the whole run, the folder the app's
 * constants name, as on a phone; each test starts the app as a new process would, with the
 * parameters every request sends, the record service's binding flag and DaoFactory's DAOs (which
 * hold the test's database) not yet set, and AsyncTask on its pool as a phone runs this target.
 */
public class TestContextApplication extends ContextApplication {
	@Override
	public void onCreate() {
		ShadowEnvironment.setExternalStorageDirectory(Paths.get(DIR_SDCARD));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		RequestManager.nameValuePairs.clear();
		MainActivity.serviceFlag = false;
		for (String dao : new String[] { "mResourceDao", "mRecordSongDao", "mSongDao", "mcacheSongDao" }) {
			ReflectionHelpers.setStaticField(DaoFactory.class, dao, null);
		}
		// as a phone's ActivityThread does for an app that targets Honeycomb MR1 or below
		if (getApplicationInfo().targetSdkVersion <= Build.VERSION_CODES.HONEYCOMB_MR1) {
			AsyncTask.setDefaultExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		super.onCreate();
	}
}
