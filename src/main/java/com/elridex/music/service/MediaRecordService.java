package com.elridex.music.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.elridex.music.media.MediaRecordImp;
import com.elridex.music.model.Song;

import java.util.List;

/**
 * Keeps the recording engine and its state while the record screen comes and goes.
 * Kmusic_RecordActivity sets the state it wants, then sends a "statue_flag" command that this service
 * turns into MediaRecordImp calls.
 */
public class MediaRecordService extends Service {

	/**
	 * 0 recording, 3 paused, 4 asked to resume, 2 stopped.
	 */
	public static int statue = 2;
	/**
	 * 10 accompaniment, 11 original song.
	 */
	public static int statue_AD = 10;
	public static Song recordingSong;
	public static String recordBgPath;
	public static int recordVolume;
	public static boolean isRecordVolume;
	public static boolean statue_recordActivity_pause;
	public static boolean isRecordActivityAlive;
	public static boolean statue_finish;
	public static boolean isSaveRecordTip;
	/**
	 * 0 audio, 1 video.
	 */
	public static int recordMode;
	/**
	 * Position and length of the accompaniment in ms; -1 while the length is unknown.
	 */
	public static int curWholePosition;
	public static int mWholeLen = -1;
	/**
	 * True until the record screen has shown its headset tip once.
	 */
	public static boolean isFirstIn = true;
	/**
	 * Index of the song in the song list; -1 before the record screen has chosen one.
	 */
	public static int SONGINDEX = -1;
	public static MediaRecordImp MediaRecordImp_2;
	private static boolean songLoaded;

	private final IBinder mBinder = new MediaRecordBinder();

	public class MediaRecordBinder extends Binder {
		public MediaRecordService getService() {
			return MediaRecordService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		try {
			if (intent != null && intent.getExtras() != null) {
				Bundle bundle = intent.getExtras();
				int index = bundle.getInt("index");
				List<Song> songs = (List<Song>) bundle.getSerializable("songs");
				int flag = bundle.getInt("statue_flag");
				switch (flag) {
				case -2:
					// a record screen opened: the engine follows it
					if (MediaRecordImp_2 == null) {
						MediaRecordImp_2 = new MediaRecordImp();
					}
					MediaRecordImp_2.setmContext(this);
					break;
				case 9:
					// The screen opened on another song (its isChanged is cleared before any
					// command is sent): the last song's recording stops and the engine takes the
					// new one, its original song and lyrics.
					statue = 2;
					MediaRecordImp_2.stopRecrod();
					MediaRecordImp_2.init(songs, index, true);
					if (songLoaded) {
						// init loads an original song only when the engine has none
						MediaRecordImp_2.resetOriginPlayer();
					}
					songLoaded = true;
					MediaRecordImp_2.resert();
					MediaRecordImp_2.resetSeekBar();
					MediaRecordImp_2.loadLrcView();
					break;
				case 1:
					if (statue == 0) {
						MediaRecordImp_2.startRecord();
					} else if (statue == 3) {
						MediaRecordImp_2.pauseRecroding();
					} else if (statue == 4) {
						MediaRecordImp_2.onStartRecroding();
					} else if (statue == 2) {
						// finished: the background goes with the work and the save screen opens
						MediaRecordImp_2.stopRecrod();
						MediaRecordImp_2.copyThread();
						MediaRecordImp_2.saveRecordTip();
					}
					break;
				case 2:
					if (statue_AD == 11) {
						MediaRecordImp_2.startOriginMusic();
					} else {
						MediaRecordImp_2.stopOriginMusic();
					}
					break;
				case 5:
				case 6:
					// record this song again, or the next one
					MediaRecordImp_2.stopRecrod();
					MediaRecordImp_2.resert();
					MediaRecordImp_2.resetSeekBar();
					if (flag == 6) {
						MediaRecordImp_2.nextInit();
					}
					MediaRecordImp_2.startRecord();
					break;
				case 8:
					MediaRecordImp_2.destroyLrcView();
					MediaRecordImp_2.destroylrcTimer();
					break;
				case 71:
				case 72:
				case 73:
				case 74:
					// a new record screen (which -2 attached) for the engine: 71 recording, 72 paused,
					// 74 stopped with the original song playing, 73 otherwise
					if (flag == 73) {
						MediaRecordImp_2.resetSeekBar();
						break;
					}
					MediaRecordImp_2.refreshLrcAndTime();
					MediaRecordImp_2.upDataTotalTime();
					MediaRecordImp_2.onResumeProgress();
					if (flag == 74) {
						MediaRecordImp_2.sendProgressBtnStatue();
					}
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		if (MediaRecordImp_2 != null) {
			MediaRecordImp_2.stopRecrod();
		}
		super.onDestroy();
	}
}
