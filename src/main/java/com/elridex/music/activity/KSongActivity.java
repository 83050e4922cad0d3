/*
 * Hosts a three-page song picker. Child 0 of viewflipper shows songs matched from the device's MP3
 * scan, child 1 shows server song types with singers or paged song results, and child 2 shows
 * saved songs split into finished ones (downloadState 3) and still-downloading ones. Background
 * AsyncTasks fetch through RequestManager or SongDao, then append to the list fields and notify
 * their adapters in onPostExecute on the UI thread. The isloading_* flags, pageno and isLastPage
 * decide when scrolling may start another page. The static context, data_gedan, data_downlist and
 * currType are shared with DownloadServiceHandler and other classes; that handler moves a song
 * from the download list to the saved list and persists it once it finishes.
 */
package com.elridex.music.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elridex.music.adapter.KSongTypeAdapter;
import com.elridex.music.adapter.SelectSingerAdapter;
import com.elridex.music.adapter.SelectSongAdapter;
import com.elridex.music.adapter.SelectSongDownListAdapter;
import com.elridex.music.adapter.SelectSongGeDanAdapter;
import com.elridex.music.adapter.SelectSong_bendiAdapter;
import com.elridex.music.dao.SongDao;
import com.elridex.music.model.Music;
import com.elridex.music.model.MusicList;
import com.elridex.music.model.MusicTypeList;
import com.elridex.music.model.NativeSongInfo;
import com.elridex.music.model.Singer;
import com.elridex.music.model.Song;
import com.elridex.music.model.base.MusicClassInfo;
import com.elridex.music.service.DownloadService;
import com.elridex.music.service.MediaRecordService;
import com.elridex.music.task.MP3Task;
import com.elridex.music.util.DeviceUtil;
import com.elridex.music.util.LocalTools;
import com.elridex.music.util.LogUitl;
import com.elridex.music.util.Music2Song;
import com.elridex.music.util.RequestManager;
import com.elridex.music.view.DragListView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class KSongActivity extends Activity {

	/**
	 * Letters for the side index strip. loadIndexView adds one TextView per entry in this order,
	 * and the touch handler compares the chosen letter with the first character of each singer's
	 * getSinger_py().
	 */
	private static String[] KEYS = { "A", "B", "C", "D", "E", "F", "G", "H",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "W", "X",
			"Y", "Z" };

	/**
	 * Broadcast action that makes startdownloadReceiver reload the saved songs from SongDao. The
	 * receiver is registered in onCreate and unregistered in onDestroy.
	 */
	public static final String ACTION_startdownload = "com.elridex.music.activity.startdownload";

	/**
	 * Which viewflipper page is showing, one of TYPE_LOCAL, TYPE_NET or TYPE_LIST. It is static,
	 * so it outlives the instance, and disNaviState reads it to pick the tab images.
	 */
	public static int currType = 2;
	/**
	 * Search type id of the gallery item tapped last. This class only writes it; it is static and
	 * public for readers elsewhere.
	 */
	public static String currut_songtypeid = "";
	/**
	 * The instance created most recently, set in onCreate. The static setMusicCountInfo,
	 * DownloadServiceHandler and the tasks reach the current screen's views, adapters and lists
	 * through it.
	 */
	private static KSongActivity context;

	public SelectSong_bendiAdapter adapter_bendi;
	private KSongTypeAdapter adapter_ksongType;
	private SelectSingerAdapter adapter_singer;
	public SelectSongAdapter adapter_xuange;
	private SelectSongGeDanAdapter adapter_gedan;
	public SelectSongDownListAdapter adapter_downlist;

	private View music_footview;
	private View music_footview_bendi;
	private View view_gedan_del_panel;
	/**
	 * Saved songs whose downloadState is not 3. It is static and shared with
	 * DownloadServiceHandler, which replaces entries as updates arrive and removes them once they
	 * finish.
	 */
	public static List<Song> data_downlist = new ArrayList<Song>();
	public List<Song> data_bendi = new ArrayList<Song>();
	public List<Song> data_xuange = new ArrayList<Song>();
	/**
	 * Saved songs with downloadState 3, in the order the saved-list rows show them. Only the
	 * reference is volatile; the handler and the UI code change its contents directly.
	 */
	public static volatile List<Song> data_gedan = new ArrayList<Song>();

	private List<MusicClassInfo> data_songtype = new ArrayList<MusicClassInfo>();
	private List<Singer> data_singer = new ArrayList<Singer>();

	private View music_headview_bendi;
	private Button view_bendi_shuaxin;
	private Button view_scrolltotop;

	private String TAG = "KSongActivity";
	private ClickListener clickListener = new ClickListener();

	private Button view_keyword_seach;
	private Button view_geren_del_;
	private EditText view_keyword;

	private ImageView view_bendi;
	private ImageView view_xuange;
	private ImageView view_gedan;
	private Gallery gallery;
	private ListView listview_bendi;
	private ListView listview_xuange;

	private ListView listview_dowmlist;
	private DragListView listview_gedan;
	private ViewFlipper viewflipper;
	private ViewFlipper vf1;

	private TextView view_musiccount;
	private Button view_switch;
	private ViewFlipper viewflipper_gedan;

	/**
	 * Set from the tapped gallery item's getSearch_type() and compared with TYPE_LOCAL and
	 * TYPE_NET. It is saved in onSaveInstanceState and read back in onCreate, and scroll paging
	 * runs only while it equals TYPE_NET.
	 */
	private int currMusicType = 0;// 1 : singer list ; 2 : song list
	/**
	 * The 1-based page of the search list that was last requested. It is incremented before each
	 * request started by scrolling, and the tasks step it back when that request fails.
	 */
	private int pageno = 1;
	/**
	 * Becomes true once a page returns fewer than 20 items, and a keyword page with no items also
	 * sets it. It stops scroll paging until a new type or keyword search resets it.
	 */
	private boolean isLastPage = false;

	/**
	 * Each flag stops a second load of its list from starting while one is running. Loads set it
	 * when they start and their onPostExecute clears it.
	 */
	private boolean isloading_bendi = false;
	private boolean isloading_xuange = false;

	/**
	 * Type id for the next scroll page while the keyword box is empty. The gallery click sets it,
	 * and it is saved with the instance state.
	 */
	private String search_type_id = "";

	private LoadMusicWithKeywordTask loadMusicByKeywodTask;
	private InitTask inittask;
	private SearchByTypeTask searchByTypeTask;// 从点歌类型去搜索
	/**
	 * Compared with the size of a keyword page; the requests themselves pass the literal "20".
	 */
	private final int pageSize = 20;
	private boolean isFirst = true;
	/**
	 * Toggled by the check-all button. While false, the next press checks every song except the
	 * one recording. checkGeDanItem resets it to false whenever the delete panel first appears.
	 */
	private boolean isallchecked = false;

	/**
	 * True while the singer result is ordered by initial (getSearch_result_zip() is "1"). It goes
	 * with a visible index strip, and it blocks scroll paging.
	 */
	private boolean isOrder = false;
	private ViewGroup indexKeyPanel;
	private TextView indexValue;

	/**
	 * Letter last chosen by dragging on the index strip. Only a change of letter re-highlights the
	 * strip and scrolls the list again.
	 */
	private String currIndexKey = "";
	/**
	 * One map per index letter holding its top, height, text and TextView. They are captured on
	 * the first touch, when the strip has been laid out.
	 */
	private List<Map> indexs = new ArrayList<Map>();

	/**
	 * These values are used both for currType (which page is showing) and for currMusicType (which
	 * adapter the search list uses).
	 */
	public static final int TYPE_LOCAL = 1;// 本地
	public static final int TYPE_NET = 2;// 线上
	public static final int TYPE_LIST = 3;// 个人歌单

	public static final String ACTION_song_del = "com.elridex.music.activity.songdel";
	public static final String ACTION_overdownload = "com.elridex.music.activity.overdownload";
	public static final String ACTION_downloaderr = "com.elridex.music.activity.downloaderr";

	/**
	 * The "songname" extra. When it is set, InitTask leaves the search list alone, because the
	 * keyword search started in onCreate fills it instead.
	 */
	private String songName = null;
	/**
	 * Comes from the "isshow" extra and defaults to true. True makes vf1 show its previous child
	 * after 1200 ms; false shows child 1 at once.
	 */
	private boolean isShowPreview = true;

	/**
	 * Request code for KeywordSeachActivity. onActivityResult copies that activity's "keyword"
	 * extra into the search box and runs the search.
	 */
	public static final int REQUESTCODE_KEYWORD = 2012121212;
	/**
	 * Set to true on every intent this class sends to Kmusic_RecordActivity.
	 */
	public static final String FLAG_FORM_XUANGE = "fromxuange";

	/**
	 * Converts dp to pixels using the display density, rounding to the nearest pixel. Example: 5
	 * dp at density 1.5 gives (int)(7.5 + 0.5) = 8.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	@SuppressWarnings("rawtypes")
	private void initIndexPanelData() {
		// Runs its body only while the list is empty, that is, on the first touch, when getTop and
		// getHeight hold laid-out values. It expects the strip's first KEYS.length children to be
		// the letter views added by loadIndexView.
		if (indexs.isEmpty()) {
			int cc = KEYS.length;
			for (int i = 0; i < cc; i++) {
				TextView keytv = (TextView) indexKeyPanel.getChildAt(i);
				int top = keytv.getTop();
				int height = keytv.getHeight();
				Map keyinfo = new HashMap();
				keyinfo.put("top", top);
				keyinfo.put("height", height);
				keyinfo.put("key", keytv.getText().toString());
				keyinfo.put("tv", keytv);
				indexs.add(keyinfo);
			}
		}
	}

	/**
	 * Starts a fresh keyword search for page 1: resets paging, empties the song list, switches the
	 * list back to the song adapter, and hides the index strip. The flag is raised at once so the
	 * scroll listener cannot start a page before the new task's onPreExecute runs.
	 */
	private void initKeywordSeach() {
		// 关键字搜索
		isloading_xuange = true;
		pageno = 1;
		isLastPage = false;
		// Cancels any running keyword or type search so a late page cannot append to the list that
		// is about to be cleared.
		if (loadMusicByKeywodTask != null
				&& !loadMusicByKeywodTask.isCancelled()) {
			loadMusicByKeywodTask.cancel(true);
			loadMusicByKeywodTask = null;
		}

		if (searchByTypeTask != null && !searchByTypeTask.isCancelled()) {
			searchByTypeTask.cancel(true);
			searchByTypeTask = null;
		}
		currMusicType = TYPE_NET;
		data_xuange.clear();
		// Setting the adapter again is needed because a singer type may have left adapter_singer
		// on the list.
		listview_xuange.setAdapter(adapter_xuange);
		adapter_xuange.notifyDataSetChanged();

		isOrder = false;
		if (indexKeyPanel != null) {
			indexKeyPanel.setVisibility(View.GONE);
		}

		loadMusicByKeywodTask = new LoadMusicWithKeywordTask();
		// Asks for page 1 with 20 results. Later pages come from the scroll listener using the
		// same keyword.
		loadMusicByKeywodTask.execute(view_keyword.getText().toString(), "1",
				"20");
	}

	/**
	 * Finds and wires the views of all three pages and builds the adapters over the list fields.
	 * It must run before any load task, because their callbacks touch these views and adapters.
	 */
	private void initUI() {

		vf1 = (ViewFlipper) findViewById(R.id.ksong_vf1);

		viewflipper = (ViewFlipper) findViewById(R.id.ksong_viewflipper);
		// Opens on the search page, matching currType = TYPE_NET on the next line.
		viewflipper.setDisplayedChild(1);
		currType = TYPE_NET;
		if (isShowPreview) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					vf1.showPrevious();
				}
			}, 1200);
		} else {
			vf1.setDisplayedChild(1);
		}

		view_keyword = (EditText) findViewById(R.id.ksong_seach_keyword);
		view_keyword_seach = (Button) findViewById(R.id.ksong_seach_submit);
		view_keyword_seach.setOnClickListener(clickListener);
		// Focusing the box opens KeywordSeachActivity with the trimmed current text. The chosen
		// keyword comes back through onActivityResult.
		view_keyword.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// 开启联想搜索画面
					Intent intent = new Intent(context,
							KeywordSeachActivity.class);
					intent.putExtra("keyword", view_keyword.getText().toString()
							.trim());
					context.startActivityForResult(intent, REQUESTCODE_KEYWORD);
					overridePendingTransition(R.anim.push_top_in, 0);
				}
			}
		});
		// The click handler covers taps while the box already has focus, because no focus change
		// fires then.
		view_keyword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 开启联想搜索画面
				Intent intent = new Intent(context, KeywordSeachActivity.class);
				intent.putExtra("keyword", view_keyword.getText().toString()
						.trim());
				context.startActivityForResult(intent, REQUESTCODE_KEYWORD);
				overridePendingTransition(R.anim.push_top_in, 0);
			}
		});

		view_bendi = (ImageView) findViewById(R.id.ksong_bendi);
		view_xuange = (ImageView) findViewById(R.id.ksong_xuange);
		view_gedan = (ImageView) findViewById(R.id.ksong_gedan);
		view_bendi.setOnClickListener(clickListener);
		view_xuange.setOnClickListener(clickListener);
		view_gedan.setOnClickListener(clickListener);

		view_bendi_shuaxin = (Button) findViewById(R.id.ksong_bendi_shuaxin);
		view_bendi_shuaxin.setOnClickListener(clickListener);
		listview_bendi = (ListView) findViewById(R.id.ksong_bendi_listview);

		// If the footer and header views already exist they are hidden rather than inflated again.
		if (null == music_footview_bendi) {
			music_footview_bendi = context.getLayoutInflater().inflate(
					R.layout.listview_footview_progressbar, null);
		} else {
			music_footview_bendi.setVisibility(View.INVISIBLE);
		}

		if (null == music_headview_bendi) {
			music_headview_bendi = context.getLayoutInflater().inflate(
					R.layout.listview_headview_titleinfo, null);
		} else {
			music_headview_bendi.setVisibility(View.GONE);
		}

		// Header and footer are added before setAdapter, which older Android list views require.
		listview_bendi.addHeaderView(music_headview_bendi);
		listview_bendi.setHeaderDividersEnabled(false);
		listview_bendi.addFooterView(music_footview_bendi);
		listview_bendi.setFooterDividersEnabled(false);

		adapter_bendi = new SelectSong_bendiAdapter(context, data_bendi);
		listview_bendi.setAdapter(adapter_bendi);

		listview_xuange = (ListView) findViewById(R.id.ksong_xuange_listview);
		listview_xuange.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Shows the back-to-top button once more than three rows have scrolled off the
				// top.
				if (firstVisibleItem > 3 && view_scrolltotop != null) {
					view_scrolltotop.setVisibility(View.VISIBLE);
				} else if (view_scrolltotop != null) {
					view_scrolltotop.setVisibility(View.GONE);
				}

				// When the last row comes into view, loads the next page unless a load is running,
				// the last page was reached, the index strip is active, or singers are showing. An
				// empty keyword box pages the current type; otherwise the keyword search
				// continues. Example: after page 1, pageno becomes 2 and "2" is sent.
				if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
					if (!isloading_xuange && !isLastPage && !isOrder
							&& currMusicType == TYPE_NET) {
						String keyword = view_keyword.getText().toString()
								.trim();
						if (TextUtils.isEmpty(keyword)) {
							searchByTypeTask = new SearchByTypeTask();
							Map param = new HashMap();
							param.put("typeid", search_type_id);
							param.put("pageindex", ++pageno + "");
							param.put("pagesize", "20");
							searchByTypeTask.execute(param);
						} else {
							loadMusicByKeywodTask = new LoadMusicWithKeywordTask();
							loadMusicByKeywodTask.execute(keyword, ++pageno
									+ "", "20");
						}
					}
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (isOrder) {
					switch (scrollState) {
					case SCROLL_STATE_FLING:
						break;
					case SCROLL_STATE_IDLE:
						break;
					case SCROLL_STATE_TOUCH_SCROLL:
						break;
					default:
						break;
					}
				}
			}
		});
		listview_xuange.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Acts only while singers are showing. Position 0 is the gallery header, so
				// position p maps to singer p - 1, whose song list opens if a network is
				// available.
				if (currMusicType == TYPE_LOCAL && position >= 1
						&& position <= adapter_singer.getCount()) {
					if (!DeviceUtil.isNetworkAvailable(context)) {
						LocalTools.showMsg(context, "未发现可用网络!");
					} else {
						Intent gotoActivity = new Intent(context,
								KSong_XuanGeListActivity.class);
						gotoActivity.putExtra("singer",
								adapter_singer.getItem(position - 1));
						context.startActivity(gotoActivity);
						overridePendingTransition(0, 0);
					}
				}
			}
		});
		// The rows fade and slide in (see initListViewAnim) whenever the list lays out its
		// children.
		listview_xuange.setLayoutAnimation(initListViewAnim());

		adapter_xuange = new SelectSongAdapter(context, data_xuange);
		View xuange_headview = context.getLayoutInflater().inflate(
				R.layout.listview_headview_xuange, null);
		xuange_headview.setFocusable(true);

		gallery = (Gallery) xuange_headview
				.findViewById(R.id.headview_xuange_gallery);

		adapter_ksongType = new KSongTypeAdapter(context, data_songtype);
		gallery.setAdapter(adapter_ksongType);
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				for (int i = 0; i < data_songtype.size(); i++) {
					MusicClassInfo tmp = data_songtype.get(i);
					// Gallery positions can run far past the item count (the selection starts near
					// Integer.MAX_VALUE / 2), so position % size picks the type that gets marked
					// checked. Example: position 1073741824 with 3 types checks type 1.
					if (i == (position % data_songtype.size())) {
						tmp.isChecked = true;
					} else {
						tmp.isChecked = false;
					}
				}
				adapter_ksongType.notifyDataSetChanged();

				MusicClassInfo currkstype = adapter_ksongType.getItem(position);
				currut_songtypeid = currkstype.getSearch_type_id();

				// A search_type of "1" shows singers and "2" shows songs. The keyword is cleared
				// so that later scroll pages continue by type.
				currMusicType = Integer.parseInt(currkstype.getSearch_type());
				view_keyword.setText("");
				if (currMusicType == TYPE_LOCAL) {
					listview_xuange.setAdapter(adapter_singer);
				} else if (currMusicType == TYPE_NET) {
					listview_xuange.setAdapter(adapter_xuange);
					data_xuange.clear();
				}
				// Stops a pending type or keyword search so its result can't land after the list
				// switched to the new type.
				if (searchByTypeTask != null
						&& !searchByTypeTask.isCancelled()) {
					searchByTypeTask.cancel(true);
				}
				if (loadMusicByKeywodTask != null
						&& !loadMusicByKeywodTask.isCancelled()) {
					loadMusicByKeywodTask.cancel(true);
				}

				// Starts a new type search from page 1. search_type_id is stored so later scroll
				// pages ask for the same type.
				pageno = 1;
				isLastPage = false;
				searchByTypeTask = new SearchByTypeTask();
				Map param = new HashMap();
				search_type_id = currkstype.getSearch_type_id();
				param.put("typeid", search_type_id);
				param.put("pageindex", "1");
				param.put("pagesize", "20");
				searchByTypeTask.execute(param);
			}
		});

		adapter_singer = new SelectSingerAdapter(context, data_singer);

		Button headview_xuange_left = (Button) xuange_headview
				.findViewById(R.id.headview_xuange_left);
		Button headview_xuange_rihgt = (Button) xuange_headview
				.findViewById(R.id.headview_xuange_right);
		headview_xuange_left.setVisibility(View.VISIBLE);
		headview_xuange_rihgt.setVisibility(View.VISIBLE);
		headview_xuange_left.setOnClickListener(clickListener);
		headview_xuange_rihgt.setOnClickListener(clickListener);

		if (null == music_footview) {
			music_footview = context.getLayoutInflater().inflate(
					R.layout.listview_footview_progressbar, null);
		} else {
			music_footview.setVisibility(View.INVISIBLE);
		}

		listview_xuange.addHeaderView(xuange_headview);
		listview_xuange.setHeaderDividersEnabled(false);

		listview_xuange.addFooterView(music_footview);
		listview_xuange.setFooterDividersEnabled(false);

		view_scrolltotop = (Button) findViewById(R.id.ksong_xuange_totop);
		view_scrolltotop.setOnClickListener(clickListener);
		loadIndexView();

		view_musiccount = (TextView) findViewById(R.id.ksong_gedan_title);
		view_switch = (Button) findViewById(R.id.ksong_gedan_type_switch);
		viewflipper_gedan = (ViewFlipper) findViewById(R.id.ksong_gedan_viewflipper1);
		// Refreshes the count title each time a flip's in-animation ends, so it matches the page
		// now showing.
		viewflipper_gedan.getInAnimation().setAnimationListener(
				new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						setMusicCountInfo();
					}
				});
		listview_gedan = (DragListView) findViewById(R.id.ksong_gedan_listview);
		listview_gedan.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LogUitl.writelog(System.currentTimeMillis(), 0,
						LogUitl.Action4, LogUitl.Action4_X3);
				// position indexes data_gedan directly, as this list has no header.
				Song song = data_gedan.get(position);

				// When the lyric file is missing or empty, the download starts and the record
				// screen opens at once without waiting for it.
				File file = new File(song.lrcFilePath);
				if (!file.exists() || file.length() == 0) {
					new LoadLRCTask().execute(song);
				}

				Intent in = new Intent(context, Kmusic_RecordActivity.class);
				Bundle b = new Bundle();
				b.putSerializable("song", song);
				in.putExtras(b);
				in.putExtra(FLAG_FORM_XUANGE, true);
				KSongActivity.this.startActivity(in);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});

		listview_dowmlist = (ListView) findViewById(R.id.ksong_gedan_listview_down);
		view_switch.setOnClickListener(clickListener);
		adapter_downlist = new SelectSongDownListAdapter(context, data_downlist);
		listview_dowmlist.setAdapter(adapter_downlist);
		adapter_downlist.notifyDataSetChanged();

		adapter_gedan = new SelectSongGeDanAdapter(context, data_gedan);
		listview_gedan.setAdapter(adapter_gedan);
		adapter_gedan.notifyDataSetChanged();

		// The delete panel stays hidden until checkGeDanItem finds a checked song.
		view_gedan_del_panel = findViewById(R.id.gedan_del_panel);
		view_gedan_del_panel.setVisibility(View.GONE);
		view_geren_del_ = (Button) view_gedan_del_panel
				.findViewById(R.id.gedan_del);
		Button view_geren_all_ = (Button) view_gedan_del_panel
				.findViewById(R.id.gedan_checkall);
		view_geren_del_.setOnClickListener(clickListener);
		view_geren_all_.setOnClickListener(clickListener);

		setMusicCountInfo();
	}

	/**
	 * Builds the letter strip with one equally weighted, non-focusable TextView per KEYS entry. It
	 * then adds a touch listener that turns the finger's y position into a letter and scrolls the
	 * singer list to it.
	 */
	private void loadIndexView() {
		indexKeyPanel = (ViewGroup) findViewById(R.id.index_panel);

		indexValue = (TextView) findViewById(R.id.index_value);
		indexValue.setText(currIndexKey);

		int length = KEYS.length;
		for (int i = 0; i < length; i++) {
			TextView tv = new TextView(this);
			LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT, 1.0f);
			int mapmargin = 0;
			ll.setMargins(mapmargin, mapmargin, mapmargin, mapmargin);

			tv.setLayoutParams(ll);
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(Color.parseColor("#513319"));
			tv.setText(KEYS[i]);
			tv.setTypeface(Typeface.DEFAULT_BOLD);
			int textsize = dip2px(context, 5);
			tv.setTextSize(textsize);
			tv.setFocusable(false);
			tv.setPadding(2, 2, 3, 3);
			indexKeyPanel.addView(tv);
		}
		indexKeyPanel.setOnTouchListener(new View.OnTouchListener() {
			Integer integer = null;
			TextView tv;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				// On the first touch the letter positions are captured; the large letter shows
				// while the finger is down and hides on release.
				case MotionEvent.ACTION_DOWN:
					initIndexPanelData();
					indexValue.setVisibility(View.VISIBLE);
					break;
				case MotionEvent.ACTION_UP:
					indexValue.setVisibility(View.GONE);
					break;
				case MotionEvent.ACTION_MOVE:
					try {
						// Picks the letter whose span strictly contains y, measured like the
						// stored tops, relative to the strip. Example: top 40 and height 20 match
						// y from 41 to 59. Every other letter has its highlight cleared.
						float y = event.getY();
						int length = indexs.size();
						for (int i = 0; i < length; i++) {
							Map keyinfo = indexs.get(i);
							tv = (TextView) keyinfo.get("tv");
							int intTop = Integer.parseInt(keyinfo.get("top")
									.toString());
							int intHeight = Integer.parseInt(keyinfo
									.get("height").toString());
							if (y < (intTop + intHeight) && y > intTop) {
								String key = keyinfo.get("key").toString();
								if (!currIndexKey.equalsIgnoreCase(key)) {
									currIndexKey = key;
									indexValue.setText(currIndexKey);
									tv.setBackgroundColor(Color
											.parseColor("#99BDBDBD"));
									// jump to the first singer with this initial
									for (int j = 0; j < data_singer.size(); j++) {
										Singer tmp = data_singer.get(j);
										// Matches the first character of the trimmed pinyin field,
										// ignoring case. If no singer matches, the list does not
										// move.
										if (currIndexKey
												.equalsIgnoreCase(tmp
														.getSinger_py().trim()
														.substring(0, 1))) {
											// The header count is added because the gallery header
											// occupies the list's first rows.
											listview_xuange.setSelection(j + listview_xuange.getHeaderViewsCount());
											break;
										}
									}

								}
							} else {
								tv.setBackgroundColor(Color.TRANSPARENT);
							}
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}

				default:
					break;
				}
				// Returning true keeps the MOVE and UP events of the gesture coming to this
				// listener.
				return true;
			}
		});
	}

	/**
	 * Scans the device with MP3Task, then sends the titles with reload to LoadNativeMusicTask,
	 * which matches them on the server. reload is "0" for the first visit and "1" for the refresh
	 * button. isloading_bendi stays set until the match task finishes or the scan yields nothing.
	 */
	private void loadNativeMusic(final String reload) {
		if (!isloading_bendi) {
			isloading_bendi = true;
			music_footview_bendi.setVisibility(View.VISIBLE);
			music_headview_bendi.setVisibility(View.GONE);
			try {
				new MP3Task(context, new MP3Task.MP3TaskListener() {

					@Override
					public void onStart() {
					}

					@Override
					public void onFinish(List<NativeSongInfo> result) {
						if (result != null && !result.isEmpty()) {
							// Only the first 200 scanned songs are sent.
							if (result.size() > 200) {
								result = result.subList(0, 200);
							}
							// Joins non-blank titles as title[artist] separated by "|", with an
							// empty artist when it is null. Example: A by X and B without an
							// artist give "A[X]|B[]".
							StringBuilder sb = new StringBuilder();
							for (NativeSongInfo mp3 : result) {
								if (!TextUtils.isEmpty(mp3.title.trim())) {
									sb.append(mp3.title)
											.append("[")
											.append(mp3.artist == null ? ""
													: mp3.artist.trim())
											.append("]").append("|");
								}
							}
							if (sb.length() > 0) {
								// Drops the trailing "|".
								sb.deleteCharAt(sb.length() - 1);
								new LoadNativeMusicTask().execute(sb.toString(),
										reload);
							} else {
								// When no title was usable, loading ends, the footer gives way to
								// the header, and the user is prompted.
								isloading_bendi = false;
								music_footview_bendi
										.setVisibility(View.INVISIBLE);
								music_headview_bendi.setVisibility(View.VISIBLE);
								LocalTools.showMsg(context,
										"请刷新或去选择您喜欢的歌曲吧~");
							}
						} else {
							isloading_bendi = false;
							music_footview_bendi.setVisibility(View.INVISIBLE);
							music_headview_bendi.setVisibility(View.VISIBLE);
							LocalTools.showMsg(context, "请刷新或去选择您喜欢的歌曲吧~");
						}
					}
				}).execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes the count for the saved-list page that is showing: child 0 gets data_gedan.size() and
	 * child 1 gets data_downlist.size(). It reads the static context, so onCreate must have run
	 * first.
	 */
	public static void setMusicCountInfo() {

		int viewflipperid = context.viewflipper_gedan.getDisplayedChild();
		if (viewflipperid == 0) {
			// 歌单列表
			context.view_musiccount.setText("共 "
					+ data_gedan.size() + " 首歌曲已下载");

		} else if (viewflipperid == 1) {
			// 下载列表
			context.view_musiccount.setText("共 "
					+ data_downlist.size() + " 首歌曲下载中");
		}
	}

	/**
	 * Adds the song only if no equal song is already listed, so equals decides what counts as a
	 * duplicate.
	 */
	public void addToDownList(Song song) {
		if (!data_downlist.contains(song)) {
			data_downlist.add(song);
			adapter_downlist.notifyDataSetChanged();
		}
	}

	/**
	 * Each ACTION_startdownload broadcast reloads both saved lists and re-queues the unfinished
	 * songs.
	 */
	private BroadcastReceiver startdownloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			new LoadGeDanTask().execute();
		}
	};

	/**
	 * Builds three placeholder types whose type and id are both "-1". The gallery shows them until
	 * InitTask replaces them. Tapping one sets currMusicType to -1, which switches to neither
	 * adapter.
	 */
	public List getDefTypes() {
		List types = new ArrayList();
		for (int i = 0; i < 3; i++) {
			MusicClassInfo tmp = new MusicClassInfo();
			tmp.setSearch_type("-1");
			tmp.setSearch_type_id("-1");
			tmp.setSearch_type_name("加载中...");
			types.add(tmp);
		}

		return types;
	}

	/**
	 * Sets up the screen and then follows the "tag" extra. "kge" replaces data_gedan with the
	 * songs passed in and opens the record screen. "gedan" opens the saved-list page. "search"
	 * with a song name runs a keyword search. Every other case opens the default view. Every case
	 * except "kge" reloads the saved songs.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps the screen on while this activity is showing.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		context = this;
		// On a first start savedInstanceState is null, so the call throws and the empty catch
		// keeps the default values.
		try {
			currMusicType = savedInstanceState.getInt("currMusicType");
			search_type_id = savedInstanceState.getString("search_type_id");
		} catch (Exception e) {
		}

		setContentView(R.layout.ksong);
		try {
			isShowPreview = getIntent().getBooleanExtra("isshow", true);
		} catch (Exception e) {
		}

		try {
			String tag = getIntent().getStringExtra("tag");
			songName = getIntent().getStringExtra("songname");
			if (null != tag && "kge".equals(tag)) {
				@SuppressWarnings("unchecked")
				List<Song> kgeList = (List<Song>) getIntent()
						.getSerializableExtra("songs");
				if (kgeList != null && !kgeList.isEmpty()) {
					// The songs passed in replace the saved list in memory only; SongDao is not
					// touched.
					data_gedan.clear();
					data_gedan.addAll(kgeList);
					Intent in = new Intent();
					Bundle b = new Bundle();
					b.putSerializable("song", MediaRecordService.recordingSong);
					in.putExtras(b);
					in.setClass(context, Kmusic_RecordActivity.class);
					in.putExtra(FLAG_FORM_XUANGE, true);
					startActivity(in);
				}

				initUI();
			} else if (null != tag && "gedan".equals(tag)) {
				initUI();
				currType = TYPE_LIST;
				disNaviState();
				viewflipper.setDisplayedChild(2);
				new LoadGeDanTask().execute();
			} else if (null != tag && "search".equals(tag) && songName != null) {
				initUI();
				currType = TYPE_NET;
				disNaviState();
				viewflipper.setDisplayedChild(1);
				view_keyword.setText(songName.trim());
				initKeywordSeach();
				new LoadGeDanTask().execute();
			} else {
				initUI();
				new LoadGeDanTask().execute();
			}
		} catch (Exception e) {
		}
		// The placeholders are added after initUI has built adapter_ksongType, so the gallery has
		// items before the selection below.
		isFirst = true;
		data_songtype.addAll(getDefTypes());
		if (adapter_ksongType != null) {
			adapter_ksongType.notifyDataSetChanged();
		}

		// Selects the position near Integer.MAX_VALUE / 2 that is aligned down to a multiple of
		// the item count, so type 0 is selected. With 3 items: 1073741823 % 3 = 0, giving
		// 1073741823.
		gallery.setSelection((Integer.MAX_VALUE / 2)
				- ((Integer.MAX_VALUE / 2) % data_songtype.size()), true);
		isFirst = false;

		// The receiver stays registered until onDestroy.
		IntentFilter filter = new IntentFilter(ACTION_startdownload);
		registerReceiver(startdownloadReceiver, filter);
		// The footer spinner shows while InitTask runs.
		music_footview.setVisibility(View.VISIBLE);
		inittask = new InitTask();
		inittask.execute();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("search_type_id", search_type_id);
		outState.putInt("currMusicType", currMusicType);
	}

	/**
	 * Loads the home data off the UI thread: the type list, plus singers or songs for the first
	 * type. A failure gives null, and then the placeholders stay in place.
	 */
	class InitTask extends AsyncTask<String, Integer, MusicTypeList> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected MusicTypeList doInBackground(String... params) {
			MusicTypeList mtypes = null;
			try {
				mtypes = RequestManager.musicChoiceHome();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mtypes;
		}

		@Override
		protected void onPostExecute(MusicTypeList result) {

			// Clears inittask so that a tap on the search tab can start it again. That retry
			// happens only when data_songtype ends up empty, which is when the result had no type
			// list.
			isloading_xuange = false;
			music_footview.setVisibility(View.INVISIBLE);
			inittask = null;
			searchByTypeTask = null;
			if (result != null) {
				try {
					data_songtype.clear();

					List<MusicClassInfo> musicTypeList = result.getInfoList();
					if (musicTypeList == null) {
						adapter_ksongType.notifyDataSetChanged();
					} else {
						data_songtype.addAll(musicTypeList);
						if (!data_songtype.isEmpty()) {
							// The first type is checked to match the selection below, which lands
							// on index 0. Example: with 5 types, 1073741823 % 5 = 3, giving
							// 1073741820.
							data_songtype.get(0).isChecked = true;
						}
						gallery.setSelection(
								(Integer.MAX_VALUE / 2)
										- ((Integer.MAX_VALUE / 2) % data_songtype
												.size()), true);
						adapter_ksongType.notifyDataSetChanged();

						// Skipped when onCreate's keyword search already fills the list.
						if (songName == null) {
							if (musicTypeList != null
									&& !musicTypeList.isEmpty()) {
								String type = musicTypeList.get(0)
										.getSearch_type().trim();

								// For type "1" the list shows the returned singers; for type "2"
								// it shows the first page of songs, and fewer than 20 songs marks
								// it as the last page.
								if ("1".equals(type)) {
									currMusicType = TYPE_LOCAL;
									listview_xuange.setAdapter(adapter_singer);

									data_singer.addAll(result.getSingerList());
									adapter_singer.notifyDataSetChanged();
								} else if ("2".equals(type)) {
									currMusicType = TYPE_NET;
									isOrder = false;
									indexKeyPanel.setVisibility(View.GONE);

									listview_xuange.setAdapter(adapter_xuange);

									if (result.getMusicList().size() < 20) {
										isLastPage = true;
									}
									for (Music music : result.getMusicList()) {
										Song song = Music2Song.exe(music);
										data_xuange.add(song);
									}

									adapter_xuange.notifyDataSetChanged();
								}
							}
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}
	}

	/**
	 * Reads every saved song from SongDao on a background thread. onPostExecute puts state 3 songs
	 * in data_gedan and all others in data_downlist, then asks DownloadService to resume each
	 * unfinished song.
	 */
	public class LoadGeDanTask extends
			AsyncTask<String, Integer, List<Song>> {

		@Override
		protected List<Song> doInBackground(String... params) {
			List<Song> geDanList = null;
			try {
				geDanList = new SongDao(context).findAll();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return geDanList;
		}

		@Override
		protected void onPostExecute(List<Song> result) {
			super.onPostExecute(result);
			// A null result, when the DAO call failed, leaves both lists as they were.
			if (result == null) {
				return;
			}
			// Both lists are cleared before they are refilled, so repeated broadcasts do not
			// duplicate songs.
			data_downlist.clear();
			data_gedan.clear();
			if (result != null && !result.isEmpty()) {
				for (Song song : result) {
					if (song.downloadState != 3) {
						data_downlist.add(song);
					} else {
						data_gedan.add(song);
					}
				}

			}
			adapter_downlist.notifyDataSetChanged();
			adapter_gedan.notifyDataSetChanged();
			// Each unfinished song is sent to DownloadService with iscancle reset to false, on
			// every reload.
			for (Song tmpsong : data_downlist) {
				Intent down = new Intent(KSongActivity.context,
						DownloadService.class);
				tmpsong.iscancle = false;
				down.setAction("DownloadService.action.add");
				down.putExtra("song", tmpsong);
				context.startService(down);
			}

			setMusicCountInfo();
		}

	}

	/**
	 * Applies a download update carried in msg.obj to the shared lists. It is static and reaches
	 * the screen through context, which may be null. A song counts as finished when downloadState
	 * is 3 or 4 or progress is 100. A finished song moves to data_gedan, gets an orderno, is
	 * inserted into or updated in SongDao, and ACTION_overdownload is broadcast through
	 * MainActivity.context.
	 */
	public static class DownloadServiceHandler extends Handler {
		public DownloadServiceHandler(Looper lop) {
			super(lop);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.arg1;
			try {
				Song song = (Song) msg.obj;
				if (context != null) {
					// Replaces the stored entry with the incoming object, which is equal to it but
					// carries the newer state.
					if (data_downlist.contains(song)) {
						data_downlist
								.set(data_downlist.indexOf(song), song);
					}

					// A finished song is marked 3 and moved across; the contains checks keep it in
					// only one of the two lists.
					if ((song.downloadState == 3
							|| song.progress == 100 || song.downloadState == 4)) {

						song.downloadState = 3;
						if (data_downlist.contains(song)) {
							data_downlist.remove(song);
						}

						if (!data_gedan.contains(song)) {
							data_gedan.add(song);
						}

						setMusicCountInfo();
					}
				}

				if (!(song.downloadState == 3
						|| song.progress == 100 || song.downloadState == 4)) {
					// State 0 only redraws the rows.
					if (song.downloadState == 0) {
						if (context != null) {
							context.adapter_gedan.notifyDataSetChanged();
							context.adapter_xuange.notifyDataSetChanged();
							context.adapter_bendi.notifyDataSetChanged();
						}
					} else if (song.downloadState == -1) {
						// State -1 means the request failed. The song is set to 1, its entries in
						// the search and device lists are replaced so their rows show the new
						// state, and ACTION_downloaderr is broadcast.
						song.downloadState = 1;
						if (context != null) {
							if (context.data_xuange.contains(song)) {
								context.data_xuange
										.set(context.data_xuange.indexOf(song),
												song);
							}
							if (context.data_bendi.contains(song)) {
								context.data_bendi.set(
										context.data_bendi.indexOf(song), song);
							}
						}
						if (context != null) {
							context.adapter_gedan.notifyDataSetChanged();
							context.adapter_xuange.notifyDataSetChanged();
							context.adapter_bendi.notifyDataSetChanged();
						}
						LocalTools.showMsg(context, "歌曲 " + song.songName + "点歌失败!");
						Intent downerr = new Intent(ACTION_downloaderr);
						downerr.putExtra("song", song);
						MainActivity.context.sendBroadcast(downerr);
					}
				} else {
					MainActivity activity = MainActivity.context;
					SongDao songdao = new SongDao(activity);
					song.downloadState = 3;

					// When context was set, the song was appended to data_gedan above, so the
					// second-to-last entry is the song before it, and its orderno plus 13.3 is
					// used. Example: 544.6 gives 557.9. With one song or none, 531.3 is used.
					if (data_gedan.size() > 1) {
						song.orderno = data_gedan.get(data_gedan.size() - 2).orderno + 13.3;
					}else {
						song.orderno = 531.3d;
					}

					// Updates the row if the id is already stored; otherwise inserts it.
					if (songdao.findById(song.id) != null) {
						songdao.update(song);
					} else {
						songdao.insert(song);
					}
					// 更新歌单
					if (context != null) {
						context.adapter_gedan.notifyDataSetChanged();
						context.adapter_xuange.notifyDataSetChanged();
						context.adapter_bendi.notifyDataSetChanged();
					}
					Intent overdownload = new Intent(ACTION_overdownload);
					overdownload.putExtra("song", song);
					MainActivity.context.sendBroadcast(overdownload);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The download list redraws after every message, even after an error, and any
				// error from that redraw is ignored.
				try {
					if (context != null) {
						context.adapter_downlist.notifyDataSetChanged();
					}
				} catch (Exception e1) {
				}
			}

		}
	}

	/**
	 * Sends the joined titles (params[0]) and the reload flag (params[1]) to
	 * RequestManager.localMusic. onPostExecute appends the matched songs to data_bendi.
	 */
	class LoadNativeMusicTask extends
			AsyncTask<String, Integer, MusicList> {

		@Override
		protected MusicList doInBackground(final String... params) {
			MusicList musicList = null;
			try {
				musicList = RequestManager.localMusic(params[0], params[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return musicList;
		}

		@Override
		protected void onPostExecute(MusicList result) {
			super.onPostExecute(result);
			isloading_bendi = false;
			music_footview_bendi.setVisibility(View.INVISIBLE);
			// An empty or failed result shows the header and a prompt instead of rows.
			if (result != null && result.getMusicList() != null
					&& !result.getMusicList().isEmpty()) {
				music_headview_bendi.setVisibility(View.GONE);
				List<Music> musicList = result.getMusicList();
				if (musicList != null && !musicList.isEmpty()) {
					for (Music music : musicList) {
						Song song = Music2Song.exe(music);
						data_bendi.add(song);
					}
				}
			} else {
				music_headview_bendi.setVisibility(View.VISIBLE);
				LocalTools.showMsg(context, "请刷新或去选择您喜欢的歌曲吧~");
			}
			adapter_bendi.notifyDataSetChanged();
		}

	}

	/**
	 * Highlights the tab for currType with both a background and an image. Values other than 1, 2
	 * and 3 leave the tabs unchanged.
	 */
	public void disNaviState() {
		switch (currType) {
		case 1:
			view_bendi.setBackgroundResource(R.drawable.bg_navi_left_checked);
			view_xuange
					.setBackgroundResource(R.drawable.bg_navi_center_default);
			view_gedan.setBackgroundResource(R.drawable.bg_navi_right_default);

			view_bendi.setImageResource(R.drawable.bg_navi_left_checked_);
			view_xuange
					.setImageResource(R.drawable.bg_navi_center_default_);
			view_gedan.setImageResource(R.drawable.bg_navi_right_default_);
			break;
		case 2:
			view_bendi.setBackgroundResource(R.drawable.bg_navi_left_default);
			view_xuange
					.setBackgroundResource(R.drawable.bg_navi_center_checked);
			view_gedan.setBackgroundResource(R.drawable.bg_navi_right_default);

			view_bendi.setImageResource(R.drawable.bg_navi_left_default_);
			view_xuange
					.setImageResource(R.drawable.bg_navi_center_checked_);
			view_gedan.setImageResource(R.drawable.bg_navi_right_default_);
			break;
		case 3:
			view_bendi.setBackgroundResource(R.drawable.bg_navi_left_default);
			view_xuange
					.setBackgroundResource(R.drawable.bg_navi_center_default);
			view_gedan.setBackgroundResource(R.drawable.bg_navi_right_checked);

			view_bendi.setImageResource(R.drawable.bg_navi_left_default_);
			view_xuange
					.setImageResource(R.drawable.bg_navi_center_default_);
			view_gedan.setImageResource(R.drawable.bg_navi_right_checked_);
			break;
		default:
			break;
		}
	}

	/**
	 * Each row fades in over 80 ms while sliding down over 100 ms from one row height above. The
	 * 0.5 delay starts each row half an animation's duration after the one before it.
	 */
	public LayoutAnimationController initListViewAnim() {
		AnimationSet set = new AnimationSet(true);

		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(80);
		set.addAnimation(animation);

		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(100);
		set.addAnimation(animation);

		LayoutAnimationController controller = new LayoutAnimationController(
				set, 0.5f);
		return controller;
	}

	/**
	 * Writes the lyric file from lrcUrl only on HTTP 200; a broken transfer deletes its partial
	 * file, so the next try fetches it again, as only a missing or zero-length file is.
	 */
	private class LoadLRCTask extends AsyncTask<Song, Void, Void> {

		@Override
		protected Void doInBackground(Song... params) {
			BufferedInputStream bis = null;
			BufferedOutputStream bos = null;
			try {

				// Reads lrcUrl and writes to lrcFilePath, both from the first song passed in.
				HttpGet req = new HttpGet(params[0].lrcUrl);
				HttpResponse res = new DefaultHttpClient().execute(req);
				HttpEntity entity = res.getEntity();
				if (res.getStatusLine().getStatusCode() == 200) {
					InputStream is = entity.getContent();
					bis = new BufferedInputStream(is);
					bos = new BufferedOutputStream(new FileOutputStream(
							params[0].lrcFilePath));
					// Copies the body in 20 KB chunks until read returns -1.
					byte[] buffer = new byte[20 * 1024];
					int len = 0;
					while ((len = bis.read(buffer)) != -1) {
						bos.write(buffer, 0, len);
					}
					bos.flush();
				}
			} catch (Exception e) {
				// bos is set only after the output file was opened, so the file is deleted only in
				// that case.
				if (bos != null) {
					new File(params[0].lrcFilePath).delete();
				}
			} finally {
				if (bis != null)
					try {
						bis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				if (bos != null)
					try {
						bos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
			return null;
		}
	}

	/**
	 * Fetches one page for a type, taking "typeid", "pageindex" and "pagesize" from a map. For a
	 * singer type it fills data_singer and shows or hides the index strip. For a song type it
	 * appends songs to data_xuange.
	 */
	class SearchByTypeTask extends
			AsyncTask<Map<String, String>, Integer, MusicList> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isloading_xuange = true;
			// Singer lists are never paged, because scroll paging needs TYPE_NET, so each singer
			// search replaces the list.
			if (currMusicType == TYPE_LOCAL) {
				data_singer.clear();
			}
			if (null != music_footview) {
				music_footview.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected MusicList doInBackground(Map<String, String>... param) {
			MusicList musicList = null;
			try {
				musicList = RequestManager.searchByType(param[0].get("typeid"),
						param[0].get("pageindex"), param[0].get("pagesize"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return musicList;
		}

		@Override
		protected void onPostExecute(MusicList result) {
			super.onPostExecute(result);
			isloading_xuange = false;
			music_footview.setVisibility(View.INVISIBLE);
			// A null result leaves isLastPage as it was and steps pageno back, so scrolling to the
			// bottom again retries the page.
			searchByTypeTask = null;
			if (result != null) {
				try {

					if (currMusicType == TYPE_LOCAL) {
						try {
							// Any error while reading the flag, including a missing music type,
							// falls back to an unordered list.
							if ("1".equals(result.getMusicType()
									.getSearch_result_zip().trim())) {
								isOrder = true;
								if (indexKeyPanel != null) {
									indexKeyPanel.setVisibility(View.VISIBLE);
								}
							} else {
								isOrder = false;
								if (indexKeyPanel != null) {
									indexKeyPanel.setVisibility(View.GONE);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							isOrder = false;
						}
						List<Singer> singers = result.getSingerList();
						if (singers != null) {
							data_singer.addAll(singers);
						}

						adapter_singer.notifyDataSetChanged();
					} else if (currMusicType == TYPE_NET) {
						isOrder = false;
						if (indexKeyPanel != null) {
							indexKeyPanel.setVisibility(View.GONE);
						}
						List<Music> musicList = result.getMusicList();
						if (musicList != null) {
							// An empty or short page, under 20 songs, ends paging. Example: 13
							// songs sets isLastPage.
							if (result.getMusicList().size() < 20) {
								isLastPage = true;
							}
							for (Music music : musicList) {
								Song song = Music2Song.exe(music);
								data_xuange.add(song);
							}
						}
						adapter_xuange.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				// Going back one page lets the next scroll to the bottom ask for the same page
				// again.
				pageno--;
			}

		}

	}

	/**
	 * One listener serves every button on the screen and chooses its action by view id.
	 */
	class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ksong_bendi:
				if (currType != TYPE_LOCAL) {
					// 本地列表
					currType = TYPE_LOCAL;
					disNaviState();
					viewflipper.setDisplayedChild(0);
					// The device list loads only on the first visit to this tab; the refresh
					// button reloads it.
					if (data_bendi.isEmpty()) {
						loadNativeMusic("0");
					}
				}
				break;
			case R.id.ksong_xuange:
				if (currType != TYPE_NET) {
					// 在线列表
					currType = TYPE_NET;
					disNaviState();
					viewflipper.setDisplayedChild(1);
				}

				// Starts InitTask again from the tab only when no type is loaded and no init task
				// is still pending.
				if (data_songtype.isEmpty()
						&& (inittask == null || inittask.isCancelled())) {
					music_footview.setVisibility(View.VISIBLE);
					inittask = new InitTask();
					inittask.execute();
				}
				break;
			case R.id.ksong_gedan:
				LogUitl.writelog(System.currentTimeMillis(), 0, LogUitl.Action5,
						null);
				if (currType != TYPE_LIST) {
					// 个人列表
					currType = TYPE_LIST;
					disNaviState();
					viewflipper.setDisplayedChild(2);
				}

				break;
			case R.id.ksong_seach_submit:
				// An empty keyword only shows a prompt.
				String keyword = view_keyword.getText().toString().trim();
				if (TextUtils.isEmpty(keyword)) {
					LocalTools.showMsg(context, "请先输入检索关键字 ");
				} else {
					initKeywordSeach();
				}
				break;
			case R.id.ksong_bendi_shuaxin:
				LogUitl.writelog(System.currentTimeMillis(), 0, LogUitl.Action3,
						null);
				// Clears the device list and scans again with reload flag "1".
				data_bendi.clear();
				adapter_bendi.notifyDataSetChanged();
				loadNativeMusic("1");
				break;
			case R.id.ksong_xuange_totop:
				listview_xuange.setSelection(0);
				view_scrolltotop.setVisibility(View.GONE);
				break;
			case R.id.ksong_gedan_type_switch:
				// Alternates between the finished list (child 0) and the download list (child 1).
				// The title updates when the in-animation ends.
				viewflipper_gedan.showNext();
				int _childId = viewflipper_gedan.getDisplayedChild();
				if (_childId == 0) {
					view_switch.setBackgroundResource(R.drawable.bg_gedan_downlist);
				} else {
					view_switch.setBackgroundResource(R.drawable.bg_gedan_musiclist);
					LogUitl.writelog(System.currentTimeMillis(), 0,
							LogUitl.Action7, null);
				}
				break;
			case R.id.gedan_del:

				// Asks for confirmation and hides the panel right away; the dialog buttons act
				// afterwards.
				new AlertDialog.Builder(KSongActivity.context)
						.setTitle("提示").setMessage("确定要删除吗？")
						.setPositiveButton("删除", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								SongDao songdao = new SongDao(context);
								// 真实删除歌单中的歌曲
								for (int i = 0; i < data_gedan.size(); i++) {
									Song song = data_gedan.get(i);
									if (song.ischecked) {
										// A song leaves data_gedan only when the DAO reports a
										// deleted row. The i-- makes the loop revisit the index
										// now holding the next song. Example: with songs 1 and 2
										// checked, removing 1 moves the old 2 into index 1, which
										// is checked next.
										if (songdao.delete(song) > 0) {
											data_gedan.remove(song);
											i--;
										}
									}
								}

								adapter_gedan.notifyDataSetChanged();
								adapter_xuange.notifyDataSetChanged();
								adapter_bendi.notifyDataSetChanged();

								setMusicCountInfo();

								Intent songdel = new Intent(
										KSongActivity.ACTION_song_del);
								KSongActivity.context.sendBroadcast(songdel);
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

								dialog.dismiss();
								for (int i = 0; i < data_gedan.size(); i++) {
									Song song = data_gedan.get(i);
									song.ischecked = false;
								}
								adapter_gedan.notifyDataSetChanged();
							}
						}).show();

				// The panel hides as soon as the dialog opens, without waiting for an answer.
				view_gedan_del_panel.startAnimation(AnimationUtils.loadAnimation(
						context, R.anim.push_top_out));
				view_gedan_del_panel.setVisibility(View.GONE);
				break;

			case R.id.gedan_checkall:
				int checkcount = 0;
				// The first press checks every song except MediaRecordService.recordingSong and
				// shows the count; 5 songs with one recording show "(4)". The second press
				// unchecks all and hides the panel.
				if (!isallchecked) {
					for (int i = 0; i < data_gedan.size(); i++) {
						Song song = data_gedan.get(i);
						if (!song.equals(MediaRecordService.recordingSong)) {
							song.ischecked = true;
							checkcount++;
						} else {
							song.ischecked = false;
						}
					}
					view_geren_del_.setText("移除 (" + checkcount + ")");
				} else {
					for (int i = 0; i < data_gedan.size(); i++) {
						Song song = data_gedan.get(i);
						song.ischecked = false;
					}
					view_geren_del_.setText("移除");
					view_gedan_del_panel.startAnimation(AnimationUtils.loadAnimation(
							context, R.anim.push_top_out));
					view_gedan_del_panel.setVisibility(View.GONE);
				}
				// Flips the flag after either branch.
				isallchecked = !isallchecked ? true : false;
				adapter_gedan.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}

	// back key
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back with the delete panel open closes it and clears every check. Otherwise, if any
		// finished song exists, back opens the record screen for the song now recording; if none
		// exists, it asks MainActivity to pop its page.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (view_gedan_del_panel.getVisibility() == View.VISIBLE) {
				view_gedan_del_panel.startAnimation(AnimationUtils.loadAnimation(
						context, R.anim.push_top_out));
				view_gedan_del_panel.setVisibility(View.GONE);
				for (int i = 0; i < data_gedan.size(); i++) {
					Song song = data_gedan.get(i);
					song.ischecked = false;
				}
				adapter_gedan.notifyDataSetChanged();
			} else {
				if(!data_gedan.isEmpty()){
					Intent in = new Intent(context,Kmusic_RecordActivity.class);
					Bundle b = new Bundle();
					b.putSerializable("song", MediaRecordService.recordingSong);
					in.putExtras(b);
					in.putExtra(FLAG_FORM_XUANGE, true);
					context.startActivity(in);
					overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				}else{
					MainActivity.context.popIndexPage();
				}
			}

			// Returning true consumes the back key so it goes no further.
			return true;
		} 
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate.
		unregisterReceiver(startdownloadReceiver);
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		// The data intent is read only when the request code matches and the result is RESULT_OK.
		if (requestCode == REQUESTCODE_KEYWORD && resultCode == RESULT_OK) {
			view_keyword.setText(data.getStringExtra("keyword"));
			initKeywordSeach();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Recounts the checked saved songs, writing the count on the delete button and showing the
	 * panel when at least one is checked. isallchecked resets to false only when the panel first
	 * appears, so the next check-all press checks everything.
	 */
	public void checkGeDanItem() {

		int checkcount = 0;
		for (Song song : data_gedan) {
			if (song.ischecked) {
				checkcount++;
			}
		}
		if (checkcount > 0) {
			view_geren_del_.setText("移除 (" + checkcount + ")");
		} else {
			view_geren_del_.setText("移除");
		}

		boolean ishaslin = false;
		for (int i = 0; i < data_gedan.size(); i++) {
			Song song = data_gedan.get(i);
			if (song.ischecked) {
				ishaslin = true;
				break;
			}
		}
		if (ishaslin) {
			if (view_gedan_del_panel.getVisibility() == View.GONE) {
				view_gedan_del_panel.startAnimation(AnimationUtils.loadAnimation(
						context, R.anim.push_top_in));
				view_gedan_del_panel.setVisibility(View.VISIBLE);
				isallchecked = false;
			}
		} else {
			view_gedan_del_panel.startAnimation(AnimationUtils.loadAnimation(
					context, R.anim.push_top_out));
			view_gedan_del_panel.setVisibility(View.GONE);
		}
	}

	public void toRecodeActivity(int position) {
		Song song = data_xuange.get(position);
		// A song from the search list opens the record screen only when an equal song is in
		// data_gedan; otherwise nothing happens. position indexes data_xuange directly.
		if (!data_gedan.contains(song)) {
			// only songs in the personal list can be sung
		} else {
			Intent in = new Intent(context, Kmusic_RecordActivity.class);
			Bundle b = new Bundle();
			b.putSerializable("song", song);
			in.putExtras(b);
			in.putExtra(FLAG_FORM_XUANGE, true);
			KSongActivity.this.startActivity(in);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	/**
	 * Same rule as toRecodeActivity, applied to the device list.
	 */
	public void toRecodeActivityFromBendi(int position) {
		Song song = data_bendi.get(position);
		if (!data_gedan.contains(song)) {
			// only songs in the personal list can be sung
		} else {
			Intent in = new Intent(context, Kmusic_RecordActivity.class);
			Bundle b = new Bundle();
			b.putSerializable("song", song);
			in.putExtras(b);
			in.putExtra(FLAG_FORM_XUANGE, true);
			KSongActivity.this.startActivity(in);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	/**
	 * Runs a keyword search where keywords[0] is the keyword, [1] the page and [2] the page size.
	 * Each page is appended to data_xuange.
	 */
	private class LoadMusicWithKeywordTask extends
			AsyncTask<String, Integer, MusicList> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isloading_xuange = true;
			if (null != music_footview) {
				music_footview.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected MusicList doInBackground(String... keywords) {
			MusicList list = null;
			try {
				list = RequestManager.queryByKeyword(keywords[0],
						keywords[1], keywords[2]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}

		@Override
		protected void onPostExecute(MusicList result) {
			super.onPostExecute(result);
			isloading_xuange = false;
			// A null result, from a failed request, leaves isLastPage unchanged and steps pageno
			// back, so a later scroll retries the page.
			loadMusicByKeywodTask = null;
			music_footview.setVisibility(View.INVISIBLE);
			if (result != null) {
				try {
					List<Music> musicList = result.getMusicList();
					// A page shorter than pageSize, or an empty one, marks the last page.
					if (musicList != null && !musicList.isEmpty()) {
						if (musicList.size() < pageSize) {
							isLastPage = true;
						}
						for (Music tmpmusic : musicList) {
							data_xuange.add(Music2Song.exe(tmpmusic));
						}
					} else {
						isLastPage = true;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				adapter_xuange.notifyDataSetChanged();
			} else {
				pageno--;
			}
		}
	}

	/**
	 * Rewrites SongDao to match data_gedan: it clears every row, then inserts each song in list
	 * order. It returns null whether or not this succeeded.
	 */
	private class ClearTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				SongDao songDao = new SongDao(KSongActivity.context);
				songDao.clear();
				for (int i = 0; i < data_gedan.size(); i++) {
					songDao.insert(data_gedan.get(i));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}
}
