/*
 * Shows a paged list of another user's followers. onCreate reads "userId" and "userName", sets the
 * title, and if a network is available shows a wait dialog and loads page 1 through
 * GetZoneFollowerTask. Pull-to-refresh resets pageNum to 1 and marks the load as a refresh, so old
 * rows are cleared before new ones are added. The footer button moves to the next page. The flags
 * isdoing, isLastPage and isRefreshed are shared between these listeners and the task, and
 * together they decide whether a request may start, whether rows are replaced and whether the
 * footer stays.
 */
package com.elridex.music.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.elridex.music.adapter.ZoneTaFollowerListAdapter;
import com.elridex.music.model.UserList;
import com.elridex.music.model.UserRelation;
import com.elridex.music.util.DeviceUtil;
import com.elridex.music.util.RequestManager;
import com.elridex.music.util.WaitUtile;
import com.elridex.music.view.MyListView;

import java.util.List;

public class ZoneTaFollowerActivity extends Activity implements View.OnClickListener{

	private MyListView followerListView;
	
	private ZoneTaFollowerListAdapter zoneTaFollowerAdapter;

	private List<UserRelation> followerList;
	
	private Button return_btn;
	private TextView zone_title;
	private TextView dialog_empty;
	private String userId = "";
	private String userName ="";
	/**
	 * One-based page number of the last request; pageSize is also the threshold for detecting the
	 * last page.
	 */
	private int pageNum = 1;
	private int pageSize = 20;
	
	/**
	 * Set in onPreExecute and cleared at the end of onPostExecute, so a tap or pull during a load
	 * starts nothing.
	 */
	private boolean isdoing = false;
	private boolean isLastPage = false;
	/**
	 * True for a pull-to-refresh. It makes onPostExecute clear old rows and keeps pageNum from
	 * being rolled back.
	 */
	private boolean isRefreshed = false;
	
	
	private WaitUtile waitutile;
	
	private void initUI(){
		dialog_empty = (TextView)findViewById(R.id.zone_dialog);
		followerListView = (MyListView)findViewById(R.id.zone_follower_list);
		
		followerListView.setonRefreshListener(new MyListView.OnRefreshListener() {
		
		@Override
		public void onRefresh() {
			if(!isdoing){
				isRefreshed = true;
				pageNum = 1;
				new GetZoneFollowerTask().execute(pageNum);
			}
		}
		});
		// 底部加载更多
		followerListView.getFooterButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isdoing ) {
					isRefreshed = false;
					// Incremented before the request; onPostExecute steps it back if this page
					// fails.
					pageNum++;
					new GetZoneFollowerTask().execute(pageNum);
				}
			}
		});
		
		zoneTaFollowerAdapter = new ZoneTaFollowerListAdapter(this);
		followerListView.setAdapter(zoneTaFollowerAdapter);
		
		return_btn = (Button)findViewById(R.id.title_return);
		return_btn.setOnClickListener(this);
		
		zone_title = (TextView)findViewById(R.id.zone_title);
	}	
	
	@Override
	public void onClick(View view){
		switch(view.getId()){
		case R.id.title_return:
			setResult(-1);
			finish();
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zone_ta_follower);
		initUI();
		userId = getIntent().getStringExtra("userId");
		userName = getIntent().getStringExtra("userName");
		zone_title.setText(userName +"的粉丝");
		// Without a network no request is made and no wait dialog is created, which is why
		// onPostExecute checks waitutile for null.
		if (!DeviceUtil.isNetworkAvailable(ContextApplication.context)) {
			dialog_empty.setText("网络连接不可用，请检查网络");
			dialog_empty.setVisibility(View.VISIBLE);
		}else{
			dialog_empty.setVisibility(View.GONE);
			waitutile = new WaitUtile(ZoneTaFollowerActivity.this);
			waitutile.addwait();
			new GetZoneFollowerTask().execute(pageNum);
		}
	}
	
	class GetZoneFollowerTask extends AsyncTask<Integer, Void, String>{
		UserList uList;
		
		@Override
		protected String doInBackground(Integer... key) {
			try {
				uList = RequestManager.taFans(userId, key[0], pageSize);
			} catch (Exception e) {
				e.printStackTrace();
				uList = new UserList();
				uList.setError_msg(e.getMessage());
				// The returned message is shown as a toast; a success returns null.
				return e.getMessage() != null ? e.getMessage() : e.toString();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(uList != null && "0".equals(uList.getCode())){
				followerList = uList.getUserList();
				// An empty first page shows the configured no-data text when that text has loaded.
				if((followerList == null || followerList.size() <= 0) && pageNum == 1){
					TextView tv = (TextView)findViewById(R.id.zone_dialog);
					if(ContextApplication.dialogWords != null){
						tv.setText(ContextApplication.dialogWords.getDialogWord().getTaFollowerNoData());
					}
					tv.setVisibility(View.VISIBLE);
				}
				if(followerList != null && followerList.size() > 0){
					dialog_empty.setVisibility(View.GONE);
					// Old rows are cleared only when the refresh brought rows, so an empty refresh
					// keeps the old list.
					if(isRefreshed){
						zoneTaFollowerAdapter.clearFollower();
					}
					zoneTaFollowerAdapter.setUserId(uList.getUserData().getId());
					zoneTaFollowerAdapter.addFollower(followerList);
					// A short page ends the list, e.g. 20 rows keeps the footer while 13 rows
					// removes it.
					if(followerList.size() < pageSize){
						isLastPage = true;
					}else{
						isLastPage = false;
					}
				}else{
					isLastPage = true;
				}
			}else if(result != null){
				Toast.makeText(ZoneTaFollowerActivity.this, result, Toast.LENGTH_SHORT).show();
			}
			// A failed load-more goes back one page, e.g. a failure at page 3 returns to 2, so the
			// next tap asks for 3 again.
			if ((uList == null || !"0".equals(uList.getCode())) && !isRefreshed && pageNum > 1) {
				pageNum -= 1;
			}
			isdoing = false;
			if(waitutile != null){
				waitutile.disswait();
			}
			followerListView.onRefreshComplete();
			// The footer stays visible only while more pages may exist.
			followerListView.footerViewByState(!isLastPage);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isdoing = true;
		}			
	}
}
