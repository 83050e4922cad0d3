/*
 * Loads user relations from RequestManager.taFollow a page at a time into a pull-to-refresh list
 * whose footer button fetches the next page. Each fetch runs in GetZoneFollowingTask, which shares
 * pageNum, isRefreshed, isdoing and isLastPage with the activity. The listeners set these before
 * starting a task, and onPostExecute reads them to decide whether to clear or append rows, roll
 * back the page number, and show or hide the footer. initUI must run before any task starts,
 * because onPostExecute uses the views and adapter it looks up.
 */
package com.elridex.music.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elridex.music.adapter.ZoneFollowingListAdapter;
import com.elridex.music.model.UserList;
import com.elridex.music.model.UserRelation;
import com.elridex.music.util.DeviceUtil;
import com.elridex.music.util.RequestManager;
import com.elridex.music.util.WaitUtile;
import com.elridex.music.view.MyListView;

import java.util.List;

public class ZoneFollowingActivity extends Activity implements
		View.OnClickListener {
	private int pageNum = 1;	//当前页数
	private int pageSize = 20;	//分页大小
	private boolean isdoing = false;//线程是否正在工作
	private boolean isLastPage = false; //是否是最后一页
	private boolean isRefreshed = false;//是否是刷新操作
	
	private ZoneFollowingListAdapter zoneFollowingAdapter;
	private MyListView followingListView;
	private TextView dialog_empty;
	private Button return_btn;
	private List<UserRelation> followingList;
	private WaitUtile waitutile;


	private void initUI() {
		dialog_empty = (TextView) findViewById(R.id.zone_dialog);

		followingListView = (MyListView) findViewById(R.id.zone_following_list);
		followingListView.setonRefreshListener(new MyListView.OnRefreshListener() {

			public void onRefresh() {
				// Skipping while a task runs keeps two fetches from racing over pageNum. isdoing
				// is set in onPreExecute, which runs inside execute on the UI thread, so a second
				// tap right after the first already sees it.
				if(!isdoing){
					isRefreshed = true;
					pageNum = 1;
					new GetZoneFollowingTask().execute(pageNum);					
				}
			}
		});
		followingListView.getFooterButton().setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						if(!isdoing){
							isRefreshed = false;
							// The page number advances before the request and is stepped back if it
							// fails.
							pageNum += 1;
							new GetZoneFollowingTask().execute(pageNum);							
						}
					}
				});
		zoneFollowingAdapter = new ZoneFollowingListAdapter(this);
		followingListView.setAdapter(zoneFollowingAdapter);
		
		return_btn = (Button) findViewById(R.id.title_return);
		return_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_return:
			setResult(RESULT_OK);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zone_following);
		initUI();
		// With no network no task starts, so the message stays and the list is empty until the
		// user pulls to refresh.
		if(!DeviceUtil.isNetworkAvailable(ContextApplication.context)){
			dialog_empty.setText("网络连接不可用，请检查网络");
			dialog_empty.setVisibility(View.VISIBLE);
		}else{
			dialog_empty.setVisibility(View.GONE);
			waitutile = new WaitUtile(ZoneFollowingActivity.this);
			waitutile.addwait();
			new GetZoneFollowingTask().execute(pageNum);
		}
	}

	/**
	 * The result travels in the uList field rather than the String return value, which is always
	 * null.
	 */
	class GetZoneFollowingTask extends AsyncTask<Integer, Void, String> {
		UserList uList;

		protected String doInBackground(Integer... params) {
			try {
				uList = RequestManager.taFollow(null,params[0],pageSize);
			} catch (Exception e) {
				e.printStackTrace();
				// An exception becomes a list object holding the message, so onPostExecute still
				// clears isdoing, dismisses the wait view and ends the refresh animation.
				uList = new UserList();
				uList.setError_msg(e.getMessage());
			}
			return null;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (uList != null) {
				if ("0".equals(uList.getCode())) {
					followingList = uList.getUserList();
					if (pageNum == 1 && (followingList == null || followingList.size() <= 0)) {
						if(ContextApplication.dialogWords != null){
							dialog_empty.setText(ContextApplication.dialogWords.getDialogWord().getMyFollowingNoData());								
						}
						dialog_empty.setVisibility(View.VISIBLE);
					}
					if (followingList != null && followingList.size() > 0) {
						dialog_empty.setVisibility(View.GONE);
						// A refresh replaces the shown rows only once the new first page has data;
						// a load-more appends.
						if (isRefreshed) {
							zoneFollowingAdapter.clearFollowing();
						}
						zoneFollowingAdapter.addFollowing(followingList);
						// With pageSize 20, a page of 20 rows keeps the footer for more, while a
						// page of 7 marks the end. A total that is an exact multiple of 20 needs
						// one more, empty fetch before it is known to be the last page.
						if (followingList.size() < pageSize) {
							isLastPage = true;
						} else {
							isLastPage = false;
						}
					}else{
						isLastPage = true;
					}					
				} 
			}
			// A failed load-more rolls back. From page 2 a tap asks for page 3, and on failure
			// pageNum returns to 2, so the next tap asks for page 3 again. A refresh always stays
			// at page 1.
			if ((uList == null || !"0".equals(uList.getCode())) && !isRefreshed && pageNum > 1) {
				pageNum -= 1;
			}
			isdoing = false;
			if(waitutile!=null){
				waitutile.disswait();
			}
			followingListView.onRefreshComplete();
			followingListView.footerViewByState(isLastPage?false:true);
		}

		protected void onPreExecute() {
			super.onPreExecute();
			isdoing = true;
		}
	}
}
