/*
 * Application-wide setup and shared paths. The static DIR_ constants build the app's folder layout
 * under the external storage root. onCreate publishes the application context in a static field,
 * starts a location lookup that stores its first fix in RequestParm.loc, creates the folders,
 * initialises logging and device data, adds a saved identity to RequestManager's request
 * parameters and copies local music.
 */
package com.elridex.music.activity;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.elridex.music.model.DialogWords;
import com.elridex.music.util.DeviceUtil;
import com.elridex.music.util.FileUtils;
import com.elridex.music.util.LocalMusicManager;
import com.elridex.music.util.LocationInfo;
import com.elridex.music.util.LogUitl;
import com.elridex.music.util.RequestManager;
import com.elridex.music.util.RequestParm;

import java.io.File;

import org.apache.http.message.BasicNameValuePair;

public class ContextApplication extends Application {

	/**
	 * sdcard root directory.
	 */
	public static final String DIR_SDCARD = Environment
			.getExternalStorageDirectory().getAbsolutePath();

	/**
	 * kmusic path.
	 */
	public static final String DIR_KMUSIC = DIR_SDCARD + "/kmusic/";

	/**
	 * Music path.
	 */
	public static final String DIR_MUSIC = DIR_SDCARD + "/kmusic/music/";

	/**
	 * Music path.
	 */
	public static final String DIR_OKMUSIC = DIR_SDCARD + "/kmusic/okmusic/";
	/**
	 * Music img path.
	 */
	public static final String DIR_MUSIC_IMG = DIR_SDCARD + "/kmusic/musicimg/";
	
	/**
	 * Image path.
	 */
	public static final String DIR_IMAGE = DIR_SDCARD + "/kmusic/image/";
	/**
	 * Type image path.
	 */
	public static final String DIR_TYPE_IMAGE = DIR_SDCARD + "/kmusic/type/";

	/**
	 * Icon path.
	 */
	public static final String DIR_ICON = DIR_SDCARD + "/kmusic/icon/";
	/**
	 * lrc path.
	 */
	public static final String DIR_LRC = DIR_SDCARD + "/kmusic/lrc/";
	/**
	 * photos path.
	 */
	public static final String DIR_PHOTO = DIR_SDCARD + "/kmusic/photos/";
	/**
	 *作品 path.
	 */
	public static final String DIR_WORKS = DIR_SDCARD + "/kmusic/record_mp3/";
	/**
	 * log path.
	 */
	public static final String DIR_LOG = DIR_SDCARD + "/kmusic/log/";

	/**
	 * Singer img path.
	 */
	public static final String DIR_SINGER_IMG = DIR_SDCARD + "/kmusic/singerimg/";

	/**
	 * Cache folder; it is built and created in the same way as DIR_SINGER_IMG.
	 */
	public static final String DIR_CACHE = DIR_SDCARD + "/kmusic/cache/";

	/**
	 * Set at the start of onCreate and used later in the same method for the default preferences.
	 */
	public static Context context;
	private LocationInfo location;
	public static String deviceInfo;
	
	/**
	 * Does nothing when no external storage is present. mkdirs also creates missing parents, and
	 * each folder is created only when it is missing, so repeated launches leave existing folders
	 * alone.
	 */
	private void creatFiles() {
		if (FileUtils.isExistSdcard()) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			File kmusic = new File(sdcardDir.toString() + "/kmusic");
			if (!kmusic.exists()) {
				kmusic.mkdirs();
			}

			// The path of the kmusic folder itself; the subfolders after it are built from it.
			String sdcardPath = kmusic.getPath();

			File music = new File(sdcardPath + "/music/");
			if (!music.exists()) {
				music.mkdirs();
			}
			
			File okmusic = new File(sdcardPath + "/okmusic/");
			if (!okmusic.exists()) {
				okmusic.mkdirs();
			}

			File lrc = new File(sdcardPath + "/lrc/");
			if (!lrc.exists()) {
				lrc.mkdirs();
			}

			File log = new File(sdcardPath + "/log/");
			if (!log.exists()) {
				log.mkdirs();
			}

			File record = new File(sdcardPath + "/record/");
			if (!record.exists()) {
				record.mkdirs();
			}

			File txt = new File(sdcardPath + "/txt/");
			if (!txt.exists()) {
				txt.mkdirs();
			}

			File image = new File(sdcardPath + "/image/");
			if (!image.exists()) {
				image.mkdirs();
			}

			File icon = new File(sdcardPath + "/icon/");
			if (!icon.exists()) {
				icon.mkdirs();
			}
			
			File photos = new File(sdcardPath + "/photos/");
			if (!photos.exists()) {
				photos.mkdirs();
			}
			File type = new File(sdcardPath + "/type/");
			if (!type.exists()) {
				type.mkdirs();
			}

			File workMp3 = new File(sdcardPath + "/record_mp3/");
			if (!workMp3.exists()) {
				workMp3.mkdirs();
			}

			// These folders are built from the DIR_ constants, which resolve to the same kmusic
			// tree.
			File singerImgDir = new File(DIR_SINGER_IMG);
			if (!singerImgDir.exists()) {
				singerImgDir.mkdirs();
			}
			
			File typeDir = new File(DIR_TYPE_IMAGE);
			if (!typeDir.exists()) {
				typeDir.mkdirs();
			}
			File cache = new File(DIR_CACHE);
			if (!cache.exists()) {
				cache.mkdirs();
			}
		}
	}
	
	
	
	/**
	 * Sets the options before starting; the lookup ends in the listener passed in onCreate.
	 */
	void getLocation() {
	
		location.setLocationOption();
		location.startLocation();

	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		// The listener keeps only the first fix: it stores it and then stops the lookup.
		location = new LocationInfo(getApplicationContext(),new LocationInfo.OnResultListenner() {
			
			@Override
			public void onResult(double latitude, double longitude) {
				// Stored as latitude and longitude joined by an underscore; for example 31.2 and
				// 121.5 become "31.2_121.5".
				RequestParm.loc= latitude+"_"+longitude;
				location.stopLocation();
			}
		});

		// Location starts before the folders exist, since it does not depend on them.
		getLocation();
		
		creatFiles();
        // Runs after creatFiles, so the kmusic folders already exist when logging is initialised.
        LogUitl.init(this);
		DeviceUtil deviceUtil = new DeviceUtil(this);
		deviceUtil.initDevice();

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		String identity = settings.getString("identity", null);
		// With no saved identity, no pair is added and requests carry no "identity" parameter.
		if (identity != null) {
			RequestManager.nameValuePairs.add(new BasicNameValuePair("identity", identity));
		}
		
		LocalMusicManager.copyFile(context);

	}
	
	public static DialogWords dialogWords;
}
