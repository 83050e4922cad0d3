/*
 * Hosts several screens as child activities inside one content panel and switches between them
 * from a fan of composer buttons, a custom menu and the back key. Each section loader destroys the
 * hosted children, starts one child through the LocalActivityManager, swaps its decor view into
 * contentPanel and resets the static activityList to that child's id. The index page runs as a
 * separate activity for result, and the type it returns picks the section to load. Background
 * tasks read downloaded-song data through SongDao to update a badge or open recording, and fetch
 * user info to store sns tokens in shared preferences. While resumed, a broadcast receiver
 * refreshes the badge, and MediaRecordService is bound at creation and stopped on exit.
 */
package com.elridex.music.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elridex.music.dao.SongDao;
import com.elridex.music.exception.KmusicException;
import com.elridex.music.model.BindUser;
import com.elridex.music.model.DialogWords;
import com.elridex.music.model.Song;
import com.elridex.music.model.User;
import com.elridex.music.service.MediaRecordService;
import com.elridex.music.service.NoticeService;
import com.elridex.music.util.LocalTools;
import com.elridex.music.util.LogUitl;
import com.elridex.music.util.RequestManager;
import com.elridex.music.util.SaveUtils;
import com.elridex.music.view.LocalMenu;
import com.elridex.music.view.composer.InOutImageButton;
import com.elridex.music.view.composer.animation.ComposerButtonAnimation;
import com.elridex.music.view.composer.animation.ComposerButtonGrowAnimationIn;
import com.elridex.music.view.composer.animation.ComposerButtonGrowAnimationOut;
import com.elridex.music.view.composer.animation.ComposerButtonShrinkAnimationOut;
import com.elridex.music.view.composer.animation.ComposerSlideAnimation;
import com.elridex.music.view.composer.animation.InOutAnimation;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Several members are public static so that code outside this class can reach the running
 * instance, its LocalActivityManager and the hosted-activity list; they are only valid after
 * onCreate has run.
 */
@SuppressWarnings("all")
public class MainActivity extends ActivityGroup {

	/**
	 * Values of currTypeId; 0 means no section is recorded as loaded, which enterBtnCLickOP sets
	 * after a failed load.
	 */
	public static final int TYPE_KSONG = 1;
	public static final int TYPE_BISAI = 2;
	public static final int TYPE_YONGHU = 3;
	public static final int TYPE_ZUOPIN = 4;
	public static final int TYPE_KONGJIAN = 5;

	/**
	 * Set first thing in onCreate and used as the Context for intents, dialogs, toasts and DAOs,
	 * so it is null until then.
	 */
	public static MainActivity context = null;
	/**
	 * The section currently shown; enterBtnCLickOP skips reloading when the tapped section already
	 * equals it.
	 */
	private int currTypeId;

	private View currChildView;
	public ViewGroup contentPanel;

	private ImageView goin_record;
	private LocalMenu locmenu;
	private TextView gedan_count;
	private ImageView downAnim;
	/**
	 * Copied from getLocalActivityManager() in onCreate; every start and destroy of a hosted child
	 * goes through it.
	 */
	public static LocalActivityManager localActivityManager = null;

	/**
	 * Defaults until getScreenSize overwrites them with the real display size during onCreate.
	 */
	public static int screenWidth = 320;
	public static int screenHeight = 480;

	/**
	 * Ids of hosted child activities, bottom screen at index 0 and top at the end. Section loaders
	 * reset it to one simple class name, while loadXuanGeListView pushes onto it, so code reading
	 * index 0 sees which section is underneath.
	 */
	public static List<String> activityList = new ArrayList<String>();

	/**
	 * Request code for the index page; onActivityResult only acts on results that carry it.
	 */
	public static final int REQUESTCODE_INDEXPAGE = 2012101013;

	/**
	 * Matched against the "type" extra of the index page result in onActivityResult to choose the
	 * next section or to exit.
	 */
	public static final int RETURN_TYPE_KGE = 2012101024;
	public static final int RETURN_TYPE_BISAI = 2012101025;
	public static final int RETURN_TYPE_YONGHU = 2012101026;
	public static final int RETURN_TYPE_ZUOPIN = 2012101027;
	public static final int RETURN_TYPE_ZONE = 2012101028;
	public static final int RETURN_TYPE_CLOSE = 2012101029;

	/**
	 * 播放按钮扭动的动哈
	 */
	private Animation rotateStoryAddButtonIn, rotateStoryAddButtonOut;

	/**
	 * 是否显示播感按钮
	 */
	private boolean areButtonsShowing;

	/**
	 * 显示播放按钮
	 */
	private ViewGroup composerButtonsWrapper;

	/**
	 * 中间多出来的那个
	 */
	private View composerButtonsShowHideButtonIcon;

	/**
	 * 显示播放按钮的布局
	 */
	private View composerButtonsShowHideButton;

	/**
	 * 显示隐藏动画
	 */
	private ComposerSlideAnimation composerAnimationIn;

	NotificationManager mNotificationManager;
	/**
	 * Assigned in onServiceConnected and null until the binding completes.
	 */
	public MediaRecordService bindService;

	/**
	 * Static so it outlives this instance within the process; onCreate binds only while it is
	 * false, and unBind resets it.
	 */
	public static boolean serviceFlag;

	/**
	 * Guards unbindService in unBind so it is only called after bindService() ran.
	 */
	private boolean isBound;

	/**
	 * Written by getSubActivityClass with the id of the screen to return to, then read by
	 * backToPreActivity to fetch or restart that activity.
	 */
	private String activityId;
	String ns = Context.NOTIFICATION_SERVICE;

	/**
	 * 音效
	 */
	public SoundPool spool;

	/**
	 * Returns the text before the first slash, or the whole string if there is none; "A/123" gives
	 * "A". Used to match stack entries by class name.
	 */
	private String getHeadString(String prefix) {
		return prefix.split("/")[0];
	}

	/**
	 * The binder must be a MediaRecordBinder or the cast throws; a disconnect does nothing, so
	 * bindService keeps its last reference.
	 */
	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			MediaRecordService.MediaRecordBinder recordBinder = (MediaRecordService.MediaRecordBinder) service;
			bindService = recordBinder.getService();
		}
	};

	/**
	 * Positions 0 to 3 follow the order of the resid and names arrays built in initUI; any other
	 * position only closes the menu.
	 */
	class BodyClickEvent implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView< ?> parent, View view, int position, long id) {
			locmenu.dismiss();
			switch (position) {
			case 0:
				Intent i = new Intent(context, Zone_SNS_Bind_Activity.class);
				MainActivity.this.startActivity(i);
				break;
			case 1:
				MainActivity.this.startActivity(new Intent(context, AboutActivity.class));
				break;
			case 2:
				MainActivity.this.startActivity(new Intent(context, FeedBackActivity.class));
				break;
			case 3:
				// Exiting asks for confirmation first; only the positive button reaches exit(),
				// which ends the process.
				new AlertDialog.Builder(context).setTitle("提示").setMessage("确定要退出吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						exit();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
				break;
			}
		}
	}

	/**
	 * Reads the default display's pixel size into the static fields and persists it through
	 * SaveUtils for later use.
	 */
	private void getScreenSize() {
		SaveUtils utils = SaveUtils.getSaveUtils(getApplicationContext());
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
		utils.saveScreenSize(screenWidth, screenHeight);
	}

	/**
	 * BIND_AUTO_CREATE creates the service if needed. isBound is set at once, before
	 * onServiceConnected fires, so unBind will unbind even if the connection never completed.
	 */
	private void bindService() {
		Intent intent = new Intent(context, MediaRecordService.class);
		this.bindService(intent, conn, BIND_AUTO_CREATE);
		isBound = true;
	}

	/**
	 * Same sequence as the other section loaders: destroy hosted children, start the target under
	 * its simple class name, show its decor view, record the type and reset activityList. Any
	 * exception shows a toast and returns false, leaving currTypeId unchanged.
	 */
	private boolean loadKGeView(int typeId) {
		Intent intent = null;
		try {
			this.clearHisTasks();
			intent = new Intent(context, KSongActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			String clazzName = KSongActivity.class.getSimpleName();
			Window window = localActivityManager.startActivity(clazzName, intent);
			View view = window.getDecorView();
			this.setCurrContentView(view);

			currTypeId = typeId;
			// clearHisTasks keeps entries whose destroy threw, so the list is cleared again to
			// guarantee it holds only the new id.
			activityList.clear();
			activityList.add(clazzName);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			LocalTools.showMsg(context, "K歌页面加载出错!");
		}
		return false;
	}

	/**
	 * Loads MatchActivty in the same way as loadKGeView; returns false after a toast if any step
	 * throws.
	 */
	private boolean loadMatch(int typeId) {
		Intent intent = null;
		try {
			this.clearHisTasks();
			intent = new Intent(context, MatchActivty.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			String clazzName = MatchActivty.class.getSimpleName();
			Window window = localActivityManager.startActivity(clazzName, intent);
			View view = window.getDecorView();
			this.setCurrContentView(view);

			currTypeId = typeId;
			activityList.clear();
			activityList.add(clazzName);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			LocalTools.showMsg(context, "比赛页面加载出错!");
		}
		return false;
	}

	/**
	 * Loads UsertopActivity in the same way as loadKGeView; returns false after a toast on
	 * failure.
	 */
	private boolean loadUsertop(int typeId) {
		Intent intent = null;
		try {
			this.clearHisTasks();
			intent = new Intent(context, UsertopActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			String clazzName = UsertopActivity.class.getSimpleName();
			Window window = localActivityManager.startActivity(clazzName, intent);
			View view = window.getDecorView();
			this.setCurrContentView(view);

			currTypeId = typeId;
			activityList.clear();
			activityList.add(clazzName);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			LocalTools.showMsg(context, "用户界面加载出错!");
		}
		return false;
	}

	/**
	 * Loads WorktopActivity in the same way as loadKGeView; returns false after a toast on
	 * failure.
	 */
	private boolean loadWorktop(int typeId) {
		Intent intent = null;
		try {
			this.clearHisTasks();
			intent = new Intent(context, WorktopActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			String clazzName = WorktopActivity.class.getSimpleName();
			Window window = localActivityManager.startActivity(clazzName, intent);
			View view = window.getDecorView();
			this.setCurrContentView(view);

			currTypeId = typeId;
			activityList.clear();
			activityList.add(clazzName);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			LocalTools.showMsg(context, "作品界面加载出错!");
		}
		return false;
	}

	/**
	 * Loads ZoneActivity in the same way as loadKGeView; returns false after a toast on failure.
	 */
	private boolean loadZone(int typeId) {
		Intent intent = null;
		try {
			this.clearHisTasks();
			intent = new Intent(context, ZoneActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			String clazzName = ZoneActivity.class.getSimpleName();
			Window window = localActivityManager.startActivity(clazzName, intent);
			View view = window.getDecorView();
			this.setCurrContentView(view);

			currTypeId = typeId;
			activityList.clear();
			activityList.add(clazzName);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			LocalTools.showMsg(context, "空间页面加载出错!");
		}
		return false;
	}

	/**
	 * 歌单数量变化时使用的receiver
	 */
	private BroadcastReceiver gedanChangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Registered in onResume for exactly these two actions. A finished download only
			// recounts when the intent carries a Song extra, while a deletion always recounts.
			String action = intent.getAction();
			if ("com.elridex.music.activity.overdownload".equals(action)) {
				Song song = (Song) intent.getSerializableExtra("song");
				if (song != null) {
					new LoadSongCountTask().execute();// 填写下载个数
				}
			} else if ("com.elridex.music.activity.songdel".equals(action)) {
				new LoadSongCountTask().execute();
			}
		}

	};

	/**
	 * Builds the custom menu, wires the record button and finds the badge and the
	 * download-animation image; these lookups must precede any task that touches those views.
	 */
	private void initUI() {
		this.contentPanel = (ViewGroup) findViewById(R.id.content_panel);
		goin_record = (ImageView) findViewById(R.id.goin_record);
		// The icon and label arrays must stay the same length and order, because BodyClickEvent
		// switches on the item position.
		int[] resid = { R.drawable.bg_menu_bangding, R.drawable.bg_menu_guanyu, R.drawable.bg_menu_fankui, R.drawable.bg_menu_tuichu };
		String[] names = { "绑定", "关于", "反馈", "退出" };
		LocalMenu.MenuBodyAdapter adapter = new LocalMenu.MenuBodyAdapter(this, resid, names);
		locmenu = new LocalMenu(this, new BodyClickEvent(), R.drawable.bg_top_panel);
		locmenu.update();
		locmenu.SetBodyAdapter(adapter);

		goin_record.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Type 2 tells LoadSongsTask to show a toast rather than return to the index page
				// when no downloaded songs exist.
				new LoadSongsTask().execute(2);
			}
		});

		gedan_count = (TextView) findViewById(R.id.main_gedan_count);
		downAnim = (ImageView) findViewById(R.id.main_downover_anim);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The static context and manager are assigned before setContentView and initUI because
		// later steps build intents and DAOs from them.
		super.onCreate(savedInstanceState);
		MainActivity.context = this;
		MainActivity.localActivityManager = MainActivity.this.getLocalActivityManager();
		this.setContentView(R.layout.main);

		this.getScreenSize();

		this.initUI();

		// The composer buttons are wired first and then animated out, so the fan starts hidden,
		// matching areButtonsShowing being false.
		this.initComposer();

		/** 是否显示播放按钮。 */
		ComposerButtonAnimation.startAnimationsOut(composerButtonsWrapper);

		// Opens the index page at once; what it returns decides the first section through
		// onActivityResult.
		this.popIndexPage();

		/**
		 * 一直开启这个服务
		 */
		if (!serviceFlag && !isServiceRunning(context, "com.elridex.music.service.MediaRecordService")) {
			this.bindService();
			MainActivity.serviceFlag = true;
		}

		// 下载的歌曲数
		new LoadSongCountTask().execute();

		// One simultaneous stream on the system audio stream, used by runAnim4downover to play its
		// completion sound.
		spool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 10);

		Intent intent = new Intent(MainActivity.this, NoticeService.class);
		startService(intent);

		// Clears every notification this app has posted whenever the main screen is created.
		mNotificationManager = (NotificationManager) getSystemService(ns);
		mNotificationManager.cancelAll();

		// 用于初始化信息
		new InitUserInfoTask().execute();

	}

	/**
	 * Pops the top stack entry and returns the class of the new top, or null. With destroy set,
	 * the top id's activity is destroyed first. Example: ["KSongActivity",
	 * "KSong_XuanGeListActivity"] destroys the second id, sets activityId to "KSongActivity",
	 * leaves one entry and returns KSongActivity.class. With fewer than two entries, get(size - 2)
	 * throws before the removal, so the list is unchanged and null is returned.
	 */
	private Class getSubActivityClass(boolean destroy) {
		if (destroy) {
			try {
				String topId = activityList.get(activityList.size() - 1);
				localActivityManager.destroyActivity(topId, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			activityId = activityList.get(activityList.size() - 2);

			String parrentId = getHeadString(activityId);
			activityList.remove(activityList.size() - 1);
			// Only KSongActivity and MatchActivty are recognized as return targets; any other head
			// yields null after the pop.
			if (parrentId.equals(KSongActivity.class.getSimpleName())) {
				return KSongActivity.class;
			} else if (parrentId.equals(MatchActivty.class.getSimpleName())) {
				return MatchActivty.class;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 判断服务是否正在运行
	 * 
	 * @param mContext
	 * @param className
	 * @return true代表正在运行
	 */
	public static boolean isServiceRunning(Context mContext, String className) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		// At most 30 running services are examined, matched by exact class name; an empty list
		// returns false immediately.
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(30);
		if (!(serviceList.size() > 0)) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals(className) == true) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	/**
	 * 动画
	 */
	private void initComposer() {
		// Starts in the hidden state, consistent with the startAnimationsOut call made in onCreate
		// right after this method.
		this.areButtonsShowing = false;
		/** 中间的那个icon */
		this.composerButtonsShowHideButtonIcon = this.findViewById(R.id.composer_buttons_show_hide_button_icon);

		/** 5个按钮,可以更换的 */
		this.composerButtonsWrapper = (ViewGroup) this.findViewById(R.id.composer_buttons_wrapper);
		/** 旋转动画 */
		this.rotateStoryAddButtonIn = AnimationUtils.loadAnimation(this, R.anim.rotate_story_add_button_in);
		this.rotateStoryAddButtonOut = AnimationUtils.loadAnimation(this, R.anim.rotate_story_add_button_out);

		this.composerButtonsShowHideButton = this.findViewById(R.id.composer_buttons_show_hide_button);
		this.composerAnimationIn = new ComposerSlideAnimation(68, ComposerSlideAnimation.Direction.UP);
		this.composerAnimationIn.setDuration(300);

		// The centre button only toggles the fan; choosing a section happens through the child
		// buttons below.
		this.composerButtonsShowHideButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(final View v) {
				MainActivity.this.toggleComposerButtons();
			}
		});

		// Each InOutImageButton child in the wrapper collapses the fan and then dispatches on its
		// own view id; other child types get no listener.
		for (int i = 0, ll = this.composerButtonsWrapper.getChildCount(); i < ll; i++) {
			if (this.composerButtonsWrapper.getChildAt(i) instanceof InOutImageButton) {
				final View composerButton = this.composerButtonsWrapper.getChildAt(i);
				composerButton.setOnClickListener(new View.OnClickListener() {

					public void onClick(final View v) {
						/** 这个是隐藏 */
						MainActivity.this.toggleComposerButtons();
						MainActivity.this.enterBtnCLickOP(v.getId());
					}
				});
			}
		}
	}

	/**
	 * Section buttons set currTypeId before loading so a repeat tap on the shown section is
	 * ignored. A failed load resets it to 0 so the next tap retries. The home button always
	 * reopens the index page regardless of currTypeId.
	 */
	private void enterBtnCLickOP(int id) {
		switch (id) {
		case R.id.main_shouye:
			this.popIndexPage();
			break;
		case R.id.main_bisai:
			if (MainActivity.this.currTypeId != MainActivity.TYPE_BISAI) {
				MainActivity.this.currTypeId = MainActivity.TYPE_BISAI;
				if (!this.loadMatch(TYPE_BISAI)) {
					MainActivity.this.currTypeId = 0;
				}
			}
			break;
		case R.id.main_yonghu:
			if (MainActivity.this.currTypeId != MainActivity.TYPE_YONGHU) {
				MainActivity.this.currTypeId = MainActivity.TYPE_YONGHU;
				if (!this.loadUsertop(TYPE_YONGHU)) {
					MainActivity.this.currTypeId = 0;
				}
			}
			break;
		case R.id.main_zuopin:
			if (MainActivity.this.currTypeId != MainActivity.TYPE_ZUOPIN) {
				MainActivity.this.currTypeId = MainActivity.TYPE_ZUOPIN;
				if (!this.loadWorktop(TYPE_ZUOPIN)) {
					MainActivity.this.currTypeId = 0;
				}
			}
			break;
		case R.id.main_kongjian:
			if (MainActivity.this.currTypeId != MainActivity.TYPE_KONGJIAN) {
				MainActivity.this.currTypeId = MainActivity.TYPE_KONGJIAN;
				if (!this.loadZone(TYPE_KONGJIAN)) {
					MainActivity.this.currTypeId = 0;
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 场景转换 显示出来
	 */
	private void reshowComposer() {
		// Called from onResume to replay the grow-in of the toggle and the icon's rotate-out;
		// exceptions are swallowed so resuming continues.
		try {
			/** 显示出来了 */
			final ComposerButtonGrowAnimationIn outAnim = new ComposerButtonGrowAnimationIn(300);
			outAnim.setInterpolator(new OvershootInterpolator(2));
			this.composerButtonsShowHideButton.startAnimation(outAnim);
			this.composerButtonsShowHideButtonIcon.startAnimation(this.rotateStoryAddButtonOut);

		} catch (Exception e) {

		}
	}

	/**
	 * Collapses the fan after a button click: the toggle shrinks, the child whose id equals v's
	 * grows out, and every other InOutImageButton child shrinks.
	 */
	private void startComposerButtonClickedAnimations(final View v, Runnable onStart) {
		/** 显示播放按钮 */
		this.areButtonsShowing = false;

		/** 隐藏动画 */
		final ComposerButtonShrinkAnimationOut outAnim = new ComposerButtonShrinkAnimationOut(300);
		outAnim.setInterpolator(new AnticipateInterpolator(2));

		outAnim.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(final Animation animation) {
			}

			public void onAnimationEnd(final Animation animation) {
			}

			public void onAnimationRepeat(final Animation animation) {
			}
		});
		this.composerButtonsShowHideButton.startAnimation(outAnim);

		for (int i = 0, ll = this.composerButtonsWrapper.getChildCount(); i < ll; i++) {
			if (this.composerButtonsWrapper.getChildAt(i) instanceof InOutImageButton) {
				final View composerButton = this.composerButtonsWrapper.getChildAt(i);
				if (composerButton.getId() == v.getId()) {
					composerButton.startAnimation(new ComposerButtonGrowAnimationOut(300));
				} else {
					composerButton.startAnimation(new ComposerButtonShrinkAnimationOut(300));
				}
			}
		}
	}

	/**
	 * The branch is chosen on the old state and the flag flips only at the end, so each call
	 * alternates between opening and closing.
	 */
	private void toggleComposerButtons() {
		if (this.areButtonsShowing) {
			ComposerButtonAnimation.startAnimations(this.composerButtonsWrapper, InOutAnimation.Direction.OUT);
			this.composerButtonsShowHideButtonIcon.startAnimation(this.rotateStoryAddButtonOut);
		} else {
			ComposerButtonAnimation.startAnimations(this.composerButtonsWrapper, InOutAnimation.Direction.IN);
			this.composerButtonsShowHideButtonIcon.startAnimation(this.rotateStoryAddButtonIn);
			/** 埋点代码，每点击一次就只埋一条 */
			if (!activityList.isEmpty()) {
				String activityName = activityList.get(0);
				if ("ZoneActivity".equals(activityName)) {
					LogUitl.writelog(System.currentTimeMillis(), 0, LogUitl.Action1, LogUitl.Action1_P6);
				} else if ("UsertopActivity".equals(activityName)) {
					LogUitl.writelog(System.currentTimeMillis(), 0, LogUitl.Action1, LogUitl.Action1_P7);
				} else if ("WorktopActivity".equals(activityName)) {
					LogUitl.writelog(System.currentTimeMillis(), 0, LogUitl.Action1, LogUitl.Action1_P8);
				} else if ("KSongActivity".equals(activityName)) {
					if (KSongActivity.currType == 1) {// 新歌
						LogUitl.writelog(System.currentTimeMillis(), 0, LogUitl.Action1, LogUitl.Action1_P2);
					} else if (KSongActivity.currType == 2) { // 推荐
						LogUitl.writelog(System.currentTimeMillis(), 0, LogUitl.Action1, LogUitl.Action1_P1);
					} else if (KSongActivity.currType == 3) { // 全部
						LogUitl.writelog(System.currentTimeMillis(), 0, LogUitl.Action1, LogUitl.Action1_P3);

					}
				} else if ("MatchActivty".equals(activityName)) {
					if (MatchActivty.currType == 1) {// 现在参加的
						LogUitl.writelog(System.currentTimeMillis(), 0, LogUitl.Action1, LogUitl.Action1_P4);
					} else if (MatchActivty.currType == 2) { // 往期回顾
						LogUitl.writelog(System.currentTimeMillis(), 0, LogUitl.Action1, LogUitl.Action1_P5);
					}
				}

			}
		}
		this.areButtonsShowing = !this.areButtonsShowing;
	}

	/**
	 * Counts downloaded songs through SongDao off the UI thread; the badge shows the count when
	 * above zero and is hidden otherwise. Run from onCreate, onResume, the receiver and
	 * runAnim4downover.
	 */
	class LoadSongCountTask extends AsyncTask< String, Integer, Integer> {

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result.intValue() > 0) {
				gedan_count.setText(result.intValue() + "");
				gedan_count.setVisibility(View.VISIBLE);
			} else {
				gedan_count.setVisibility(View.GONE);
			}

		}

		@Override
		protected Integer doInBackground(String... params) {

			int count = new SongDao(context).getCount_GD();
			return new Integer(count);
		}
	}

	/**
	 * Acts only on the index page's RESULT_OK. With no data the type stays 0, and a missing extra
	 * gives -1; neither matches a RETURN_TYPE value, so nothing loads. The superclass handler is
	 * called in every case.
	 */
	protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {

		int type = 0;
		try {
			if (data != null) {
				type = data.getIntExtra("type", -1);
			}
			try {
				if (requestCode == REQUESTCODE_INDEXPAGE && resultCode == RESULT_OK) {
					if (type == RETURN_TYPE_KGE) {
						LogUitl.writelog(System.currentTimeMillis(), 0, LogUitl.Action4, LogUitl.Action4_X5);
						new LoadSongsTask().execute(2);
					} else if (type == RETURN_TYPE_BISAI) {
						// go to bisaipage
						this.loadMatch(TYPE_BISAI);

					} else if (type == RETURN_TYPE_ZONE) {
						// go to zone
						this.loadZone(TYPE_KONGJIAN);
					} else if (type == RETURN_TYPE_ZUOPIN) {
						// go to worktop
						this.loadWorktop(TYPE_ZUOPIN);
					} else if (type == RETURN_TYPE_YONGHU) {
						// go to usertop
						this.loadUsertop(TYPE_YONGHU);
					} else if (type == RETURN_TYPE_CLOSE) {
						// exit
						localActivityManager.removeAllActivities();
						exit();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Only the key-up of the menu key is handled here and consumed; its key-down and all other
	 * keys go to the superclass dispatch.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_UP) {
			/* 菜单已打开时按菜单键则关闭菜单 */
			if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && locmenu != null && locmenu.isShowing()) {
				locmenu.dismiss();
			} else {
				// openOptionsMenu leads to onMenuOpened, which shows the custom menu instead of
				// the platform one.
				openOptionsMenu();
			}
			return true;
		} else {
			// 分发,这样才能实现监听 keyDown和keyUp
			return super.dispatchKeyEvent(event);
		}
	}

	/**
	 * Toggles locmenu and returns false so the platform options menu itself does not open.
	 */
	public boolean onMenuOpened(int featureId, Menu menu) {
		if (locmenu != null) {
			if (locmenu.isShowing()) {
				locmenu.dismiss();
			} else {
				// The inflated view only serves as the anchor for showing the popup at the bottom
				// of the screen.
				View view = this.getLayoutInflater().inflate(R.layout.locmenu_text, null);
				locmenu.showAtLocation(view, Gravity.BOTTOM, 0, 0);
			}
		}

		return false;
	}

	/**
	 * Walks the stack from top to bottom, destroying each hosted activity and removing its entry
	 * by value. An entry whose destroy throws is left in the list, which is why callers clear the
	 * list afterwards.
	 */
	public void clearHisTasks() {
		if (!activityList.isEmpty()) {
			for (int s = activityList.size() - 1; s >= 0; --s) {
				try {
					String id = activityList.get(s);
					localActivityManager.destroyActivity(id, true);
					activityList.remove(id);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		System.gc();
	}

	/**
	 * Stops the service through unBind before killing this process, so nothing after this call
	 * runs.
	 */
	public void exit() {
		this.unBind();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {
		// The back key is always consumed. With KSongActivity at the bottom it runs LoadSongsTask
		// with type 1, which may open recording or the index page; otherwise the index page
		// reopens. Other keys go to the superclass handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 返回按钮
			if (!activityList.isEmpty() && activityList.get(0).startsWith(KSongActivity.class.getSimpleName())) {
				new LoadSongsTask().execute(1);
				return true;
			} else {
				this.popIndexPage();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Unlike the section loaders, this pushes onto the stack without clearing it. The millisecond
	 * suffix makes each start id distinct, while activityList records the bare class name. The
	 * caller supplies the intent, whose flags are replaced here.
	 */
	public boolean loadXuanGeListView(Intent intent) {
		try {
			intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
			String clazzName = KSong_XuanGeListActivity.class.getSimpleName();
			Window window = localActivityManager.startActivity(clazzName + "/" + System.currentTimeMillis(), intent);
			View view = window.getDecorView();
			this.setCurrContentView(view);
			activityList.add(clazzName);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			LocalTools.showMsg(context, "选歌列表页面加载出错!");
		}
		return false;
	}

	/**
	 * IndexActivity runs as a separate activity rather than a hosted child; its choice comes back
	 * through onActivityResult.
	 */
	public void popIndexPage() {
		Intent intent = new Intent(context, IndexActivity.class);
		startActivityForResult(intent, REQUESTCODE_INDEXPAGE);
	}

	/**
	 * The panel holds exactly one child: both branches remove every view, add the new one and
	 * record it in currChildView.
	 */
	public void setCurrContentView(View view) {

		if (currChildView != null) {
			contentPanel.removeAllViews();
			contentPanel.addView(view);
			currChildView = view;
		} else {
			contentPanel.removeAllViews();
			contentPanel.addView(view);
			currChildView = view;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Dispatches on the action: "ksong" opens KSongActivity in search mode only when a
		// songname extra exists, "gedan" and "zone" load their screens, "index" reopens the index
		// page, and any other action is ignored. None of these starts is wrapped in try/catch.
		String action = intent.getAction();
		if ("ksong".equals(action)) {
			String songName = intent.getStringExtra("songname");
			if (songName != null) {
				this.clearHisTasks();

				intent = new Intent(context, KSongActivity.class);
				intent.putExtra("isshow", false);
				intent.putExtra("tag", "search");
				intent.putExtra("songname", songName);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				String clazzName = KSongActivity.class.getSimpleName();
				Window window = localActivityManager.startActivity(clazzName, intent);
				View view = window.getDecorView();
				this.setCurrContentView(view);

				currTypeId = MainActivity.TYPE_KSONG;
				activityList.clear();
				activityList.add(clazzName);
			}
		} else if ("gedan".equals(action)) {
			this.clearHisTasks();
			intent = new Intent(context, KSongActivity.class);
			intent.putExtra("isshow", false);
			intent.putExtra("tag", "gedan");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			String clazzName = KSongActivity.class.getSimpleName();
			Window window = localActivityManager.startActivity(clazzName, intent);
			View view = window.getDecorView();
			this.setCurrContentView(view);

			currTypeId = MainActivity.TYPE_KSONG;
			activityList.clear();
			activityList.add(clazzName);
		} else if ("index".equals(action)) {
			this.popIndexPage();
		} else if ("zone".equals(action)) {
			this.clearHisTasks();
			intent = new Intent(context, ZoneActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			String clazzName = ZoneActivity.class.getSimpleName();
			Window window = localActivityManager.startActivity(clazzName, intent);
			View view = window.getDecorView();
			this.setCurrContentView(view);

			currTypeId = MainActivity.TYPE_KONGJIAN;
			activityList.clear();
			activityList.add(clazzName);
		}
	}

	/**
	 * Unbinds only if bound, but always stops the service and resets both static flags, so a later
	 * onCreate will bind again.
	 */
	private void unBind() {
		if (isBound) {
			this.unbindService(conn);
			isBound = false;
		}
		Intent intent = new Intent(context, MediaRecordService.class);
		this.stopService(intent);
		MainActivity.serviceFlag = false;
		MediaRecordService.isFirstIn = false;
	}

	/**
	 * Returns null until onServiceConnected has run.
	 */
	public MediaRecordService getBindService() {
		return this.bindService;
	}

	/**
	 * Pairs with the registration in onResume, so the receiver is active only while this activity
	 * is in the foreground.
	 */
	@Override
	protected void onPause() {
		if (gedanChangeReceiver != null) {
			this.unregisterReceiver(gedanChangeReceiver);
		}
		super.onPause();
	}

	/**
	 * Refreshes the badge on every resume, since downloads or deletions may have happened while
	 * paused, then registers for the same two actions onPause unregisters.
	 */
	@Override
	public void onResume() {
		// 歌单的数量
		this.reshowComposer();
		new LoadSongCountTask().execute();
		IntentFilter filter = new IntentFilter("com.elridex.music.activity.overdownload");
		filter.addAction("com.elridex.music.activity.songdel");
		this.registerReceiver(gedanChangeReceiver, filter);
		super.onResume();
	}

	/**
	 * Returns a non-cancelable progress dialog without showing it; the caller must call show() and
	 * later dismiss it.
	 */
	public ProgressDialog showDialog() {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("加载中.....");
		dialog.setCancelable(false);
		return dialog;
	}

	/**
	 * 加载歌单并进入录音界面
	 * 
	 * 参数 1：按返回键进入；2：点击录音按钮或从首页进入
	 * 
	 */
	class LoadSongsTask extends AsyncTask< Integer, Void, String> {

		ProgressDialog mDialog;
		List< Song> mSongs;
		/**
		 * Overwritten from the first execute argument in doInBackground; 1 and 2 choose different
		 * behaviour when no songs were found.
		 */
		int type = 1;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Runs on the UI thread after the DAO query. A result other than "ok" only shows a retry
		 * toast.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (result.equals("ok")) {

				Intent i = new Intent(context, KSongActivity.class);
				// Downloaded songs replace KSongActivity.data_gedan and the record screen opens
				// with a null song; type 1 also marks the launch as coming from the back key.
				if (!mSongs.isEmpty()) {

					KSongActivity.data_gedan.clear();

					KSongActivity.data_gedan.addAll(mSongs);
					Intent intent = new Intent(context, Kmusic_RecordActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("song", null);
					intent.putExtras(bundle);

					if (type == 1) {
						intent.putExtra("fromxuange", true);
					}

					context.startActivity(intent);

					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				} else {
					i.putExtra("isshow", true);

					// With no songs and KSongActivity already at the bottom, type 1 goes to the
					// index page and type 2 shows a toast; otherwise KSongActivity is hosted with
					// the "kge" tag and the empty list.
					if (!activityList.isEmpty() && activityList.get(0).equals(KSongActivity.class.getSimpleName())) {

						if (type == 1) {
							popIndexPage();
						} else if (type == 2) {
							LocalTools.showMsg(context, " 亲！您还没有下载完成的歌曲...");
						}
					} else {

						i.putExtra("tag", "kge");
						i.putExtra("songs", (Serializable) mSongs);
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						String clazzName = KSongActivity.class.getSimpleName();
						Window window = localActivityManager.startActivity(clazzName, i);
						View view = window.getDecorView();
						MainActivity.this.setCurrContentView(view);

						MainActivity.this.currTypeId = MainActivity.TYPE_KSONG;

						// Here the new screen is shown before clearHisTasks runs, so the destroy
						// pass covers the entries recorded before this load.
						MainActivity.this.clearHisTasks();
						activityList.clear();
						activityList.add(clazzName);
					}

				}
			} else {
				Toast.makeText(MainActivity.this, "获取数据失败，请重试", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected String doInBackground(Integer... params) {
			// Any exception from the DAO turns into "Exception", which onPostExecute reports with
			// a toast.
			type = params[0];
			try {

				SongDao dao = new SongDao(MainActivity.this);

				mSongs = dao.findAll_GD();

				return "ok";
			} catch (Exception e) {
				e.printStackTrace();

			}
			return "Exception";
		}

	}

	/**
	 * 下载完成后运行动画并播放提示音
	 */
	public void runAnim4downover() {
		// The animation, the sound and the recount run only when the stack holds exactly one entry
		// starting with KSongActivity; otherwise this call does nothing.
		final Animation anim = AnimationUtils.loadAnimation(context, R.anim.downover);
		anim.setInterpolator(new AccelerateInterpolator());
		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				downAnim.clearAnimation();
				downAnim.setVisibility(View.GONE);
				// The sound is loaded and played at animation end, after which the badge count is
				// refreshed.
				int load = spool.load(context, R.raw.downover, 0);
				spool.play(load, 5, 5, 0, 0, 1f);
				new LoadSongCountTask().execute();// 填写下载个数
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
				downAnim.setVisibility(View.VISIBLE);
			}
		});
		if (!activityList.isEmpty() && activityList.size() == 1 && activityList.get(0).startsWith(KSongActivity.class.getSimpleName())) {
			downAnim.setVisibility(View.VISIBLE);
			downAnim.startAnimation(anim);
		}
	}

	/**
	 * 点歌界面调用动画时，要传递过来的view坐标
	 * 
	 * @param view
	 */
	public void anim4downloadClick(View view) {
		// Animates the image from the clicked view's screen position to half the parent's width
		// and 90% of its height. A view at (40, 200) starts at x 40 and y 200 in absolute pixels,
		// moving for 300 ms after a 100 ms delay, then the image is hidden.
		int[] xy = new int[2];
		view.getLocationOnScreen(xy);

		TranslateAnimation ta = new TranslateAnimation(Animation.ABSOLUTE, xy[0], Animation.RELATIVE_TO_PARENT, 0.5f, Animation.ABSOLUTE, xy[1], Animation.RELATIVE_TO_PARENT,
				0.90f);
		ta.setInterpolator(new AccelerateInterpolator());
		ta.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				downAnim.setVisibility(View.GONE);
				downAnim.clearAnimation();
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}
		});
		ta.setDuration(300);
		ta.setStartOffset(100);
		downAnim.setVisibility(View.VISIBLE);
		downAnim.startAnimation(ta);
	}

	/**
	 * Pops the top screen through getSubActivityClass(true) and shows the screen beneath. If
	 * activityId no longer maps to a live activity, the lookup throws and a fresh one is started
	 * under the same id. A null class leaves the view unchanged.
	 */
	public void backToPreActivity() {
		Class subActivityClass = getSubActivityClass(true);
		if (subActivityClass != null) {
			Intent intent = new Intent(context, subActivityClass);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Window window = null;
			try {
				Activity activity = localActivityManager.getActivity(activityId);
				window = activity.getWindow();
			} catch (Exception e) {
				// 当activity已经被销毁了，重新启动一个Activity
				e.printStackTrace();
				window = localActivityManager.startActivity(activityId, intent);
			}
			View view = window.getDecorView();
			this.setCurrContentView(view);
		}

	}

	/**
	 * 用于加载用户信息
	 */
	class InitUserInfoTask extends AsyncTask< String, String, String> {

		/**
		 * Runs entirely on a background thread and always returns null. Dialog texts replace
		 * ContextApplication.dialogWords only when the request returns some; user data is used
		 * only when the code is "0".
		 */
		@Override
		protected String doInBackground(String... params) {
			try {
				DialogWords dialogs = RequestManager.initDialog();
				if (dialogs != null) {
					ContextApplication.dialogWords = dialogs;
				}

				/**
				 * 用于与绑定微博时使用
				 */
				User bindUserInfo = RequestManager.getUserInfo(null);
				if (bindUserInfo != null && "0".equals(bindUserInfo.getCode())) {
					/**
					 * 保存用户头像路径
					 */
					SharedPreferences s = MainActivity.this.getApplicationContext().getSharedPreferences("user", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = s.edit();
					// Stores the avatar url in the "user" preferences; commit writes
					// synchronously, which is acceptable here off the UI thread.
					editor.putString("imageUrl", bindUserInfo.getIcon().getUrl());
					editor.commit();
					/**
					 * 保存用户绑定信息
					 */
					List< BindUser> bindedUsers = bindUserInfo.getBindedUsers();
					// For each of the three recognized sns names a token is saved only if none is
					// stored yet, so existing local tokens are never overwritten; unrecognized
					// names are skipped.
					if (bindedUsers != null) {
						for (BindUser bu : bindedUsers) {
							if ("qq".equals(bu.getSns_name())) {
								String sns_id = bu.getSns_id();
								if (!existAccessToken("qq")) {
									saveAccessToken("qq", bu.getSns_token(), bu.getSns_expire_timestamp(), sns_id);
								}
							} else if ("sina".equals(bu.getSns_name())) {
								String sns_id = bu.getSns_id();
								if (!existAccessToken("sina")) {
									saveAccessToken("sina", bu.getSns_token(), bu.getSns_expire_timestamp(), sns_id);
								}
							} else if ("renren".equals(bu.getSns_name())) {
								String sns_id = bu.getSns_id();
								if (!existAccessToken("renren")) {
									saveAccessToken("renren", bu.getSns_token(), bu.getSns_expire_timestamp(), sns_id);
								}
							}
						}
					}

				}
			} catch (KmusicException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

	}

	/**
	 * 根据名称判断是否存在access_token
	 * 
	 * @param packageName
	 * @return
	 */
	boolean existAccessToken(String packageName) {
		packageName += "_sns";
		SharedPreferences prefs = this.getApplicationContext().getSharedPreferences(packageName, Context.MODE_PRIVATE);
		String access_token = prefs.getString("access_token", "0");
		if (access_token != null && access_token.length() > 1) {
			return true;
		}
		return false;
	}

	/**
	 * Writes token, expiry and uid into the same "_sns" file that existAccessToken reads,
	 * replacing any earlier values, and commits synchronously.
	 */
	void saveAccessToken(String packageName, String access_token, String expires_in, String uid) {
		packageName += "_sns";
		SharedPreferences prefs = this.getApplicationContext().getSharedPreferences(packageName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		/**
		 * 存储用户id,下次登陆就用uid去登陆
		 */
		editor.putString("access_token", access_token);
		editor.putString("expires_in", expires_in);
		editor.putString("uid", uid);
		editor.commit();
	}


}
