/*
 * Lists the user's comments in one MyListView, switching between the received and sent feeds by
 * swapping two adapters. onCreate loads page 1 of the received feed when the network is available.
 * Pull-to-refresh resets pageNum to 1 and the footer button advances it, and both start
 * GetCommentTask with the current comType and page. The task fetches in the background, then on
 * the UI thread clears or extends the matching adapter, toggles the empty text and shows or hides
 * the footer. While isdoing is set, refresh and load-more are ignored.
 */
package com.elridex.music.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elridex.music.adapter.ZoneCommentReceiveListAdapter;
import com.elridex.music.adapter.ZoneCommentSendListAdapter;
import com.elridex.music.model.ZoneComment;
import com.elridex.music.model.ZoneCommentList;
import com.elridex.music.util.DeviceUtil;
import com.elridex.music.util.RequestManager;
import com.elridex.music.util.WaitUtile;
import com.elridex.music.view.MyListView;

import java.util.List;

/**
 * Shows the user's received (comType 0) and sent (comType 1) comments in one list by swapping
 * adapters. Each tab keeps its own page number; both share isdoing and isRefreshed.
 */
public class ZoneCommentActivity extends Activity implements View.OnClickListener {

	private MyListView commentListView;
	private TextView dialog_empty;
	private Button return_btn;
	private Button btn_receive;
	private Button btn_send;
	private WaitUtile waitutile;

	private ZoneCommentList zoneCom;
	private List<ZoneComment> zoneComList;
	private ZoneCommentReceiveListAdapter zoneComRecAdapter = null;
	private ZoneCommentSendListAdapter zoneComSendAdapter = null;

	private int pageNum = 1; // 默认第一页
	/**
	 * Traded with pageNum when the tab changes, so each tab resumes at the page it last loaded:
	 * received at 3 and sent at 1 become pageNum 1 and otherPageNum 3 after tapping the send
	 * button.
	 */
	private int otherPageNum = 1; // page of the tab not shown
	private int pageSize = 20; // 一页显示 数量

	int comType = 0;// 0 接收的评论 1发出的评论
	/**
	 * Set in onPreExecute and cleared at the end of onPostExecute; refresh and footer clicks do
	 * nothing while it is true.
	 */
	private boolean isdoing = false;
	private boolean isReceiveLastPage = false; // 接收的last page
	private boolean isSendLastPage = false; // 发出的last page
	/**
	 * True for a pull-to-refresh, which makes onPostExecute clear the adapter before adding page 1
	 * and skips the page rollback on failure; false for footer loads, which append.
	 */
	private boolean isRefreshed = false;

	private void initUI() {

		dialog_empty = (TextView) findViewById(R.id.zone_dialog);

		commentListView = (MyListView) findViewById(R.id.zone_comment_list);
		commentListView.setonRefreshListener(new MyListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				if (!isdoing) {
					isRefreshed = true;
					pageNum = 1;
					new GetCommentTask().execute(comType, pageNum);
				}

			}
		});
		commentListView.getFooterButton().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (!isdoing) {
							isRefreshed = false;
							// The page is advanced before the request; onPostExecute steps it back
							// if the request fails, so tapping again retries the same page.
							pageNum += 1; // page number++
							new GetCommentTask().execute(comType, pageNum);
						}
					}
				});

		zoneComRecAdapter = new ZoneCommentReceiveListAdapter(
				ZoneCommentActivity.this);
		zoneComSendAdapter = new ZoneCommentSendListAdapter(
				ZoneCommentActivity.this);
		commentListView.setAdapter(zoneComRecAdapter);

		// 初始化各种监听事件
		return_btn = (Button) findViewById(R.id.title_return);
		return_btn.setOnClickListener(this);

		btn_receive = (Button) findViewById(R.id.btn_receiver_comment);
		btn_receive.setOnClickListener(this);
		btn_send = (Button) findViewById(R.id.btn_send_comment);
		btn_send.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_return:
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.btn_receiver_comment:
			// The swap happens only when arriving from the send tab, so it cannot trade the two
			// page numbers back if the receive handler runs while the received feed is already
			// shown.
			if (comType == 1) {
				int shownPage = pageNum;
				pageNum = otherPageNum;
				otherPageNum = shownPage;
			}
			dialog_empty.setVisibility(View.GONE);
			btn_receive.setBackgroundResource(R.drawable.zone_comment_btn_pressed);
			btn_send.setBackgroundResource(R.drawable.zone_comment_btn);
			btn_send.setClickable(true);
			btn_receive.setClickable(false);

			btn_send.setTextColor(Color.rgb(20, 181, 244));
			btn_receive.setTextColor(Color.rgb(90, 90, 90));
			comType = 0;
			// The received feed is not fetched here; it relies on what onCreate loaded, and the
			// empty text appears only on page 1 with no rows in the adapter.
			commentListView.setAdapter(zoneComRecAdapter);
			if (pageNum == 1
					&& (zoneComRecAdapter == null || zoneComRecAdapter
							.getCount() <= 0)) {
				if(ContextApplication.dialogWords != null){
					dialog_empty.setText(ContextApplication.dialogWords.getDialogWord().getMyCommendNoData());
				}
				dialog_empty.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.btn_send_comment:
			if (comType == 0) {
				int shownPage = pageNum;
				pageNum = otherPageNum;
				otherPageNum = shownPage;
			}
			dialog_empty.setVisibility(View.GONE);
			btn_receive.setBackgroundResource(R.drawable.zone_comment_btn);
			btn_send.setBackgroundResource(R.drawable.zone_comment_btn_pressed);
			btn_send.setClickable(false);
			btn_receive.setClickable(true);

			btn_receive.setTextColor(Color.rgb(20, 181, 244));
			btn_send.setTextColor(Color.rgb(90, 90, 90));
			commentListView.setAdapter(zoneComSendAdapter);
			comType = 1;
			// The sent feed is fetched the first time its adapter is empty; otherwise the empty
			// text depends on zoneComList, which holds the last list returned by any task.
			if (zoneComSendAdapter.getCount() == 0) {
				if (waitutile == null) {
					waitutile = new WaitUtile(this);
				}
				waitutile.addwait();
				new GetCommentTask().execute(comType, pageNum);
			} else if (pageNum == 1 && (zoneComList == null || zoneComList.size() <= 0)) {
				if(ContextApplication.dialogWords != null){
					dialog_empty.setText(ContextApplication.dialogWords.getDialogWord().getMyCommendNoData());
				}
				dialog_empty.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.zone_comment);
		initUI();
		if (!DeviceUtil
				.isNetworkAvailable(ContextApplication.context)) {
			dialog_empty.setText("网络连接不可用，请检查网络");
			dialog_empty.setVisibility(View.VISIBLE);
		} else {
			dialog_empty.setVisibility(View.GONE);
			waitutile = new WaitUtile(this);
			waitutile.addwait();
			new GetCommentTask().execute(comType, pageNum);
		}
	}

	class GetCommentTask extends AsyncTask<Object, Void, Integer> {

		@Override
		protected Integer doInBackground(Object... params) {
			// params carries comType and then the page as boxed Integers; returning comType tells
			// onPostExecute which adapter the rows belong to, whichever tab is shown when the task
			// finishes.
			try {
				isdoing = true;
				if ((Integer) params[0] == 0) {
					zoneCom = RequestManager.myReceiveComment(
							(Integer) params[1], pageSize);
				} else if (1 == ((Integer) params[0])) {
					zoneCom = RequestManager.mySendComment((Integer) params[1],
							pageSize);
				}
			} catch (Exception e) {
				e.printStackTrace();
				zoneCom = new ZoneCommentList();
				zoneCom.setError_msg(e.getMessage());
			}

			return (Integer) params[0];

		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			// A code of "0" marks success; any other result undoes a footer increment, so a failed
			// request for page 3 leaves pageNum at 2.
			if (zoneCom != null && "0".equals(zoneCom.getCode())) {
				zoneComList = zoneCom.getCommentList();

				if (pageNum == 1
						&& (zoneComList == null || zoneComList.size() <= 0)) {
					if(ContextApplication.dialogWords != null){
						dialog_empty.setText(ContextApplication.dialogWords.getDialogWord().getMyCommendNoData());
					}
					dialog_empty.setVisibility(View.VISIBLE);
				}

				if (zoneComList != null) {

					if (result == 0) {
						if (zoneComList.size() > 0) {
							dialog_empty.setVisibility(View.GONE);
							if (isRefreshed) {
								zoneComRecAdapter.clearComment();
							}
							zoneComRecAdapter.addComment(zoneComList);

							// A short page ends paging: with pageSize 20, 13 rows mark the last
							// page, while exactly 20 keep the footer shown even if the next page
							// turns out empty.
							if (zoneComList.size() < pageSize) {
								isReceiveLastPage = true;
							} else {
								isReceiveLastPage = false;
							}

						} else {
							isReceiveLastPage = true;
						}
						// footerViewByState receives true while more pages may exist.
						commentListView.footerViewByState(isReceiveLastPage ? false
								: true);// 是否有下一页
					} else if (1 == result) {
						if (zoneComList.size() > 0) {
							dialog_empty.setVisibility(View.GONE);
							if (isRefreshed) {
								zoneComSendAdapter.clearComment();
							}
							zoneComSendAdapter.addComment(zoneComList);
							if (zoneComList.size() < pageSize) {
								isSendLastPage = true;
							} else {
								isSendLastPage = false;
							}

						} else {
							isSendLastPage = true;
						}
						commentListView.footerViewByState(isSendLastPage ? false
								: true);// 是否有下一页
					}
				}
			} else if (!isRefreshed && pageNum > 1) {
				pageNum -= 1;
			}

			// Runs after success and failure alike, so the lock, the wait dialog and the refresh
			// header are released either way.
			isdoing = false;
			if (waitutile != null) {
				waitutile.disswait();
			}
			commentListView.onRefreshComplete();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isdoing = true;
		}
	}

}
