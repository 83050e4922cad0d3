/*
 * Shows hot users by category: a sidebar list of categories beside a grid of users that loads 24
 * per page. getHotUser fills the categories and the first page. Picking a category clears the grid
 * and reloads page 1, and scrolling to the bottom while idle fetches the next page. loadseq makes
 * late results from an earlier category get dropped, isdoing keeps page loads from overlapping,
 * and count_currtindex tracks the current page.
 */
package com.elridex.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elridex.music.model.HotType;
import com.elridex.music.model.HotUser;
import com.elridex.music.model.HotUserData;
import com.elridex.music.model.User;
import com.elridex.music.util.DeviceUtil;
import com.elridex.music.util.ImageLoaderLocal;
import com.elridex.music.util.RequestManager;
import com.elridex.music.widget.AnimationLayout;

import java.util.ArrayList;
import java.util.List;

public class UsertopActivity extends Activity {

	private AnimationLayout mLayout;
	ListView toplistview;
	GridView userlistview;
	TextView head;
	ProgressBar pd;
	List<HotType> typelist;
	List<HotUser> userlist = new ArrayList<HotUser>();
	UserAdapter useradapter;
	private ImageLoaderLocal asyncImageLoader = new ImageLoaderLocal();
	HotUserData hotUserData = null;

	/**
	 * Binds views and installs the category-click, user-click, scroll-paging and sidebar-toggle
	 * listeners; it must run before any task touches pd, head or useradapter.
	 */
	private void initlayout() {
		pd = (ProgressBar) this.findViewById(R.id.wait_hot_progress);
		pd.setVisibility(ProgressBar.VISIBLE);
		head = (TextView) this.findViewById(R.id.usertop_head);
		mLayout = (AnimationLayout) findViewById(R.id.animation_layout);
		toplistview = (ListView) this.findViewById(R.id.usertop_toplist);
		final ImageView backButton = (ImageView) this
				.findViewById(R.id.usertop_back);
		toplistview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// Resets paging to page 1 and bumps loadseq before starting the request, so any
				// request still running for the old category sees a changed seq and drops its
				// result.
				pd.setVisibility(ProgressBar.VISIBLE);
				head.setText(typelist.get(position).getType_name());// 设置名称
				userlist.clear();// 清空列表
				useradapter.notifyDataSetChanged();
				count_currtindex = 1;
				loadseq++;
				new getHotUserListById().execute(typelist.get(position)
						.getType_id(), 1);
				currt_typeid = typelist.get(position).getType_id();
				mLayout.closeSidebar();
			}

		});
		userlistview = (GridView) this.findViewById(R.id.usertop_userlist);
		useradapter = new UserAdapter();
		userlistview.setAdapter(useradapter);
		userlistview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int pos,
					long id) {
				HotUser user = userlist.get(pos);
				// A user's zone page opens only when the network is reachable; otherwise the tap
				// does nothing.
				if (DeviceUtil.isNetworkAvailable(ContextApplication.context)) {
					Intent intent = new Intent(UsertopActivity.this,
							ZoneTaActivity.class);
					intent.putExtra("userId", user.getHotUser().getId());
					startActivity(intent);
				}
			}

		});
		userlistview.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// 当不滚动时
				case OnScrollListener.SCROLL_STATE_IDLE:
					// 判断滚动到底部
					if (view.getLastVisiblePosition() == view.getCount() - 1
							&& !isdoing && currt_typeid.length() > 0) {
						// Paging runs once scrolling stops with the last item visible, no load
						// running, and a category known. currt_typeid stays empty until the first
						// load. With 24 users, last visible index 23 requests page 2.
						count_currtindex += 1;
						new getHotUserListById().execute(currt_typeid,
								count_currtindex);
					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}

		});
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mLayout.isOpening()) {
					mLayout.closeSidebar();
				} else {
					mLayout.openSidebar();
				}
			}
		});
	}

	boolean isdoing = false;
	/**
	 * Load generation counter; each getHotUserListById copies it when created and applies its
	 * result only if it still matches.
	 */
	int loadseq = 0;
	/**
	 * 1-based page index of the last page requested for currt_typeid.
	 */
	int count_currtindex = 1;
	String currt_typeid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.usertop);
		initlayout();
		new getHotUser().execute();
	}

	private class getHotUser extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Exceptions leave hotUserData null, which onPostExecute reports with a failure
				// toast.
				hotUserData = RequestManager.getHotUser();

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (hotUserData != null) {
				typelist = hotUserData.getHotType();
				// The first category becomes the current one, and the first page of users comes
				// with this initial response.
				head.setText(typelist.get(0).getType_name());
				toplistview.setAdapter(new Typeadapter());
				currt_typeid = typelist.get(0).getType_id();
				userlist.addAll(hotUserData.getUserList());
				useradapter.notifyDataSetChanged();
			} else {
				Toast.makeText(UsertopActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
			}
			if (pd.getVisibility() == ProgressBar.VISIBLE) {
				pd.setVisibility(ProgressBar.GONE);
			}
		}

	}

	private class getHotUserListById extends AsyncTask<Object, Void, Void> {
		HotUserData hotUserData = null;
		/**
		 * Captured when the task is created, which the click handler does just after incrementing
		 * loadseq.
		 */
		int seq = loadseq;

		@Override
		protected void onPreExecute() {
			isdoing = true;
		}

		@Override
		protected Void doInBackground(Object... params) {
			try {
				// params[0] is the category id as a String and params[1] the page as an Integer,
				// with a fixed page size of 24.
				hotUserData = RequestManager.getHotUserListById(
						(String) params[0], (Integer) params[1], 24);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (seq != loadseq) {
				return;
			}
			if (hotUserData != null) {
				userlist.addAll(hotUserData.getUserList());
				useradapter.notifyDataSetChanged();
			} else if (count_currtindex > 1) {
				count_currtindex -= 1;
			}
			if (pd.getVisibility() == ProgressBar.VISIBLE) {
				pd.setVisibility(ProgressBar.GONE);
			}
			isdoing = false;
		}

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key (KeyEvent.KEYCODE_BACK is 4) is passed to MainActivity.context's onKeyUp
		// and consumed here, so this activity does not close itself.
		if (keyCode == 4) {
			MainActivity.context.onKeyUp(keyCode, event);
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	private class Typeadapter extends BaseAdapter {

		@Override
		public int getCount() {
			return typelist.size();
		}

		@Override
		public Object getItem(int pos) {
			return typelist.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = UsertopActivity.this.getLayoutInflater().inflate(
						R.layout.hottype_item, null);
			}
			HotType type = typelist.get(pos);
			TextView name = (TextView) convertView.findViewById(R.id.hottype_item_name);
			name.setText(type.getType_name());
			return convertView;
		}

	}

	/**
	 * Caches a grid cell's name and sex views in the cell's tag, so recycled cells skip
	 * findViewById.
	 */
	static class ViewHolder {
		TextView name;
		ImageView sex;
	}

	private class UserAdapter extends BaseAdapter {

		/**
		 * Square cell side, a third of the screen width after taking off 30 px: a 480 px screen
		 * gives 150 px cells.
		 */
		int width = (getWindowManager().getDefaultDisplay().getWidth() - 30) / 3;

		@Override
		public int getCount() {
			return userlist.size();
		}

		@Override
		public Object getItem(int pos) {
			return userlist.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		public View getView(int pos, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				convertView = UsertopActivity.this.getLayoutInflater().inflate(
						R.layout.usertop_useritem, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView
						.findViewById(R.id.usertop_useritem_name);
				holder.sex = (ImageView) convertView
						.findViewById(R.id.usertop_useritem_sex);
				convertView.setTag(holder);
				convertView.setLayoutParams(new AbsListView.LayoutParams(width, width));
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			User user = userlist.get(pos).getHotUser();
			if (user.getIcon() != null && user.getIcon().getUrl() != null) {
				// The avatar loads asynchronously; the loader is given the whole cell view, not a
				// single ImageView.
				asyncImageLoader.loadDrawable(user.getIcon().getUrl(), convertView);
			}
			String sex = user.getSex();
			// Sex "1" and "2" each pick a drawable, and any other value hides the icon, which also
			// clears an icon left on a recycled cell.
			if (sex != null && "1".equals(sex)) {
				holder.sex.setBackgroundResource(R.drawable.sex_nan);
				holder.sex.setVisibility(View.VISIBLE);
			} else if (sex != null && "2".equals(sex)) {
				holder.sex.setBackgroundResource(R.drawable.sex_nv);
				holder.sex.setVisibility(View.VISIBLE);
			} else {
				holder.sex.setVisibility(View.GONE);
			}
			holder.name.setText(user.getNick());
			return convertView;
		}

	}

}
