/*
 * Shows the comments for one work, whose id and name arrive as intent extras, and loads them page
 * by page in the background. onCreate builds the adapter before initUI attaches it to the list,
 * and then reads the extras. onResume cancels any running task, resets the paging flags, clears
 * the adapter and fetches page 1, so the list reloads each time the screen comes back to the
 * front, such as after NewCommentActivity. Scrolling to the footer at rest fetches the next page.
 * The scroll listener, the task and onResume share isdoing and isLastPage, which keep requests to
 * one at a time and stop paging after a short page.
 */
package com.elridex.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elridex.music.adapter.ZoneCommentAllListAdapter;
import com.elridex.music.model.CommentList;
import com.elridex.music.model.base.Comment;
import com.elridex.music.util.RequestManager;

import java.util.ArrayList;
import java.util.List;

public class WorkCommentActivity extends Activity implements View.OnClickListener {
	
	private String works_id,works_name;
	private TextView dialog_empty,comment_title;
	private Button mBackBtn,mPublishCommentBtn;
	List<Comment> comList = new ArrayList<Comment>();
	private View music_footview;
	private ListView commentListView;
	private ZoneCommentAllListAdapter zoneComAllAdapter = null;
	Intent mIntent;

	/**
	 * Page to pass to RequestManager.getCommendList; onResume resets it to 1 and the scroll
	 * listener raises it before each further fetch.
	 */
	private int pageNum = 1;
	private boolean isdoing = false; // 是否正在请求中
	private boolean isLastPage = false; // 是否已经是最后一页
	/**
	 * Rows asked for per page; a page that returns fewer, for example 13 of 20, marks the last
	 * page.
	 */
	private int pageSize = 20;
	private GetAllCommentTask mTask;

	private void initAdapter() {
		zoneComAllAdapter = new ZoneCommentAllListAdapter(this);
	}
	
	

	private void initUI() {
		dialog_empty = (TextView) findViewById(R.id.zone_dialog);

		commentListView = (ListView) findViewById(R.id.work_comment_list);

		// initUI runs once from onCreate, so the footer is inflated here; an existing footer is
		// only hidden.
		if (music_footview == null) {
			music_footview = getLayoutInflater().inflate(
					R.layout.listview_footview_progressbar, null);
		} else {
			music_footview.setVisibility(View.GONE);
		}

		// 添加底部进度条
		commentListView.addFooterView(music_footview);
		commentListView.setFooterDividersEnabled(false);

		// The footer is added before setAdapter, the order that older ListView versions require
		// for footer views.
		commentListView.setAdapter(zoneComAllAdapter);

		commentListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// getCount includes the footer row, so this holds when the list comes to rest
					// with the footer on screen.
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						// isdoing blocks a second request while one is running, and isLastPage
						// stops requests after a short page.
						if (!isdoing && !isLastPage) {
							pageNum++;
							mTask = new GetAllCommentTask();
							mTask.execute(pageNum);
						}
					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		
		mBackBtn = (Button) findViewById(R.id.title_return);
		
		mBackBtn.setOnClickListener(this);
		
		comment_title = (TextView) findViewById(R.id.comment_title);
		
		mPublishCommentBtn = (Button) findViewById(R.id.publish_comment);
		mPublishCommentBtn.setOnClickListener(this);

	}
	
	

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.title_return:
			this.setResult(RESULT_OK);
			this.finish();
			break;
			
		case R.id.publish_comment:           //发表评论
			Intent intent = new Intent(WorkCommentActivity.this,NewCommentActivity.class);
			intent.putExtra("works_id", works_id);
			startActivity(intent); 
			break;

		}

	}
	
	
	class GetAllCommentTask extends AsyncTask<Integer, Void, String> {
		CommentList mCommentList;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Set on the UI thread before doInBackground starts, so a scroll in the meantime
			// starts no duplicate task.
			isdoing = true;
			if (music_footview != null)
				music_footview.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Integer... args) {
			isdoing = true;
			try {
				mCommentList = RequestManager.getCommendList(works_id, args[0], pageSize);
			} catch (Exception e) {
				// A failed request yields a new CommentList carrying the exception message, so
				// mCommentList is non-null and the code check in onPostExecute decides what is
				// shown.
				mCommentList = new CommentList();
				mCommentList.setError_msg(e.getMessage());
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String str) {
			super.onPostExecute(str);
			music_footview.setVisibility(View.GONE);

			// Only a response with code "0" changes the list; otherwise the footer is hidden and
			// isdoing stays true, so scrolling fetches nothing until onResume resets it.
			if (mCommentList != null && "0".equals(mCommentList.getCode())) {
				comList = mCommentList.getComment();
				zoneComAllAdapter.setUserId(mCommentList.getUserData().getId());
				// An empty first page shows the empty-state text, using ContextApplication's
				// wording when it is loaded.
				if (pageNum == 1 && (comList == null || comList.size() <= 0)) {
					if(ContextApplication.dialogWords!=null){
						dialog_empty.setText(ContextApplication.dialogWords.getDialogWord().getMyCommendNoData());						
					}
					dialog_empty.setVisibility(View.VISIBLE);
				}
				if (comList != null) {
					if (comList.size() > 0) {
						zoneComAllAdapter.addComment(comList);

						if (comList.size() < pageSize) {
							isLastPage = true;
						}
						isdoing = false;
					} else {
						// An empty later page leaves isdoing set, which ends paging the same way
						// isLastPage does.
						isdoing = true;
					}

				}
			}
		}

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_comment);
		initAdapter();
		initUI();
		mIntent = this.getIntent();
		if(mIntent!=null)
		{
			works_id = mIntent.getStringExtra("works_id");
			works_name = mIntent.getStringExtra("works_name")==null?"":mIntent.getStringExtra("works_name");
		}
	}
	
	
	
	@Override
	public void onResume() {
		super.onResume();
		// A cancelled AsyncTask runs onCancelled instead of onPostExecute, so an older page cannot
		// be appended after the reset below.
		if (mTask != null) {
			mTask.cancel(true);
		}
		pageNum = 1;
		isdoing = false;
		isLastPage = false;
		
		// Without a works_id nothing is requested and the list stays empty.
		if (works_id != null && !"".equals(works_id)) {
			if (zoneComAllAdapter != null) {
				zoneComAllAdapter.clearComment();
			}
			comment_title.setText(works_name+"的评论");
			dialog_empty.setVisibility(View.GONE);
			mTask = new GetAllCommentTask();
			mTask.execute( pageNum);
		}

	}
	

}
