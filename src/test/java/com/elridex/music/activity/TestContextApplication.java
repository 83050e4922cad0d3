package com.elridex.music.activity;

import android.os.Environment;
import java.nio.file.Paths;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The application under Robolectric: one mounted sdcard for the whole run, the folder the app's
 * constants name, as on a phone.
 */
public class TestContextApplication extends ContextApplication {
	@Override
	public void onCreate() {
		ShadowEnvironment.setExternalStorageDirectory(Paths.get(DIR_SDCARD));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		super.onCreate();
	}
}
