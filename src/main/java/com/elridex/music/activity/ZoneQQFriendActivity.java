/*
 * Fills a pull-to-refresh list with QQ friends fetched from RequestManager.getQQFriends, twenty
 * per request, with a footer button for the next page. The activity and GetZoneQQFriendTask share
 * the paging flags. The refresh and footer listeners set pageNum and isRefreshed, then start a
 * task. Its onPostExecute merges the page into the adapter, decides from the page size whether
 * more remain, and resets isdoing so another request may start.
 */
package com.elridex.music.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elridex.music.adapter.ZoneQQFriendListAdapter;
import com.elridex.music.model.QQUserList;
import com.elridex.music.model.base.QQUser;
import com.elridex.music.util.DeviceUtil;
import com.elridex.music.util.RequestManager;
import com.elridex.music.util.WaitUtile;
import com.elridex.music.view.MyListView;

import java.util.List;

public class ZoneQQFriendActivity extends Activity implements View.OnClickListener {
	private int pageNum = 1;		//当前页数
	private int pageSize = 20;		//分页大小
	private boolean isdoing = false;	//线程是否正在工作
	private boolean isLastPage = false;	//是否是最后一页
	private boolean isRefreshed = false;	//是否是刷新操作
	
	private ZoneQQFriendListAdapter zoneQQFriendAdapter;
	private MyListView qqListView;
	private TextView dialog_empty;
	private Button return_btn;
	private List<QQUser> qqList;
	private WaitUtile waitutile;

	
	private void initUI() {
		dialog_empty = (TextView) findViewById(R.id.zone_dialog);

		qqListView = (MyListView) findViewById(R.id.zone_qq_list);
		qqListView.setonRefreshListener(new MyListView.OnRefreshListener() {

			public void onRefresh() {
				// isdoing turns true in onPreExecute, which execute calls at once on the UI
				// thread, so repeated pulls or taps during a fetch are ignored.
				if(!isdoing){
					isRefreshed = true;
					pageNum = 1;
					new GetZoneQQFriendTask().execute(pageNum);					
				}
			}
		});
		qqListView.getFooterButton().setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						if(!isdoing){
							isRefreshed = false;
							// The page number advances before the request and is stepped back if it
							// fails.
							pageNum += 1;
							new GetZoneQQFriendTask().execute(pageNum);							
						}
					}
				});
		zoneQQFriendAdapter = new ZoneQQFriendListAdapter(this);
		qqListView.setAdapter(zoneQQFriendAdapter);
		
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
		setContentView(R.layout.zone_qq_friend);
		initUI();
		// Only the online path shows the wait view. waitutile stays null otherwise, which is why
		// onPostExecute checks it before dismissing.
		if(!DeviceUtil.isNetworkAvailable(ContextApplication.context)){
			dialog_empty.setText("网络连接不可用，请检查网络");
			dialog_empty.setVisibility(View.VISIBLE);
		}else{
			dialog_empty.setVisibility(View.GONE);
			waitutile = new WaitUtile(ZoneQQFriendActivity.this);
			waitutile.addwait();
			new GetZoneQQFriendTask().execute(pageNum);
		}
	}

	/**
	 * The String result is unused; doInBackground leaves the response in uList for onPostExecute
	 * to read on the UI thread.
	 */
	class GetZoneQQFriendTask extends AsyncTask<Integer, Void, String> {
		QQUserList uList;

		protected String doInBackground(Integer... params) {
			try {
				uList =  RequestManager.getQQFriends(params[0],pageSize);
			} catch (Exception e) {
				e.printStackTrace();
				// Catching here turns a network or parse exception into a list object carrying the
				// message, so the cleanup in onPostExecute still runs.
				uList = new QQUserList();
				uList.setError_msg(e.getMessage());
			}
			return null;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (uList != null) {
				if ("0".equals(uList.getCode())) {
					qqList = uList.getUserList();
					if (pageNum == 1 && (qqList == null || qqList.size() <= 0)) {
						// Finds the same zone_dialog view that dialog_empty already holds. When
						// dialogWords is not loaded, the view keeps whatever text it last had.
						TextView mTextView = (TextView) findViewById(R.id.zone_dialog);  
						if(ContextApplication.dialogWords != null){
							mTextView.setText(ContextApplication.dialogWords.getDialogWord().getMyQQNoData());								
						}
						mTextView.setVisibility(View.VISIBLE);
					}
					if (qqList != null && qqList.size() > 0) {
						dialog_empty.setVisibility(View.GONE);
						// Old rows are cleared only when a refresh brings back data, so a refresh
						// that returns nothing leaves the earlier list on screen.
						if (isRefreshed) {
							zoneQQFriendAdapter.clearQQFriend();
						}
						zoneQQFriendAdapter.addQQFriend(qqList);
						// Given 20 per page, a page of 20 rows leaves the footer visible, while a
						// page of 13 hides it. An empty later page also counts as the end.
						if (qqList.size() < pageSize) {
							isLastPage = true;
						} else {
							isLastPage = false;
						}
					}else{
						isLastPage = true;
					}					
				} 
			}
			// Undoes the footer's early increment after a failed load-more, for example from 4
			// back to 3. Page 1 and refreshes are left alone.
			if ((uList == null || !"0".equals(uList.getCode())) && !isRefreshed && pageNum > 1) {
				pageNum -= 1;
			}
			isdoing = false;
			if(waitutile!=null){
				waitutile.disswait();
			}
			qqListView.onRefreshComplete();
			qqListView.footerViewByState(isLastPage?false:true);
		}

		protected void onPreExecute() {
			super.onPreExecute();
			isdoing = true;
		}
	}
}
