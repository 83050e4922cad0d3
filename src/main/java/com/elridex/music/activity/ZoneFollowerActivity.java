/*
 * Lists the user's followers page by page in a MyListView. onCreate loads page 1 when the network
 * is up, pull-to-refresh restarts at page 1, and the footer button asks for the next page.
 * GetZoneFollowerTask calls RequestManager.taFans with a null first argument and the page. It then
 * clears or extends the adapter on the UI thread, shows the follower empty text for an empty first
 * page and sets the footer from whether the page was full. isdoing is set before each task and
 * cleared after it, and it gates refresh and load-more.
 */
package com.elridex.music.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elridex.music.adapter.ZoneFollowerListAdapter;
import com.elridex.music.model.UserList;
import com.elridex.music.model.UserRelation;
import com.elridex.music.util.DeviceUtil;
import com.elridex.music.util.RequestManager;
import com.elridex.music.util.WaitUtile;
import com.elridex.music.view.MyListView;

import java.util.List;

public class ZoneFollowerActivity extends Activity implements View.OnClickListener {

	private MyListView followerListView;
	private TextView dialog_empty;
	private Button return_btn;
	private WaitUtile waitutile;

	private List<UserRelation> followerList;
	private ZoneFollowerListAdapter zoneFollowerAdapter;

	private int pageNum = 1; // 默认第一页
	private int pageSize = 20; // 一页显示 数量

	private boolean isdoing = false;
	private boolean isLastPage = false; // last page
	private boolean isRefreshed = false;

	private void initUI() {

		dialog_empty = (TextView) findViewById(R.id.zone_dialog);

		followerListView = (MyListView) findViewById(R.id.zone_follower_list);
		followerListView.setonRefreshListener(new MyListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				if (!isdoing) {
					isRefreshed = true;
					pageNum = 1;
					new GetZoneFollowerTask().execute(pageNum);
				}
			}
		});
		followerListView.getFooterButton().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (!isdoing) {
							isRefreshed = false;
							pageNum += 1; // page number++
							new GetZoneFollowerTask().execute(pageNum);
						}
					}
				});

		zoneFollowerAdapter = new ZoneFollowerListAdapter(this);
		followerListView.setAdapter(zoneFollowerAdapter);

		// 初始化各种监听事件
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

		setContentView(R.layout.zone_follower);
		initUI();
		if (!DeviceUtil
				.isNetworkAvailable(ContextApplication.context)) {
			dialog_empty.setText("网络连接不可用，请检查网络");
			dialog_empty.setVisibility(View.VISIBLE);
		} else {
			dialog_empty.setVisibility(View.GONE);
			waitutile = new WaitUtile(this);
			waitutile.addwait();
			new GetZoneFollowerTask().execute(pageNum);
		}
	}

	class GetZoneFollowerTask extends AsyncTask<Integer, Void, String> {
		/**
		 * Holds the response for onPostExecute; the String result is always null, so success is
		 * judged only from this field.
		 */
		UserList uList;

		@Override
		protected String doInBackground(Integer... params) {

			isdoing = true;
			try {
				uList = RequestManager.taFans(null, params[0], pageSize);
				
			} catch (Exception e) {
				e.printStackTrace();
				new UserList().setError_msg(e.getMessage());
			}
			return null;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Anything but code "0", including a thrown request that leaves uList null, counts as
			// failure and undoes a footer increment, so page 4 falls back to 3.
			if (uList != null && "0".equals(uList.getCode())) {
				followerList = uList.getUserList();

				if (pageNum == 1
						&& (followerList == null || followerList.size() <= 0)) {
					if(ContextApplication.dialogWords != null){
						dialog_empty.setText(ContextApplication.dialogWords.getDialogWord().getMyFollowerNoData());
					}
					dialog_empty.setVisibility(View.VISIBLE);
				}

				if (followerList != null && followerList.size() > 0) {
					dialog_empty.setVisibility(View.GONE);
					if (isRefreshed) {
						zoneFollowerAdapter.clearFollower();
					}
					zoneFollowerAdapter.addFollower(followerList);
					// Fewer than pageSize (20) followers marks the last page and hides the
					// load-more footer.
					if (followerList.size() < pageSize) {
						isLastPage = true;
					} else {
						isLastPage = false;
					}
				} else {
					isLastPage = true;
				}
			} else if (!isRefreshed && pageNum > 1) {
				pageNum -= 1;
			}
			// Released after both outcomes, so later refreshes and footer taps are accepted.
			isdoing = false;
			if (waitutile != null) {
				waitutile.disswait();
			}
			followerListView.onRefreshComplete();
			followerListView.footerViewByState(isLastPage ? false : true);// 是否有下一页

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isdoing = true;
		}
	}

}
