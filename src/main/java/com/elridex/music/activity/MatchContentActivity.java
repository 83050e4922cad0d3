/*
 * Shows one contest through three tabs over a ViewFlipper: a details or results panel, a ranked
 * grid with a newest-entrants gallery of participants, and a paged activity feed. onCreate reads
 * race_id and from from the Intent and builds the views. It then starts AsyncTasks that call
 * RequestManager in the background and fill the shared lists and views in onPostExecute. Paging
 * counters and in-flight flags are activity fields that the scroll listeners and the tasks both
 * read and write on the UI thread. When from is "doing" the panel shows live details with a
 * countdown that gates the join button; otherwise it shows results grouped by rank.
 */
package com.elridex.music.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.elridex.music.model.CommentList;
import com.elridex.music.model.CompetionDetail;
import com.elridex.music.model.Judge;
import com.elridex.music.model.MusicList;
import com.elridex.music.model.NewFeed;
import com.elridex.music.model.NewFeedList;
import com.elridex.music.model.RaceDetail;
import com.elridex.music.model.RaceResult;
import com.elridex.music.model.RaceUserList;
import com.elridex.music.model.RecordBean;
import com.elridex.music.model.User;
import com.elridex.music.model.WorkList;
import com.elridex.music.model.base.Comment;
import com.elridex.music.model.base.RaceUser;
import com.elridex.music.util.ImageDowLoaderThread;
import com.elridex.music.util.ImageLoaderLocal;
import com.elridex.music.util.RequestManager;
import com.elridex.music.util.WaitUtile;
import com.elridex.music.view.TimeView;
import com.elridex.music.view.TimeView.EndCallBack;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnClickListener itself so a single onClick switch serves the three tabs, the two
 * gallery arrows and the two detail buttons; judge popups use the separate pingweiclick listener.
 */
public class MatchContentActivity extends Activity implements OnClickListener {

	TextView matchname;
	TextView matchrule;
	TextView matchtime;
	TextView matchpingweititle;
	LinearLayout matchpingwei;
	TextView matchjiangpintitle;
	TextView matchjiangpin;
	Button yaoqing;
	Button canjia;
	ViewFlipper viewflipper;
	Button bt_enjoy;
	Button bt_details;
	Button bt_trends;
	Button bt_gallery_up;
	Button bt_gallery_next;
	Gallery gallery;
	GridView gridview;
	/**
	 * Participants in "count" order, grown one page at a time by GetCountRaceUserList; GridAdapter
	 * reads this field on every call.
	 */
	List<RaceUser> gridlist = new ArrayList<RaceUser>();
	/**
	 * Newest participants for the gallery. getNewRaceUserList replaces this reference rather than
	 * appending to it, and GalleryAdapter reads the field on each call, so notifyDataSetChanged
	 * picks up the new list.
	 */
	List<RaceUser> gallerylist = new ArrayList<RaceUser>();
	View detailview;
	LinearLayout matchcontent_details;
	GalleryAdapter galleryadapter;
	GridAdapter gridadapter;
	View footview;
	TextView titlehaiyoutime;
	TimeView haiyoutime;
	String from;
	TextView xxqiang;
	// 比赛中所有动态
	ListView matchcontent_trends_listview;
	/**
	 * Accumulates feed pages in request order. The trends list's loading footer sits at index
	 * feedlist.size(), which the item-click guard excludes.
	 */
	List<NewFeed> feedlist = new ArrayList<NewFeed>();
	FeedAdapter feedAdapter;
	// 比赛分类下，对应的用户歌曲
	ListView userssong_list;
	/**
	 * Assigned by each userssongAdapter constructor, so it holds the list of the most recently
	 * opened works dialog; that dialog's item click reads it by position.
	 */
	private List<RecordBean> userrecordlist;
	// 动态头部布局
	RelativeLayout matchcontent_trends_title;
	ImageView matchcontent_trends_headimag;
	TextView matchcontent_trends_headname;
	ImageView matchcontent_trends_headsex;
	TextView matchcontent_trends_headtime;
	TextView matchcontent_trends_headfensishu;
	TextView matchcontent_trends_headguanzhushu;
	TextView matchcontent_trends_headpinglun;
	// 用户歌曲展示布局
	ImageView userssong_headimage;
	TextView userssong_name;
	ImageView userssong_sex;
	TextView userssong_guanzhu;
	TextView userssong_fensi;

	// 详细信息布局
	TextView matchend_name;
	TextView matchend_pingwei;
	TextView matchend_jiangpin;

	private ImageLoaderLocal asyncImageLoader = new ImageLoaderLocal();

	String race_id;

	/**
	 * Feed page number, starting at 1. It is advanced before each scroll-triggered request and
	 * stepped back when that request returns null.
	 */
	private int currtindex = 1;
	/**
	 * True from GetNewFeeds.onPreExecute to its onPostExecute, so the scroll listener never starts
	 * a second feed request while one is running.
	 */
	boolean isGetNewFeedsDoing = false;
	/**
	 * The same guard for the ranked grid's GetCountRaceUserList requests.
	 */
	boolean isGetCountRaceUserListDoing = false;

	/**
	 * Ranked-grid page number, starting at 1, with the same advance-then-roll-back-on-null rule as
	 * currtindex.
	 */
	int count_currtindex = 1;
	/**
	 * Reset to 1 on each participant click and then passed along with the RaceUser to
	 * getRaceUserWorksList.
	 */
	int usersong_currtindex = 1;
	/**
	 * Whether the join button acts. It is set only by getRaceDetail and by the countdown's end
	 * callback, so it stays false until the race detail has loaded and its dates have parsed.
	 */
	boolean isable = false;
	/**
	 * Records that the countdown targets the race start rather than its end, so the end callback
	 * knows whether to enable or disable joining.
	 */
	boolean isstart = false;
	/**
	 * Race music list fetched together with the detail. Whether it has any entries decides which
	 * song-choosing screen the join button leads to.
	 */
	MusicList musiclist = null;
	WaitUtile wu = new WaitUtile(this);
	/**
	 * Loaded by getRaceDetail. The join button reads it only once isable is true, and isable can
	 * only become true after this is non-null.
	 */
	RaceDetail raceDetail = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.matchcontent);
		// getdata must run first because initlayout branches on from.
		getdata();
		// Views and adapters must exist before the tasks below start, because their onPostExecute
		// methods write straight into them.
		initlayout();
		new getJudgeComment().execute();
		new GetNewFeeds().execute(currtindex);
		new getNewRaceUserList().execute();
		new GetCountRaceUserList().execute(count_currtindex);
	}

	private void getdata() {
		Intent intent = getIntent();
		race_id = intent.getStringExtra("race_id");
		from = intent.getStringExtra("from");
	}

	private void initlayout() {
		// The wait indicator shown here is dismissed by getRaceDetail or getRaceResult, whichever
		// one the from branch below starts.
		wu.addwait();
		bt_enjoy = (Button) this.findViewById(R.id.matchcontent_bt_enjoy);
		bt_enjoy.setOnClickListener(this);
		bt_details = (Button) this.findViewById(R.id.matchcontent_bt_details);
		bt_details.setOnClickListener(this);
		bt_trends = (Button) this.findViewById(R.id.matchcontent_bt_trends);
		bt_trends.setOnClickListener(this);
		bt_gallery_up = (Button) this.findViewById(R.id.matchcontent_enjoy_gallery_up);
		bt_gallery_up.setOnClickListener(this);
		bt_gallery_next = (Button) this.findViewById(R.id.matchcontent_enjoy_gallery_next);
		bt_gallery_next.setOnClickListener(this);

		viewflipper = (ViewFlipper) this.findViewById(R.id.matchcontent_viewflipper);
		viewflipper.setInAnimation(this, android.R.anim.slide_in_left);
		viewflipper.setOutAnimation(this, android.R.anim.slide_out_right);
		// Children are 0 enjoy, 1 details and 2 trends, matching the tab cases in onClick, so the
		// screen opens on details.
		viewflipper.setDisplayedChild(1);

		xxqiang = (TextView) findViewById(R.id.matchcontent_enjoy_xxqiang);

		gridview = (GridView) this.findViewById(R.id.matchcontent_enjoy_grid);
		gridadapter = new GridAdapter();
		gridview.setAdapter(gridadapter);
		// Loads the next ranked page when scrolling stops with the last item visible. For example,
		// once 50 items from page 1 are shown and position 49 is visible at rest, page 2 is
		// requested.
		gridview.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						if (!isGetCountRaceUserListDoing) {
							count_currtindex++;
							new GetCountRaceUserList().execute(count_currtindex);
						}
					}
					break;
				}
			}
		});
		// Clicking a participant fetches that user's works. The result either opens the single
		// work or shows a dialog listing them.
		gridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterview, View view, int position, long id) {
				usersong_currtindex = 1;
				RaceUser rusera = gridlist.get(position);
				new getRaceUserWorksList().execute(rusera, usersong_currtindex);
			}
		});

		// Items are a third of the screen width less 70 px, so three fit at once. Starting at
		// selection 1 keeps an item on the left of the centred one.
		gallery = (Gallery) this.findViewById(R.id.matchcontent_enjoy_gallery);
		galleryadapter = new GalleryAdapter();
		gallery.setAdapter(galleryadapter);
		gallery.setSelection(1);
		gallery.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterview, View parent, int position, long id) {
				usersong_currtindex = 1;
				RaceUser rusera = gallerylist.get(position);
				new getRaceUserWorksList().execute(rusera, usersong_currtindex);
			}
		});
		// With three or more items the selection is pushed back from either end, so the centred
		// item always has neighbours. For example, with 5 items selecting 0 jumps to 1, and
		// selecting 4 jumps to 3.
		gallery.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterview, View selectedView, int position, long id) {
				if (gallerylist.size() >= 3) {
					if (position == 0) {
						gallery.setSelection(1);
						// A synthetic down event is passed to the Gallery's gesture handling,
						// which halts a running fling so it does not carry the selection past the
						// clamped item.
						gallery.onDown(MotionEvent.obtain(1, 1, 0, 0, 0, 0));
					} else if (position == gallerylist.size() - 1) {
						gallery.setSelection(gallerylist.size() - 2);
						gallery.onDown(MotionEvent.obtain(1, 1, 0, 0, 0, 0));
					}
				}
				// The arrows follow the reachable range 1 to size-2. With 5 items, position 1
				// hides up, position 3 hides next and position 2 shows both. With 3 or fewer items
				// nothing can move, so both are hidden.
				if (gallerylist.size() <= 3) {
					bt_gallery_up.setVisibility(View.INVISIBLE);
					bt_gallery_next.setVisibility(View.INVISIBLE);
				} else if (gallerylist.size() > 3 && position == 1) {
					bt_gallery_up.setVisibility(View.INVISIBLE);
					bt_gallery_next.setVisibility(View.VISIBLE);
				} else if (gallerylist.size() > 3 && position == gallerylist.size() - 2) {
					bt_gallery_up.setVisibility(View.VISIBLE);
					bt_gallery_next.setVisibility(View.INVISIBLE);
				} else {
					bt_gallery_up.setVisibility(View.VISIBLE);
					bt_gallery_next.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterview) {
			}
		});

		matchcontent_details = (LinearLayout) this.findViewById(R.id.matchcontent_details);

		// Only a running race ("doing") gets the live details layout with countdown and
		// join/invite buttons. Every other value of from, including null, gets the results layout.
		if ("doing".equals(from)) {
			detailview = getLayoutInflater().inflate(R.layout.matchcontent_details, null);
			detailview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			matchcontent_details.addView(detailview);
			matchname = (TextView) matchcontent_details.findViewById(R.id.matchcontent_details_name);
			matchrule = (TextView) matchcontent_details.findViewById(R.id.matchcontent_details_bisaiguize);
			matchtime = (TextView) matchcontent_details.findViewById(R.id.matchcontent_details_time);
			matchpingweititle = (TextView) matchcontent_details.findViewById(R.id.matchcontent_details_pingweititle);
			matchpingwei = (LinearLayout) matchcontent_details.findViewById(R.id.matchcontent_details_pingwei);
			matchjiangpintitle = (TextView) matchcontent_details.findViewById(R.id.matchcontent_details_jiangpintitle);
			matchjiangpin = (TextView) matchcontent_details.findViewById(R.id.matchcontent_details_jiangpin);
			titlehaiyoutime = (TextView) matchcontent_details.findViewById(R.id.matchcontent_details_titlehaiyoutime);
			haiyoutime = (TimeView) matchcontent_details.findViewById(R.id.matchcontent_details_haiyoutime);
			canjia = (Button) this.findViewById(R.id.matchcontent_details_canjia);
			canjia.setOnClickListener(this);
			yaoqing = (Button) this.findViewById(R.id.matchcontent_details_yaoqing);
			yaoqing.setOnClickListener(this);
			// The countdown, the judges and the join state are filled in when this task returns.
			new getRaceDetail().execute();

		} else {
			matchcontent_details.addView(getLayoutInflater().inflate(R.layout.matchcontent_end, null));
			matchend_name = (TextView) matchcontent_details.findViewById(R.id.matchcontent_end_name);
			matchend_pingwei = (TextView) matchcontent_details.findViewById(R.id.matchcontent_end_pingwei);
			matchend_jiangpin = (TextView) matchcontent_details.findViewById(R.id.matchcontent_end_jiangpin);
			// Results, and a section for each non-empty rank group, are appended to
			// matchcontent_details when this task returns.
			new getRaceResult().execute();
		}

		matchcontent_trends_title = (RelativeLayout) findViewById(R.id.matchcontent_trends_title);
		matchcontent_trends_headimag = (ImageView) findViewById(R.id.matchcontent_trends_headimag);
		matchcontent_trends_headname = (TextView) findViewById(R.id.matchcontent_trends_headname);
		matchcontent_trends_headsex = (ImageView) findViewById(R.id.matchcontent_trends_headsex);
		matchcontent_trends_headtime = (TextView) findViewById(R.id.matchcontent_trends_headtime);
		matchcontent_trends_headfensishu = (TextView) findViewById(R.id.matchcontent_trends_headfensishu);
		matchcontent_trends_headguanzhushu = (TextView) findViewById(R.id.matchcontent_trends_headguanzhushu);
		matchcontent_trends_headpinglun = (TextView) findViewById(R.id.matchcontent_trends_headpinglun);
		matchcontent_trends_listview = (ListView) findViewById(R.id.matchcontent_trends_listview);
		feedAdapter = new FeedAdapter();
		// Footer with a progress bar, shown only while a further feed page loads; GetNewFeeds
		// removes it.
		footview = getLayoutInflater().inflate(R.layout.listview_footview_progressbar, null);
		matchcontent_trends_listview.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					// Same end-of-list trigger as the grid. The footer is added before the page
					// number advances, so it is visible for the whole request.
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						if (!isGetNewFeedsDoing) {
							matchcontent_trends_listview.addFooterView(footview);
							currtindex++;
							new GetNewFeeds().execute(currtindex);
						}
					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		matchcontent_trends_listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The guard skips clicks on the loading footer, whose position equals
				// feedlist.size(), and on null feed entries.
				if (feedlist != null && position < feedlist.size() && feedlist.get(position) != null) {
					Intent intent = new Intent(MatchContentActivity.this, Kmusic_OnlineRecordActivity.class);
					intent.putExtra("works_id", feedlist.get(position).getWork().getWorks_id());
					startActivity(intent);
				}
			}
		});
		matchcontent_trends_listview.setAdapter(feedAdapter);
	}

	/**
	 * Appends one rank section under the results panel, and an empty group adds nothing. Up to two
	 * works are laid out as fixed tiles with the gallery and arrows hidden; three or more go into
	 * a scrolling gallery.
	 */
	private void isshow(List<RecordBean> rbearlist, String title) {
		if (rbearlist.size() != 0) {
			View view = getLayoutInflater().inflate(R.layout.matchcontent_end_item, null);
			matchcontent_details.addView(view);
			LinearLayout end_item_gallery_parent = (LinearLayout) view
					.findViewById(R.id.matchcontent_end_item_gallery_parent);
			end_item_gallery_parent.setVisibility(View.VISIBLE);
			TextView end_item_title = (TextView) view.findViewById(R.id.matchcontent_end_item_title);
			end_item_title.setText(title);
			Button up = (Button) end_item_gallery_parent.findViewById(R.id.matchcontent_end_item_gallery_up);
			Gallery gallery = (Gallery) end_item_gallery_parent.findViewById(R.id.matchcontent_end_item_gallery);
			Button next = (Button) end_item_gallery_parent.findViewById(R.id.matchcontent_end_item_gallery_next);
			if (rbearlist.size() <= 2) {
				up.setVisibility(View.GONE);
				gallery.setVisibility(View.GONE);
				next.setVisibility(View.GONE);
				for (int i = 0; i < rbearlist.size(); i++) {
					addimage(view, rbearlist.get(i), rbearlist.get(i).getWorks_keyword(), rbearlist.get(i).getSupport());
				}
			} else if (rbearlist.size() >= 3) {
				setgallery(view, rbearlist);
			}
		}
	}

	/**
	 * Applies the same centring and arrow rules as the main gallery, but over this rank group's
	 * own list. For example, with exactly 3 works only position 1 is reachable, so both arrows
	 * stay hidden. Clicking an item opens that work by works_id.
	 */
	private void setgallery(View view, final List<RecordBean> rbearlist) {
		LinearLayout end_item_gallery_parent = (LinearLayout) view
				.findViewById(R.id.matchcontent_end_item_gallery_parent);
		final Button up = (Button) end_item_gallery_parent.findViewById(R.id.matchcontent_end_item_gallery_up);
		final Gallery gallery = (Gallery) end_item_gallery_parent.findViewById(R.id.matchcontent_end_item_gallery);
		final Button next = (Button) end_item_gallery_parent.findViewById(R.id.matchcontent_end_item_gallery_next);
		gallery.setAdapter(new EndGalleryAdapter(rbearlist));
		gallery.setSelection(1);
		gallery.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterview, View itemView, int position, long id) {
				Intent intent = new Intent(MatchContentActivity.this, Kmusic_OnlineRecordActivity.class);
				intent.putExtra("works_id", rbearlist.get(position).getWorks_id());
				startActivity(intent);
			}
		});
		gallery.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterview, View view, int position, long id) {
				if (rbearlist.size() >= 3) {
					if (position == 0) {
						gallery.setSelection(1);
						gallery.onDown(MotionEvent.obtain(1, 1, 0, 0, 0, 0));
					} else if (position == rbearlist.size() - 1) {
						gallery.setSelection(rbearlist.size() - 2);
						gallery.onDown(MotionEvent.obtain(1, 1, 0, 0, 0, 0));
					}
				}
				if (rbearlist.size() <= 3) {
					up.setVisibility(View.INVISIBLE);
					next.setVisibility(View.INVISIBLE);
				} else if (rbearlist.size() > 3 && position == 1) {
					up.setVisibility(View.INVISIBLE);
					next.setVisibility(View.VISIBLE);
				} else if (rbearlist.size() > 3 && position == rbearlist.size() - 2) {
					up.setVisibility(View.VISIBLE);
					next.setVisibility(View.INVISIBLE);
				} else {
					up.setVisibility(View.VISIBLE);
					next.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterview) {
			}
		});

	}

	/**
	 * A tab case does nothing if its child is already shown. Otherwise it flips to that child,
	 * marks the pressed tab focused with white text and resets the other two.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.matchcontent_bt_enjoy:
			if (viewflipper.getDisplayedChild() != 0) {
				// The hint toast appears when the tab opens with no newest participants loaded,
				// but the tab still switches.
				if (gallerylist == null || gallerylist.size() == 0) {
					Toast.makeText(this, "比赛刚刚开始，抓紧时间抢座啦。快去参赛抢占头把交椅吧！", Toast.LENGTH_LONG).show();
				}
				viewflipper.setDisplayedChild(0);
				bt_enjoy.setBackgroundResource(R.drawable.match_button_foucs);
				bt_details.setBackgroundResource(R.drawable.match_button_unfoucs);
				bt_trends.setBackgroundResource(R.drawable.match_button_unfoucs);

				bt_enjoy.setTextColor(Color.WHITE);
				bt_details.setTextColor(Color.parseColor("#014896"));
				bt_trends.setTextColor(Color.parseColor("#014896"));
			}
			break;
		case R.id.matchcontent_bt_details:
			if (viewflipper.getDisplayedChild() != 1) {
				viewflipper.setDisplayedChild(1);
				bt_enjoy.setBackgroundResource(R.drawable.match_button_unfoucs);
				bt_details.setBackgroundResource(R.drawable.match_button_foucs);
				bt_trends.setBackgroundResource(R.drawable.match_button_unfoucs);

				bt_details.setTextColor(Color.WHITE);
				bt_enjoy.setTextColor(Color.parseColor("#014896"));
				bt_trends.setTextColor(Color.parseColor("#014896"));
			}
			break;
		case R.id.matchcontent_bt_trends:
			if (viewflipper.getDisplayedChild() != 2) {
				// As for the enjoy tab, the hint is shown when no feed entries are loaded, and the
				// flip happens regardless.
				if (feedlist == null || feedlist.size() == 0) {
					Toast.makeText(this, "比赛刚刚开始，抓紧时间抢座啦。快去参赛抢占头把交椅吧！", Toast.LENGTH_LONG).show();
				}
				viewflipper.setDisplayedChild(2);
				bt_enjoy.setBackgroundResource(R.drawable.match_button_unfoucs);
				bt_details.setBackgroundResource(R.drawable.match_button_unfoucs);
				bt_trends.setBackgroundResource(R.drawable.match_button_foucs);

				bt_trends.setTextColor(Color.WHITE);
				bt_enjoy.setTextColor(Color.parseColor("#014896"));
				bt_details.setTextColor(Color.parseColor("#014896"));
			}
			break;
		// 立即参与
		case R.id.matchcontent_details_canjia:
			// Ignored until the countdown logic enables joining. A non-empty signup_url goes
			// through MatchWebActivity with toact set to "matchsong" or "mymatchsong" by the same
			// music-list test used below. Otherwise the song screen opens directly:
			// MatchSongActivity when the race music list has entries, MyMatchSongActivity when it
			// does not.
			if (isable) {
				if (raceDetail.getDetail().getSignup_url() != null && !"".equals(raceDetail.getDetail().getSignup_url())) {
					Intent intent = new Intent(this, MatchWebActivity.class);
					intent.putExtra("url", raceDetail.getDetail().getSignup_url());
					intent.putExtra("race_id", race_id);
					if (musiclist != null && musiclist.getMusicList() != null && musiclist.getMusicList().size() > 0) {
						intent.putExtra("toact", "matchsong");
					} else {
						intent.putExtra("toact", "mymatchsong");
					}
					startActivity(intent);
				} else {
					if (musiclist != null && musiclist.getMusicList() != null && musiclist.getMusicList().size() > 0) {
						Intent intent = new Intent(this, MatchSongActivity.class);
						intent.putExtra("race_id", race_id);
						startActivity(intent);
					} else {
						Intent intent = new Intent(this, MyMatchSongActivity.class);
						intent.putExtra("race_id", race_id);
						startActivity(intent);
					}
				}
			}
			break;
		// 邀请
		case R.id.matchcontent_details_yaoqing:
			// The invite text is added only when the application's dialogWords and its constant
			// strings are loaded; the title extra is always set.
			Intent intent = new Intent(MatchContentActivity.this, Sns_share_Activity.class);
			if (ContextApplication.dialogWords != null && ContextApplication.dialogWords.getConstantString() != null) {
				intent.putExtra("content", ContextApplication.dialogWords.getConstantString().getInvite_word());
			}
			intent.putExtra("title", "邀请页面");
			startActivity(intent);
			break;
		case R.id.matchcontent_enjoy_gallery_up:
			// Moves the centred item one step the way a D-pad key would. This happens only when
			// more than three items exist, and only while the step keeps the selection within 1 to
			// size-2.
			if (gallerylist.size() > 3 && gallery.getSelectedItemPosition() > 1) {
				gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
			}
			break;
		case R.id.matchcontent_enjoy_gallery_next:
			// The mirror of the up arrow: it stops one short of the last item, at size-2.
			if (gallerylist.size() > 3 && gallery.getSelectedItemPosition() < gallerylist.size() - 2) {
				gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
			}
			break;
		}
	}

	/**
	 * Shows gallerylist entries as square tiles (screen width - 70)/3 wide, for example 136 px on
	 * a 480 px screen. Works name, nick, sex icon and support count come from each RaceUser. A sex
	 * of "1" selects sex_nan, "2" selects sex_nv, and anything else hides the icon.
	 */
	private class GalleryAdapter extends BaseAdapter {

		int width = (getWindowManager().getDefaultDisplay().getWidth() - 70) / 3;

		@Override
		public int getCount() {
			return gallerylist.size();
		}

		@Override
		public Object getItem(int pos) {
			return gallerylist.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View view, ViewGroup viewgroup) {
			View photoView = view;
			if (photoView == null) {
				photoView = getLayoutInflater().inflate(R.layout.matchcontent_enjoy_item, null);
			}
			// Layout params are reapplied on every call because inflating with a null parent
			// leaves the view without any.
			photoView.setLayoutParams(new Gallery.LayoutParams(width, width));
			TextView name = (TextView) photoView.findViewById(R.id.matchcontent_enjoy_item_songname);
			TextView truename = (TextView) photoView.findViewById(R.id.matchcontent_enjoy_item_name);
			TextView zannum = (TextView) photoView.findViewById(R.id.matchcontent_enjoy_item_zan);
			ImageView sex = (ImageView) photoView.findViewById(R.id.matchcontent_enjoy_item_sex);

			User user = gallerylist.get(pos).getUser();
			if (user != null) {
				asyncImageLoader.loadDrawable(user.getIcon().getUrl(), photoView);
				name.setText(gallerylist.get(pos).getWorks_name());
				truename.setText(user.getNick());
				String ssex = user.getSex();
				if (ssex != null && "1".equals(ssex)) {
					sex.setBackgroundResource(R.drawable.sex_nan);
					sex.setVisibility(View.VISIBLE);
				} else if (ssex != null && "2".equals(ssex)) {
					sex.setBackgroundResource(R.drawable.sex_nv);
					sex.setVisibility(View.VISIBLE);
				} else {
					sex.setVisibility(View.GONE);
				}
				zannum.setText(gallerylist.get(pos).getSupport());
			}
			return photoView;
		}

	}

	/**
	 * The same tile as the gallery, but sized for the grid at (screen width - 30)/3, for example
	 * 150 px on a 480 px screen, and with the AbsListView layout params a GridView expects.
	 */
	private class GridAdapter extends BaseAdapter {

		int width = (getWindowManager().getDefaultDisplay().getWidth() - 30) / 3;

		@Override
		public int getCount() {
			return gridlist.size();
		}

		@Override
		public Object getItem(int pos) {
			return gridlist.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View view, ViewGroup viewgroup) {
			View photoView = view;
			if (photoView == null) {
				photoView = getLayoutInflater().inflate(R.layout.matchcontent_enjoy_item, null);
			}
			photoView.setLayoutParams(new AbsListView.LayoutParams(width, width));
			TextView name = (TextView) photoView.findViewById(R.id.matchcontent_enjoy_item_songname);
			TextView truename = (TextView) photoView.findViewById(R.id.matchcontent_enjoy_item_name);
			TextView zannum = (TextView) photoView.findViewById(R.id.matchcontent_enjoy_item_zan);
			ImageView sex = (ImageView) photoView.findViewById(R.id.matchcontent_enjoy_item_sex);

			User user = gridlist.get(pos).getUser();
			asyncImageLoader.loadDrawable(user.getIcon().getUrl(), photoView);
			name.setText(gridlist.get(pos).getWorks_name());
			truename.setText(user.getNick());
			String ssex = user.getSex();
			if (ssex != null && "1".equals(ssex)) {
				sex.setBackgroundResource(R.drawable.sex_nan);
				sex.setVisibility(View.VISIBLE);
			} else if (ssex != null && "2".equals(ssex)) {
				sex.setBackgroundResource(R.drawable.sex_nv);
				sex.setVisibility(View.VISIBLE);
			} else {
				sex.setVisibility(View.GONE);
			}
			zannum.setText(gridlist.get(pos).getSupport());
			return photoView;
		}

	}

	/**
	 * Tiles for one rank group in the results panel. Unlike the gallery and grid adapters it shows
	 * works_keyword as the song text, and it reads the list passed to its constructor rather than
	 * an activity field.
	 */
	private class EndGalleryAdapter extends BaseAdapter {
		int width = (getWindowManager().getDefaultDisplay().getWidth() - 70) / 3;
		List<RecordBean> list = null;

		public EndGalleryAdapter(List<RecordBean> rbearlist) {
			list = rbearlist;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int pos) {
			return list.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				LayoutInflater inflater = getLayoutInflater();
				view = inflater.inflate(R.layout.matchcontent_enjoy_item, null);
			}
			view.setLayoutParams(new Gallery.LayoutParams(width, width));
			TextView name = (TextView) view.findViewById(R.id.matchcontent_enjoy_item_songname);
			TextView truename = (TextView) view.findViewById(R.id.matchcontent_enjoy_item_name);
			TextView zannum = (TextView) view.findViewById(R.id.matchcontent_enjoy_item_zan);
			ImageView sex = (ImageView) view.findViewById(R.id.matchcontent_enjoy_item_sex);

			User user = list.get(pos).getUser();
			if (user != null) {
				asyncImageLoader.loadDrawable(user.getIcon().getUrl(), view);
				name.setText(list.get(pos).getWorks_keyword());
				truename.setText(user.getNick());
				String ssex = user.getSex();
				if (ssex != null && "1".equals(ssex)) {
					sex.setBackgroundResource(R.drawable.sex_nan);
				} else if (ssex != null && "2".equals(ssex)) {
					sex.setBackgroundResource(R.drawable.sex_nv);
				} else {
					sex.setVisibility(View.GONE);
				}
				zannum.setText(list.get(pos).getSupport());
			}
			return view;
		}

	}

	/**
	 * Each feed row shows the work's user (avatar, nick and sex icon), the feed's creation time,
	 * and the work's view_count, support and works_keyword.
	 */
	private class FeedAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return feedlist.size();
		}

		@Override
		public Object getItem(int pos) {
			return feedlist.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View view, ViewGroup viewgroup) {
			View convertView = view;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.matchcontent_trends_item, null);
			}
			ImageView headimage = (ImageView) convertView.findViewById(R.id.matchcontent_trends_item_imag);
			TextView name = (TextView) convertView.findViewById(R.id.matchcontent_trends_item_name);
			ImageView sex = (ImageView) convertView.findViewById(R.id.matchcontent_trends_item_sex);
			TextView time = (TextView) convertView.findViewById(R.id.matchcontent_trends_item_time);
			TextView fensishu = (TextView) convertView.findViewById(R.id.matchcontent_trends_item_fensishu);
			TextView guanzhushu = (TextView) convertView.findViewById(R.id.matchcontent_trends__item_guanzhushu);
			TextView pinglun = (TextView) convertView.findViewById(R.id.matchcontent_trends_item_pinglun);

			NewFeed newfeed = feedlist.get(pos);
			if (newfeed != null && newfeed.getWork() != null) {
				User user = newfeed.getWork().getUser();
				if (user != null) {
					asyncImageLoader.loadDrawable(user.getIcon().getUrl(), headimage);
					name.setText(user.getNick());
					String ssex = user.getSex();
					if (ssex != null && "1".equals(ssex)) {
						sex.setBackgroundResource(R.drawable.sex_nan);
						sex.setVisibility(View.VISIBLE);
					} else if (ssex != null && "2".equals(ssex)) {
						sex.setBackgroundResource(R.drawable.sex_nv);
						sex.setVisibility(View.VISIBLE);
					} else {
						sex.setVisibility(View.GONE);
					}
				}
				time.setText(newfeed.getSf_createtime());
				fensishu.setText(newfeed.getWork().getView_count());
				guanzhushu.setText(newfeed.getWork().getSupport());
				if (newfeed.getWork() != null) {
					pinglun.setText(newfeed.getWork().getWorks_keyword());
				}
			}
			return convertView;
		}
	}

	/**
	 * Lists one user's works, each with works_keyword and its support count plus a fixed suffix.
	 * The constructor stores the list in the activity field userrecordlist, which the dialog's
	 * item click indexes.
	 */
	private class userssongAdapter extends BaseAdapter {
		public userssongAdapter(List<RecordBean> list) {
			userrecordlist = list;
		}

		@Override
		public int getCount() {
			return userrecordlist.size();
		}

		@Override
		public Object getItem(int pos) {
			return userrecordlist.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View view, ViewGroup viewgroup) {
			View convertView = view;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.userssong_list_item, null);
			}
			TextView songname = (TextView) convertView.findViewById(R.id.userssong_list_songname);
			TextView piao = (TextView) convertView.findViewById(R.id.userssong_list_piao);
			RecordBean rb = userrecordlist.get(pos);
			if (rb != null) {
				songname.setText(rb.getWorks_keyword());
				piao.setText(rb.getSupport() + "票");
			}
			return convertView;
		}
	}

	/**
	 * Adds one fixed tile directly into the section's gallery parent, for rank groups of one or
	 * two works. It uses the same width formula as the galleries, and clicking the tile opens the
	 * work. The avatar is fetched by an ImageDowLoaderThread given ContextApplication.DIR_IMAGE.
	 */
	private void addimage(View view, final RecordBean record, String songname, String piao) {
		int width = (getWindowManager().getDefaultDisplay().getWidth() - 70) / 3;
		User user = record.getUser();

		LinearLayout end_item_gallery_parent = (LinearLayout) view
				.findViewById(R.id.matchcontent_end_item_gallery_parent);

		View view2 = getLayoutInflater().inflate(R.layout.matchcontent_enjoy_item, null);
		end_item_gallery_parent.addView(view2);
		view2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MatchContentActivity.this, Kmusic_OnlineRecordActivity.class);
				intent.putExtra("works_id", record.getWorks_id());
				startActivity(intent);
			}
		});
		view2.setLayoutParams(new LinearLayout.LayoutParams(width, width));
		TextView songnametext = (TextView) view2.findViewById(R.id.matchcontent_enjoy_item_songname);
		TextView nanetext = (TextView) view2.findViewById(R.id.matchcontent_enjoy_item_name);
		TextView piaotext = (TextView) view2.findViewById(R.id.matchcontent_enjoy_item_zan);
		ImageView sex = (ImageView) view2.findViewById(R.id.matchcontent_enjoy_item_sex);
		if (user != null) {
			new ImageDowLoaderThread(view2, user.getIcon().getUrl(), null, ContextApplication.DIR_IMAGE,
					view2.getWidth(), view2.getHeight()).start();
			songnametext.setText(songname);
			nanetext.setText(user.getNick());
			String ssex = user.getSex();
			if (ssex != null && "1".equals(ssex)) {
				sex.setBackgroundResource(R.drawable.sex_nan);
			} else if (ssex != null && "2".equals(ssex)) {
				sex.setBackgroundResource(R.drawable.sex_nv);
			} else {
				sex.setVisibility(View.GONE);
			}
			piaotext.setText(piao);
		}
	}

	/**
	 * Loads judge comments for the race and fills the trends header from the first comment only.
	 * On failure, or when there are no comments, the whole header is hidden.
	 */
	class getJudgeComment extends AsyncTask<Void, Void, Void> {
		CommentList cl;

		@Override
		protected Void doInBackground(Void... params) {
			try {
				cl = RequestManager.getJudgeComment(race_id);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			if (cl != null && cl.getComment() != null && cl.getComment().size() != 0) {
				Comment comment = cl.getComment().get(0);
				User user = comment.getmUser();
				new ImageDowLoaderThread(matchcontent_trends_headimag, user.getIcon().getUrl(), null,
						ContextApplication.DIR_ICON, matchcontent_trends_headimag.getWidth(),
						matchcontent_trends_headimag.getHeight()).start();
				matchcontent_trends_headname.setText(user.getName());
				String sex = user.getSex();
				if (sex != null && "1".equals(sex)) {
					matchcontent_trends_headsex.setBackgroundResource(R.drawable.sex_nan);
				} else if (sex != null && "2".equals(sex)) {
					matchcontent_trends_headsex.setBackgroundResource(R.drawable.sex_nv);
				} else {
					matchcontent_trends_headsex.setVisibility(View.GONE);
				}
				matchcontent_trends_headtime.setText(comment.getCreatetime());
				matchcontent_trends_headfensishu.setText(user.getFollowers());
				// Appending "" turns the value into text; an int passed straight to setText would
				// select the string-resource-id overload.
				matchcontent_trends_headguanzhushu.setText(user.getFollowing() + "");
				matchcontent_trends_headpinglun.setText(comment.getContent());
			} else {
				matchcontent_trends_title.setVisibility(View.GONE);
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Fetches one feed page of 15 entries for the race; params[0] is the page number.
	 */
	class GetNewFeeds extends AsyncTask<Integer, Void, Void> {
		NewFeedList newfeedlist = null;

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the background work, so the flag is already set when
			// the scroll listener next checks it.
			isGetNewFeedsDoing = true;
		}

		@Override
		protected Void doInBackground(Integer... params) {
			try {
				newfeedlist = RequestManager.getNewFeeds(race_id, params[0], 15);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// An empty or failed page appends nothing, but the adapter is still refreshed and the
			// flag cleared. A failed page steps the page number back.
			if (newfeedlist != null && newfeedlist.getFeedList() != null && newfeedlist.getFeedList().size() != 0) {
				feedlist.addAll(newfeedlist.getFeedList());
			} else if (newfeedlist == null && currtindex > 1) {
				currtindex--;
			}
			// Removed on every outcome, including page 1, where the footer was never added.
			matchcontent_trends_listview.removeFooterView(footview);
			feedAdapter.notifyDataSetChanged();
			isGetNewFeedsDoing = false;
			super.onPostExecute(result);
		}

	}

	/**
	 * Fetches ranked participants in "count" order, 50 per page. The race title from each
	 * successful page is written to xxqiang.
	 */
	class GetCountRaceUserList extends AsyncTask<Integer, Void, Void> {
		RaceUserList raceuserlist = null;

		@Override
		protected void onPreExecute() {
			isGetCountRaceUserListDoing = true;
		}

		@Override
		protected Void doInBackground(Integer... params) {
			try {
				raceuserlist = RequestManager.getRaceUserList(race_id, "count", params[0], 50);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (raceuserlist != null && raceuserlist.getUserList() != null && raceuserlist.getUserList().size() != 0) {
				xxqiang.setText(raceuserlist.getRace_title());
				gridlist.addAll(raceuserlist.getUserList());
				gridadapter.notifyDataSetChanged();
			} else {
				// An empty first page means there is no ranked section at all, so its title, grid,
				// gallery and arrows are hidden. A failed later page only steps count_currtindex
				// back, so the next scroll retries the same page.
				if (count_currtindex <= 1) {
					xxqiang.setVisibility(View.GONE);
					gridview.setVisibility(View.GONE);
					gallery.setVisibility(View.GONE);
					bt_gallery_up.setVisibility(View.GONE);
					bt_gallery_next.setVisibility(View.GONE);
				} else if (raceuserlist == null) {
					count_currtindex--;
				}
			}
			isGetCountRaceUserListDoing = false;
			super.onPostExecute(result);
		}

	}

	/**
	 * A single request for up to 50 participants in "new" order at page 0, which feeds the
	 * gallery. A failed or empty result leaves the gallery as it was.
	 */
	class getNewRaceUserList extends AsyncTask<Void, Void, Void> {
		RaceUserList raceuserlist = null;

		@Override
		protected Void doInBackground(Void... params) {
			try {
				raceuserlist = RequestManager.getRaceUserList(race_id, "new", 0, 50);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (raceuserlist != null && raceuserlist.getUserList() != null && raceuserlist.getUserList().size() != 0) {
				gallerylist = raceuserlist.getUserList();
				galleryadapter.notifyDataSetChanged();
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * params[0] is the clicked RaceUser; up to 200 of that user's works in this race are
	 * requested.
	 */
	class getRaceUserWorksList extends AsyncTask<Object, Void, Void> {
		WorkList worklist = null;
		RaceUser ruser = null;

		@Override
		protected Void doInBackground(Object... params) {
			ruser = (RaceUser) params[0];
			try {
				worklist = RequestManager.getRaceUserWorksList(race_id, ruser.getUser().getId(), 0, 200);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// One work opens Kmusic_OnlineRecordActivity directly, several works open a dialog
			// listing them, and no works or a failed request shows a toast.
			if (worklist != null && worklist.getBeanlist().size() != 0) {
				if (worklist.getBeanlist().size() == 1) {
					if (worklist.getBeanlist().get(0) != null) {
						Intent intent = new Intent(MatchContentActivity.this, Kmusic_OnlineRecordActivity.class);
						intent.putExtra("works_id", worklist.getBeanlist().get(0).getWorks_id());
						startActivity(intent);
					} else {
						Toast.makeText(MatchContentActivity.this, "该用户作品不存在", Toast.LENGTH_LONG).show();
					}
				} else {
					List<RecordBean> rele = worklist.getBeanlist();
					AlertDialog.Builder ad = new AlertDialog.Builder(MatchContentActivity.this);
					View view = getLayoutInflater().inflate(R.layout.userssong, null);
					// The dialog is shown before its window content is replaced, because
					// AlertDialog installs its own content when first shown and would otherwise
					// overwrite the custom view.
					AlertDialog show = ad.create();
					show.show();
					show.getWindow().setContentView(view);
					userssong_headimage = (ImageView) view.findViewById(R.id.userssong_headimage);
					userssong_name = (TextView) view.findViewById(R.id.userssong_name);
					userssong_sex = (ImageView) view.findViewById(R.id.userssong_sex);
					userssong_guanzhu = (TextView) view.findViewById(R.id.userssong_guanzhu);
					userssong_fensi = (TextView) view.findViewById(R.id.userssong_fensi);
					userssong_list = (ListView) view.findViewById(R.id.userssong_list);
					userssong_list.setAdapter(new userssongAdapter(rele));
					new ImageDowLoaderThread(userssong_headimage, ruser.getUser().getIcon().getUrl(), null,
							ContextApplication.DIR_ICON, userssong_headimage.getWidth(), userssong_headimage.getHeight())
							.start();
					userssong_name.setText(ruser.getUser().getNick());
					String sex = ruser.getUser().getSex();
					if (sex != null && "1".equals(sex)) {
						userssong_sex.setBackgroundResource(R.drawable.sex_nan);
					} else if (sex != null && "2".equals(sex)) {
						userssong_sex.setBackgroundResource(R.drawable.sex_nv);
					} else {
						userssong_sex.setVisibility(View.GONE);
					}

					userssong_guanzhu.setText(ruser.getUser().getFollowing() + "");
					userssong_fensi.setText(ruser.getUser().getFollowers());
					userssong_list.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
							Intent intent = new Intent(MatchContentActivity.this, Kmusic_OnlineRecordActivity.class);
							intent.putExtra("works_id", userrecordlist.get(pos).getWorks_id());
							startActivity(intent);
						}
					});
				}
			} else {
				Toast.makeText(MatchContentActivity.this, "对不起，没有找到该用户的歌曲", Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * Fetches the race detail and then its music list inside one try block, so a failure on the
	 * detail also leaves musiclist null.
	 */
	class getRaceDetail extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				raceDetail = RequestManager.getRaceDetail(race_id);
				musiclist = RequestManager.getRacMusicsList(race_id);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (raceDetail != null) {
				CompetionDetail cp = raceDetail.getDetail();
				matchname.setText(cp.getName());
				matchrule.setText(cp.getRule());
				matchtime.setText(cp.getBegin() + "－" + cp.getEnd());
				// Only judges with a non-empty name get a clickable nick, and only from the first
				// four list positions. For example, with six judges where index 1 has no name,
				// indices 0, 2 and 3 appear.
				if (cp.getJudge() != null && !"".equals(cp.getJudge())) {
					List<Judge> judge = cp.getJudge();
					if (judge.size() > 0) {
						for (int i = 0; i < judge.size(); i++) {
							Judge judge1 = judge.get(i);
							if (judge1.getUser().getName() != null && !"".equals(judge1.getUser().getName())) {
								if (i < 4) {
									TextView tv = new TextView(MatchContentActivity.this);
									tv.setTextColor(Color.parseColor("#369FEA"));
									tv.setMaxLines(1);
									tv.setText(judge1.getUser().getNick() + " ");
									tv.setOnClickListener(new pingweiclick(tv, judge1));
									matchpingwei.addView(tv);
								}
							}
						}
					}
				} else {
					matchpingweititle.setVisibility(View.GONE);
					matchpingwei.setVisibility(View.GONE);
				}
				if (cp.getAward() != null && !"".equals(cp.getAward())) {
					matchjiangpin.setText(cp.getAward());
				} else {
					matchjiangpintitle.setVisibility(View.GONE);
					matchjiangpin.setVisibility(View.GONE);
				}
				// Begin and end are parsed as yyyy-MM-dd HH:mm:ss in the device's default time
				// zone. A start still in the future counts down to begin, with joining off and
				// isstart set. Otherwise the countdown runs to end with joining on. The target is
				// handed to the TimeView as epoch-millisecond text.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					if (sdf.parse(cp.getBegin()).getTime() > System.currentTimeMillis()) {
						haiyoutime.setText((sdf.parse(cp.getBegin()).getTime()) + "");
						titlehaiyoutime.setText("距比赛开始：");
						canjia.setBackgroundResource(R.drawable.match_bt_lijicanjia);
						isable = false;
						isstart = true;
					} else {
						haiyoutime.setText((sdf.parse(cp.getEnd()).getTime()) + "");
						titlehaiyoutime.setText("距比赛结束：");
						canjia.setBackgroundResource(R.drawable.lijicanjia);
						isable = true;
					}
					// When the countdown finishes, a race that was waiting to start becomes
					// joinable, and a running race stops being joinable. A parse failure skips
					// both the countdown and this callback, leaving isable false.
					haiyoutime.start(new EndCallBack() {
						@Override
						public void callback() {
							if (isstart) {
								canjia.setBackgroundResource(R.drawable.lijicanjia);
								isable = true;
							} else {
								canjia.setBackgroundResource(R.drawable.match_bt_lijicanjia);
								isable = false;
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Dismisses the wait indicator from initlayout on every outcome, including a failed
			// load.
			wu.disswait();
			super.onPostExecute(result);
		}

	}

	/**
	 * Fills the results panel for a race that is not running: name, judges and award, then works
	 * grouped by row_num.
	 */
	class getRaceResult extends AsyncTask<Void, Void, Void> {
		RaceResult raceresult = null;

		@Override
		protected Void doInBackground(Void... params) {
			try {
				raceresult = RequestManager.getRaceResult(race_id);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (raceresult != null && raceresult.getDetail() != null) {
				CompetionDetail cd = raceresult.getDetail();
				matchend_name.setText(cd.getName());
				// Nicks are joined after a leading space with two spaces after each, for example "
				// A  B  ". Empty nicks are skipped.
				String pingwei = " ";
				List<Judge> judge = cd.getJudge();
				if (judge.size() > 0) {
					for (Judge jud : judge) {
						if (jud.getUser().getNick() != null && !"".equals(jud.getUser().getNick())) {
							pingwei = pingwei + jud.getUser().getNick() + "  ";
						}
					}
				}
				matchend_pingwei.setText(pingwei);
				matchend_jiangpin.setText(cd.getAward());
				List<RecordBean> workList = raceresult.getWorkList();
				List<RecordBean> one = new ArrayList<RecordBean>();
				List<RecordBean> two = new ArrayList<RecordBean>();
				List<RecordBean> three = new ArrayList<RecordBean>();
				// Only row_num values "1", "2" and "3" are kept, and other works are dropped. The
				// sections are appended in that order, each under its title from the detail.
				for (RecordBean rbear : workList) {
					if ("1".equals(rbear.getRow_num())) {
						one.add(rbear);
					} else if ("2".equals(rbear.getRow_num())) {
						two.add(rbear);
					} else if ("3".equals(rbear.getRow_num())) {
						three.add(rbear);
					}
				}
				isshow(one, cd.getTitle1());
				isshow(two, cd.getTitle2());
				isshow(three, cd.getTitle3());
			}
			wu.disswait();
			super.onPostExecute(result);
		}

	}

	/**
	 * Shows a judge's avatar, nick, sex icon and detailinfo in a popup sized from dimens. It is
	 * placed at detailview's centre, offset by the window location captured when this listener was
	 * built.
	 */
	class pingweiclick implements OnClickListener {
		View showview = null;
		int[] location = new int[2];
		Judge judge;

		public pingweiclick(View showview, Judge judge) {
			this.showview = showview;
			showview.getLocationInWindow(location);
			this.judge = judge;
		}

		@Override
		public void onClick(View v) {
			View view = getLayoutInflater().inflate(R.layout.pinwei_pop, null);
			float height = (float) getResources().getDimension(R.dimen.pingweipop_height);
			float width = (float) getResources().getDimension(R.dimen.pingweipop_width);
			PopupWindow pw = new PopupWindow(view, (int) width, (int) height);
			// A background drawable together with setFocusable lets touches outside the popup
			// dismiss it.
			pw.setBackgroundDrawable(new BitmapDrawable());
			pw.setFocusable(true);
			pw.setTouchable(true);
			pw.showAtLocation(detailview, Gravity.CENTER, location[0], location[1]);
			ImageView head = (ImageView) view.findViewById(R.id.pingweipop_imag);
			TextView name = (TextView) view.findViewById(R.id.pingweipop_name);
			ImageView sex = (ImageView) view.findViewById(R.id.pingweipop_sex);
			TextView pinglun = (TextView) view.findViewById(R.id.pingweipop_pinglun);
			asyncImageLoader.loadDrawable(judge.getUser().getIcon().getUrl(), head);
			name.setText(judge.getUser().getNick());
			String ssex = judge.getUser().getSex();
			if (ssex != null && "1".equals(ssex)) {
				sex.setBackgroundResource(R.drawable.sex_nan);
			} else if (ssex != null && "2".equals(ssex)) {
				sex.setBackgroundResource(R.drawable.sex_nv);
			} else {
				sex.setVisibility(View.GONE);
			}
			pinglun.setText(judge.getUser().getDetailinfo());
		}

	}
}
