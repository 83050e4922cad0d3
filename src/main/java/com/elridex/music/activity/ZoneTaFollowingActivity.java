/*
 * Shows, page by page, the users that another user follows, for the userId and userName passed in
 * the launching intent. onCreate builds the views and starts GetZoneFollowingTask for page 1 only
 * when the network is available. Pull-to-refresh reloads page 1, and the list footer asks for the
 * next page. The task and both listeners share pageNum, isRefreshed, isdoing and isLastPage on the
 * UI thread. isdoing blocks a second request while one is in flight, and onPostExecute uses the
 * page size to decide whether the footer stays.
 */
package com.elridex.music.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elridex.music.adapter.ZoneTaFollowingListAdapter;
import com.elridex.music.model.UserList;
import com.elridex.music.model.UserRelation;
import com.elridex.music.util.DeviceUtil;
import com.elridex.music.util.RequestManager;
import com.elridex.music.util.WaitUtile;
import com.elridex.music.view.MyListView;

import java.util.List;

/**
 * 选秀 - 他的空间（TA的关注列表）
 *
 */
public class ZoneTaFollowingActivity extends Activity implements View.OnClickListener{
	
	private String userId = "";
	private String userName = "";
	// --- 分页 -----
	private int pageNum = 1;
	private int pageSize = 20;
	/**
	 * Set from the task's onPreExecute until its onPostExecute, so refresh or footer taps made in
	 * between start no second request.
	 */
	private boolean isdoing = false;
	// --- 是否是最后一页 ---
	private boolean isLastPage = false;
	// --- 是否刷新 ---
	private boolean isRefreshed = false;
	// --- 数据 ---
	private List<UserRelation> followingList;
	// --- 适配器 ---
	private ZoneTaFollowingListAdapter zoneTaFollowingAdapter;
	
    private WaitUtile waitutile;
	
	private MyListView followingListView;// 关注列表
	private Button return_btn;// 返回
	private TextView zone_title;
	// --- 提示 ---//
	private TextView dialog_empty;
	
	private void initUI() {
		// --- 提示 ---//
		dialog_empty = (TextView)findViewById(R.id.zone_dialog);
		
		followingListView = (MyListView)findViewById(R.id.zone_following_list);
		followingListView.setonRefreshListener(new MyListView.OnRefreshListener() {
			public void onRefresh() {
				if(!isdoing){
					isRefreshed = true;
					// A refresh restarts at page 1, and isRefreshed makes onPostExecute clear the
					// adapter before it adds the new rows.
					pageNum = 1;
					new GetZoneFollowingTask().execute(pageNum);
				}
			}
		});
		followingListView.getFooterButton().setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	if(!isdoing){
	        		isRefreshed = false;
		        	// The page number is raised before the request is sent; if the load does not
		        	// succeed, onPostExecute lowers it again.
		        	pageNum++;
					new GetZoneFollowingTask().execute(pageNum);
	        	}
	        }
		});
		// --- 绑定 ---
		zoneTaFollowingAdapter = new ZoneTaFollowingListAdapter(this);
		followingListView.setAdapter(zoneTaFollowingAdapter);
		
		// --- 返回 --- //
		return_btn = (Button)findViewById(R.id.title_return);
		return_btn.setOnClickListener(this);
		
		zone_title = (TextView)findViewById(R.id.zone_title);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_return:
				this.setResult(RESULT_OK);
				finish();
				break;
			default:
				break;
		}		
	}

	/**
     * 初始化
     */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zone_ta_following);
		
		initUI();
		
		// Read after initUI has found zone_title and before the first task, whose background step
		// reads userId.
		userId = getIntent().getStringExtra("userId");
		userName = getIntent().getStringExtra("userName");
		zone_title.setText(userName + "的偶像");
        
		// --- 检测网络是否可用 ---
	    if(!DeviceUtil.isNetworkAvailable(ContextApplication.context)){
	    	dialog_empty.setText("网络连接不可用，请检查网络");
	    	dialog_empty.setVisibility(View.VISIBLE);
	    }else{
			// --- 隐藏数据无提示语 ---
			dialog_empty.setVisibility(View.GONE);
			
			// --- 获取关注列表 ---
	    	waitutile = new WaitUtile(this);
	        // waitutile is created only here, so after an offline start it stays null for later
	        // refresh or footer requests, hence the null check in onPostExecute.
	        waitutile.addwait();
	        new GetZoneFollowingTask().execute(pageNum);
	    }
	}
	
	/* 
	 * 获取关注列表
	 */
	class GetZoneFollowingTask extends AsyncTask<Integer, Void, String> {
	    UserList uList;
	
	    @Override
	    protected String doInBackground(Integer... params) {
	        try {
	        	// params[0] is the page number taken when execute was called; an exception is
	        	// turned into a UserList that carries its message, so onPostExecute reads an
	        	// object rather than the exception.
	        	uList = RequestManager.taFollow(userId, params[0], pageSize);
	        } catch (Exception e) {
	            e.printStackTrace();
	            uList = new UserList();
	            uList.setError_msg(e.getMessage());
	        }
	        return null;
	    }
	
	    @Override
	    protected void onPostExecute(String result) {
	        super.onPostExecute(result);
	        // Only a response code of "0" changes rows or isLastPage; any other result leaves the
	        // list as it was.
	        if (uList != null && "0".equals(uList.getCode())) {
	        	followingList = uList.getUserList();
	        	// An empty first page shows the no-data text from ContextApplication.dialogWords
	        	// in zone_dialog, the same view as dialog_empty; without those words the view
	        	// keeps its earlier text.
	        	if(pageNum == 1 && (followingList == null || followingList.size() <= 0)){
	        		TextView dialog = (TextView) findViewById(R.id.zone_dialog);
	        		if(ContextApplication.dialogWords != null){
	        			dialog.setText(ContextApplication.dialogWords.getDialogWord().getTaFollowingNoData());
	        		}
					dialog.setVisibility(View.VISIBLE);
	        	}
	        	if (followingList != null && followingList.size() > 0) {
	        		dialog_empty.setVisibility(View.GONE);
	        		// --- 如果是刷新，清空老数据 ---
	        		if(isRefreshed){
	        			zoneTaFollowingAdapter.clearFollowing();
	        		}
	        		// The adapter takes its id from the user data of each non-empty page that
	        		// succeeds.
	        		zoneTaFollowingAdapter.setUserId(uList.getUserData().getId());
	        		// --- 添加新数据 ---
	        		zoneTaFollowingAdapter.addFollowing(followingList);
	                // --- 设置最后一页标志 ---
	                if (followingList.size() < pageSize) {
	                	// With pageSize 20, a page of 13 rows ends paging; a full page of 20 keeps
	                	// the footer, and if nothing follows, the next tap gets an empty page and
	                	// reaches the else branch below.
	                	isLastPage = true;
	                } else {
	                    isLastPage = false;
	                }
	            } else {
	            	// An empty later page keeps pageNum at the number just requested.
	            	isLastPage = true;
	            }
	        	
	        } else if (!isRefreshed && pageNum > 1) {
	        	// A load-more that did not succeed gives its page back, so the next tap asks for it again.
	        	pageNum--;
	        }
	        isdoing = false;
        	// --- 去掉等待框 ---
            if(waitutile!=null) waitutile.disswait();
            followingListView.onRefreshComplete();
            // The footer is offered only while isLastPage is false.
            followingListView.footerViewByState(!isLastPage);
	    }
	
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        isdoing = true;
	    }
	}
	
}
