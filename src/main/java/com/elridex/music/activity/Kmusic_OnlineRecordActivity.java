/*
 * Loads one online recorded work by id, plays it with scrolling lyrics, and offers support,
 * follow, share, comment and navigation actions. onCreate or onNewIntent takes "works_id" and
 * starts LoadWorkTask, which fetches the work details in the background and copies them into
 * string fields through psrData. On success it chains LoadLRCTask, which saves the lyric file
 * under a path built from the work id, then fills the views and starts the player.
 * refreshLrcAndTime then runs a 50 ms timer that posts the play position to handlers updating the
 * time label, lyrics, seek bar and thumb, gated by isPrepared. Close, back key, new intent and
 * destroy each cancel the timer before releasing the player.
 */
package com.elridex.music.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.elridex.music.media.OnlineMediaPlayer;
import com.elridex.music.model.ImageBean;
import com.elridex.music.model.Music;
import com.elridex.music.model.RecordBean;
import com.elridex.music.model.Resp;
import com.elridex.music.model.ShareWork;
import com.elridex.music.model.User;
import com.elridex.music.model.WorkDetail;
import com.elridex.music.util.FileUtils;
import com.elridex.music.util.ImageDowLoaderThread;
import com.elridex.music.util.RequestManager;
import com.elridex.music.view.WrapSlidingDrawer;
import com.elridex.music.view.lrcview.LrcView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Kmusic_OnlineRecordActivity extends Activity implements
		View.OnClickListener, View.OnTouchListener {
	/**
	 * Set by the prepared callback and read by the timer task, which posts no UI updates until it
	 * is true.
	 */
	private boolean isPrepared;
	private WrapSlidingDrawer mDrawer;
	public OnlineMediaPlayer onlinePlayer;
	public SeekBar progressBar;
	public ImageButton progress_itn, online_close;
	public TextView progressTime, totalTime, support_Num,music_name,singer_name;
	public LinearLayout ll_playst, lrcViewContainer,ad_linearlayout,progress_ll;
	public ImageButton user_photo,addSupport_music_btn,record_also_btn,share_btn,commen_btn;
	public Button followe_btn;
	
	/**
	 * The total duration is only known once the stream is prepared, so this callback is where the
	 * total-time label gets filled.
	 */
	OnlineMediaPlayer.onPreparedLisener mPreparedLisener = new OnlineMediaPlayer.onPreparedLisener() {
		@Override
		public void onPreparedCompleted() {

			isPrepared = true;
			timeUpdateHandler.sendEmptyMessage(0);

		}
	};

	MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
		}
	};

	/**
	 * Returning false tells MediaPlayer the error was not handled, so it goes on to call the
	 * completion listener.
	 */
	MediaPlayer.OnErrorListener mOnErrorListener = new MediaPlayer.OnErrorListener() {

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			return false;
		}
	};

	ProgressDialog mDialog;

	// *********************变量**********************************
	private String workId = "18";// 作品id
	private String works_url = "";// 作品url
	private String photoUrl = "";// 用户头像url
	private String musicName="";//原谱的music名字
	private String musicId = "";//原谱的他music_id
	private String lrcUrl = "";//歌词的url
	private String userName="";//用户名称
	private String supportNum="";//支持数量
	/**
	 * Numeric copy of supportNum so addSupport can increment the count locally; filled by
	 * Integer.valueOf in psrData.
	 */
	private  int support_num = 0;
	/**
	 * Holds "1" when already followed and "0" otherwise; psrData maps a missing value to "0".
	 */
	private String isFollowed ="";
	private String userId = "";
	/**
	 * Taken from the work's user data and compared with userId, the work author, to pick the zone
	 * screen and to hide the follow button.
	 */
	private String userPersonlId = "";//用户自己的Id
	
	private boolean isShare;//是否已经分享过了
	private boolean isSupported;//是否支持过了
	
	// ***********************UTIL*******************************
	private int curPlayTime = 0;// 存放当前播放时间
	/**
	 * Last left margin applied to the thumb; scroolByThumb skips the relayout when the new value
	 * is the same.
	 */
	private int mLen;// 滚动条滚动的大小

	// ********************LRC view*******************************
	LrcView lrcView = null;
	private Timer lrcTimer;
	private TimerTask lrcTimerTask;

	ImageButton othersong,otheruser;

	// ******************************************************
	// -------------更新SeekBar状态--------
	public Handler handleSeekBarProgress = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Both stay 0 when there is no player, which sends control to the branch that parks
			// the thumb at the start.
			int current = 0;
			int duration = 0;
			if (onlinePlayer != null) {
				current = onlinePlayer.getCurrentPosition();
				duration = onlinePlayer.getDuration();
			}
			if (duration > 0) {
				// 计算进度（获取进度条最大刻度*当前音乐播放位置 / 当前音乐时长）
				long pos = progressBar.getMax() * current / duration;
				progressBar.setProgress((int) pos);
				// 滑动按钮的大小,progress_ll里面还有2个按钮的margin
				long margins = (progress_ll.getWidth() - progress_itn
						.getWidth()) * current / duration;
				scroolByThumb((int) margins);

			} else {
				scroolByThumb(0);
			}
		}
	};
	// -------------设置总时间--------
	public Handler timeUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (onlinePlayer != null) {
				int total = onlinePlayer.getDuration();
				String SzTotal = FileUtils.getTimeFromInt(total);
				totalTime.setText(SzTotal);
			}
		}
	};
   //--------控制View，几秒后隐藏----
	Handler scheduleGoneViewHandler = new Handler() {
		// Overrides dispatchMessage, so any message fades out and hides the play controls, but
		// only while they are visible.
		public void dispatchMessage(android.os.Message msg) {
			if (ll_playst.getVisibility() == View.VISIBLE) {
				Animation anim = AnimationUtils.loadAnimation(
						Kmusic_OnlineRecordActivity.this,
						R.anim.alpha_disappear);
				ll_playst.startAnimation(anim);
				ll_playst.setVisibility(View.INVISIBLE);
			}
			super.dispatchMessage(msg);
		}
	};
	public Handler lrcUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The play time in milliseconds travels in msg.what; Integer.MAX_VALUE is treated as a
			// reset and shows 0:00.
			int time = msg.what;
			if (time == Integer.MAX_VALUE) {
				progressTime.setText("0:00");
			} else {
				progressTime.setText(FileUtils.getTimeFromInt(time));
			}

			// lrcView is created by initLrcView before the timer starts posting here.
			lrcView.setSpecifiedPosition(time);// 设置歌词跟随
		
		}
	};

	// **********************************************************

	void initViewLayout() {
		mDrawer = (WrapSlidingDrawer) findViewById(R.id.slidingdrawer);
		mDrawer.getContent().setVisibility(View.VISIBLE);
		lrcViewContainer = (LinearLayout) findViewById(R.id.record_lrc_view_container);
		ll_playst = (LinearLayout) findViewById(R.id.ll_playst);
		ad_linearlayout = (LinearLayout) findViewById(R.id.ad_linearlayout);
		ad_linearlayout.setVisibility(View.GONE);
		
		progressTime = (TextView) findViewById(R.id.record_playtime);
		totalTime = (TextView) findViewById(R.id.record_totletime);
		progressBar = (SeekBar) findViewById(R.id.progressBar);
		progress_itn = (ImageButton) findViewById(R.id.progress_itn);
		progress_ll=(LinearLayout) findViewById(R.id.progress_ll);
		
		online_close=(ImageButton) findViewById(R.id.online_close);
		user_photo=(ImageButton) findViewById(R.id.user_photo);
	   addSupport_music_btn=(ImageButton) findViewById(R.id.addSupport_music_btn);
	   record_also_btn=(ImageButton) findViewById(R.id.record_also_btn);
	   share_btn=(ImageButton) findViewById(R.id.share_btn);
	   commen_btn=(ImageButton) findViewById(R.id.commen_btn);
	   followe_btn=(Button) findViewById(R.id.followe_btn);
	   
	   music_name=(TextView) findViewById(R.id.music_name);
	   singer_name=(TextView) findViewById(R.id.singer_name);
	   support_Num=(TextView) findViewById(R.id.supportNum);
	   
	   othersong=(ImageButton) findViewById(R.id.othersong);
	   othersong.setOnClickListener(this);
	   
	   otheruser=(ImageButton) findViewById(R.id.otheruser);
	   otheruser.setOnClickListener(this);
	   }

	void initListener() {
		// changeLineNum is static on LrcView, so the drawer state affects every LrcView: 3 while
		// open, 1 while closed, with the handle arrow swapped to match.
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
		
		// 给进度条绑定事件监听器
		progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		});
		addSupport_music_btn.setOnClickListener(this);
		record_also_btn.setOnClickListener(this);
		followe_btn.setOnClickListener(this);
		share_btn.setOnClickListener(this);
		user_photo.setOnClickListener(this);
		commen_btn.setOnClickListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.slidingdrawer:
			if (ll_playst.getVisibility() == View.INVISIBLE) {
				ll_playst.setVisibility(View.VISIBLE);
				Animation anim = AnimationUtils.loadAnimation(
						Kmusic_OnlineRecordActivity.this, R.anim.alpha_appear);
				ll_playst.startAnimation(anim);
				scheduleGoneView();
			}
		default:
			break;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_photo:
			toUserSpace();
			break;
		case R.id.online_close:
			// The timer is cancelled before the player is released so no further ticks query it
			// while the screen closes.
			clearTask();
			destroyPlay();
			finish();
			break;
		case R.id.progress_itn:
			progressP_S();
			break;
		case R.id.addSupport_music_btn:
			addSupport();
			break;
		case R.id.record_also_btn:
			toMainPage();
			break;
		case R.id.commen_btn:
			toComment();
			break;
		case R.id.share_btn:
			toShare();
			break;
		case R.id.othersong:
			// Passes the author id and name plus the current work id to the list of the author's
			// other songs.
			Intent intentf = new Intent(Kmusic_OnlineRecordActivity.this,OtherSongActivity.class);
			intentf.putExtra("user_id", userId);
			intentf.putExtra("user_name", userName);
			intentf.putExtra("work_id", workId);
			startActivity(intentf);
			break;
		case R.id.otheruser:
			Intent intenf = new Intent(Kmusic_OnlineRecordActivity.this,OtherUserActivity.class);
			intenf.putExtra("work_id", workId);
			intenf.putExtra("music_id", musicId);
			intenf.putExtra("music_name", musicName);
		    startActivity(intenf);
			break;
		case R.id.followe_btn:
			addFoucs();
			break;

		default:
			break;
		}

	}
	/*****************评论*****************/
	private void toComment(){
		Intent intent = new Intent(Kmusic_OnlineRecordActivity.this,WorkCommentActivity.class);
		intent.putExtra("works_id", workId); 
		intent.putExtra("works_name", musicName);
		startActivity(intent);
	}
	
	/*****************分享*****************/
	private void toShare(){
		Intent intent = new Intent(Kmusic_OnlineRecordActivity.this,Sns_share_Activity.class);
		intent.putExtra("content", getShareWord());
		intent.putExtra("title", "分享页面");
		startActivity(intent);
	}
	
	/**
	 * Calls the share request on the calling thread, here the click handler. A null share word
	 * gives "", otherwise word and url are joined; any exception also yields "".
	 */
	private String getShareWord(){
		String shWord="";
		ShareWork shareWork = null;
		try {
			shareWork=RequestManager.shareOtherWorks(workId, 1,15).getWork();
			if (shareWork!=null) {
				shWord=shareWork.getShare_word()==null?"":shareWork.getShare_word()+shareWork.getShare_url();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return shWord;
	}
	
	/*****************用户主页***************/
	private void toUserSpace(){
		Intent intent;
		// When the ids match, for instance both empty after a failed load, MainActivity opens with
		// action "zone"; otherwise the author's zone opens with their id.
		if (userPersonlId.equals(userId)) {
			intent = new Intent(Kmusic_OnlineRecordActivity.this,MainActivity.class);
		    intent.setAction("zone");
		}else {
		    intent = new Intent(Kmusic_OnlineRecordActivity.this,ZoneTaActivity.class);
		    intent.putExtra("userId", userId);
		}
		startActivity(intent);
	}
	/*****************支持****************/
	private void addSupport(){
		// Code "0" means success, and the shown count goes up locally without a new fetch, for
		// example "(12)" to "(13)". A null response throws and is caught, leaving isSupported
		// false; the label is refreshed in every case.
		Resp re = null;
		try {
			re = RequestManager.addSupport(workId);
			if ("0".equals(re.getCode())) {
				Toast.makeText(this, "支持成功!", Toast.LENGTH_SHORT).show();
				isSupported = true;
				support_num++;
				supportNum = String.valueOf(support_num);
			} else {
				//错误信息
				Toast.makeText(this, re.getError_msg(), Toast.LENGTH_SHORT).show();
				isSupported = false;
			}
		} catch (Exception e) {
			isSupported=false;
			e.printStackTrace();
		}
		setSupportNum();
	}
	private void addFoucs(){
		// Only sends the request while not yet followed; on error the flag stays "0" so the button
		// can be pressed again.
		if (isFollowed.equals("0")) {
			try {
				 Resp re = RequestManager.addFoucs(userId);
				 if ("0".equals(re.getCode())) {
						Toast.makeText(this, "关注成功!", Toast.LENGTH_SHORT).show();
						isFollowed = "1";
					} else {
						Toast.makeText(this, re.getError_msg(), Toast.LENGTH_SHORT).show();
						isFollowed = "0";
					}
			} catch (Exception e) {
				Toast.makeText(this, "关注失败!", Toast.LENGTH_SHORT).show();
				isFollowed = "0";
				e.printStackTrace();
			}
			
			setIsFollowed();
		}else {
			Toast.makeText(this,"已经关注",Toast.LENGTH_SHORT).show();
		}
	}
	private void setFollowedVisibility(){
		// Hides the follow button when the work belongs to the viewer's own id.
		if (userId.equals(userPersonlId)) {
			followe_btn.setVisibility(View.INVISIBLE);
		}
	}

	private void setIsFollowed(){
		setFollowedVisibility();
		if (isFollowed.equals("1")) {
		   followe_btn.setBackgroundResource(R.drawable.attentioned_her);
		}else {
		   followe_btn.setBackgroundResource(R.drawable.attention_her);
		}
	}
	
   private void setSupportNum(){
	   if (supportNum!=null) {
		   // Shown in parentheses, for example "12" becomes "(12)".
		   support_Num.setText("("+supportNum+")");
	   }
   }
  /*****************返回*****************/

	private void toMainPage() {
		if (musicName!=null) {
			 Intent intent;
			    intent=new Intent(Kmusic_OnlineRecordActivity.this,
			    		MainActivity.class);
			    intent.setAction("ksong");
			    intent.putExtra("songname",musicName);
				// finish only marks the activity to close, so the startActivity below still opens
				// MainActivity with action "ksong" and the song name.
				finish();
				startActivity(intent);
		}
	}
	// -------------------改变滚动条的位置------------------
	private void scroolByThumb(int pX) {
		if (mLen != pX) {
			mLen = pX;
			// Only the left margin moves the thumb; requestLayout is needed for the changed params
			// to take effect.
			ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) progress_itn
					.getLayoutParams();
			margin.setMargins(mLen, margin.topMargin, margin.rightMargin,
					margin.bottomMargin);
			progress_itn.requestLayout();
		}
	}
	// -------------------暂停和播放------------------
	private void progressP_S() {
		// Toggles play and pause; a player in neither state, such as one still buffering, is left
		// alone.
		if (onlinePlayer != null && onlinePlayer.isPlaying()) {
			pausePlay();
		} else if (onlinePlayer != null && onlinePlayer.isPausing()) {
			onStartPlay();
		}
	}

	private void scheduleGoneView() {
		// Removing the pending message first means repeated touches push the hide back 5000 ms
		// instead of stacking fades.
		scheduleGoneViewHandler.removeMessages(0);
		scheduleGoneViewHandler.sendEmptyMessageDelayed(0, 5000);
	}

	private void onStartPlay() {
		if (onlinePlayer != null && onlinePlayer.isPausing()) {
			onlinePlayer.play();
			progress_itn.setBackgroundResource(R.drawable.record_play);
		}
	}

	private void pausePlay() {
		if (onlinePlayer != null && onlinePlayer.isPlaying()) {
			onlinePlayer.pause();
			progress_itn.setBackgroundResource(R.drawable.record_pause);
		}

	}

	private void destroyPlay() {
		if (onlinePlayer != null) {
			// Nulling after release makes every null check elsewhere treat the player as gone and
			// lets startPlay build a fresh one.
			onlinePlayer.release();
			onlinePlayer = null;
		}
	}

	public void refreshLrcAndTime() {
		initLrcView();
		// Cancelling the old Timer and task first keeps just one ticker running when a work is
		// reloaded.
		if(lrcTimer!=null)
		{
		    lrcTimer.cancel();
		    lrcTimer = null;
		}
		if(lrcTimerTask!=null)
		{
			lrcTimerTask.cancel();
			lrcTimerTask = null;
		}
		
		curPlayTime = 0;
		lrcTimer = new Timer();
		lrcTimerTask = new TimerTask() {
			// Runs on the Timer's own thread, so it only posts to handlers instead of touching
			// views. While paused, curPlayTime keeps the last position, so the lyrics and bar hold
			// still.
			public void run() {
				if (isPrepared) {
					try {
						if (onlinePlayer != null
								&& onlinePlayer.isPlaying()) {

							curPlayTime = onlinePlayer.getCurrentPosition();
						}
						lrcUpdateHandler.sendEmptyMessage(curPlayTime);
						handleSeekBarProgress.sendEmptyMessage(0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		};
		lrcTimer.schedule(lrcTimerTask, 0, 50);
	}

	// ----------------------------初始化歌词----------------------------
	private void initLrcView() {
		// The LrcView is built once, sized to the container's current size, and reused by later
		// loads.
		if (lrcView == null) {
			lrcView = new LrcView(this, lrcViewContainer.getWidth(),
					lrcViewContainer.getHeight());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			lrcViewContainer.addView(lrcView, params);
		}
		// Same path LoadLRCTask writes to, so the view reads the file just downloaded or cached.
		lrcView.setLrcfilePath(ContextApplication.DIR_LRC + workId + ".lrc");
		lrcView.setVisibility(View.VISIBLE);
		if (lrcView != null) {
			lrcView.DefineSet();
			lrcView.setSpecifiedPosition(0);
		}
	}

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

	/**
	 * Closes a stream and does nothing for null.
	 */
	private static void close(InputStream is) throws IOException {
		if (is != null) {
			is.close();
		}
	}

	/**** 以下从网络加载歌词 ********************/
	/**
	 * 加载歌词,LrcView从本地获取歌词，所以我们需要从网上获取歌词 然后把歌词保存到本地
	 */
	private class LoadLRCTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			String result = "";
			InputStream is = null;
			BufferedInputStream bis = null;
			BufferedOutputStream bos = null;
			try {
				// An existing local file counts as cached and is not downloaded again. A non-200
				// status writes nothing yet still returns "ok".
				File lrf = new File(ContextApplication.DIR_LRC + workId
						+ ".lrc");
				// 本地已有歌词时不再下载
				if (!lrf.exists()) {
					HttpGet httpGet = new HttpGet(lrcUrl);
					HttpResponse response = new DefaultHttpClient()
							.execute(httpGet);
					HttpEntity entity = response.getEntity();
					int statusCode = response.getStatusLine().getStatusCode();
					if (statusCode == 200) {
						is = entity.getContent();
						bis = new BufferedInputStream(is);
						bos = new BufferedOutputStream(new FileOutputStream(
								ContextApplication.DIR_LRC + workId + ".lrc"));
						// Copies the body in 20 KB chunks until read returns -1.
						byte[] res = new byte[20 * 1024];
						int len = 0;

						while ((len = bis.read(res)) != -1) {
							bos.write(res, 0, len);
						}
						bos.flush();
					}
				}

				result = "ok";

			} catch (Exception e2) {
				result = "Exception";
				// An open output stream means the file may be half written, so it is deleted to
				// keep it from passing as cached next time.
				if (bos != null) {
					new File(ContextApplication.DIR_LRC + workId + ".lrc").delete();
				}
			} finally {
				try {
					if (bis != null)
						bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					if (bos != null)
						bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// The dialog comes from LoadWorkTask.onPreExecute and is dismissed whatever the
			// result.
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			// A screen closed while loading starts no player that nothing would release.
			if (isFinishing()) {
				return;
			}
			if (result.equals("ok")) {

				// Views are filled before playback starts; startPlay then begins the lyric timer.
				loadData();
				startPlay();

			} else {
				Toast.makeText(Kmusic_OnlineRecordActivity.this, "获取数据失败，请重试",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 加载作品依赖于两次网络请求，第一次是获取作品的相关信息， 第二次是获取作品的歌词，然后进行缓冲，为LrcView做缓冲歌词
	 */
	class LoadWorkTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String result="";
			try {
				// Runs in the background; psrData writes fields that onPostExecute and the
				// following tasks read on the main thread. A null work still returns "ok" with the
				// earlier field values.
				WorkDetail work = RequestManager.getWorkInfo(params[0]);
				if (work != null) {
					// --其他数据处理(分享过没，支持过没，等）-------
					psrData(work);
				}
				result = "ok";
			} catch (Exception e) {
				// Any failure in the request or in psrData, such as a non-numeric support count,
				// ends up here and no lyric download starts.
				result = "Exception";
				e.printStackTrace();
			}
			return result;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result.equals("ok")) {
				// The lyric download must follow the details request because lrcUrl is set by
				// psrData.
				new LoadLRCTask().execute();
			} else {
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
				Toast.makeText(Kmusic_OnlineRecordActivity.this, "获取数据失败，请重试",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			// The dialog is shown before the background work starts and stays up through the
			// chained LoadLRCTask.
			mDialog = showDialog();
			mDialog.show();
			super.onPreExecute();
		}
	}

	/** ************************************************* */
	private void startPlay() {
		try {
			// An existing player is reused; after destroyPlay a new one is built with the three
			// listeners.
			if (onlinePlayer == null) {
				onlinePlayer = new OnlineMediaPlayer(mOnCompletionListener,
						mPreparedLisener, mOnErrorListener);
			}
			// The stream is set and started, then the timer starts; it posts nothing until the
			// prepared callback sets isPrepared.
			onlinePlayer.playUrl(works_url);
			onlinePlayer.play();
			refreshLrcAndTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/***************************************************/
	private void loadData() {
		// A non-empty url starts a download thread sized to the button's current size; an empty
		// one shows the default photo.
		if (!"".equals(photoUrl)) {
			new ImageDowLoaderThread(user_photo, photoUrl, null,
					ContextApplication.DIR_IMAGE, user_photo.getWidth(),
					user_photo.getHeight()).start();
		} else {
			user_photo.setBackgroundResource(R.drawable.kmusic_photo);
		}
		music_name.setText(musicName);
		singer_name.setText(userName);
		//支持次数
		setSupportNum();
		//是否关注
		setIsFollowed();
	}

	/**** 加载dialog ******************************************************* */
	public ProgressDialog showDialog() {
		ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("加载中.....");
		return progressDialog;
	}

	@Override
	protected void onDestroy() {
		// Same order as the close button: stop the ticker, then release the player.
		clearTask();
		destroyPlay();
		super.onDestroy();
	}

	/****************************************************/
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Releasing the back key stops lyrics and playback; the superclass call then handles the
		// key as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			clearTask();
			destroyPlay();
		}
		return super.onKeyUp(keyCode, event);
	}
	//******************************************************
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.kmusic_recordonline_main);
		initViewLayout();
		initListener();
		Intent intent = getIntent();
		if (intent != null) {
			// Replaces the default id with the extra, which is null when the extra is missing.
			workId = intent.getStringExtra("works_id");
		}
		new LoadWorkTask().execute(new String[] { workId });
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// Stops the current work and loads the new id in this same instance, reusing its lyric
		// view.
		if (intent != null) {
			clearTask();
			destroyPlay();
	        workId = intent.getStringExtra("works_id");
	        new LoadWorkTask().execute(new String[]{workId});
		}
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	/*******************************************************************/
	private void psrData(WorkDetail work){
		// Null follow state maps to "0", so the follow button starts in its not-followed look.
		isFollowed = work.getI_followed() == null ? "0" : work.getI_followed();
		
		User user1 = work.getUserData();
		userPersonlId = user1.getId()==null?"":user1.getId();
		
		RecordBean works = work.getWork();
		works_url = works.getWorks_url() == null ? ""
				: works.getWorks_url();
	   supportNum = works.getSupport() == null ? "0"
				: works.getSupport();
		// Integer.valueOf throws on a non-numeric count, and LoadWorkTask catches it as a failed
		// load.
		support_num = Integer.valueOf(supportNum);
		
	   User user = works.getUser();
		userId = user.getId() == null ? "" : user.getId();
		
		ImageBean icon = user.getIcon();
		photoUrl = icon.getUrl() == null ? "" : icon.getUrl();
		
		// The work keyword serves as the song name shown on screen and sent to the comment,
		// other-user and sing-along screens.
		musicName = works.getWorks_keyword() == null ? "" : works.getWorks_keyword();
		
		Music music = works.getMusic();
		if (music != null) {
			musicId = music.getMusic_id()==null?"":music.getMusic_id();
		} else {
			musicId = "";
		}
		
		lrcUrl = works.getWorks_word_url();
		
		userName = user.getNick()==null?"":user.getNick();
	}
}
