package com.elridex.music.activity;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import com.elridex.music.dao.DaoFactory;
import com.elridex.music.service.DownloadService;
import com.elridex.music.util.RequestManager;
import com.elridex.music.util.RequestParm;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The application under Robolectric: one mounted sdcard for the whole run, the folder the app's
 * constants name, as on a phone; each test starts the app as a new process would, with the
 * parameters every request sends, the identity a login sets, the record service's binding flag, the lists the screens share
 * and the DAOs not yet set, and AsyncTask on its pool as a phone runs an app of this target.
 */
public class TestContextApplication extends ContextApplication {
	@Override
	public void onCreate() {
		ShadowEnvironment.setExternalStorageDirectory(Paths.get(DIR_SDCARD));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		RequestManager.nameValuePairs.clear();
		RequestParm.identity = null;
		MainActivity.serviceFlag = false;
		MainActivity.activityList.clear();
		KSongActivity.data_gedan.clear();
		KSongActivity.data_downlist.clear();
		DownloadService.taskQueue.clear();
		for (Field dao : DaoFactory.class.getDeclaredFields()) {
			if (dao.getName().endsWith("Dao")) {
				dao.setAccessible(true);
				try {
					dao.set(null, null);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		// as a phone's ActivityThread does for an app that targets Honeycomb MR1 or below
		if (getApplicationInfo().targetSdkVersion <= Build.VERSION_CODES.HONEYCOMB_MR1) {
			AsyncTask.setDefaultExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		super.onCreate();
	}
}
