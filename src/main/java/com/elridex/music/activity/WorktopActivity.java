/*
 * Shows a ranking of hot works grouped by type, with a sliding sidebar that lists the types and a
 * main list of works fetched in pages of 24. onCreate wires the views in initlayout and then runs
 * getHotWork, which loads the type list and the first type's works together. Picking a type in the
 * sidebar, pulling the list down or tapping its footer button each start getHotWorkListById with a
 * type id and count_currtindex. Its onPostExecute replaces or appends rows in worklist, passes
 * isMore to footerViewByState and clears isdoing. Tapping a work opens Kmusic_OnlineRecordActivity
 * for it, and the back key goes to MainActivity.
 */
package com.elridex.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elridex.music.model.HotType;
import com.elridex.music.model.HotWorkData;
import com.elridex.music.model.RecordBean;
import com.elridex.music.model.User;
import com.elridex.music.util.DeviceUtil;
import com.elridex.music.util.ImageLoaderLocal;
import com.elridex.music.util.RequestManager;
import com.elridex.music.view.MyListView;
import com.elridex.music.widget.AnimationLayout;

import java.util.ArrayList;
import java.util.List;

public class WorktopActivity extends Activity {

	TextView worktoptitle;
	private AnimationLayout mLayout;
	ListView toplistview;
	MyListView worklistview;
	List<HotType> typelist;
	List<RecordBean> worklist = new ArrayList<RecordBean>();
	private ImageLoaderLocal asyncImageLoader = new ImageLoaderLocal();
	ProgressBar pd;
	// 当前是否能够加载更多
	private boolean isMore;
	/**
	 * True while getHotWorkListById runs; the pull-to-refresh and footer handlers start nothing
	 * while it is set.
	 */
	boolean isdoing = false;
	Workadapter workadapter;
	/**
	 * Page of the current type last requested; when it is 1, the next result replaces worklist
	 * instead of appending to it.
	 */
	int count_currtindex = 1;
	/**
	 * Type id used by pull-to-refresh and footer paging; it stays empty until getHotWork or a
	 * sidebar tap sets it.
	 */
	String currt_typeid = "";

	private void initlayout() {
		pd = (ProgressBar) findViewById(R.id.wait_hot_progress);
		// The spinner stays visible until the first load finishes, whether that load succeeds or
		// fails.
		pd.setVisibility(View.VISIBLE);
		worktoptitle = (TextView) findViewById(R.id.worktop_head);
		mLayout = (AnimationLayout) findViewById(R.id.animation_layout);
		toplistview = (ListView) findViewById(R.id.worktop_toplist);
		ImageView backView = (ImageView) findViewById(R.id.worktop_back);
		worklistview = (MyListView) findViewById(R.id.worktop_worklist);
		workadapter = new Workadapter();
		worklistview.setAdapter(workadapter);
		
		worklistview.setonRefreshListener(new MyListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				if(!isdoing){
					// A refresh restarts the current type at page 1, so its result replaces the
					// rows shown.
					isMore = true;
					count_currtindex = 1;
					new getHotWorkListById().execute(currt_typeid, count_currtindex);
				}
			}
		});
		
		worklistview.getFooterButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!isdoing){
					// The page number rises before the request, for example from 1 to 2, so
					// onPostExecute sees a value other than 1 and appends.
					count_currtindex++;
					new getHotWorkListById().execute(currt_typeid, count_currtindex);
				}
			}
		});
		
		worklistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// List positions run one ahead of worklist indexes, so position 1 opens worklist
				// entry 0.
				RecordBean recordBean = worklist.get(position-1);
				// Without a network the tap does nothing.
				if (DeviceUtil.isNetworkAvailable(ContextApplication.context)) {
					Intent intent = new Intent(WorktopActivity.this,
							Kmusic_OnlineRecordActivity.class);
					intent.putExtra("works_id", recordBean.getWorks_id());
					startActivity(intent);
				}
			}

		});
		toplistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				pd.setVisibility(View.VISIBLE);
				worktoptitle.setText(typelist.get(position).getType_name());
				count_currtindex = 1;
				// The old rows are cleared at once so they don't stay on screen while the new type
				// loads, and the footer is set for the no-more state until results arrive.
				worklist.clear(); 
				workadapter.notifyDataSetChanged();
				isMore = false;
				worklistview.footerViewByState(isMore);
				new getHotWorkListById().execute(typelist.get(position).getType_id(),count_currtindex);
				currt_typeid = typelist.get(position).getType_id();
				mLayout.closeSidebar();
			}
		});

		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back image toggles the sidebar instead of leaving the screen.
				if (mLayout.isOpening()) {
					mLayout.closeSidebar();
				} else {
					mLayout.openSidebar();
				}
			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.worktop);
		initlayout();
		new getHotWork().execute();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean returnValue;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 返回键交给主页面处理
			MainActivity.context.onKeyUp(keyCode, event);
			// Returning true marks the key as handled, so super.onKeyUp is not called for back.
			returnValue = true;
		} else {
			// 正常返回上一个Activity
			returnValue = super.onKeyUp(keyCode, event);
		}
		return returnValue;
	}

	
	/**
	 * Fetches one page of works for a type; arg[0] must be the type id as a String and arg[1] the
	 * page as an Integer, to match the casts below.
	 */
	private class getHotWorkListById extends AsyncTask<Object, Void, Void> {
		HotWorkData hotworkdata = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isdoing = true;
		}

		@Override
		protected Void doInBackground(Object... arg) {
			try {
				hotworkdata = RequestManager.getHotWorkListById(
						(String) arg[0], (Integer) arg[1], 24);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Page 1 replaces the list and later pages append to it; a failed request keeps the rows.
			if(count_currtindex ==1 && hotworkdata != null){
				worklist.clear();
			}
			//下拉的时候 页面从1开始
			if (hotworkdata == null || hotworkdata.getWorkList().size() == 0) {
				isMore = false;
			} else {
				worklist.addAll(hotworkdata.getWorkList());
				isMore = true;
			}
			if (pd.getVisibility() == View.VISIBLE)
				pd.setVisibility(View.GONE);
			// Called on every result, so a pull-to-refresh also ends when the fetch failed.
			worklistview.onRefreshComplete();
			worklistview.footerViewByState(isMore);
			 workadapter.notifyDataSetChanged();
			 isdoing = false;
		}
	}

	
	/**
	 * Initial load: one request returns both the type list and the works of the first type.
	 */
	private class getHotWork extends AsyncTask<Void, Void, Void> {
		HotWorkData hotworkdata = null;

		@Override
		protected Void doInBackground(Void... arg) {
			try {
				hotworkdata = RequestManager.getHotWork();

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (hotworkdata != null) {
				typelist = hotworkdata.getHotType();
				// Needs at least one type, since entry 0 supplies both the title and currt_typeid.
				worktoptitle.setText(typelist.get(0).getType_name());
				toplistview.setAdapter(new Typeadapter());
				currt_typeid = typelist.get(0).getType_id();
				worklist.addAll(hotworkdata.getWorkList());
				workadapter.notifyDataSetChanged();
				isMore = true;
				worklistview.footerViewByState(isMore);
			}
			// The spinner is hidden even after a failed request, which leaves both lists empty.
			if (pd.getVisibility() == View.VISIBLE)
				pd.setVisibility(View.GONE);
		}
	}

	/**
	 * Backs the sidebar list; it is set as an adapter only after typelist has been loaded.
	 */
	private class Typeadapter extends BaseAdapter {
		@Override
		public int getCount() {
			return typelist.size();
		}

		@Override
		public Object getItem(int position) {
			return typelist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null)
				convertView = getLayoutInflater().inflate(R.layout.hottype_item,
						null);
			HotType hotType = typelist.get(position);
			TextView textview = (TextView) convertView.findViewById(R.id.hottype_item_name);
			textview.setText(hotType.getType_name());
			return convertView;
		}
	}

	private class Workadapter extends BaseAdapter {
		@Override
		public int getCount() {
			return worklist.size();
		}

		@Override
		public Object getItem(int position) {
			return worklist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null)
				convertView = getLayoutInflater().inflate(
						R.layout.hotwork_item, null);
			ImageView img_url = (ImageView) convertView
					.findViewById(R.id.hotwork_item_image);
			// convertView may still show another row's picture, so the default image is set before
			// any new avatar is requested.
			img_url.setBackgroundResource(R.drawable.ic_launcher_black);
			TextView songname = (TextView) convertView.findViewById(R.id.hotwork_item_songname);
			TextView username = (TextView) convertView.findViewById(R.id.hotwork_item_name);
			ImageView hotwork_sex = (ImageView) convertView.findViewById(R.id.hotwork_item_sex);
			TextView fensi = (TextView) convertView.findViewById(R.id.hotwork_item_fensi);
			TextView guanzhu = (TextView) convertView.findViewById(R.id.hotwork_item_guanzhuu);

			RecordBean recordBean = worklist
					.get(position);
			User user = recordBean.getUser();
			if (user.getIcon() != null && user.getIcon().getUrl() != null) {
				asyncImageLoader.loadDrawable(user.getIcon().getUrl(), img_url);
			}
			songname.setText(recordBean.getWorks_keyword());
			username.setText(user.getNick());
			
			// A sex of "1" shows sex_nan, "2" shows sex_nv, and anything else, including null,
			// hides the icon; each branch sets the visibility because reused rows keep their
			// previous state.
			String sex = user.getSex();
			if (sex!=null && "1".equals(sex)) {
				hotwork_sex.setBackgroundResource(R.drawable.sex_nan);
				hotwork_sex.setVisibility(View.VISIBLE);
			}else if (sex!=null && "2".equals(sex)) {
				hotwork_sex.setBackgroundResource(R.drawable.sex_nv);
				hotwork_sex.setVisibility(View.VISIBLE);
			}else{
				hotwork_sex.setVisibility(View.GONE);
			}
			
			fensi.setText(recordBean.getView_count());
			guanzhu.setText(recordBean.getSupport());
			return convertView;
		}
	}
}
