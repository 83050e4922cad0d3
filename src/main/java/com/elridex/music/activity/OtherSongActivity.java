/*
 * Shows a paged list of the works of the user given by the "user_id" extra, titles the screen with
 * "user_name", and highlights the row whose works id matches "work_id". getWorks fetches pages of
 * 20 through RequestManager.getWorks and appends them to the shared list, which Adapter reads
 * directly. onCreate requests page 1, and the scroll listener requests later pages using currtpage
 * and isdoing. Tapping a row opens the online record screen for that work.
 */
package com.elridex.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elridex.music.model.RecordBean;
import com.elridex.music.model.User;
import com.elridex.music.model.WorkList;
import com.elridex.music.util.AsyncImageLoader;
import com.elridex.music.util.DeviceUtil;
import com.elridex.music.util.RequestManager;

import java.util.ArrayList;
import java.util.List;

public class OtherSongActivity extends Activity {
	ListView listview;
	Adapter adapter;
	ProgressBar pd;
	/**
	 * Only grows, and only on the UI thread in getWorks.onPostExecute, so the adapter's positions
	 * match it.
	 */
	List<RecordBean> list=new ArrayList<RecordBean>();
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	String user_id="";
	String user_name="";
	/**
	 * Number of the last page requested, starting at 1.
	 */
	int currtpage = 1;
	TextView title;
	boolean isdoing=false;
	String work_id="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.othersong);
		user_id=getIntent().getStringExtra("user_id");
		user_name=getIntent().getStringExtra("user_name");
		work_id=getIntent().getStringExtra("work_id");
		title = (TextView) findViewById(R.id.othertitle);
		title.setText(user_name);
		listview=(ListView)findViewById(R.id.other_list);
		pd=(ProgressBar)findViewById(R.id.wait_hot_progress);
		pd.setVisibility(View.VISIBLE);
		adapter=new Adapter();
		listview.setAdapter(adapter);
		// The list has no header, so the position indexes list directly.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				RecordBean bean=list.get(position);
				// Without a network connection the tap does nothing and shows no message.
				if(DeviceUtil.isNetworkAvailable(ContextApplication.context)){
						Intent intent=new Intent(OtherSongActivity.this,Kmusic_OnlineRecordActivity.class);
						intent.putExtra("works_id",bean.getWorks_id());
						startActivity(intent);
				}
			}
		});
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// A new page is requested only when scrolling stops on the last row and no request
				// is in flight. The page number is advanced before the request; a failed page steps
				// it back, so the page is requested again.
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// load the next page once the last row is visible
					if(view.getLastVisiblePosition() == (view.getCount() -1)&& !isdoing){
						currtpage++;
						new getWorks().execute(currtpage);
					}
					break;
				default:
					break;
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
		// The first page is requested directly, so the first scroll to the bottom asks for page 2.
		new getWorks().execute(1);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	/**
	 * Each instance loads one page into worklist; a thrown exception leaves it null.
	 */
	class getWorks extends AsyncTask<Integer,Void,Void>{

		WorkList worklist;
		@Override
		protected void onPreExecute() {
			// The flag is set here, on the UI thread, and cleared in onPostExecute. This blocks
			// overlapping page loads.
			isdoing=true;
		}
		@Override
		protected Void doInBackground(Integer... is) {
			try {
				// For example, if page 3 throws, worklist stays null and currtpage drops back to
				// 2, so the next stop at the bottom asks for page 3 again.
				worklist=RequestManager.getWorks(user_id, is[0],20);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// An empty or failed page adds nothing, and a failed one steps currtpage back. The list
			// is still refreshed, the spinner hidden and the flag cleared, so scrolling can trigger
			// another page.
			if(worklist!=null&&worklist.getBeanlist()!=null&&worklist.getBeanlist().size()!=0){
				list.addAll(worklist.getBeanlist());
			}else if(worklist==null&&currtpage>1){
				currtpage--;
			}
			adapter.notifyDataSetChanged();
			pd.setVisibility(View.GONE);
			isdoing=false;
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Row ids are just positions; every value shown comes from the RecordBean at that position.
	 */
	class Adapter extends BaseAdapter{

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are reused without a holder, so every child is looked up again on each bind,
			// and each branch below sets the head image and colors again so that a recycled row
			// does not keep the previous row's look.
			if(convertView==null){
			convertView=getLayoutInflater().inflate(
					R.layout.othersong_item, null);
			}
			ImageView img=(ImageView)convertView.findViewById(R.id.othersong_image);
			TextView work_name=(TextView)convertView.findViewById(R.id.othersong_songname);
			TextView user_name=(TextView)convertView.findViewById(R.id.othersong_name);
			TextView user_fensi=(TextView)convertView.findViewById(R.id.othersong_fensi);
			TextView user_guanzhuu=(TextView)convertView.findViewById(R.id.othersong_guanzhuu);
			RecordBean bean=list.get(position);
			if(bean!=null){
				User user=bean.getUser();
				if (user != null && user.getIcon() != null) {
					Drawable d = asyncImageLoader.loadDrawable(user.getIcon().getUrl(), this);
					// A null drawable shows the default head image.
					if (d != null) {
						img.setBackgroundDrawable(d);
					} else {
						img.setBackgroundResource(R.drawable.init_head_bg);
					}
				} else {
					img.setBackgroundResource(R.drawable.init_head_bg);
				}
				work_name.setText(bean.getWorks_keyword());
				// The matching work gets dark text on a grey row; all others get grey text on a
				// fully transparent background (alpha 00).
				if(work_id.equals(bean.getWorks_id())){
					work_name.setTextColor(Color.parseColor("#014896"));
					convertView.setBackgroundColor(Color.parseColor("#D1CFCF"));
				}else{
					work_name.setTextColor(Color.parseColor("#606060"));
					convertView.setBackgroundColor(Color.parseColor("#00000000"));
				}
				if(bean.getUser()!=null){
					User user_one=bean.getUser();
					user_name.setText(user_one.getNick());
					user_fensi.setText(user_one.getFollowers());
					user_guanzhuu.setText(""+user_one.getFollowing());
				}
			}
			return convertView;
		}
	}
}
