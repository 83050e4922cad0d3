/*
 * Lists other users' recordings of one song, page by page, and opens the online playback screen
 * for a tapped recording. onCreate reads the work id, music id and song name from the intent,
 * wires up the list and starts loading page 1. Each getWorks task appends one page to list and
 * refreshes Adapter, which draws each row from the recording's user. When the list comes to rest
 * on its last row, the next page loads. The scroll listener and the task share isdoing and
 * currtpage, which keep loads to one at a time and step back after a failed page.
 */
package com.elridex.music.activity;

import android.app.Activity;
import android.content.Intent;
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

/**
 * 其他用户唱的同一首歌
 */
public class OtherUserActivity extends Activity {
	ListView listview;
	Adapter adapter;
	ProgressBar pd;
	/**
	 * Holds the rows of every page loaded so far, in load order. getWorks appends to it and
	 * Adapter reads it, so its size is the row count.
	 */
	List<RecordBean> list=new ArrayList<RecordBean>();
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	String work_id="";
	String music_id="";
	String music_name="";
	/**
	 * Number of the last page asked for. It starts at 1 to match the first load in onCreate.
	 */
	int currtpage = 1;
	TextView title;
	/**
	 * True from a getWorks task's onPreExecute until its onPostExecute, so scrolling to the end
	 * while a page loads starts no second request.
	 */
	boolean isdoing=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.othersong);
		// Any of the three extras may be absent, in which case it is null rather than the empty
		// string set above.
		work_id=getIntent().getStringExtra("work_id");
		music_id=getIntent().getStringExtra("music_id");
		music_name=getIntent().getStringExtra("music_name");
		title = (TextView) findViewById(R.id.othertitle);
		title.setText(music_name);
		listview=(ListView)findViewById(R.id.other_list);
		pd=(ProgressBar)findViewById(R.id.wait_hot_progress);
		pd.setVisibility(View.VISIBLE);
		adapter=new Adapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				RecordBean bean=list.get(position);
				// With no network the tap does nothing; otherwise the recording's works_id goes to
				// the playback screen.
				if(DeviceUtil.isNetworkAvailable(ContextApplication.context)){
						Intent intent=new Intent(OtherUserActivity.this,Kmusic_OnlineRecordActivity.class);
						intent.putExtra("works_id",bean.getWorks_id());
						startActivity(intent);
				}
			}
		});
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// load the next page once the last row is visible
					if(view.getLastVisiblePosition() == (view.getCount() -1)&& !isdoing){
						// The counter moves before the request so the task and a later step-back
						// agree on it: at page 2, resting on the last row asks for page 3.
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
		// Loads the first page. currtpage already holds 1, so the first scroll to the end asks for
		// page 2.
		new getWorks().execute(1);
	}
	
	class getWorks extends AsyncTask<Integer,Void,Void>{

		WorkList worklist;
		@Override
		protected void onPreExecute() {
			isdoing=true;
		}
		@Override
		protected Void doInBackground(Integer... is) {
			try {
				// Asks for page is[0] at 20 rows a page. An exception is only printed and leaves
				// worklist null, which onPostExecute treats as a failed page.
				worklist=RequestManager.getOhterUserWorks(work_id, music_id, is[0],20);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			if(worklist!=null&&worklist.getBeanlist()!=null&&worklist.getBeanlist().size()!=0){
				list.addAll(worklist.getBeanlist());
			}else if(worklist==null&&currtpage>1){
				currtpage--;
			}
			adapter.notifyDataSetChanged();
			// The progress bar is made visible only in onCreate, so after the first load it stays
			// hidden.
			pd.setVisibility(View.GONE);
			isdoing=false;
			super.onPostExecute(result);
		}
	}
	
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
			if(convertView==null){
			convertView=getLayoutInflater().inflate(
					R.layout.otheruser_item, null);
			}
			ImageView img=(ImageView)convertView.findViewById(R.id.otheruser_image);
			TextView user_name=(TextView)convertView.findViewById(R.id.otheruser_name);
			ImageView user_sex=(ImageView)convertView.findViewById(R.id.otheruser_sex);
			TextView user_fensi=(TextView)convertView.findViewById(R.id.otheruser_fensi);
			TextView user_guanzhuu=(TextView)convertView.findViewById(R.id.otheruser_guanzhuu);
			User user=list.get(position).getUser();
			// The default head is set first because rows are recycled; without it a row could keep
			// the previous user's picture while this user's picture downloads.
			img.setBackgroundResource(R.drawable.init_head_bg);
			if(user!=null){
				if (user.getIcon() != null) {
					// Returns the cached picture or null. On null, the download finishes later and
					// refreshes this adapter, and the next getView finds the picture in the cache.
					Drawable d = asyncImageLoader.loadDrawable(user.getIcon().getUrl(), this);
					if (d != null) {
						img.setBackgroundDrawable(d);
					}
				}
				user_name.setText(user.getNick());
				// "1" and "2" pick one of two icons. Any other value, or null, hides the icon, so
				// a recycled row shows none.
				if ("1".equals(user.getSex())) {
					user_sex.setBackgroundResource(R.drawable.sex_nan);
					user_sex.setVisibility(View.VISIBLE);
				} else if ("2".equals(user.getSex())) {
					user_sex.setBackgroundResource(R.drawable.sex_nv);
					user_sex.setVisibility(View.VISIBLE);
				} else {
					user_sex.setVisibility(View.GONE);
				}
				user_fensi.setText(user.getFollowers());
				user_guanzhuu.setText(""+user.getFollowing());
			}
			return convertView;
		}
	}
}
