package com.elridex.music.activity;

import android.os.Environment;
import com.elridex.music.util.RequestManager;
import java.nio.file.Paths;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The application under Robolectric: one mounted sdcard for the whole run, the folder the app's
 * constants name, as on a phone; each test starts the app as a new process would, with the
 * parameters every request sends and the record service's binding flag not yet set.
 */
public class TestContextApplication extends ContextApplication {
	@Override
	public void onCreate() {
		ShadowEnvironment.setExternalStorageDirectory(Paths.get(DIR_SDCARD));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		RequestManager.nameValuePairs.clear();
		MainActivity.serviceFlag = false;
		super.onCreate();
	}
}
