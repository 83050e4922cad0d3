/*
 * Runs a karaoke recording session: an accompaniment player, an original-track player, a
 * microphone recorder, an optional video recorder and a lyric timer, all coordinated through
 * static state on MediaRecordService (statue, statue_AD, recordMode and flags) and the handlers of
 * the record activity. A caller sets the activity context, then init picks the current and next
 * song and prepares the original player on a worker thread. startRecord then builds a RecordSong,
 * prepares the accompaniment, starts the mic (and video when recordMode is 1) on another thread,
 * and schedules the lyric timer. When playback completes, recording stops and a save prompt opens
 * once; nextInit moves the session to the following song.
 */
package com.elridex.music.media;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elridex.music.activity.ContextApplication;
import com.elridex.music.activity.Kmusic_PopFinishActivity;
import com.elridex.music.activity.Kmusic_RecordActivity;
import com.elridex.music.decode.Decode;
import com.elridex.music.decode.Header;
import com.elridex.music.model.LrcInfo;
import com.elridex.music.model.RecordSong;
import com.elridex.music.model.Song;
import com.elridex.music.parser.LrcInfoParser;
import com.elridex.music.service.MediaRecordService;
import com.elridex.music.util.DeviceUtil;
import com.elridex.music.util.FileUtils;
import com.elridex.music.util.HttpUtils;
import com.elridex.music.util.LrcUtils;
import com.elridex.music.view.lrcview.LrcView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

public class MediaRecordImp implements MediaRecordEngine {

	private Context mContext;
	private List<Song> mSongs;

	/**
	 * mSongIndex is the position in mSongs of the current song; after songIndex runs it and
	 * mNextSongIndex both hold the following position, wrapping to 0 past the end.
	 */
	private int mSongIndex;
	private int mNextSongIndex;

	/**
	 * player plays the accompaniment (okMusicFilePath) that is recorded over; originPlayer plays
	 * the original track (musicFilePath).
	 */
	private MediaPlayer player = null;
	private MediaPlayer originPlayer;

	private OnlineMediaPlayer onlinePlayer;

	String recordFilePath = null;
	RecordSong recordSong = null;
	private String recordVideoFilePath = null;
	MicRecorder recorder = null;
	/**
	 * -1 means no saved position; startOriginMusic and stopOriginMusic store the paused player's
	 * position here so the other player resumes at the same point.
	 */
	private int curPosition = -1;
	private int curPlayTime = 0;
	private Timer lrcTimer;
	Song song;  
	String tempSongName;
	Song nextSong;
	private boolean isChanged;
	LrcView lrcView = null;
	LinearLayout lrcViewContainer;
	LinearLayout ll_more_func;
	LinearLayout ll_playst;
	int songLength;
	/**
	 * Static guard so loadLrcView schedules lyric loading only once until resetSeekBar clears it.
	 */
	public  static boolean isloadLrc;
	private TimerTask lrcTimerTask;
	Kmusic_RecordActivity mKmusic_RecordActivity;

	public MediaRecordImp() {
		// The activity is read from a static field and cast, so this throws ClassCastException if
		// that field holds another Context type; setmContext repeats this lookup.
		mKmusic_RecordActivity = (Kmusic_RecordActivity) Kmusic_RecordActivity.mContext;
	}

	// Prepares the record info and starts recording the current song
	Runnable mStartRecord = new Runnable() {

		@Override
		public void run() {
			initRecordSongInfo();
			startRecording(song);
			MediaRecordService.recordingSong = song;
		}
	};
	
	// When playback ends while recording, stop recording and offer to save it
	MediaPlayer.OnCompletionListener onPlayerCompletionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer player) {
			// Set before the checks, so the finished flag is raised even when recording is paused
			// or already stopped.
			MediaRecordService.statue_finish = true; 
		
			// Only an active recording (statue 0) that the activity has not paused is stopped and
			// offered for saving.
			if (MediaRecordService.statue == 0 && !MediaRecordService.statue_recordActivity_pause) {
				stopRecrod();
				if (MediaRecordService.isRecordActivityAlive) {
					saveRecordTip();
				}
			}
		}

	};
	
	Runnable mInitOriginPlayer = new Runnable() {

		@Override
		public void run() {
			initOriginPlayer();
		}
	};

	private void desOriginPlayer() {
		if (originPlayer != null) {
			originPlayer.release();
			originPlayer = null;
		}
	}

	/**
	 * With a null or empty list, song keeps its previous value; the result is always true.
	 */
	private boolean initSongInfo() {
		if (mSongs != null && mSongs.size() > 0) {
			song = mSongs.get(mSongIndex);
			tempSongName = song.songName;
		}
		return true;
	}
	
	private void initLrcView() {
		// The view is built lazily at the container's current size, so a container not yet laid
		// out gives a view of width and height 0.
		if (mKmusic_RecordActivity.lrcView == null) {
			mKmusic_RecordActivity.lrcView = new LrcView(mKmusic_RecordActivity.mContext, mKmusic_RecordActivity.lrcViewContainer.getWidth(),
					mKmusic_RecordActivity.lrcViewContainer.getHeight());
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			mKmusic_RecordActivity.lrcViewContainer.addView(mKmusic_RecordActivity.lrcView, layoutParams);
		}
		if (song != null && song.lrcFilePath != null) {
			mKmusic_RecordActivity.lrcView.setLrcfilePath(song.lrcFilePath);
			mKmusic_RecordActivity.lrcView.setVisibility(View.VISIBLE);
			mKmusic_RecordActivity.mDrawer.getHandle().setVisibility(View.VISIBLE);
			if (mKmusic_RecordActivity.lrcView != null) {
				mKmusic_RecordActivity.lrcView.DefineSet();
				mKmusic_RecordActivity.lrcView.setSpecifiedPosition(0);
			}
		}else{
			// With no lyric path the view is removed and cleared, so the next call builds a new view.
			mKmusic_RecordActivity.lrcViewContainer.removeView(mKmusic_RecordActivity.lrcView);
			mKmusic_RecordActivity.lrcView = null;
		}
	}

	/**
	 * Needs nextSong to be set by an earlier nextSongData call, otherwise reading its name throws.
	 */
	private void nextSongInfo() {
		song = nextSong;
		tempSongName = song.songName;
		initRecordSongInfo();
	}

	private void initOriginPlayer() {
		try {
			// prepare() blocks, which is why mInitOriginPlayer runs this on a separate thread; an
			// existing player is left untouched.
			if (originPlayer == null) {
				originPlayer = new MediaPlayer();
				originPlayer.setDataSource(song.musicFilePath);
				originPlayer.prepare();
				originPlayer.setOnCompletionListener(onPlayerCompletionListener);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			desOriginPlayer();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			desOriginPlayer();
		} catch (IOException e) {
			e.printStackTrace();
			desOriginPlayer();
		}
	}

	/**
	 * Reuses an existing player for the current song's path, or builds one when none exists; any
	 * failure releases it.
	 */
	public void resetOriginPlayer() {
		try {
			if (originPlayer != null) {
				originPlayer.reset();
				originPlayer.setDataSource(song.musicFilePath);
				originPlayer.prepare();
			} else {
				initOriginPlayer();
			}
		} catch (Exception e) {
			e.printStackTrace();
			desOriginPlayer();
		}
	}

	/**
	 * songIndex advances mSongIndex itself, so afterwards the current index already points at the
	 * song nextSong holds. Example with 3 songs at index 2: songIndex gives 3, which is >= 3, so
	 * both indexes become 0 and nextSong is the first song.
	 */
	private void nextSongData() {
		songIndex();
		if (mSongs != null && mSongs.size() > 0) {
			nextSong = mSongs.get(mNextSongIndex);
		}
		sendUpdateSongname();
	}

	/**
	 * Reads the accompaniment header for sampling rate and channels, replaces any earlier
	 * recording, prepares player, then builds and starts the mic recorder. The result reflects
	 * only whether the accompaniment prepared; a failure in the recorder part resets to stopped
	 * and returns false.
	 */
	private boolean startRecording(Song song) {
		Header header = new Header();
		Decode decode = new Decode(null);
		try {
			// If opening fails the error is only printed and the header is still taken from the
			// decoder.
			decode.open(song.okMusicFilePath, null);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		header = decode.getHeader();
		decode.close();

		// Releases the previous player and recorder, so a new MediaPlayer is created below.
		stopRecroding();
		if (player == null) {
			player = new MediaPlayer();
		}
		player.setOnCompletionListener(onPlayerCompletionListener);
		boolean bool = false;
		File file = new File(song.okMusicFilePath);
		try {
			// The player is given the file descriptor; the stream is closed right after
			// setDataSource.
			FileInputStream fis = new FileInputStream(file);
			try {
				player.reset();
				player.setDataSource(fis.getFD());
			} finally {
				fis.close();
			}
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.prepare();

				// Duration in milliseconds feeds the seek bar; the activity is told to redraw the
				// total time.
				MediaRecordService.mWholeLen = player.getDuration();
				mKmusic_RecordActivity.timeUpdateHandler.sendEmptyMessage(0);
				bool = true;
		} catch (Exception e) {
			e.printStackTrace();
			bool = false;
		}
		try {
			recordFilePath = recordSong.filePath;
			// The extension is cut off and the current millis appended, e.g.
			// ".../record/Hello.wav" at millis 123 gives ".../record/Hello123.wav" and
			// ".../record/Hello123.mp4". A path with no dot throws here and is handled by the
			// catch.
			String tempPath = recordFilePath.substring(0, recordFilePath.lastIndexOf(".")) + System.currentTimeMillis();
			recordFilePath = tempPath + ".wav";
			recordVideoFilePath = tempPath + ".mp4";
			recordSong.banzhouPath = song.okMusicFilePath;
			recordSong.index = song.index;
			recordSong.samplingRate = header.getSamplingRate();
			recordSong.channels = header.getChannels();

			recorder = new MicRecorder(recordFilePath, header, mKmusic_RecordActivity.mContext);

			// statue_AD 11 plays the original track and pauses the accompaniment; 10 does the
			// reverse, resuming from curPosition or 0.
			if (MediaRecordService.statue_AD == 11) {
				startOriginMusic();
			} else if (MediaRecordService.statue_AD == 10) {
				stopOriginMusic();
			}
			// Short pause before the microphone recorder starts
			long tempStartTime = System.currentTimeMillis();
			while ((System.currentTimeMillis() - tempStartTime) <= 20);
			// The start time set just after is later paired with endTime from stopRecroding to
			// give the recording length.
			recorder.start();
			startVideoRecorder();
			recordSong.startTime = System.currentTimeMillis();
		} catch (Exception e) {
			e.printStackTrace();
			stopRecroding();
			resetStopRecroding();
			return false;
		}

		// Only a fully started recording reaches here: state becomes recording (0) and the
		// save-prompt and finished flags are cleared for this take.
		MediaRecordService.statue = 0;
		MediaRecordService.isSaveRecordTip = false;
		MediaRecordService.statue_finish = false;
		if (mKmusic_RecordActivity != null) {
			mKmusic_RecordActivity.recordingTextHandler.sendEmptyMessage(0);
		}
		return bool;
	}
	
	/**
	 * Sends the current name under "song" and, when a next song exists, its name under "nextSong";
	 * the handler must cope with that key missing.
	 */
	private void sendUpdateSongname() {
		if (mKmusic_RecordActivity != null) {
			Message message = new Message();
			Bundle data = new Bundle();
			data.putString("song", tempSongName);
			if (nextSong != null) {
				data.putString("nextSong", nextSong.songName);
			}
			message.setData(data);
			mKmusic_RecordActivity.updateSongnameHandler.sendMessage(message);
		}
	}

	/**
	 * Only video mode (recordMode 1) starts the camera recorder, sized to the video frame's
	 * current dimensions.
	 */
	private void startVideoRecorder() {
		if (MediaRecordService.recordMode == 1) {
			mKmusic_RecordActivity.mVideoRecorder.setRecordPath(recordVideoFilePath, mKmusic_RecordActivity.mVideoViewFrameLayout.getWidth(),
					mKmusic_RecordActivity.mVideoViewFrameLayout.getHeight());
			mKmusic_RecordActivity.mVideoRecorder.startRecord();
		}
	}

	/**
	 * Order matters: initSongInfo sets song before nextSongData advances the indexes, and the
	 * original player is prepared off the calling thread from song.musicFilePath.
	 */
	public void init(List<Song> songs, int index, boolean isDifferent) {
		mSongs = songs;
		mSongIndex = index;
		isChanged = isDifferent;
		initSongInfo();
		nextSongData();
		new Thread(mInitOriginPlayer).start();
	}

	/**
	 * The state becomes stopped (2) whether or not an online player existed.
	 */
	private void stopPlay() {
		try {
			if (onlinePlayer != null) {
				onlinePlayer.stop();
				onlinePlayer.release();
				onlinePlayer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		MediaRecordService.statue = 2;
	}

	/**
	 * Acts only when already stopped. It switches recordMode: from 0 to 1 it shows the video frame
	 * and deletes the previous wav and mp4; from 1 to 0 it hides the frame.
	 */
	public void initVideoRecorder() {
		if (MediaRecordService.statue == 2) {
			stopRecrod();
			stopPlay();
			if (MediaRecordService.recordMode == 0) {
				showVideoData();
				initRecordVideoPath();
			} else {
				ShowSlide();
			}
		}
	}

	public void destroyLrcView() {
		if (mKmusic_RecordActivity.lrcView != null) {
			mKmusic_RecordActivity.lrcView = null;
		}
	}

	/**
	 * Moves the lyric view far ahead and then back to 0, so it ends on the first line.
	 */
	public void resetLrcView() {
		if (mKmusic_RecordActivity.lrcView != null) {
			mKmusic_RecordActivity.lrcView.setSpecifiedPosition(50000);
			mKmusic_RecordActivity.lrcView.setSpecifiedPosition(0);
		}
	}

	public void destroylrcTimer() {
		if (lrcTimer != null) {
			lrcTimer.cancel();
			lrcTimer = null;
		}
		if (lrcTimerTask != null) {
			lrcTimerTask.cancel();
			lrcTimerTask = null;
		}
	}

	/**
	 * isSaveRecordTip keeps this to one prompt per take; startRecording clears it. Length is in
	 * milliseconds, e.g. start 1000 and end 181000 give 180000. filePath is replaced with the
	 * timestamped wav path before the RecordSong is passed on.
	 */
	public void saveRecordTip() {

		if (!MediaRecordService.isSaveRecordTip) {
			resert();
			resetSeekBar();
			Intent intent = new Intent(mKmusic_RecordActivity, Kmusic_PopFinishActivity.class);
			recordSong.length = recordSong.endTime - recordSong.startTime ;
			recordSong.recordMode = MediaRecordService.recordMode;
			recordSong.filePath = recordFilePath;
			intent.putExtra("recordSong", recordSong);

			mKmusic_RecordActivity.startActivity(intent);
			MediaRecordService.isSaveRecordTip = true;
		}
	}

	/**
	 * The no-argument Handler binds to the calling thread's Looper, so this must run on a thread
	 * that has one; lyrics are refreshed 500 ms later.
	 */
	public void loadLrcView() {
		if (!isloadLrc) {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					try {
						refreshLrcAndTime();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 500);
			isloadLrc = true;
		}
	}

	/**
	 * params[0] is the song id and params[1] the lyric URL; the download is skipped when
	 * DIR_LRC/<id>.lrc already exists. A progress dialog covers the task and a toast reports any
	 * failure.
	 */
	class LoadLrcTask extends AsyncTask<String, String, String> {
		ProgressDialog mDialog;

		@Override
		protected String doInBackground(String... params) {
			String id = params[0];
			String lrcUrl = params[1];
			try {
				if (!new File(ContextApplication.DIR_LRC + id + ".lrc").exists()) {
					LrcInfo lrcInfo = getLrc3_0(lrcUrl);
					LrcUtils.downLoadLrc(lrcInfo, id);
				}
				return "ok";
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "Exception";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			mDialog.dismiss();
			if (result.equals("ok")) {

			} else {
				Toast.makeText(mKmusic_RecordActivity, "获取数据失败，请重试", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			mDialog = showDialog();
			mDialog.show();
			super.onPreExecute();
		}

	}

	private static void close(InputStream in) throws IOException {
		if (in != null) {
			in.close();
		}
	}

	/**
	 * Throws a bare Exception when there is no network or the status is not 200; otherwise parses
	 * the body into LrcInfo, closing the stream in finally.
	 */
	public static LrcInfo getLrc3_0(String url) throws Exception {

		if (!DeviceUtil.isNetworkAvailable(ContextApplication.context)) {
			throw new Exception();
		}
		HttpUtils httpUtils = new HttpUtils();
		HttpResponse conn = httpUtils.connectNetByGet(url);
		HttpEntity entity = conn.getEntity();
		if (conn.getStatusLine().getStatusCode() != 200) {
			throw new Exception();
		} else {
			InputStream is = entity.getContent();
			try {
				LrcInfo info = LrcInfoParser.parse(is);
				return info;
			} finally {
				close(is);
			}
		}
	}

	private void showVideoData() {
		MediaRecordService.recordMode = 1;
		mKmusic_RecordActivity.mVideoViewFrameLayout.setVisibility(View.VISIBLE);
	}

	private void ShowSlide() {
		MediaRecordService.recordMode = 0;
		mKmusic_RecordActivity.mVideoViewFrameLayout.setVisibility(View.GONE);
	}

	/**
	 * Puts the session back in stopped state with accompaniment mode (10) and asks the activity to
	 * refresh its play button and UI.
	 */
	private void resetStopRecroding() {
		MediaRecordService.statue = 2;
		MediaRecordService.statue_AD = 10;
		if (mKmusic_RecordActivity != null) {
			mKmusic_RecordActivity.updatePlayHandler.sendEmptyMessage(0);
			mKmusic_RecordActivity.resetUIHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Needs mContext from setmContext; a null context throws here.
	 */
	private void sendUpdateUI(int backFlag) {
		Intent intent = new Intent("record.receiver.music");
		Bundle bundle = new Bundle();
		bundle.putInt("backFlag", backFlag);
		intent.putExtras(bundle);
		mContext.sendBroadcast(intent);
	}

	public ProgressDialog showDialog() {
		ProgressDialog mDialog = new ProgressDialog(mKmusic_RecordActivity);
		mDialog.setMessage("加载中.....");
		return mDialog;
	}

	/**
	 * Order matters: nextSongInfo moves song to nextSong and builds a new RecordSong, nextSongData
	 * then picks the song after it, and resetOriginPlayer loads the new original track.
	 */
	public void nextInit() {
		nextSongInfo();
		nextSongData();
		resetOriginPlayer();
	}

	public void onResumeProgress() {
		mKmusic_RecordActivity.lrcUpdateHandler.sendEmptyMessage(MediaRecordService.curWholePosition);
		mKmusic_RecordActivity.handleSeekBarProgress.sendEmptyMessage(0);
	}

	/**
	 * Any previous timer is cancelled first so only one runs. Every 50 ms the task reads the
	 * position from whichever player is playing, accompaniment first, and while not paused (statue
	 * 3) posts it to the lyric and seek-bar handlers, because the Timer runs on its own thread.
	 */
	public void refreshLrcAndTime() {
		initLrcView();
		destroylrcTimer();
		lrcTimer = new Timer();
		lrcTimerTask = new TimerTask() {
			public void run() {
				try{
				if (player != null && player.isPlaying()) {
					curPlayTime = player.getCurrentPosition();
					MediaRecordService.curWholePosition = curPlayTime;
				} else if (originPlayer != null && originPlayer.isPlaying()) {
					curPlayTime = originPlayer.getCurrentPosition();
					MediaRecordService.curWholePosition = curPlayTime;
				}
				if (MediaRecordService.statue != 3) {
					mKmusic_RecordActivity.lrcUpdateHandler.sendEmptyMessage(curPlayTime);
					mKmusic_RecordActivity.handleSeekBarProgress.sendEmptyMessage(0);  
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			}
		};
		lrcTimer.schedule(lrcTimerTask, 0, 50);
	}

	/**
	 * Clears length (-1) and position (0), pushes them to the UI, stops the timer and allows
	 * loadLrcView to schedule again.
	 */
	public void resetSeekBar() {
		MediaRecordService.mWholeLen = -1;
		MediaRecordService.curWholePosition = 0;
		onResumeProgress();
		destroylrcTimer();
		isloadLrc = false;
	}

	public void resert() {
		curPlayTime = 0;
		curPosition = -1;
	}

	/**
	 * Hands playback from the accompaniment to the original at the same point; requires
	 * originPlayer to be non-null.
	 */
	public void startOriginMusic() {
		if (player != null && player.isPlaying()) {
			curPosition = player.getCurrentPosition();
			player.pause();
		}
		if (curPosition != -1) {
			originPlayer.seekTo(curPosition);
		} else {
			originPlayer.seekTo(0);
		}
		originPlayer.start();
	}
	/**
	 * Mirror of startOriginMusic: the accompaniment resumes where the original paused, or from 0
	 * if no position was saved.
	 */
	public void stopOriginMusic() {
		if (originPlayer != null && originPlayer.isPlaying()) {
			curPosition = originPlayer.getCurrentPosition();
			originPlayer.pause();
		}
		if (player != null && !player.isPlaying()) {

			if (curPosition == -1) {
				player.seekTo(0);
			} else {
				player.seekTo(curPosition);
			}
			player.start();
		}
	}

	public void switchOriginMusic() {
		if (originPlayer != null && originPlayer.isPlaying()) {
			originPlayer.pause();
		} else if (originPlayer != null && !originPlayer.isPlaying()) {
			originPlayer.start();
		}
	}

	/**
	 * Pauses the mic and both players and sets statue 3, which also stops the lyric timer from
	 * posting updates.
	 */
	public void pauseRecroding() {
		if (recorder != null && !recorder.isPause()) {
			recorder.pause();
		}
		if (player != null && player.isPlaying()) {
			player.pause();
		}
		if (originPlayer != null && originPlayer.isPlaying()) {
			originPlayer.pause();
		}
		MediaRecordService.statue = 3;
	}

	/**
	 * Deletes the previous take's wav and mp4 when they exist.
	 */
	private void initRecordVideoPath() {
		if (recordVideoFilePath != null) {
			File file = new File(recordVideoFilePath);
			if (file.exists()) {
				file.delete();
			}
		}
		if (recordFilePath != null) {
			File file = new File(recordFilePath);
			if (file.exists()) {
				file.delete();
			}
		}
	}

	public boolean isOriginPlaying() {

		if (originPlayer != null && originPlayer.isPlaying()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Message 1 means the original track is playing, 0 that it is not.
	 */
	public void sendProgressBtnStatue() {
		if (isOriginPlaying()) {
			mKmusic_RecordActivity.progressBtnHandler.sendEmptyMessage(1);
		} else {
			mKmusic_RecordActivity.progressBtnHandler.sendEmptyMessage(0);
		}
	}

	// Builds the record entry for the current song and its target wav path
	private void initRecordSongInfo() {

		if (song != null) {
			RecordSong tempRecordSong = new RecordSong();
			// The id is the creation time in milliseconds; copyThread later names the background
			// image after it.
			tempRecordSong.id = String.valueOf(System.currentTimeMillis());
			tempRecordSong.songId = song.id;
			tempRecordSong.pkId = song.pkId;
			tempRecordSong.type = song.type;
			tempRecordSong.songName = song.songName;
			tempRecordSong.rsinger = song.rsinger;
			tempRecordSong.lrcPath = song.lrcFilePath;
			tempRecordSong.accompanyId = song.accompanyId;
			tempRecordSong.banzhouPath = song.okMusicFilePath;
			if (song.type == 0) {
				tempRecordSong.pkId = song.pkId;
			}

			// e.g. SD path + "/kmusic/record/Hello.wav"; startRecording later inserts a timestamp
			// before the extension.
			tempRecordSong.filePath = new FileUtils().getSDPATH() + "/kmusic/record/" + song.songName + ".wav";
			recordFilePath = tempRecordSong.filePath;
			recordSong = tempRecordSong;
		}
	}

	@Override
	public void startRecord() {
		// Recording starts on a worker thread while lyric loading is scheduled from the caller's
		// thread.
		new Thread(mStartRecord).start();
		loadLrcView();
	}

	@Override
	public void stopRecrod() {
		stopRecroding();
		resetStopRecroding();
	}

	/**
	 * The mic stops before endTime is stamped and the player is released. The original track is
	 * paused only if the state is already stopped (2) on entry; stopRecrod sets that state only
	 * after this returns.
	 */
	private void stopRecroding() {
		if (recorder != null) {
			recorder.stop();
			recorder = null;
		}
		if (recordSong != null) {
			recordSong.endTime = System.currentTimeMillis();
		}
		if (player != null) {
			try {
				player.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			player.release();
			player = null;
		}
		if (MediaRecordService.statue == 2) {
			if (originPlayer != null && originPlayer.isPlaying()) {
				originPlayer.pause();
			}
		}
		MediaRecordService.recordingSong = null;
	}

	public RecordSong getRecordSong() {
		return recordSong;
	}

	/**
	 * Resumes the mic if paused and only the player matching statue_AD, then marks the state as
	 * recording.
	 */
	public void onStartRecroding() {
		if (recorder != null && recorder.isPause()) {
			recorder.reStart();
		}
		if (MediaRecordService.statue_AD == 10) {
			if (player != null && !player.isPlaying()) {
				player.start();
			}
		}
		if (MediaRecordService.statue_AD == 11) {
			if (originPlayer != null && !originPlayer.isPlaying()) {
				originPlayer.start();
			}
		}
		MediaRecordService.statue = 0;
	}
	

	public void upDataTotalTime() {
		mKmusic_RecordActivity.timeUpdateHandler.sendEmptyMessage(0);

	}

	/**
	 * Advances the index by one and wraps both indexes to 0 past the end of the list.
	 */
	private void songIndex() {
		mSongIndex = mSongIndex + 1;
		if (mSongIndex >= mSongs.size()) {
			mNextSongIndex = 0;
			mSongIndex = 0;
		} else {
			mNextSongIndex = mSongIndex;
		}
	}
	/**
	 * The target is DIR_PHOTO/<recordSong id>.jpg; the copy runs on a new thread only when a
	 * background path is set and the target does not yet exist.
	 */
	public void copyThread() {
		if (recordSong  != null) {
			temPath = ContextApplication.DIR_PHOTO + recordSong.id + ".jpg";

			if (MediaRecordService.recordBgPath != null && !new File(temPath).exists()) {
				new Thread(copyThread).start();
			}
		}
	}


	/**
	 * Written by the copyThread method before the thread starts and read by the Runnable.
	 */
	String temPath;
	

	// Copies the record background image into the photo directory
	Runnable copyThread = new Runnable() {

		public void run() {
			copyTempToPhotos(MediaRecordService.recordBgPath, temPath);
		}
	};
	
	/**
	 * Copies one byte at a time, flushing after each write; on error the message is printed and
	 * the streams are closed again in finally.
	 */
	private void copyTempToPhotos(String oldPath, String newPath) {
		FileInputStream inputStream = null;
		FileOutputStream outputStream = null;
		try {
			inputStream = new FileInputStream(oldPath);
			BufferedInputStream in = new BufferedInputStream(inputStream);
			outputStream = new FileOutputStream(newPath);
			BufferedOutputStream out = new BufferedOutputStream(outputStream);
			int temp = in.read();
			while (temp != -1) {
				out.write(temp);
				out.flush();
				temp = in.read();
			}
			inputStream.close();
			outputStream.close();
			in.close();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				close(inputStream);
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Also refreshes the activity reference from the static field, as the constructor does.
	 */
	public void setmContext(Context mContext) {
		this.mContext = mContext;
		mKmusic_RecordActivity = (Kmusic_RecordActivity) Kmusic_RecordActivity.mContext;
	}

	

	/**
	 * Replaces the current song without rebuilding recordSong or the players.
	 */
	public void setSong(Song song) {
		this.song = song;

	}

}
