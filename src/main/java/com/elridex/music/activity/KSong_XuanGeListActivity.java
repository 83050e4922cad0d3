/*
 * Shows a singer's songs in a paged list, 20 per page, and lets the user open the recording screen
 * for songs already in the local playlist read through SongDao. GetMusicBySingerTask fetches one
 * page from the server and appends the converted Song objects to data. A new page is requested
 * when the list is scrolled to its end. LoadSongsTask reloads the playlist into mSongs and the
 * shared KSongActivity.data_gedan and updates the count badge. A broadcast receiver, built in the
 * instance initializer, refreshes rows when a download finishes or fails. The flags
 * isloading_xuange and isLastPage gate page requests, while isloading blocks recording during a
 * playlist reload.
 */
package com.elridex.music.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elridex.music.adapter.SelectSong_Adapter;
import com.elridex.music.dao.SongDao;
import com.elridex.music.exception.KmusicException;
import com.elridex.music.model.Music;
import com.elridex.music.model.MusicList;
import com.elridex.music.model.Singer;
import com.elridex.music.model.Song;
import com.elridex.music.util.LocalTools;
import com.elridex.music.util.Music2Song;
import com.elridex.music.util.RequestManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class KSong_XuanGeListActivity extends Activity {

	private KSong_XuanGeListActivity context;
	private ListView listview;
	private TextView view_title;
	private SelectSong_Adapter adapter;
	/**
	 * The same list instance is handed to the adapter, so appending to it and calling
	 * notifyDataSetChanged is enough to refresh the rows.
	 */
	private List<Song> data = new ArrayList<Song>();
	private Button view_back;
	/** 是否到最后一页标 */
	private boolean isLastPage = false;
	private Singer singer;
	private View music_footview;

	private GetMusicBySingerTask getMusicBySingerTask;
	/** 是否正在加载歌手音乐 */
	private boolean isloading_xuange = false;
	private ImageView goin_record;

	/** 每页加载的歌曲数量 */
	private final int pageSize = 20;
	/** 当前页码 */
	private int pageno = 1;
	/** 是否正在初始化歌曲 */
	private boolean isloading = false;
	/**
	 * Local playlist copy; only a non-empty reload replaces its contents.
	 */
	private List<Song> mSongs = new ArrayList<Song>();
	private BroadcastReceiver gedanChangeReceiver;
	private TextView gedan_count;
	private ImageView downAnim;

	/**
	 * Reads singer for the title, so onCreate must set singer before calling this.
	 */
	private void initUI() {
		view_back = (Button) findViewById(R.id.form_back);
		view_title = (TextView) findViewById(R.id.ksong_xuange_singer);
		listview = (ListView) findViewById(R.id.ksong_xuange_listview);

		// The footer is inflated only once; when it already exists it is just hidden.
		if (music_footview == null) {
			music_footview = context.getLayoutInflater().inflate(
					R.layout.listview_footview_progressbar, null);
		} else {
			music_footview.setVisibility(View.INVISIBLE);
		}

		// The footer is added before setAdapter, which older ListView versions require.
		listview.addFooterView(music_footview);
		listview.setFooterDividersEnabled(false);

		view_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A cancelled AsyncTask calls onCancelled instead of onPostExecute, so a page
				// still in flight is dropped rather than appended.
				if (getMusicBySingerTask != null
						&& !getMusicBySingerTask.isCancelled()) {
					getMusicBySingerTask.cancel(true);
					getMusicBySingerTask = null;
				}

				finish();
			}
		});

		adapter = new SelectSong_Adapter(context, data);
		listview.setAdapter(adapter);
		view_title.setText(singer.getSinger_name());

		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// totalItemCount includes the footer row, e.g. after page one it is 21; when
				// firstVisibleItem 13 plus 8 visible rows reaches 21, page 2 is requested.
				// isloading_xuange is set in onPreExecute, which runs inside execute on this
				// thread, so repeated scroll callbacks start no duplicate task.
				if ((firstVisibleItem + visibleItemCount) == totalItemCount
						&& !isloading_xuange && !isLastPage) {
					getMusicBySingerTask = new GetMusicBySingerTask();
					getMusicBySingerTask.execute(singer.getSinger_id(), ""
							+ (++pageno), pageSize + "");
				}
			}
		});

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The footer row sits at position data.size(), so this check keeps taps on it from
				// reaching toRecordActivity.
				if (position < data.size()) {
					toRecordActivity(position);
				}
			}
		});

		goin_record = (ImageView) findViewById(R.id.goin_record);
		goin_record.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Recording from this button needs a non-empty playlist, and it is refused while
				// LoadSongsTask runs.
				if (mSongs == null || mSongs.isEmpty()) {
					LocalTools.showMsg(context, "请先进行选歌操作!");
					return;
				}

				if (!isloading) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// Unlike toRecordActivity, this starts the recording screen with an explicitly
					// null "song" extra.
					bundle.putSerializable("song", null);
					intent.putExtras(bundle);
					intent.setClass(context, Kmusic_RecordActivity.class);
					startActivity(intent);
				} else {
					LocalTools.showMsg(context, "暂时无法录制该歌曲");
				}
			}
		});

		gedan_count = (TextView) findViewById(R.id.main_gedan_count);
		downAnim = (ImageView) findViewById(R.id.main_downover_anim);
	}

	/**
	 * The start deltas are the tapped view's screen coordinates, used as pixel offsets from
	 * downAnim's own position. The end deltas are 50% and 90% of the parent size. After a 100 ms
	 * delay the image moves for 300 ms and is then hidden.
	 */
	public void anim4downloadClick(View view) {
		int[] localImage = new int[2];
		view.getLocationOnScreen(localImage);
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.ABSOLUTE, localImage[0], Animation.RELATIVE_TO_PARENT,
				0.5f, Animation.ABSOLUTE, localImage[1],
				Animation.RELATIVE_TO_PARENT, 0.9f);
		translateAnimation.setInterpolator(new AccelerateInterpolator());
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				downAnim.setVisibility(View.GONE);
				downAnim.clearAnimation();
			}
		});
		translateAnimation.setDuration(300);
		translateAnimation.setStartOffset(100);
		downAnim.setVisibility(View.VISIBLE);
		downAnim.startAnimation(translateAnimation);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before initUI, which uses context to inflate the footer and build the adapter.
		context = this;
		setContentView(R.layout.ksong_xuangelist);
		try {
			singer = (Singer) getIntent().getSerializableExtra("singer");
		} catch (Exception e) {
		}

		initUI();

		// Starts from page 1 with an empty list; the scroll listener pre-increments pageno from
		// here.
		pageno = 1;
		data.clear();
		getMusicBySingerTask = new GetMusicBySingerTask();
		getMusicBySingerTask.execute(singer.getSinger_id(), "" + pageno,
				pageSize + "");

		IntentFilter intentFilter = new IntentFilter(
				"com.elridex.music.activity.overdownload");
		intentFilter.addAction("com.elridex.music.activity.downloaderr");
		// The receiver is already non-null here, because the instance initializer runs during
		// construction, before onCreate.
		registerReceiver(gedanChangeReceiver, intentFilter);
		// The first playlist load also sets the count badge and the data_gedan list that
		// toRecordActivity checks.
		new LoadSongsTask().execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (getMusicBySingerTask != null && !getMusicBySingerTask.isCancelled()) {
			getMusicBySingerTask.cancel(true);
			getMusicBySingerTask = null;
		}
		// Pairs with the registerReceiver call in onCreate.
		if (gedanChangeReceiver != null) {
			unregisterReceiver(gedanChangeReceiver);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Reads the whole playlist off the UI thread, returning null if SongDao throws. The Integer
	 * parameters are never used.
	 */
	class LoadSongsTask extends AsyncTask<Integer, Void, List> {

		@Override
		protected List doInBackground(Integer... params) {
			List<Song> tempSongs = null;
			try {
				tempSongs = new SongDao(context).findAll_GD();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return tempSongs;
		}

		@Override
		protected void onPostExecute(List tempSongs) {
			super.onPostExecute(tempSongs);
			// Cleared whatever the outcome, so recording is allowed again even after a failed
			// read.
			isloading = false;
			// An empty or failed read hides the badge but leaves mSongs and data_gedan as they
			// were.
			if (tempSongs != null && !tempSongs.isEmpty()) {
				mSongs.clear();
				mSongs.addAll(tempSongs);
				// The shared static list is refreshed so that the contains check in
				// toRecordActivity sees the latest playlist.
				KSongActivity.data_gedan.clear();
				KSongActivity.data_gedan.addAll(mSongs);
				gedan_count.setText(mSongs.size() + "");
				gedan_count.setVisibility(View.VISIBLE);
			} else {
				gedan_count.setVisibility(View.GONE);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isloading = true;
		}

	}

	/**
	 * Plays the downover animation, then hides the image and reloads the playlist so the badge
	 * count follows the new download.
	 */
	public void runAnim4downover() {
		Animation v_animation = AnimationUtils.loadAnimation(context,
				R.anim.downover);
		v_animation.setInterpolator(new AccelerateInterpolator());
		v_animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				downAnim.setVisibility(View.GONE);
				new LoadSongsTask().execute();
			}
		});
		downAnim.setVisibility(View.VISIBLE);
		downAnim.startAnimation(v_animation);
	}

	// / 内部类_

	/** 根据歌手查询歌手的歌曲的异步任务 */
	private class GetMusicBySingerTask extends
			AsyncTask<String, Integer, MusicList> {

		/**
		 * params are the singer id, page number and page size, all as strings. Any of the three
		 * caught exceptions leaves the result null.
		 */
		@Override
		protected MusicList doInBackground(String... params) {
			MusicList music = null;
			try {
				music = RequestManager.getSingerMusicList(params[0], params[1],
						params[2]);
			} catch (IllegalStateException e) {

				e.printStackTrace();
			} catch (KmusicException e) {

				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			}
			return music;
		}

		@Override
		protected void onPostExecute(MusicList result) {
			super.onPostExecute(result);

			// The loading flag, task field and footer are reset on every outcome, so the next
			// scroll to the end can request again.
			isloading_xuange = false;
			getMusicBySingerTask = null;
			music_footview.setVisibility(View.INVISIBLE);
			if (result != null) {
				List<Music> musicList = result.getMusicList();
				if (musicList != null && !musicList.isEmpty()) {
					// A short page marks the end: with pageSize 20, 13 songs sets isLastPage.
					// Exactly 20 leaves it false, so one more request is made, and its empty page
					// sets the flag in the else branch.
					if (musicList.size() < pageSize) {
						isLastPage = true;
					}
					for (Music music : musicList) {
						Song song = Music2Song.exe(music);
						data.add(song);
					}
				} else {
					isLastPage = true;
				}
				adapter.notifyDataSetChanged();
			} else {
				// A failed request rolls the page number back so the next scroll retries the same
				// page: pageno 3 fails, returns to 2, and the next ++ requests 3 again.
				pageno--;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isloading_xuange = true;
			if (music_footview != null) {
				music_footview.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Only songs found in data_gedan, matched by Song.equals, can be recorded, and not while the
	 * playlist is reloading.
	 */
	public void toRecordActivity(int position) {
		Song song = data.get(position);
		if (KSongActivity.data_gedan.contains(song) && !isloading) {
			Intent intent = new Intent(context, Kmusic_RecordActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("song", song);
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} else {
			LocalTools.showMsg(context, "暂时无法录制该歌曲");
		}
	}

	{// 广播初始化
		// On "overdownload" the matching row is replaced with the broadcast Song instance, found
		// by equals, so its updated fields are displayed, and the playlist is reloaded. On
		// "downloaderr" only the row is replaced.
		gedanChangeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				Song song = (Song) intent.getSerializableExtra("song");
				if ("com.elridex.music.activity.overdownload".equals(action)) {
					if (song != null) {
						try {
							if (data.contains(song)) {
								data.set(data.indexOf(song), song);
								adapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
						}

						// 歌单界面广播监听更新歌单列表
						new LoadSongsTask().execute();
					}
				} else if ("com.elridex.music.activity.downloaderr".equals(action)) {
					if (data.contains(song)) {
						data.set(data.indexOf(song), song);
						adapter.notifyDataSetChanged();
					}
				}
			}
		};
	}
}
