/*
 * Shows a two-page race screen in a ViewFlipper: a page of race notices (one large cover image
 * plus a Gallery of further races) and a page listing the user's own races with live countdowns.
 * onCreate builds the views and starts getRaceMainTask, which splits the fetched list between
 * big_com and gallerylist off the UI thread and then binds the image and GalleryAdapter in
 * onPostExecute. Switching to the second page runs myRaceTask, which fills mymatchlist, creates
 * listadapter and starts timethread. timethread posts message 0 to handler every second, and
 * handler calls notifyDataSetChanged so that Listadapter recomputes each countdown through
 * suantime. timethread must not start before listadapter exists, because handler uses listadapter
 * without a null check; onDestroy interrupts the thread.
 */
package com.elridex.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.elridex.music.model.Competition;
import com.elridex.music.model.RaceList;
import com.elridex.music.util.DeviceUtil;
import com.elridex.music.util.ImageDowLoaderThread;
import com.elridex.music.util.ImageLoaderLocal;
import com.elridex.music.util.RequestManager;
import com.elridex.music.util.WaitUtile;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * <p>
 * Title: MatchActivty.java
 * </p>
 * <p>
 * Description:赛程Activty（赛事通知，拉票赛，我的比赛）
 * </p>
 */
public class MatchActivty extends Activity implements OnClickListener {

	/**
	 * Page type codes. currType is static, so its value is shared by every instance of this
	 * activity and outlives any one of them; onClick sets it when the visible page changes.
	 */
	public static int matchshow = 1;
	public static int mymatch = 2;
	public static int currType = matchshow;// 默认类型

	Button bt_show, bt_mymatch;// 赛事通知，我的比赛
	TextView mymatchtime;// 已参加比赛场次
	ViewFlipper viewflipper;
	ListView mymatchlistview;
	/**
	 * Filled by myRaceTask, then read by Listadapter and by the list's click handler, both of
	 * which index it by row position.
	 */
	List<Competition> mymatchlist;
	ImageView bt_bigimg;// 大图片
	Button bt_gallery_up, bt_gallery_next;// 向上，向下按钮
	Gallery gallery;// gallery
	/**
	 * The first race of the main list, shown in the large image; all later races go into
	 * gallerylist.
	 */
	Competition big_com;
	/**
	 * The background task only ever appends to this list and nothing here clears it, so it holds
	 * races from index 1 onward of one getRaceMain result.
	 */
	List<Competition> gallerylist = new ArrayList<Competition>();

	Listadapter listadapter;
	private ImageLoaderLocal asyncImageLoader = new ImageLoaderLocal();

	WaitUtile waitutile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.match);
		// The views and waitutile must exist before the task starts, since onPostExecute uses
		// them.
		initlayout();

		new getRaceMainTask()
				.execute(new Void[] {});

	};

	/**
	 * 赛程（赛事通知，拉票赛）
	 */
	class getRaceMainTask extends AsyncTask<Void, Void, RaceList> {

		@Override
		protected RaceList doInBackground(Void... params) {
			RaceList racelist = null;

			try {
				// Any exception leaves racelist null, which onPostExecute reports with the error
				// toast.
				racelist = RequestManager.getRaceMain();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (racelist != null) {
				List<Competition> templist = racelist.getList();
				if (templist != null && templist.size() > 0) {
					// Splits the result: index 0 becomes the large image and indices 1 to n-1 go
					// to the gallery, so a list of 5 races gives one big image and 4 gallery
					// items.
					big_com = templist.get(0);
					for (int i = 1; i < templist.size(); i++) {
						gallerylist.add(templist.get(i));
					}
				}
			}

			return racelist;
		}

		@Override
		protected void onPostExecute(RaceList result) {

			if (result != null) {
				// The gallery adapter is bound only inside this check, so a first race with no
				// cover leaves the gallery empty even when gallerylist has items.
				if (big_com != null && big_com.getCoverList() != null
						&& !big_com.getCoverList().isEmpty()
						&& big_com.getCoverList().get(0) != null) {
					// The target size is read from bt_bigimg when the task finishes, after layout,
					// so it reflects the real view size.
					ImageDowLoaderThread imageThread = new ImageDowLoaderThread(
							bt_bigimg, big_com.getCoverList().get(0)
									.getSource_url(), null,
							ContextApplication.DIR_IMAGE, bt_bigimg
									.getWidth(), bt_bigimg.getHeight());
					imageThread.start();

					// With three or fewer items every selectable item is already reachable, so the
					// scroll arrows are hidden.
					if (gallerylist.size() <= 3) {
						bt_gallery_up.setVisibility(View.INVISIBLE);
						bt_gallery_next.setVisibility(View.INVISIBLE);
					}
					GalleryAdapter adpter = new GalleryAdapter();
					gallery.setAdapter(adpter);
					if (gallerylist.size() >= 2) {
						// Starts on position 1 because the selection listener bounces off the
						// first and last positions.
						gallery.setSelection(1);
					}
				}

			} else {
				Toast toast = Toast
						.makeText(MatchActivty.this, "请求数据错误", Toast.LENGTH_LONG);
				toast.show();
			}

			// Closes the wait indicator opened in initlayout, whether or not the request
			// succeeded.
			waitutile.disswait();

			super.onPostExecute(result);
		}

	}

	/**
	 * 我的比赛
	 */
	class myRaceTask extends AsyncTask<Void, Void, RaceList> {

		String user_id = "";
		RaceList racelist = null;

		@Override
		protected RaceList doInBackground(Void... params) {
			try {
				racelist = RequestManager.myRace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return racelist;

		}

		@Override
		protected void onPostExecute(RaceList result) {

			super.onPostExecute(result);

			if (result != null) {
				// A null list is replaced by an empty one, so the emptiness test below only ever
				// meets size 0.
				mymatchlist = result.getList() != null ? result.getList() : new ArrayList<Competition>();
				if (mymatchlist == null || mymatchlist.size() == 0) {
					mymatchlistview.setVisibility(View.GONE);
					mymatchtime.setText("已参加比赛场次：0场");

				} else {
					listadapter = new Listadapter();
					// The count shown is of distinct race ids, not rows: entries with ids a, a and
					// b give "2场".
					TreeSet<String> times = new TreeSet<String>();
					for (Competition tempObj : mymatchlist) {
						times.add(tempObj.getRace_id());

					}
					mymatchlistview.setAdapter(listadapter);
					mymatchlistview.setVisibility(View.VISIBLE);
					mymatchlistview.requestFocus();

					mymatchtime.setText("已参加比赛场次：" + times.size() + "场");
					// A Thread may be started only once, so this check keeps a repeated switch to
					// this page from starting the running ticker again.
					if (!timethread.isAlive()) {
						timethread.start();
					}
				}

			}
		}

	}

	private void initlayout() {
		waitutile = new WaitUtile(this);
		// The indicator stays up until getRaceMainTask finishes.
		waitutile.addwait();
		bt_show = (Button) findViewById(R.id.match_show);
		bt_show.setOnClickListener(this);
		bt_mymatch = (Button) findViewById(R.id.match_mymatch);
		bt_mymatch.setOnClickListener(this);

		bt_gallery_up = (Button) findViewById(R.id.match_flipper_show_gallery_up);
		bt_gallery_up.setOnClickListener(this);
		bt_gallery_next = (Button) findViewById(R.id.match_flipper_show_gallery_next);
		bt_gallery_next.setOnClickListener(this);
		bt_bigimg = (ImageView) findViewById(R.id.match_flipper_show_bigimg);
		bt_bigimg.setOnClickListener(this);
		gallery = (Gallery) findViewById(R.id.match_flipper_show_gallery);

		gallery.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// 首尾两项不可选中，选中时退回到相邻项
				if (gallerylist.size() >= 3) {
					if (position == 0) {
						gallery.setSelection(1);
						gallery.onDown(MotionEvent.obtain(1, 1, 0, 0, 0, 0));
					} else if (position == gallerylist.size() - 1) {
						gallery.setSelection(gallerylist.size() - 2);
						gallery.onDown(MotionEvent.obtain(1, 1, 0, 0, 0, 0));
					}
				}
				// The arrows follow the selection: with 6 items, position 1 shows only "next",
				// position 4 shows only "up", and positions 2 and 3 show both.
				if (gallerylist.size() <= 3) {
					bt_gallery_up.setVisibility(View.INVISIBLE);
					bt_gallery_next.setVisibility(View.INVISIBLE);
				} else {
					if (gallerylist.size() > 3 && position == 1) {
						bt_gallery_up.setVisibility(View.INVISIBLE);
						bt_gallery_next.setVisibility(View.VISIBLE);
					} else if (gallerylist.size() > 3
							&& position == gallerylist.size() - 2) {
						bt_gallery_up.setVisibility(View.VISIBLE);
						bt_gallery_next.setVisibility(View.INVISIBLE);
					} else {
						bt_gallery_up.setVisibility(View.VISIBLE);
						bt_gallery_next.setVisibility(View.VISIBLE);

					}
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		gallery.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Gallery positions map directly onto gallerylist indexes, because GalleryAdapter
				// serves that list.
				Competition tempCom = gallerylist.get(position);
				if (DeviceUtil.isNetworkAvailable(ContextApplication.context)) {
					Intent matchintent = new Intent(MatchActivty.this,
							MatchContentActivity.class);
					matchintent.putExtra("race_id", tempCom.getRace_id());
					matchintent.putExtra("from", "doing");
					startActivity(matchintent);
				} else {
					Toast toast = Toast.makeText(MatchActivty.this,
							"您的网络连接出现异常，请检查后再试", Toast.LENGTH_LONG);
					toast.show();
				}

			}
		});

		viewflipper = (ViewFlipper) findViewById(R.id.match_flipper);
		// Incoming pages slide in from the left and outgoing pages slide out to the right.
		viewflipper.setInAnimation(this, android.R.anim.slide_in_left);
		viewflipper.setOutAnimation(this, android.R.anim.slide_out_right);
		mymatchlistview = (ListView) findViewById(R.id.match_flipper_mymatch_list);

		mymatchlistview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Competition tempObj = mymatchlist.get(position);
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				    // A null or unparseable end time leaves 0, so the race is treated as finished
				    // and opened with "end".
				    long temptime = 0;
				    try {
				    	if (tempObj.getEnd()!=null) {
				    		temptime = sdf.parse(tempObj.getEnd()).getTime();
				    	}
				    	
				    	
					} catch (ParseException e) {
						e.printStackTrace();
					}
					
				
				if (DeviceUtil.isNetworkAvailable(ContextApplication.context)) {
					// Races whose end time has passed open in "end" mode; running races open in
					// "doing" mode, as gallery items do.
					if (System.currentTimeMillis()>temptime) {
						Intent matchintent = new Intent(MatchActivty.this,
								MatchContentActivity.class);
						matchintent.putExtra("race_id", tempObj.getRace_id());
						matchintent.putExtra("from", "end");
						startActivity(matchintent);
					}else {
						Intent matchintent = new Intent(MatchActivty.this,
								MatchContentActivity.class);
						matchintent.putExtra("race_id", tempObj.getRace_id());
						matchintent.putExtra("from", "doing");
						startActivity(matchintent);
					}
				} else {
					Toast toast = Toast.makeText(MatchActivty.this,
							"您的网络连接出现异常，请检查后再试", Toast.LENGTH_LONG);
					toast.show();
				}

			}
		});

		mymatchtime = (TextView) findViewById(R.id.match_flipper_mymatch_time);

		// 每秒刷新一次列表中的倒计时
		timethread = new Thread() {
			@Override
			public void run() {
				super.run();
				while (true) {
					
				// handler is created while the activity is being constructed on the main thread,
				// so the refresh it triggers runs on the UI thread.
				handler.sendEmptyMessage(0);
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						// An interrupt, sent by onDestroy, ends the loop; if it arrives between
						// sleeps, the next sleep throws and the loop still ends.
						return;
					}
				}
			};
		};
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Redraws the visible rows, which makes getView recompute each countdown against
				// the current time.
				listadapter.notifyDataSetChanged();
				break;

		}
	}
	};

	Thread timethread = null;;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.match_show:

			// Acts only on an actual page change, so tapping the active tab does nothing.
			if (viewflipper.getDisplayedChild() != 0) {
				currType = matchshow;
				
				viewflipper.setDisplayedChild(0);
				bt_show.setBackgroundResource(R.drawable.match_button_foucs);
				bt_mymatch
						.setBackgroundResource(R.drawable.match_button_unfoucs);
				bt_show.setTextColor(Color.WHITE);
				bt_mymatch.setTextColor(Color.parseColor("#014896"));

			}
			break;
		case R.id.match_mymatch:
			if (viewflipper.getDisplayedChild() != 1) {
				currType = mymatch;
				
				// The user's races are fetched again each time this page is entered, replacing
				// mymatchlist and the adapter.
				new myRaceTask().execute(new Void[] {});
				viewflipper.setDisplayedChild(1);
				bt_show.setBackgroundResource(R.drawable.match_button_unfoucs);
				bt_mymatch.setBackgroundResource(R.drawable.match_button_foucs);
				bt_mymatch.setTextColor(Color.WHITE);
				bt_show.setTextColor(Color.parseColor("#014896"));
			}

			break;
		case R.id.match_flipper_show_bigimg:
			if (DeviceUtil.isNetworkAvailable(ContextApplication.context)) {
				// Nothing opens while the main list has not loaded or was empty.
				if (big_com != null) {
					Intent matchintent = new Intent(MatchActivty.this,
							MatchContentActivity.class);
					matchintent.putExtra("race_id", big_com.getRace_id());
					matchintent.putExtra("from", "doing");
					startActivity(matchintent);
				}
			} else {
				Toast toast = Toast.makeText(this, "您的网络连接出现异常，请检查后再试",
						Toast.LENGTH_LONG);
				toast.show();
			}

			break;
		case R.id.match_flipper_show_gallery_up:
			// The arrows feed DPAD key events to the gallery, and these bounds keep the selection
			// inside positions 1 to size-2, matching the selection listener.
			if (gallerylist.size() > 3
					&& gallery.getSelectedItemPosition() > 1) {
				gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
			}

			break;
		case R.id.match_flipper_show_gallery_next:
			if (gallerylist.size() > 3
					&& gallery.getSelectedItemPosition() < gallerylist.size() - 2) {
				gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
			}
			break;

		}
	}

	/**
	 * 计算时间差
	 */
	private String suantime(long endtime) {
		// Returned unchanged when no component is positive, which happens once the end time is
		// reached or passed, since the integer divisions of a non-positive difference are never
		// positive.
		String temp = "已结束";

		long startcal1 = System.currentTimeMillis();
		long iDiff = endtime - startcal1;
		// Splits the difference into days, hours, minutes and seconds by taking off the larger
		// units: 90061000 ms gives 1 day, 1 hour, 1 minute and 1 second, shown as "1天1时1分1秒".
		long iDays = iDiff / 1000 / 60 / 60 / 24;
		long iHours = iDiff / 1000 / 60 / 60 - 24 * iDays;// 小时
		long momtent = iDiff / 1000 / 60 - 24 * iDays * 60 - 60 * iHours;// 分钟
		long second = (iDiff / 1000) - 24 * iDays * 60 * 60 - 60 * iHours * 60
				- 60 * momtent;// 秒
		// Leading zero units are dropped: 61 seconds left shows "1分1秒".
		if (iDays > 0) {
			temp = iDays + "天" + iHours + "时" + momtent + "分" + second + "秒";
		} else if (iHours > 0) {
			temp = iHours + "时" + momtent + "分" + second + "秒";
		} else if (momtent > 0) {
			temp = momtent + "分" + second + "秒";
		} else if (second > 0) {
			temp = second + "秒";
		}
		if ("已结束".equals(temp)) {
		}
		return temp;
	}

	// 比赛页面listadapter
	private class Listadapter extends BaseAdapter {

		@Override
		public int getCount() {
			// mymatchlist is non-empty here, because myRaceTask creates this adapter only in that
			// case.
			return mymatchlist.size();
		}

		@Override
		public Object getItem(int position) {
			return mymatchlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertview, ViewGroup parent) {
			// Rows are recycled, so every field set below must be set again in both branches.
			if (convertview == null) {
				convertview = getLayoutInflater().inflate(
						R.layout.match_flipper_mymatch_list_item, null);

			}

			
			final TextView match_name = (TextView) convertview
					.findViewById(R.id.match_flipper_mymatch_name);// 名称
			TextView match_zuopin = (TextView) convertview
					.findViewById(R.id.match_flipper_mymatch_zuopin);// 作品
			TextView match_paiming = (TextView) convertview
					.findViewById(R.id.match_flipper_mymatch_paiming);// 排名
			TextView match_paimingtext = (TextView) convertview
					.findViewById(R.id.match_flipper_mymatch_paimingtext);// 排名
																			// 文本
																			// 当前排名
																			// 最终排名
			TextView match_piaoshu = (TextView) convertview
					.findViewById(R.id.match_flipper_mymatch_piaoshu);// 票数
			TextView match_end = (TextView) convertview
					.findViewById(R.id.match_flipper_mymatch_end); // 倒计时时间文本
			TextView match_endtime = (TextView) convertview
					.findViewById(R.id.match_flipper_mymatch_endtime); // 倒计时时间
			TextView bt_lapiao = (TextView) convertview
					.findViewById(R.id.match_flipper_mymatch_lapiao); // 拉票按钮

			Competition tempObj = mymatchlist.get(position);
			match_name.setText(tempObj.getRace_name());
			match_zuopin.setText(tempObj.getWorks_keyword());
			match_paiming.setText(tempObj.getRank());// 当前名次
			match_piaoshu.setText(tempObj.getSupport());

			Competition comobj = mymatchlist.get(position);
			String endtimestr = "";
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			long temptime = 0;
			try {
				if (comobj.getEnd()!=null) {
					// A null or unparseable end time leaves 0, which always takes the finished
					// branch.
					temptime = sdf.parse(comobj.getEnd()).getTime();
				}
				
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			// A running race gets a countdown and a clickable vote button. A finished one hides
			// the countdown, disables the button, shows "已结束" and relabels the rank as final.
			if (System.currentTimeMillis() < temptime) {
				endtimestr = suantime(temptime);
				match_endtime.setText(endtimestr);
				bt_lapiao.setClickable(true);
				bt_lapiao.setBackgroundResource(R.drawable.lapiao);
				bt_lapiao.setText("");
				match_endtime.setVisibility(View.VISIBLE);
				match_end.setVisibility(View.VISIBLE);
				// The vote button opens the share screen, with the invite text added when the
				// application's dialog words are loaded.
				bt_lapiao.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent it = new Intent(MatchActivty.this,Sns_share_Activity.class);
						if (ContextApplication.dialogWords!=null&&ContextApplication.dialogWords.getConstantString()!=null) {
							it.putExtra("content", ContextApplication.dialogWords.getConstantString().getInvite_word());
						}
						it.putExtra("title", "拉票页面");
						startActivity(it);
						
					}
				});
				match_paimingtext.setText("当前排名:");

			} else {
				match_endtime.setVisibility(View.GONE);
				match_end.setVisibility(View.GONE);
				bt_lapiao.setClickable(false);
				// The finished branch clears the drawable and click state that a recycled running
				// row may still carry.
				bt_lapiao.setBackgroundDrawable(null);
				bt_lapiao.setText("已结束");
				match_paimingtext.setText("最终排名:");
			}

			return convertview;
		}
	}

	// gallery适配器
	private class GalleryAdapter extends BaseAdapter {
		/**
		 * Square cell side for about three cells across the screen: a 480-pixel display gives (480
		 * - 70) / 3 = 136 pixels.
		 */
		int width = (MatchActivty.this.getWindowManager().getDefaultDisplay()
				.getWidth() - 70) / 3;

		@Override
		public int getCount() {
			return gallerylist.size();
		}

		@Override
		public Object getItem(int position) {
			return gallerylist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = new ImageView(MatchActivty.this);

			}

			// Set on every call, including recycled views, so each cell keeps the computed square
			// size.
			view.setLayoutParams(new Gallery.LayoutParams(width, width));
			// Cells of races without a cover keep whatever image a recycled view last showed.
			if (gallerylist != null && gallerylist.get(position) != null
					&& gallerylist.get(position).getCoverList() != null
					&& !gallerylist.get(position).getCoverList().isEmpty())
				asyncImageLoader.loadDrawable(gallerylist.get(position)
						.getCoverList().get(0).getUrl(), view);
			return view;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown ticker.
		timethread.interrupt();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The back key is passed to MainActivity.context and reported as handled, so this
			// activity does not close itself.
			MainActivity.context.onKeyUp(keyCode, event);
			result = true;
			break;
		default:
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}
}
