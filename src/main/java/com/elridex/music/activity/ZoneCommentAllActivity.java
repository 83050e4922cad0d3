/*
 * Shows the paged comments on one work, identified by the works_id and works_name intent extras,
 * in a MyListView. onCreate sets the title and, when the network is available, loads page 1
 * through GetAllCommentTask. Pull-to-refresh restarts at page 1 and the footer button requests the
 * next page. The task fetches with RequestManager.getCommendList off the UI thread, then replaces
 * or appends adapter rows, passes the response's user id to the adapter and updates the empty text
 * and footer. isdoing keeps refresh and load-more from starting a second request while one runs.
 */
package com.elridex.music.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elridex.music.adapter.ZoneCommentAllListAdapter;
import com.elridex.music.model.CommentList;
import com.elridex.music.model.base.Comment;
import com.elridex.music.util.DeviceUtil;
import com.elridex.music.util.RequestManager;
import com.elridex.music.util.WaitUtile;
import com.elridex.music.view.MyListView;

import java.util.List;

public class ZoneCommentAllActivity extends Activity implements View.OnClickListener {

	private MyListView commentListView;
	private TextView dialog_empty;
	private Button return_btn;
	private WaitUtile waitutile;
	private TextView zone_title;

	private List<Comment> comList;
	private ZoneCommentAllListAdapter zoneComAllAdapter;

	private int pageNum = 1; // 默认第一页
	private int pageSize = 20; // 一页显示 数量

	private boolean isdoing = false;
	private boolean isLastPage = false; // last page
	private boolean isRefreshed = false;

	private String works_id;
	private String works_name;

	private void initUI() {

		dialog_empty = (TextView) findViewById(R.id.zone_dialog);

		commentListView = (MyListView) findViewById(R.id.zone_comment_list);
		commentListView.setonRefreshListener(new MyListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				if (!isdoing) {
					isRefreshed = true;
					pageNum = 1;
					new GetAllCommentTask().execute(pageNum);
				}
			}
		});
		commentListView.getFooterButton().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (!isdoing) {
							isRefreshed = false;
							pageNum += 1; // page number++
							new GetAllCommentTask().execute(pageNum);
						}
					}
				});

		zoneComAllAdapter = new ZoneCommentAllListAdapter(this);
		commentListView.setAdapter(zoneComAllAdapter);

		// 初始化各种监听事件
		return_btn = (Button) findViewById(R.id.title_return);
		return_btn.setOnClickListener(this);

		zone_title = (TextView) findViewById(R.id.zone_title);
		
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

		setContentView(R.layout.zone_comment_all);
		initUI();
		// The extras are read after initUI because zone_title is looked up there; a missing
		// works_name produces the text "null" before the suffix.
		works_id = getIntent().getStringExtra("works_id");
		works_name = getIntent().getStringExtra("works_name");
		zone_title.setText(works_name+"的评论");
		if (!DeviceUtil
				.isNetworkAvailable(ContextApplication.context)) {
			dialog_empty.setText("网络连接不可用，请检查网络");
			dialog_empty.setVisibility(View.VISIBLE);
		} else {
			dialog_empty.setVisibility(View.GONE);
			waitutile = new WaitUtile(this);
			waitutile.addwait();
			new GetAllCommentTask().execute(pageNum);
		}
	}

	class GetAllCommentTask extends AsyncTask<Integer, Void, CommentList> {
		/**
		 * Holds the response and stays null when the request throws, which onPostExecute treats as
		 * a failure.
		 */
		CommentList zoneCom;
		@Override
		protected CommentList doInBackground(Integer... params) {
			try {
					zoneCom = RequestManager.getCommendList(works_id,
							params[0], pageSize);
			} catch (Exception e) {
				e.printStackTrace();
				new CommentList().setError_msg(e.getMessage());
			}
			return zoneCom;

		}

		@Override
		protected void onPostExecute(CommentList result) {
			super.onPostExecute(result);

			// Success needs a non-null result with code "0"; after a failed footer load, pageNum
			// is stepped back one so the same page is requested again.
			if (result != null && "0".equals(result.getCode())) {
				comList = result.getComment();
				if (pageNum == 1
						&& (comList == null || comList.size() <= 0)) {
					TextView tv = (TextView) findViewById(R.id.zone_dialog);
					if(ContextApplication.dialogWords != null){
						tv.setText(ContextApplication.dialogWords.getDialogWord().getMyCommendNoData());
					}
					tv.setVisibility(View.VISIBLE);
				}
				
				// Each successful response, even an empty page, updates the adapter's user id.
				zoneComAllAdapter.setUserId(result.getUserData().getId());
				
				if (comList != null && comList.size() > 0) {
					dialog_empty.setVisibility(View.GONE);
					if (isRefreshed) {
						zoneComAllAdapter.clearComment();
					}
					zoneComAllAdapter.addComment(comList);
					// With pageSize 20, a page of fewer rows ends paging, while a full page keeps
					// the footer visible.
					if (comList.size() < pageSize) {
						isLastPage = true;
					} else {
						isLastPage = false;
					}
				} else {
					isLastPage = true;
				}
			} else if (!isRefreshed && pageNum > 1) {
				pageNum -= 1; // page number--
			}
			isdoing = false;
			if (waitutile != null) {
				waitutile.disswait();
			}
			commentListView.onRefreshComplete();
			// This also runs after a failure, leaving the footer as the previous isLastPage set
			// it.
			commentListView.footerViewByState(isLastPage ? false : true);// 是否有下一页
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isdoing = true;
		}
	}

}
