/*
 * Runs a karaoke recording screen that drives MediaRecordService by starting it with integer
 * command codes and mirrors that service's static state fields (statue, statue_AD, positions,
 * background path) in its views. onCreate resolves the song list and the current index from the
 * intent or from the service, works out whether the chosen song differs from the one being
 * recorded, and onResume then re-syncs the screen with the service. Handler fields are public or
 * static so that other code can post progress, lyric, song-name, button and volume-hint updates
 * onto the UI thread. The screen also lets the user crop a gallery picture as the recording
 * background, offers a more-functions popup, and shows a playlist panel that hides itself after a
 * delay.
 */
package com.elridex.music.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.elridex.music.media.MediaRecordImp;
import com.elridex.music.model.RecordSong;
import com.elridex.music.model.Song;
import com.elridex.music.service.MediaRecordService;
import com.elridex.music.util.BitmapUtils;
import com.elridex.music.util.FileUtils;
import com.elridex.music.util.LogUitl;
import com.elridex.music.util.RecordConstant;
import com.elridex.music.video.VideoRecorder;
import com.elridex.music.view.WrapSlidingDrawer;
import com.elridex.music.view.lrcview.LrcView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;

public class Kmusic_RecordActivity extends Activity implements View.OnClickListener, View.OnTouchListener

{
	/**
	 * Wall-clock time when onCreate ran; onDestroy logs it together with the destroy time.
	 */
	private long logbegintime = 0;

	/**
	 * Static view references are overwritten by each new instance in initViewLayout, so static
	 * handlers and methods always touch the views of the most recently created screen.
	 */
	public static LinearLayout lrcViewContainer;

	public static LrcView lrcView = null;

	/**
	 * Flag flipped by changeBgWrapSliding to choose the drawer handle arrow.
	 */
	private boolean statue_drawer;

	Song tempSong;

	/**
	 * Static flag set by progressBtnHandler to record which icon the progress button shows;
	 * changeBgPauseB inverts it.
	 */
	private static boolean isOriginPause;

	public static LinearLayout next_song_name_top;
	public static LinearLayout next_song_name_bottom;
	public FrameLayout hint_ll;
	public FrameLayout mVideoViewFrameLayout;
	public static LinearLayout progress_ll;
	public LinearLayout ad_linearlayout;
	public FrameLayout kmusic_main_bg;
	private static TextView hint_tv;
	public static ImageButton progress_itn;
	public static TextView progressTime;
	public static TextView totalTime;
	public static TextView songName;
	public static TextView nextSongName;
	private TextView next_song_tv;
	public static ImageButton startRcord;
	public static SeekBar progressBar;
	public static TextView accompany_tv;
	public static TextView start_tv;
	public static WrapSlidingDrawer mDrawer;
	// 开始录制&&伴奏按钮
	public ImageButton imb_more_func, accompany_music_btn, record_video_audo_button,
			select_song_btn, handle_btn;
	public LinearLayout ll_playst, ll_playst_ontouch;

	Intent intent;
	private boolean isFromXuange = false;
	Bundle bundle;
	private List<Song> mSongs;
	/**
	 * True when onCreate found a different instance already stored in the static mContext;
	 * onResume then calls onResumeRecord once and clears it.
	 */
	private boolean isActivityChanged;
	private Song mCurSong;
	private int mSongIndex;
	/**
	 * Static, so the one-second click throttle in checkInterval is shared by every instance; 0 at
	 * start lets the first click through.
	 */
	private static long prevTime = 0;
	private static long curTime = 0;
	/**
	 * Result of isMusicChanged; it is sent with every service command and cleared at the end of
	 * onResume.
	 */
	private boolean isChanged; // 是否改变歌曲名字
	public Button music_num;
	private RatingBar rating_bar;
	View view;
	// 更多功能菜单
	private PopupWindow menu;
	public LinearLayout ll_more_func, next_btn, rerecord_btn, set_bg_btn;
	public ImageView mImageViewfront;
	Animation translateAnimation;
	/**
	 * Static context of the latest instance, used by static handlers and by checkInterval to show
	 * toasts.
	 */
	public static Context mContext;
	MainActivity mContextApplication;
	private MediaRecordImp mMediaRecordImp;
	public VideoRecorder mVideoRecorder;
	/** 选择图片 */
	public static int PIC_FROM_GALLERY = 1;
	private final int TAKE_LOCAL_GALLERY = 1;
	/**
	 * Path that the picker is asked to write the cropped image to; set in doPickPhotoFromGallery
	 * and read back in onActivityResult.
	 */
	private String tempfileName;
	private int mLen;
	/**
	 * Posted from onCreate (what 0, sends code -2) and from onResume when the song changed (what
	 * 1, sends code 9 after 20 ms); other what values send nothing.
	 */
	Handler sendServiceHandler = new Handler()
	{
		public void dispatchMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
				case 0:
					sendService(-2);
					break;
				case 1:
					sendService(9);
					break;
			}
			super.dispatchMessage(msg);
		};
	};
	/**
	 * 更新录制状态时间
	 */
	public Handler lrcUpdateHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// msg.what carries the position itself rather than a message type.
			int statueTime = msg.what;
			// Integer.MAX_VALUE resets the label to "0:00", but the same value is still handed to
			// the lyric view below.
			if (statueTime == Integer.MAX_VALUE)
			{
				progressTime.setText("0:00");
			}
			else
			{
				progressTime.setText(FileUtils.getTimeFromInt(statueTime));
			}
			// lrcView is static and may be null until set elsewhere, so the lyric view is only
			// moved when present.
			if (lrcView != null)
			{
				lrcView.setSpecifiedPosition(statueTime);
			}
		}
	};

	public Handler timeUpdateHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Reads the whole length straight from the service's static field; the message content
			// is ignored.
			totalTime.setText(FileUtils.getTimeFromInt(MediaRecordService.mWholeLen));
		}
	};

	public Handler updatePlayHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			updatePlayProgress();
		};
	};

	public Handler updateSongnameHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			// Expects a data bundle with keys "song" and "nextSong"; a missing key yields null
			// text.
			Bundle bundle = msg.getData();
			String mCurSong = bundle.getString("song");
			String mNextSong = bundle.getString("nextSong");
			songName.setText(mCurSong);
			nextSongName.setText("下一首歌曲 : " + mNextSong);
		};
	};

	public Handler progressBtnHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			// what 0 shows the pause icon and marks isOriginPause true; any other value shows the
			// play icon.
			if (msg.what == 0)
			{
				progress_itn.setBackgroundResource(R.drawable.record_pause);
				isOriginPause = true;
			}
			else
			{
				progress_itn.setBackgroundResource(R.drawable.record_play);
				isOriginPause = false;
			}
		};
	};

	public Handler handleSeekBarProgress = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Maps the service's current position onto both the seek bar and the thumb button's
			// left margin by the same ratio.
			int remainder = MediaRecordService.curWholePosition;
			int denominators = MediaRecordService.mWholeLen;
			if (denominators > 0)
			{
				// Example: max 100, position 30000, length 120000 gives progress 100*30000/120000
				// = 25.
				long seekBarProgress = (progressBar.getMax() * remainder) / denominators;
				progressBar.setProgress((int) seekBarProgress);
				// The thumb travels over the container width minus its own width so it never runs
				// past the right edge; with 400 and 40 px and the same ratio the margin is
				// 360*30000/120000 = 90.
				long btnMargin = (progress_ll.getWidth() - progress_itn.getWidth()) * remainder
						/ denominators;
				scroolByThumb((int) btnMargin);
			}
			else
			{
				progressBar.setProgress(0);
				scroolByThumb(0);
			}
		}
	};

	public Handler recordingTextHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			changeRecordingText();
		}
	};

	public Handler resetUIHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			resetUI();
		}
	};

	/**
	 * Translates what 0..3 into service codes 71..74; onResumeRecord posts these with a 100 ms
	 * delay.
	 */
	public Handler delayUpdatePrsHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
				case 0:
					sendService(71);
					break;
				case 1:
					sendService(72);
					break;
				case 2:
					sendService(73);
					break;
				case 3:
					sendService(74);
					break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The comparison must run before mContext is overwritten below, because it detects an
		// older instance still stored in the static field.
		if (mContext != null && mContext != this)
		{
			isActivityChanged = true;
		}
		else
		{
			isActivityChanged = false;
		}
		mContext = this;
		// Lets the service see that this screen exists; onDestroy clears it again.
		MediaRecordService.isRecordActivityAlive = true;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// requestWindowFeature must be called before setContentView or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.kmusic_record_main);
		logbegintime = System.currentTimeMillis();
		// 加载布局控件
		initViewLayout();
		// 加载事件监听
		initListener();
		initVideoView();
		// 接受传递过来的参数
		getIntentExtras();
		// 加载UI数据
		loadUiData();
		isChanged = isMusicChanged();
		// Posted rather than called directly, so the -2 command is sent from the message queue
		// after onCreate has returned.
		sendServiceHandler.sendEmptyMessage(0);
		// Reopens the lyric drawer if the static line count shows it was open in a previous
		// instance.
		onResumeDrawer();
		// The static isFirstIn flag makes the headset check run once, for the first instance only.
		if (MediaRecordService.isFirstIn)
		{
			registerHeadsetPlugReceiver();
			MediaRecordService.isFirstIn = false;
		}
	}

	private void registerHeadsetPlugReceiver()
	{
		// 判断系统是否插入耳机
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Without a wired headset a dialog suggests plugging one in; nothing else changes.
		boolean isWiredHeadsetOn = audioManager.isWiredHeadsetOn();
		if (!isWiredHeadsetOn)
		{
			lowCpuTip("插入耳机可享受专业录制模式");
		}
	}

	private void lowCpuTip(String msg)
	{
		// Shows a plain dialog whose only button just closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);

		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{

			}
		});

		builder.create().show();
	}

	private void getIntentExtras()
	{
		// Extras are optional: "song" is a serialized Song and "fromxuange" defaults to false.
		bundle = this.getIntent().getExtras();
		if (bundle != null)
		{
			tempSong = (Song) this.bundle.getSerializable("song");
			isFromXuange = bundle.getBoolean("fromxuange", false);
		}
		// 当前是否有录制的歌曲如果没有的话从list集合中取正在录制的歌曲

		if (tempSong == null)
		{
			if (MediaRecordService.recordingSong == null)
			{
				if (MediaRecordService.SONGINDEX == -1)
				{
					mSongIndex = 0;
				}
				else
				{
					mSongIndex = MediaRecordService.SONGINDEX;
				}
			}
			else
			{
				// indexOf uses Song.equals and returns -1 when the song is not in
				// KSongActivity.data_gedan; that value is stored as is.
				mSongIndex = KSongActivity.data_gedan.indexOf(MediaRecordService.recordingSong);
			}
		}
		else
		{
			mSongIndex = KSongActivity.data_gedan.indexOf(tempSong);
		}
		// Writes the resolved index back to the service's static field so later instances start
		// from it.
		MediaRecordService.SONGINDEX = mSongIndex;
		// Keeps a reference to the shared list from KSongActivity rather than a copy.
		mSongs = KSongActivity.data_gedan;
	}

	/**
	 * 传入的歌曲与正在录制的歌曲是否不同
	 */
	private boolean isMusicChanged()
	{
		// Defaults to changed; it is false only when no song was passed and the service is
		// recording one, or when the passed song has the same id as the recording song.
		boolean changed = true;
		if (tempSong == null)
		{
			if (MediaRecordService.recordingSong != null)
			{
				changed = false;
			}
		}
		else if (MediaRecordService.recordingSong != null
				&& tempSong.id.equals(MediaRecordService.recordingSong.id))
		{
			changed = false;
		}
		return changed;
	}

	private void loadUiData()
	{

		// With a null or empty list the labels keep their layout defaults, but the playlist panel
		// is still shown below.
		if ((mSongs != null) && (mSongs.size() > 0))
		{
			mCurSong = mSongs.get(mSongIndex);
			songName.setText(mCurSong.songName);
			rating_bar.setRating(mCurSong.step);
			music_num.setText(String.valueOf(mSongs.size()));
		}
		// 滑动歌单
		slidingAppear();
	}

	private void initVideoView()
	{

	}

	void initListener()
	{
		mDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener()
		{
			public void onDrawerOpened()
			{
				// LrcView.changeLineNum is static; onResumeDrawer reads the value 3 to restore an
				// open drawer in a new instance.
				LrcView.changeLineNum = 3;
				mDrawer.getHandle().setBackgroundResource(R.drawable.arrow_down);
				slidingDisappear();
				// With the drawer open, the next-song label is removed from the bottom bar.
				top_bottomVisibility(0);
			}
		});
		mDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener()
		{
			public void onDrawerClosed()
			{
				LrcView.changeLineNum = 1;
				mDrawer.getHandle().setBackgroundResource(R.drawable.arrow_up);
				top_bottomVisibility(1);
			}
		});
		// The rating bar only displays the song's step value and cannot be changed by the user.
		rating_bar.setEnabled(false);
		progressBar.setOnSeekBarChangeListener(new SeekBarChangeEvent());
		mDrawer.setOnClickListener(this);
		// 更多功能
		imb_more_func.setOnClickListener(this);
		startRcord.setOnClickListener(this);
		accompany_music_btn.setOnClickListener(this);
		progress_itn.setOnClickListener(this);
		progress_itn.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				// Action 1 is MotionEvent.ACTION_UP; on release, status 0 moves to 3 and 3 moves
				// to 4, each followed by service code 1.
				if (event.getAction() == 1)
				{
					if (MediaRecordService.statue == 0)
					{
						MediaRecordService.statue = 3;
						sendService(1);
					}
					else if (MediaRecordService.statue == 3)
					{
						MediaRecordService.statue = 4;
						sendService(1);
					}
					changeBgPause();
				}
				// Returning true consumes every touch on this button, including the down event
				// that precedes the up.
				return true;
			}
		});
		record_video_audo_button.setOnClickListener(this);
		select_song_btn.setOnClickListener(this);
		select_song_btn.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					// Leaves this screen for the main page with the "gedan" action when the finger
					// is lifted.
					toMainPage(1);
				}
				return true;
			}
		});
		ll_playst_ontouch.setOnTouchListener(this);
	}

	void initViewLayout()
	{
		mDrawer = (WrapSlidingDrawer) findViewById(R.id.slidingdrawer);
		// Forces the drawer content visible, independent of the layout's visibility attribute.
		mDrawer.getContent().setVisibility(View.VISIBLE);

		// LrcView界面
		lrcViewContainer = (LinearLayout) this.findViewById(R.id.record_lrc_view_container);

		next_song_name_top = (LinearLayout) findViewById(R.id.next_song_name_top);

		next_song_name_bottom = (LinearLayout) findViewById(R.id.next_song_name_bottom);

		ll_more_func = (LinearLayout) this.findViewById(R.id.ll_more_func);

		ll_playst = (LinearLayout) this.findViewById(R.id.ll_playst);

		ll_playst_ontouch = (LinearLayout) findViewById(R.id.ll_playst_ontouch);

		hint_ll = (FrameLayout) this.findViewById(R.id.hint_ll);

		progress_ll = (LinearLayout) this.findViewById(R.id.progress_ll);

		ad_linearlayout = (LinearLayout) this.findViewById(R.id.ad_linearlayout);
		ad_linearlayout.setVisibility(View.GONE);

		mVideoViewFrameLayout = (FrameLayout) this.findViewById(R.id.videoview);

		kmusic_main_bg = (FrameLayout) this.findViewById(R.id.kmusic_main_bg);

		music_num = (Button) findViewById(R.id.music_num);

		imb_more_func = (ImageButton) this.findViewById(R.id.imb_more_func);

		startRcord = (ImageButton) this.findViewById(R.id.startRcord);

		progress_itn = (ImageButton) this.findViewById(R.id.progress_itn);

		accompany_music_btn = (ImageButton) this.findViewById(R.id.accompany_music_btn);

		record_video_audo_button = (ImageButton) this.findViewById(R.id.record_video_audo_button);

		select_song_btn = (ImageButton) this.findViewById(R.id.select_song_btn);

		handle_btn = (ImageButton) this.findViewById(R.id.handle);

		// The drawer handle image button starts hidden.
		isHandleVisible(false);

		accompany_tv = (TextView) findViewById(R.id.accompany_tv);

		start_tv = (TextView) findViewById(R.id.start_tv);

		songName = (TextView) this.findViewById(R.id.songName);

		hint_tv = (TextView) this.findViewById(R.id.hint_tv);
		// The volume hint starts invisible; hintHandler only shows it while it is invisible.
		hint_tv.setVisibility(View.INVISIBLE);

		progressTime = (TextView) this.findViewById(R.id.record_playtime);

		totalTime = (TextView) this.findViewById(R.id.record_totletime);
		// 音乐进度条
		progressBar = (SeekBar) this.findViewById(R.id.progressBar);

		// 星形图 当前录制歌曲的评分
		rating_bar = (RatingBar) this.findViewById(R.id.rating_bar);

		// 下一首
		nextSongName = new TextView(this);
		nextSongName.setTextSize(15);
		nextSongName.setTextColor(Color.parseColor("#FFFFFF"));
	}

	private void isHandleVisible(boolean bol)
	{
		if (bol)
			handle_btn.setVisibility(View.VISIBLE);
		else
			handle_btn.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// 如果获取图片回显
		if (requestCode == PIC_FROM_GALLERY)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				// The picker was told to write the cropped image to tempfileName, so the file's
				// existence shows whether that worked.
				File temfile = new File(tempfileName);
				if (!temfile.exists())
				{
					Toast.makeText(this, "获取图片数据失败！", 1000).show();
					return;
				}
				Bitmap bitmap = getBitmap(tempfileName);
				kmusic_main_bg.setBackgroundDrawable(new BitmapDrawable(bitmap));
				// Remembered in the service's static field so setRecordBackground can restore it
				// in onResume or in a later instance.
				MediaRecordService.recordBgPath = tempfileName;
			}
		}
		else
		{
			Toast.makeText(this, "图片获取失败！", 1000).show();
		}
	}

	@Override
	protected void onPause()
	{
		// The service reads this static flag to know the screen is not in the foreground; onStop
		// sets it too and onResume clears it.
		MediaRecordService.statue_recordActivity_pause = true;
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		MediaRecordService.statue_recordActivity_pause = false;
		// backTipSave is attempted on each resume while the service's isSaveRecordTip flag is
		// false.
		if (!MediaRecordService.isSaveRecordTip)
		{
			backTipSave();
		}
		// A new song resets the background to the default and sends service code 9 after 20 ms.
		if (isChanged)
		{
			setDefaultBackground();
			sendServiceHandler.sendEmptyMessageDelayed(1, 20);
		}
		if (isActivityChanged)
		{
			onResumeRecord();
			isActivityChanged = false;
		}
		// Cleared after its uses above so later service commands report no change.
		isChanged = false;
		// Runs after the default reset above, so a stored path still wins only when it was not
		// just cleared.
		setRecordBackground();
		super.onResume();
	}

	private void onResumeDrawer()
	{
		if (LrcView.changeLineNum == 3)
		{
			mDrawer.animateOpen();
		}

	}

	private void backTipSave()
	{
		// Runs once per finished recording: statue_finish is cleared after asking the recorder to
		// show its save prompt.
		if (MediaRecordService.statue_finish)
		{
			mContextApplication = MainActivity.context;
			// Binds the service through MainActivity's static context before reading the service's
			// static recorder instance, which may still be null.
			mContextApplication.getBindService();
			mMediaRecordImp = MediaRecordService.MediaRecordImp_2;
			if (mMediaRecordImp != null)
			{
				mMediaRecordImp.saveRecordTip();
			}
			MediaRecordService.statue_finish = false;
		}
	}

	private void onResumeRecord()
	{
		// Picks a delayed service code from the status pair; for example status 2 with statue_AD
		// 11 and an unchanged song posts what 3, which sends code 74 after 100 ms.
		if ((MediaRecordService.statue == 0) && (!isChanged))
		{
			delayUpdatePrsHandler.sendEmptyMessageDelayed(0, 100);
			changeAccompanyText();
			changeRecordingText();
		}
		else if ((MediaRecordService.statue == 3)
				&& (!isChanged))
		{
			delayUpdatePrsHandler.sendEmptyMessageDelayed(1, 100);
			changeAccompanyText();
			changeRecordingText();
		}
		else if ((MediaRecordService.statue == 2)
				&& (MediaRecordService.statue_AD == 11)
				&& (!isChanged))
		{
			delayUpdatePrsHandler.sendEmptyMessageDelayed(3, 100);
			changeAccompanyText();
			changeRecordingText();
		}
		else if ((MediaRecordService.statue == 2)
				|| (MediaRecordService.statue == 0)
				|| (MediaRecordService.statue == 3))
		{
			// Reached when the song changed (isChanged is still true at this point in onResume) or
			// when status 2 is paired with any statue_AD other than 11; the labels are then not
			// refreshed.
			delayUpdatePrsHandler.sendEmptyMessageDelayed(2, 100);
		}
	}

	@Override
	protected void onDestroy()
	{
		// Logs the screen's lifetime from logbegintime to now.
		LogUitl.writelog(logbegintime, System.currentTimeMillis(), LogUitl.Action8, null);
		MediaRecordService.isRecordActivityAlive = false;
		MediaRecordService.statue_recordActivity_pause = false;
		// Sends code 8 before the super call so the service hears of the destroy while the
		// activity is still valid.
		sendService(8);
		super.onDestroy();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.next_btn:
				LogUitl.writelog(System.currentTimeMillis(), 0, LogUitl.Action18, null);
				// 校验点击间隔不能小于1秒钟
				if (checkInterval())
				{
					// Status 2 is set before the view update and the command so the service and
					// the labels see the same state.
					MediaRecordService.statue = 2;
					setStarted_View();
					sendService(6);
					setDefaultBackground();
				}

				break;
			case R.id.rerecord_btn:
				LogUitl.writelog(System.currentTimeMillis(), 0, LogUitl.Action19, null);
				// 重录本首
				if (checkInterval())
				{
					MediaRecordService.statue = 2;
					sendService(5);
					setDefaultBackground();

				}
				break;
			case R.id.set_bg_btn:
				LogUitl.writelog(System.currentTimeMillis(), 0, LogUitl.Action20, null);
				// 切换录制背景
				showChoesePictureDialog();

				break;
			case R.id.accompany_music_btn:
				// Toggles between 10 and 11; any other value leaves the state untouched and sends
				// nothing.
				switch (MediaRecordService.statue_AD)

				{
					case 10:
						MediaRecordService.statue_AD = 11;
						LogUitl.writelog(System.currentTimeMillis(), 0, LogUitl.Action16, null);
						sendService(2);
						changeAccompanyText();
						break;
					case 11:
						MediaRecordService.statue_AD = 10;
						LogUitl.writelog(System.currentTimeMillis(), 0, LogUitl.Action16, null);
						sendService(2);
						changeAccompanyText();
						break;
				}
				break;
			// 开始录制 或者完成录制
			case R.id.startRcord:
				// From 0 the status becomes 3 and a confirmation follows; from 3 the command is
				// resent and a confirmation follows; from 2 it becomes 0 with no dialog.
				switch (MediaRecordService.statue)
				{
					case 0:
						MediaRecordService.statue = 3;
						sendService(1);
						finishRecordTip(0);
						break;
					case 3:// 开始状态
						sendService(1);
						finishRecordTip(1);
						break;
					case 2:// 切歌 重录 状态
						MediaRecordService.statue = 0;
						sendService(1);
						break;
				}
				// Runs right after the command, before the user answers any dialog; the dialog's
				// buttons update the views again.
				changeRecordingText();
				break;
			// 更多功能
			case R.id.imb_more_func:
				LogUitl.writelog(System.currentTimeMillis(), 0, LogUitl.Action17, null);
				// 实例化popupWindow
				initPopupWindow();
				break;

			case R.id.progress_itn:
				// Same transitions as the touch listener on this button: 0 to 3 and 3 to 4.
				if (MediaRecordService.statue == 0)
				{
					MediaRecordService.statue = 3;
					LogUitl.writelog(System.currentTimeMillis(), 0, LogUitl.Action14, null);
					sendService(1);
				}
				else if (MediaRecordService.statue == 3)
				{
					MediaRecordService.statue = 4;
					sendService(1);
				}
				changeBgPause();
				break;
			case R.id.select_song_btn:
				LogUitl.writelog(System.currentTimeMillis(), 0, LogUitl.Action13, null);
				toMainPage(1);
				break;
		}
	}

	/**
	 * 按背景大小缩放图片
	 */
	private Bitmap getBitmap(String filePath)
	{
		Bitmap mBitmap = null;
		// A height of 0 means the background has not been laid out yet, so the overload without
		// target size is used.
		int height = kmusic_main_bg.getHeight();
		if (height != 0)
		{
			mBitmap = BitmapUtils.scaleBitmap(filePath, kmusic_main_bg.getWidth(),
					kmusic_main_bg.getHeight());
		}
		else
		{
			try
			{
				mBitmap = BitmapUtils.scaleBitmap(filePath);
			}
			catch (FileNotFoundException e)
			{
				// Read errors are only printed; the method then returns null and callers wrap that
				// in a BitmapDrawable.
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return mBitmap;
	}

	/**
	 * 选择图片
	 */
	private void showChoesePictureDialog()
	{
		doPickPhotoFromGallery();
	}

	/**
	 * 伴奏还原
	 */
	public void changeAccompanyText()
	{
		if (MediaRecordService.statue_AD == 10)
		{
			// statue_AD 10 shows "原唱" and 11 shows "伴奏"; other values leave the text unchanged.
			accompany_tv.setText("原唱");
		}
		else if (MediaRecordService.statue_AD == 11)
		{
			accompany_tv.setText("伴奏");
		}
	}

	/**
	 * MORE_FUNC弹出
	 */
	private void initPopupWindow()
	{
		// Popup size comes from dimension resources, converted to whole pixels by truncation.
		float height = getResources().getDimension(R.dimen.popupWindow_height);
		float width = getResources().getDimension(R.dimen.PopupWindow_width);
		int popHeight = (int) height;
		int popWidth = (int) width;
		// 获取自定义布局文件的视图
		view = this.getLayoutInflater().inflate(R.layout.kmusic_more_function, null);
		// 创建PopupWindow实例
		if (menu == null)
		{
			menu = new PopupWindow(view, popWidth, popHeight);
		}
		// A background drawable lets the popup react to outside touches set on the next lines.
		menu.setBackgroundDrawable(new BitmapDrawable());
		menu.setFocusable(true);
		menu.setOutsideTouchable(true);
		// The drop-down is shifted up by the anchor height plus the popup height so the menu sits
		// above the anchor; for a 60 px anchor and 200 px popup the offset is -260.
		int offsetY = ll_more_func.getHeight() + menu.getHeight();
		menu.showAsDropDown(ll_more_func, 0, -(offsetY));
		menu.setAnimationStyle(R.style.AnimationPreview);
		menu.update();
		imb_more_func.setBackgroundResource(R.drawable.more_record_select);
		// The dismiss listener restores the normal "more" icon set just above.
		menu.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			public void onDismiss()
			{
				imb_more_func.setBackgroundResource(R.drawable.more_record);
			}
		});
		// Binds the popup's buttons from the newly inflated view to this activity's onClick.
		initMoreBtn();
	}

	/**
	 * 更多功能按钮初始化
	 */
	private void initMoreBtn()
	{

		next_btn = (LinearLayout) view.findViewById(R.id.next_btn);
		rerecord_btn = (LinearLayout) view.findViewById(R.id.rerecord_btn);
		set_bg_btn = (LinearLayout) view.findViewById(R.id.set_bg_btn);
		next_btn.setOnClickListener(this);
		rerecord_btn.setOnClickListener(this);
		set_bg_btn.setOnClickListener(this);
		next_song_tv = (TextView) view.findViewById(R.id.next_song_tv);
		// With exactly one song the next-song entry is greyed and disabled; an empty or null list
		// leaves it enabled.
		if (mSongs != null && mSongs.size() == 1)
		{
			next_song_tv.setTextColor(Color.parseColor("#DBDBDB"));
			next_btn.setClickable(false);
			next_btn.setEnabled(false);
		}
		else
		{
			next_song_tv.setTextColor(Color.parseColor("#B97381"));
			next_btn.setClickable(true);
			next_btn.setEnabled(true);
		}
	}

	/** 重置界面 */
	private void resetUI()
	{
		accompany_tv.setText("原唱");
		progress_itn.setBackgroundResource(R.drawable.record_play);
		changeRecordingText();
	}

	/**
	 * 改变录制状态
	 * 更新UI
	 */
	private void changeRecordingText()
	{
		// Status 0 and 3 show the "完成" label, status 2 shows "开始", and any other status, such as
		// 4, leaves the views unchanged.
		if ((MediaRecordService.statue == 0)
				|| (MediaRecordService.statue == 3))
		{
			setStarted_View();
		}
		else if (MediaRecordService.statue == 2)
		{
			setFinished_View();
		}
	}

	private void setStarted_View()
	{
		start_tv.setText("完成");
		startRcord.setBackgroundResource(R.drawable.record_button_start);
	}

	/**
	 * 开始
	 */
	private void setFinished_View()
	{
		start_tv.setText("开始");
		startRcord.setBackgroundResource(R.drawable.record_button_finish);
	}

	public class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener
	{
		int progress;

		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{}

		public void onStartTrackingTouch(SeekBar seekBar)
		{}

		public void onStopTrackingTouch(SeekBar seekBar)
		{}

	}

	private void changeBgPause()
	{
		// Status 4 shows the play icon and 3 the pause icon; any other status leaves the icon as
		// it is.
		if (MediaRecordService.statue == 4)
		{
			progress_itn.setBackgroundResource(R.drawable.record_play);
		}
		else if (MediaRecordService.statue == 3)
		{
			progress_itn.setBackgroundResource(R.drawable.record_pause);
		}
	}

	private void changeBgPauseB()
	{
		isOriginPause = !isOriginPause;

		if (isOriginPause)
			progress_itn.setBackgroundResource(R.drawable.record_pause);
		else
			progress_itn.setBackgroundResource(R.drawable.record_play);
	}

	private void changeBgWrapSliding()
	{
		statue_drawer = !statue_drawer;
		if (statue_drawer)
			mDrawer.getHandle().setBackgroundResource(R.drawable.arrow_down);
		else
			mDrawer.getHandle().setBackgroundResource(R.drawable.arrow_up);
	}

	public static boolean checkInterval()
	{
		boolean isClickable = false;
		// prevTime is updated on both outcomes, so each rejected tap restarts the one-second
		// window; taps at 0, 1500 and 2000 ms after an accepted one give reject, accept and
		// reject.
		curTime = System.currentTimeMillis();
		if ((prevTime >= 0) && (curTime - prevTime > 1000))
		{
			prevTime = curTime;
			isClickable = true;
		}
		else
		{
			prevTime = curTime;
			// Uses the static mContext, so the toast belongs to the latest instance.
			Toast.makeText(mContext, "您点击过快呦~", Toast.LENGTH_SHORT).show();
		}
		return isClickable;
	}

	public void updatePlayProgress()
	{
		// Resets both time labels; totalTime is checked because this can be posted through
		// updatePlayHandler.
		progressTime.setText("0:00");
		if (totalTime != null)
		{
			totalTime.setText("0:00");
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, android.view.KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Opened from song selection: go to the main page's "index" view before finishing.
			if (this.isFromXuange)
			{
				toMainPage(0);
			}
			finish();
			return true;
		}
		else
		{
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	protected void onStop()
	{
		// Repeats the pause flag on stop, so the flag stays set while the screen is hidden.
		MediaRecordService.statue_recordActivity_pause = true;
		super.onStop();
	}

	private void finishRecordTip(final int flag)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so one of the two buttons must be pressed.
		builder.setCancelable(false);
		builder.setMessage("歌曲没有结束是否完成录制?");
		builder.setIcon(R.drawable.icon);
		builder.setTitle("录制保存");

		builder.setPositiveButton("是", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// "是" moves to status 2, resends code 1 and resets the labels and icons to their
				// initial state.
				MediaRecordService.statue = 2;
				sendService(1);
				resetUI();
				dialog.dismiss();
			}
		});

		builder.setNegativeButton("否", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// flag 0 means recording had just been started from status 0, so "否" moves to
				// status 4 with a command; flag 1 leaves the status as it was.
				if (flag == 0)
				{
					MediaRecordService.statue = 4;
					sendService(1);
					changeBgPause();
				}
				dialog.dismiss();
			}
		});

		builder.create().show();

	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Only ACTION_DOWN while the drawer is closed toggles the playlist panel and closes the
		// more-functions popup.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			if (!mDrawer.isOpened())
			{
				switch (v.getId())
				{
					case R.id.ll_playst_ontouch:
						if (ll_playst.getVisibility() == View.INVISIBLE)
						{
							slidingAppear();
						}
						else if (ll_playst.getVisibility() == View.VISIBLE)
						{
							slidingDisappear();
						}
						if (menu != null && menu.isShowing())
						{
							menu.dismiss();
						}
						break;
					default:
						break;
				}
			}
		}
		// Consumes touches only while the drawer is closed, letting the open drawer receive them.
		return !mDrawer.isOpened();
	}

	private static void scheduleGoneHintView()
	{
		// Hides the volume hint 3000 ms after it is shown.
		scheduleGoneHintHandler.sendEmptyMessageDelayed(0, 3000);
	}

	/**
	 * Static handler using the static hint_tv and mContext, so it fades the hint of the newest
	 * instance.
	 */
	static android.os.Handler scheduleGoneHintHandler = new android.os.Handler()
	{
		public void dispatchMessage(android.os.Message msg)
		{
			if (hint_tv.getVisibility() == View.VISIBLE)
			{
				Animation alpha_disappear = AnimationUtils.loadAnimation(mContext,
						R.anim.alpha_disappear);
				hint_tv.startAnimation(alpha_disappear);
				hint_tv.setVisibility(View.INVISIBLE);
			}
			super.dispatchMessage(msg);
		}
	};

	public static Handler hintHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{

			// A hint already showing is not updated or restarted; the new value is dropped until
			// it fades.
			if (hint_tv.getVisibility() == View.INVISIBLE)
			{
				hint_tv.setVisibility(View.VISIBLE);
				hint_tv.setText(RecordConstant.volumeValue(msg.what));
				Animation alpha_appear = AnimationUtils.loadAnimation(mContext,
						R.anim.alpha_appear);
				hint_tv.startAnimation(alpha_appear);
				scheduleGoneHintView();
			}
		};
	};

	private void sendService(int status)
	{
		// Each command starts MediaRecordService with the code plus the current index, change flag
		// and whole song list.
		Intent mIntent = new Intent(this, MediaRecordService.class);
		Bundle bundle = new Bundle();
		bundle.putInt("statue_flag", status);
		bundle.putInt("index", mSongIndex);
		bundle.putBoolean("isChanged", isChanged);
		// The cast requires the list implementation to be Serializable, otherwise a
		// ClassCastException is thrown here.
		bundle.putSerializable("songs", (Serializable) mSongs);
		mIntent.putExtras(bundle);
		startService(mIntent);
	}

	private void setRecordBackground()
	{
		// A null path leaves the current background in place.
		if (MediaRecordService.recordBgPath != null)
		{
			Bitmap bitmap = getBitmap(MediaRecordService.recordBgPath);
			kmusic_main_bg.setBackgroundDrawable(new BitmapDrawable(bitmap));
		}
	}

	private void setDefaultBackground()
	{
		// Clears the shared path too, so setRecordBackground will not restore the old picture.
		MediaRecordService.recordBgPath = null;
		kmusic_main_bg.setBackgroundResource(R.drawable.kmusic_main_bg);
	}

	protected void doPickPhotoFromGallery()
	{
		String recordId = recordId();
		// The first picture for a recording is named after its id; when a background is already
		// set or no id is available a timestamp name is used, for example DIR_PHOTO +
		// "1700000000000.jpg".
		if (recordId != null && MediaRecordService.recordBgPath == null)
		{
			tempfileName = ContextApplication.DIR_PHOTO + recordId + ".jpg";
		}
		else
		{
			tempfileName = ContextApplication.DIR_PHOTO + System.currentTimeMillis() + ".jpg";
		}

		try
		{
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			// These extras ask the picker to crop to a 1:1 aspect, sized to the background view,
			// and write the result to tempfileName.
			intent.putExtra("crop", "true");
			intent.putExtra("outputX", kmusic_main_bg.getWidth());
			intent.putExtra("outputY", kmusic_main_bg.getHeight());
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("scale", true);
			intent.putExtra("noFaceDetection", true);
			intent.putExtra("output", Uri.fromFile(new File(tempfileName)));
			startActivityForResult(intent, PIC_FROM_GALLERY);
		}
		catch (ActivityNotFoundException e)
		{
			// Without an app that handles ACTION_GET_CONTENT for images, only a long toast is
			// shown.
			Toast.makeText(this, "activity not found" + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}
	}

	private String recordId()
	{
		String recordId = null;
		// Returns null when the service's recorder is not available yet or has no recording song.
		mContextApplication = MainActivity.context;
		mContextApplication.getBindService();
		mMediaRecordImp = MediaRecordService.MediaRecordImp_2;
		if (mMediaRecordImp != null)
		{
			RecordSong song = mMediaRecordImp.getRecordSong();
			if (song != null)
			{
				recordId = song.id;
			}
		}
		return recordId;
	}

	private void slidingAppear()
	{
		ll_playst.setVisibility(View.VISIBLE);
		// Showing the panel also puts the next-song label back in the bottom bar.
		top_bottomVisibility(1);
		Animation alpha_appear = AnimationUtils.loadAnimation(Kmusic_RecordActivity.this,
				R.anim.alpha_appear);
		ll_playst.startAnimation(alpha_appear);
		// Restarts the 8-second auto-hide timer each time the panel appears.
		scheduleGoneView();
	}

	private void slidingDisappear()
	{
		// Cancels any pending auto-hide so a hide message cannot fire after a manual hide.
		scheduleGoneViewHandler.removeMessages(0);
		if (ll_playst.getVisibility() != View.INVISIBLE)
		{
			Animation alpha_disappear = AnimationUtils.loadAnimation(
					Kmusic_RecordActivity.this, R.anim.alpha_disappear);
			ll_playst.startAnimation(alpha_disappear);
			ll_playst.setVisibility(View.INVISIBLE);
			slidingGedanDisappear();
		}
	}

	private void slidingGedanAppear()
	{
		// Restores the song-select button to its gedan size and shows the song count with a
		// fade-in.
		float height = getResources().getDimension(R.dimen.gedan_height);
		float width = getResources().getDimension(R.dimen.gedan_width);
		Animation alpha_appear = AnimationUtils.loadAnimation(Kmusic_RecordActivity.this,
				R.anim.alpha_appear);
		select_song_btn.startAnimation(alpha_appear);
		music_num.startAnimation(alpha_appear);
		select_song_btn.setBackgroundResource(R.drawable.select_music_btn);
		select_song_btn.setLayoutParams(new FrameLayout.LayoutParams((int) width,
				(int) height));
		music_num.setVisibility(View.VISIBLE);
	}

	private void slidingGedanDisappear()
	{
	}

	/**
	 * 按播放进度移动进度按钮
	 */
	private void scroolByThumb(int btnMargin)
	{
		// Refreshes the play or pause icon on every progress update, so the icon follows the
		// service status.
		changeBgPause();
		ViewGroup.MarginLayoutParams mla = (ViewGroup.MarginLayoutParams) progress_itn.getLayoutParams();
		// Only the left margin changes; requestLayout is what makes the new margin take effect.
		mla.setMargins(btnMargin, mla.topMargin, mla.rightMargin, mla.bottomMargin);
		progress_itn.requestLayout();
		progress_itn.invalidate();
	}

	private void toMainPage(int action)
	{
		final Intent intent = new Intent(this, MainActivity.class);

		// Action 1 opens MainActivity with the "gedan" action; any other value uses "index".
		if (action == 1)
		{
			intent.setAction("gedan");
		}
		else
		{
			intent.setAction("index");
		}

		finish();
		startActivity(intent);
	}

	/**
	 * 单机屏幕滑动歌单动画初始化
	 */

	private void scheduleGoneView()
	{
		// Removing pending messages first ensures only one hide is scheduled, 8000 ms after the
		// latest show.
		scheduleGoneViewHandler.removeMessages(0);
		scheduleGoneViewHandler.sendEmptyMessageDelayed(0, 8000);
	}

	Handler scheduleGoneViewHandler = new android.os.Handler()
	{
		public void dispatchMessage(android.os.Message msg)
		{
			// A panel that is already hidden is left as it is.
			if (ll_playst.getVisibility() == View.VISIBLE)
			{
				Animation alpha_disappear = AnimationUtils.loadAnimation(
						Kmusic_RecordActivity.this, R.anim.alpha_disappear);
				ll_playst.startAnimation(alpha_disappear);
				ll_playst.setVisibility(View.INVISIBLE);
				slidingGedanDisappear();
			}
			super.dispatchMessage(msg);
		}
	};

	/**
	 * 移除或显示底部的下一首歌名
	 */
	private void top_bottomVisibility(int top_bottomVisibility)
	{
		// 0 removes the next-song label from the bottom container and 1 adds it; the child count
		// checks keep it from being added twice, since a view that already has a parent cannot be
		// added again.
		if (top_bottomVisibility == 0)
		{
			if (next_song_name_bottom.getChildCount() > 0)
				next_song_name_bottom.removeAllViews();
		}
		if (top_bottomVisibility == 1)
		{
			if (next_song_name_bottom.getChildCount() == 0)
				next_song_name_bottom.addView(nextSongName);

		}
	}
}
