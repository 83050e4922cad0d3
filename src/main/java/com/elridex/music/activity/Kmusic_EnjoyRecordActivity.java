/*
 * Plays back a saved recording together with its accompaniment track, showing lyrics, a progress
 * thumb, times and the stored score. onCreate reads the RecordSong from the intent, looks up its
 * share id, binds views and listeners, then starts both MediaPlayers on a worker thread and, one
 * second later, starts a 50 ms timer. Each tick reads the recording player's position and posts it
 * to the handlers that move the lyrics, seek bar, thumb and time labels, so the recording player
 * is the clock and the accompaniment only follows pause and resume. Support, comment and share
 * need a nonzero share id from the database and otherwise show a dialog. onPause/onResume pause
 * and restart both players, and onDestroy stops the timer and releases them.
 */
package com.elridex.music.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.elridex.music.dao.DaoFactory;
import com.elridex.music.media.OnlineMediaPlayer;
import com.elridex.music.model.RecordSong;
import com.elridex.music.model.Resp;
import com.elridex.music.model.ShareWork;
import com.elridex.music.service.MediaRecordService;
import com.elridex.music.util.BitmapUtils;
import com.elridex.music.util.FileUtils;
import com.elridex.music.util.ImageLoaderLocal;
import com.elridex.music.util.RequestManager;
import com.elridex.music.view.WrapSlidingDrawer;
import com.elridex.music.view.lrcview.LrcView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class Kmusic_EnjoyRecordActivity extends Activity implements
		View.OnClickListener, View.OnTouchListener {
	AlertDialog mAlertDialog;
	FrameLayout kmusic_main_bg;// 背景
	public ImageButton progress_itn, online_close, user_photo,
			record_also_btn, addSupport_music_btn, commen_btn, share_btn;// 进度条旁边的按钮，关闭按钮，用户图片，已有录音按钮，支持按钮，评论按钮，分享按钮
	private WrapSlidingDrawer mDrawer;
	public LinearLayout record_also_ll, lrcViewContainer, ll_playst;// 已有录音layout，歌词图片layout，半透明layout
	public TextView progressTime, totalTime;// 进行时间，总时间
	public SeekBar progressBar;// 进度条
	public LinearLayout progress_ll;
	/**
	 * Runs on a plain thread from onCreate because MediaPlayer.prepare() blocks until the file is
	 * ready; the accompaniment is prepared and started first, so the two tracks begin one after
	 * the other rather than in lockstep.
	 */
	Runnable mPlayRunnable = new Runnable() {

		@Override
		public void run() {
			startAccompany();
			startRecord();
		};
	};
	/**
	 * onCreate posts one message here delayed by 1000 ms, which gives lrcViewContainer time to be
	 * laid out before initLrcView reads its width and height for the LrcView.
	 */
	Handler mLrcLoad = new Handler() {
		public void handleMessage(Message msg) {
			refreshLrcAndTime();
			super.handleMessage(msg);
		};
	};

	private Timer lrcTimer;// 歌词定时器
	private TimerTask lrcTimerTask;// 歌词定时器任务
	private String accompanyFilePath;// 伴奏文件路径
	private String recordFilePath;// 录制文件路径
	private String lrcFilePath;// 歌词文件路径
	private MediaPlayer playerAccompany = null;// 伴奏播放器
	private MediaPlayer recordAccompany = null;// 录制播放器
	RecordSong mRecordSong;
	private TextView score_tv, record_name, songer_name;

	/**
	 * Set on the recording player in startRecord: when the recording ends, the play/pause button
	 * stops taking clicks and a still-running accompaniment is stopped so it does not carry on
	 * alone.
	 */
	MediaPlayer.OnCompletionListener onPlayerCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			progress_itn.setClickable(false);
			if (playerAccompany != null && playerAccompany.isPlaying()) {
				playerAccompany.stop();
			}
		}
	};
	OnlineMediaPlayer.onPreparedLisener mPreparedLisener = new OnlineMediaPlayer.onPreparedLisener() {
		public void onPreparedCompleted() {

		};
	};
	MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {

		}
	};
	public OnlineMediaPlayer onlinePlayer;

	/**
	 * Last position of the recording player in ms, written on the timer thread; it only changes
	 * while the recording plays, so a paused recording keeps the lyrics still.
	 */
	private int curPlayTime = 0;// 当前播放的时间
	LrcView lrcView = null;// 歌词view

	/**
	 * 通过获得的大小等比例拉伸图片为背景
	 * 
	 * @param path
	 */
	private Bitmap getBitmap(String path) {
		Bitmap bitmap = null;
		if (kmusic_main_bg.getHeight() != 0) {
			bitmap = BitmapUtils.scaleBitmap(path, kmusic_main_bg.getWidth(),
					kmusic_main_bg.getHeight());
		} else {

			try {
				bitmap = BitmapUtils.scaleBitmap(path);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	/**
	 * Same as the single-argument version but sized to the given view, used for the user photo
	 * button.
	 */
	private Bitmap getBitmap(String path, View view) {
		Bitmap bitmap = null;
		if (view.getHeight() != 0) {
			bitmap = BitmapUtils.scaleBitmap(path, view.getWidth(),
					view.getHeight());
		} else {
			try {
				bitmap = BitmapUtils.scaleBitmap(path);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	/**
	 * Builds the dialog without showing it; callers must call show() themselves.
	 */
	public ProgressDialog showDialog() {
		ProgressDialog dialog = new ProgressDialog(Kmusic_EnjoyRecordActivity.this);
		dialog.setMessage("加载中.....");
		return dialog;
	}

	/**
	 * 加载数据
	 */
	private void loadSongInfo() {
		// The accompaniment file is named by songId in the music directory, while the recording
		// and lyrics paths come from the RecordSong; these must be set before mPlayRunnable runs,
		// which onCreate ensures.
		accompanyFilePath = ContextApplication.DIR_OKMUSIC + mRecordSong.songId + ".mp3";
		recordFilePath = mRecordSong.filePath;
		lrcFilePath = mRecordSong.lrcPath;
	}

	private void loadUiData() {
		// The photo file is keyed by the record's id rather than songId and is applied only if it
		// exists.
		String dir = ContextApplication.DIR_PHOTO + mRecordSong.id + ".jpg";
		if (new File(dir).exists()) {
			Bitmap backround = getBitmap(dir);
			kmusic_main_bg.setBackgroundDrawable(new BitmapDrawable(backround));
		}
		setPhoto(user_photo);
		record_name.setText(mRecordSong.songName);
		songer_name.setText(mRecordSong.rsinger);
		// The score is the static MediaRecordService.recordVolume, followed by the unit 分.
		score_tv.setText(MediaRecordService.recordVolume + "分");
	}

	void initViewLayout() {
		mDrawer = (WrapSlidingDrawer) findViewById(R.id.slidingdrawer);
		mDrawer.getContent().setVisibility(View.VISIBLE);
		lrcViewContainer = (LinearLayout) findViewById(R.id.record_lrc_view_container);
		ll_playst = (LinearLayout) findViewById(R.id.ll_playst);
		record_also_ll = (LinearLayout) findViewById(R.id.record_also_ll);
		kmusic_main_bg = (FrameLayout) findViewById(R.id.kmusic_main_bg);
		progressTime = (TextView) findViewById(R.id.record_playtime);
		totalTime = (TextView) findViewById(R.id.record_totletime);
		record_name = ((TextView) findViewById(R.id.record_name));
		songer_name = ((TextView) findViewById(R.id.songer_name));
		score_tv = ((TextView) findViewById(R.id.score_tv));
		progressBar = (SeekBar) findViewById(R.id.progressBar);
		progress_itn = (ImageButton) findViewById(R.id.progress_itn);
		progress_ll = (LinearLayout) findViewById(R.id.progress_ll);
		online_close = (ImageButton) findViewById(R.id.online_close);
		record_also_btn = (ImageButton) findViewById(R.id.record_also_btn);
		addSupport_music_btn = (ImageButton) findViewById(R.id.addSupport_music_btn);
		commen_btn = (ImageButton) findViewById(R.id.commen_btn);
		share_btn = (ImageButton) findViewById(R.id.share_btn);
		user_photo = (ImageButton) findViewById(R.id.user_photo);
		record_also_ll.setVisibility(View.GONE);
	}

	private int mShareId;
	private boolean isSupported;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.online_close:
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.progress_itn:
			progressP_S();
			break;
		case R.id.addSupport_music_btn:
			findRecordSong(mRecordSong);
			if (mShareId == 0) {
				showAlertDialog();
			} else {
				addSupport();
			}
			break;
		case R.id.commen_btn:
			findRecordSong(mRecordSong);
			if (mShareId == 0) {
				showAlertDialog();
			} else {
				Intent intent = new Intent(Kmusic_EnjoyRecordActivity.this,
						WorkCommentActivity.class);
				intent.putExtra("works_id", String.valueOf(mShareId));
				intent.putExtra("works_name", mRecordSong.songName);
				startActivity(intent);
			}
			break;
		case R.id.share_btn:
			findRecordSong(mRecordSong);
			if (mShareId == 0) {
				showAlertDialog();
			} else {
				toShare();
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kmusic_recordenjoy_main);
		mContext = this;
		mRecordSong = (RecordSong) getIntent().getParcelableExtra("recordSong");
		// Runs before the views exist; it only reads the database and sets mShareId.
		findRecordSong(mRecordSong);
		initViewLayout();
		initListener();
		loadSongInfo();
		loadUiData();
		// Both players are created and started off the main thread; see mPlayRunnable.
		new Thread(mPlayRunnable).start();
		mLrcLoad.sendEmptyMessageDelayed(0, 1000);
	}

	@Override
	protected void onDestroy() {
		// Drops a lyric start that has not run yet and stops the timer before the players are
		// released and nulled, since the timer task reads recordAccompany.
		mLrcLoad.removeMessages(0);
		clearTask();
		if (playerAccompany != null) {
			playerAccompany.release();
			playerAccompany = null;
		}
		if (recordAccompany != null) {
			recordAccompany.release();
			recordAccompany = null;
		}
		super.onDestroy();
	}

	/**
	 * The request runs on the calling thread. A response code of "0" counts as success and sets
	 * isSupported, which blocks repeat requests only for this activity instance; errors and
	 * exceptions leave it false so the user can try again.
	 */
	private void addSupport() {
		if (!isSupported) {
			try {
				Resp resp = RequestManager.addSupport(String.valueOf(mShareId));
				if ("0".equals(resp.getCode())) {
					Toast.makeText(this, "支持成功!", Toast.LENGTH_SHORT).show();
					isSupported = true;
				} else {
					Toast.makeText(this, resp.getError_msg(), Toast.LENGTH_SHORT)
							.show();
					isSupported = false;
				}
			} catch (Exception e) {
				isSupported = false;
				e.printStackTrace();
			}
		} else {
			Toast.makeText(this, "已经支持", Toast.LENGTH_SHORT).show();
		}
	}

	private Context mContext;

	/**
	 * Inflates the custom alert layout; its close button dismisses the dialog kept in
	 * mAlertDialog. mContext is this activity, set in onCreate.
	 */
	private void showAlertDialog() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		LinearLayout ll = (LinearLayout) inflater.inflate(
				R.layout.alertdialog, null);
		ImageButton close = (ImageButton) ll.findViewById(R.id.close_btn);
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mAlertDialog != null && mAlertDialog.isShowing()) {
					mAlertDialog.dismiss();
				}
			}
		});
		mAlertDialog = new AlertDialog.Builder(mContext).setView(ll).show();
	}

	/**
	 * Nulls both fields after cancelling, so repeated calls do nothing.
	 */
	private void clearTask() {
		if (lrcTimer != null) {
			lrcTimer.cancel();
			lrcTimer = null;
		}

		if (lrcTimerTask != null) {
			lrcTimerTask.cancel();
			lrcTimerTask = null;
		}
	}

	@Override
	protected void onPause() {
		// Pauses both tracks and shows the pause icon; onResume restarts them.
		pausePlay();
		super.onPause();
	}

	private void onStartPlay() {
		onStartAccompany();
		onStartRecord();
		progress_itn.setBackgroundResource(R.drawable.record_play);
	}

	/**
	 * 暂停伴奏和录音的播放
	 */
	private void pausePlay() {
		pauseAccompany();
		pauseRecord();
		progress_itn.setBackgroundResource(R.drawable.record_pause);
	}

	private void startPlay() {
	}

	@Override
	protected void onResume() {
		// On first launch this runs while the worker thread may still be creating the players, so
		// the null checks in onStartAccompany/onStartRecord skip them and mPlayRunnable does the
		// first start.
		onStartPlay();
		super.onResume();
	}

	/**
	 * 开始播放伴奏
	 */
	private void onStartAccompany() {
		if (playerAccompany != null && !playerAccompany.isPlaying()) {
			playerAccompany.start();
		}
	}

	/**
	 * 开始播放录音
	 */
	private void onStartRecord() {
		if (recordAccompany != null && !recordAccompany.isPlaying()) {
			recordAccompany.start();
		}
	}

	/**
	 * 暂停播放伴奏
	 */
	private void pauseAccompany() {
		if (playerAccompany != null && playerAccompany.isPlaying()) {
			playerAccompany.pause();
		}
	}

	/**
	 * 暂停播放录音
	 */
	private void pauseRecord() {
		if (recordAccompany != null && recordAccompany.isPlaying()) {
			recordAccompany.pause();
		}
	}

	/**
	 * 开始播放伴奏
	 */
	private void startAccompany() {
		// Reuses the player if it exists; reset() returns it to the idle state so setDataSource
		// can be called again. The data comes from a file descriptor, and the stream is closed in
		// finally once prepare has run. A missing file or prepare error is only printed.
		if (playerAccompany == null) {
			playerAccompany = new MediaPlayer();
		}

		File fileAccompany = new File(accompanyFilePath);
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(fileAccompany);
			playerAccompany.reset();
			playerAccompany.setDataSource(fis.getFD());
			playerAccompany.setAudioStreamType(AudioManager.STREAM_MUSIC);

			playerAccompany.prepare();
			playerAccompany.start();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				close(fis);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 开始播放录音
	 */
	private void startRecord() {
		// Same sequence as startAccompany for the recording file, plus the completion listener
		// that stops the accompaniment when the recording ends.
		if (recordAccompany == null) {
			recordAccompany = new MediaPlayer();
		}

		recordAccompany.setOnCompletionListener(onPlayerCompletionListener);
		File fileRecord = new File(recordFilePath);
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(fileRecord);
			recordAccompany.reset();
			recordAccompany.setDataSource(fis.getFD());
			recordAccompany.setAudioStreamType(AudioManager.STREAM_MUSIC);
			recordAccompany.prepare();
			recordAccompany.start();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				close(fis);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 进度条旁边的按钮动画，以及播放暂停操作
	 */
	private void progressP_S() {
		// Each player is toggled on its own playing state, and the button icon follows only the
		// recording player: record_play while playing, record_pause while paused, matching
		// onStartPlay and pausePlay.
		if (recordAccompany != null && recordAccompany.isPlaying()) {
			recordAccompany.pause();
			progress_itn.setBackgroundResource(R.drawable.record_pause);
		} else if (recordAccompany != null && !recordAccompany.isPlaying()) {
			recordAccompany.start();
			progress_itn.setBackgroundResource(R.drawable.record_play);
		}
		if (playerAccompany != null && playerAccompany.isPlaying()) {
			playerAccompany.pause();
		} else if (playerAccompany != null && !playerAccompany.isPlaying()) {
			playerAccompany.start();
		}

	}

	/**
	 * Maps the recording position to both the seek bar and the thumb offset. For example, with max
	 * 100, position 30000 ms and duration 120000 ms the progress is 25, and with a 600 px track
	 * and a 40 px button the thumb moves (600-40)*30000/120000 = 140 px. A duration of 0 or less
	 * (player not prepared) puts the thumb back at 0.
	 */
	public Handler handleSeekBarProgress = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int position = 0;
			int duration = 0;

			if (recordAccompany != null) {
				position = recordAccompany.getCurrentPosition();// 获取当前播放位置
				duration = recordAccompany.getDuration();// 获取总时间
			}

			if (duration > 0) {
				long pos = progressBar.getMax() * position / duration;
				progressBar.setProgress((int) pos);

				long width = (progress_ll.getWidth() - progress_itn.getWidth())
						* position / duration;
				scroolByThumb((int) width);
			} else {
				scroolByThumb(0);
			}
		}
	};

	/**
	 * Refreshed on every timer tick from the recording player's duration.
	 */
	public Handler timeUpdateHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (recordAccompany != null) {
				totalTime.setText(FileUtils.getTimeFromInt(recordAccompany.getDuration()));// 总播放时间
			}
		};
	};

	/**
	 * Moves the button by setting its left margin. mLen caches the last offset, so ticks while
	 * paused with an unchanged offset cause no relayout.
	 */
	private void scroolByThumb(int len) {
		if (mLen != len) {
			mLen = len;
			ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) progress_itn
					.getLayoutParams();
			margin.setMargins(mLen, margin.topMargin, margin.rightMargin,
					margin.bottomMargin);
			progress_itn.requestLayout();
		}
	}

	private int mLen;

	/**
	 * 抽屉和按钮的监听
	 */
	void initListener() {
		// LrcView.changeLineNum is static, so opening the drawer (3) or closing it (1) affects
		// every LrcView, not just this one.
		mDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {

			@Override
			public void onDrawerOpened() {
				LrcView.changeLineNum = 3;
				mDrawer.getHandle().setBackgroundResource(R.drawable.arrow_down);
			}
		});
		mDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {

			@Override
			public void onDrawerClosed() {
				LrcView.changeLineNum = 1;
				mDrawer.getHandle().setBackgroundResource(R.drawable.arrow_up);
			}
		});
		mDrawer.setOnClickListener(this);
		mDrawer.setOnTouchListener(this);
		online_close.setOnClickListener(this);
		progress_itn.setOnClickListener(this);
		record_also_btn.setOnClickListener(this);
		addSupport_music_btn.setOnClickListener(this);
		commen_btn.setOnClickListener(this);
		share_btn.setOnClickListener(this);
	}

	/**
	 * Overrides dispatchMessage, so any message fades out and hides ll_playst if it is visible.
	 */
	Handler scheduleGoneViewHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (ll_playst.getVisibility() == View.VISIBLE) {
				Animation anim = AnimationUtils.loadAnimation(
						Kmusic_EnjoyRecordActivity.this, R.anim.alpha_disappear);
				ll_playst.startAnimation(anim);
				ll_playst.setVisibility(View.INVISIBLE);
			}
			super.dispatchMessage(msg);
		}
	};

	private void scheduleGoneView() {
		// Removing the pending message first restarts the 5 s countdown on every touch instead of
		// stacking hides.
		scheduleGoneViewHandler.removeMessages(0);
		scheduleGoneViewHandler.sendEmptyMessageDelayed(0, 1000 * 5);
	}

	/**
	 * 根据播放的时间刷新歌词
	 */
	public void refreshLrcAndTime() {
		// Called once from mLrcLoad. It rebuilds the lyrics view, replaces any running timer and
		// resets curPlayTime. The timer then posts three messages every 50 ms from its own thread.
		// The handlers were created with the activity on the main thread, so the views are updated
		// there.
		initLrcView();

		if (lrcTimer != null) {
			lrcTimer.cancel();
			lrcTimer = null;
		}

		if (lrcTimerTask != null) {
			lrcTimerTask.cancel();
			lrcTimerTask = null;
		}

		curPlayTime = 0;
		lrcTimer = new Timer();
		lrcTimerTask = new TimerTask() {
			@Override
			public void run() {
				try {
					if (recordAccompany != null && recordAccompany.isPlaying()) {
						curPlayTime = recordAccompany.getCurrentPosition();
					}
					// The position in ms travels as msg.what.
					lrcUpdateHandler.sendEmptyMessage(curPlayTime);
					handleSeekBarProgress.sendEmptyMessage(0);
					timeUpdateHandler.sendEmptyMessage(0);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
		lrcTimer.schedule(lrcTimerTask, 0, 50);
	}

	/**
	 * 根据播放时间刷新歌词
	 */
	public Handler lrcUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int palyTime = msg.what;

			// The value Integer.MAX_VALUE is displayed as 0:00 instead of being formatted.
			if (palyTime == 2147483647) {
				progressTime.setText("0:00");
			} else {
				progressTime.setText(FileUtils.getTimeFromInt(palyTime));
			}

			// lrcView is non-null here because refreshLrcAndTime calls initLrcView before
			// scheduling the timer.
			lrcView.setSpecifiedPosition(palyTime);
		}
	};

	/**
	 * 歌词加载
	 */
	private void initLrcView() {
		// The LrcView is created only once, sized to the container's current size. Later calls
		// only reload the lyrics path and reset to position 0.
		if (lrcView == null) {
			lrcView = new LrcView(Kmusic_EnjoyRecordActivity.this,
					lrcViewContainer.getWidth(), lrcViewContainer.getHeight());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			lrcViewContainer.addView(lrcView, lp);
		}
		lrcView.setLrcfilePath(lrcFilePath);
		lrcView.setVisibility(View.VISIBLE);
		if (lrcView != null) {
			lrcView.DefineSet();
			lrcView.setSpecifiedPosition(0L);
		}
	}

	/**
	 * 设置用户头像
	 * 
	 * @param view
	 */
	private void setPhoto(View view) {
		// Two sources can touch the view: the avatar URL stored in the "user" preferences, loaded
		// through ImageLoaderLocal, and the record's local photo set as its background when the
		// file exists.
		SharedPreferences settings = getApplicationContext()
				.getSharedPreferences("user", MODE_PRIVATE);
		String imageUrl = settings.getString("imageUrl", null);
		if (imageUrl != null && !"".equals(imageUrl)) {
			ImageLoaderLocal imageLoader = new ImageLoaderLocal();
			imageLoader.loadDrawable(imageUrl, view);
		}

		String dir = ContextApplication.DIR_PHOTO + mRecordSong.id + ".jpg";
		if (new File(dir).exists()) {
			Bitmap backround = getBitmap(dir, view);
			view.setBackgroundDrawable(new BitmapDrawable(backround));
		}
	}

	private void toMainPage() {
		// finish() is called before startActivity; MainActivity receives the action "ksong" and
		// the song name, and nothing happens if the name is null.
		if (mRecordSong.songName != null) {
			Intent intent = new Intent(Kmusic_EnjoyRecordActivity.this,
					MainActivity.class);
			intent.setAction("ksong");
			intent.putExtra("songname", mRecordSong.songName);
			finish();
			startActivity(intent);
		}
	}

	private void toComment() {
		// Sends the same extras as the comment branch of onClick.
		Intent it = new Intent(this, WorkCommentActivity.class);
		it.putExtra("works_id", String.valueOf(mShareId));// 作品
		it.putExtra("works_name", mRecordSong.songName);// 作品
		startActivity(it);
	}

	private void toShare() {
		// getShareWord makes its network request on the calling thread before the share screen is
		// launched.
		Intent it = new Intent(this, Sns_share_Activity.class);
		it.putExtra("content", getShareWord());
		it.putExtra("title", "分享页面");
		startActivity(it);
	}

	private void findRecordSong(RecordSong recordSong) {
		// Looks the record up by id; if it is missing or the argument is null, the previous
		// mShareId (initially 0) is kept.
		if (recordSong != null) {
			RecordSong song = DaoFactory.getRecordSongDao(this).find(
					Long.valueOf(recordSong.id));
			if (song != null) {
				mShareId = song.shareId;
			}
		}
	}

	private String getShareWord() {
		String word = "";
		try {
			// Returns the server's share text for this share id, or "" when the work or its text
			// is null or the request throws.
			ShareWork work = RequestManager.shareOtherWorks(
					String.valueOf(mShareId), 1, 15).getWork();
			if (work != null) {
				word = (work.getShare_word() == null) ? "" : work
						.getShare_word();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return word;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.slidingdrawer:
			if (ll_playst.getVisibility() == View.INVISIBLE) {
				ll_playst.setVisibility(View.VISIBLE);
				Animation anim = AnimationUtils.loadAnimation(this,
						R.anim.alpha_appear);
				ll_playst.startAnimation(anim);
				scheduleGoneView();
			}
			break;
		}
		return false;
	}

	/**
	 * 关闭输入流
	 * 
	 * @param inStream
	 * @throws IOException
	 */
	private static void close(InputStream inStream) throws IOException {
		// The stream is null when the FileInputStream constructor threw, so it is skipped.
		if (inStream != null) {
			inStream.close();
		}
	}

}
