/*
 * Lists another user's works a page at a time for the userId and userName taken from the launching
 * intent, with the title set to that name. initUI wires pull-to-refresh to reload page 1 and the
 * footer button to fetch the next page, both through GetZoneSongTask. onCreate runs the first
 * fetch only when DeviceUtil reports a network. The task reads userId and pageSize in the
 * background. Back on the UI thread, it updates the adapter and the shared flags pageNum,
 * isRefreshed, isLastPage and isdoing, which the listeners check before they start another
 * request.
 */
package com.elridex.music.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elridex.music.adapter.ZoneTaSongListAdapter;
import com.elridex.music.model.RecordBean;
import com.elridex.music.model.WorkList;
import com.elridex.music.util.DeviceUtil;
import com.elridex.music.util.RequestManager;
import com.elridex.music.util.WaitUtile;
import com.elridex.music.view.MyListView;

import java.util.List;

/**
 * 选秀 - 他的空间作品集合
 *
 */
public class ZoneTaSongActivity extends Activity implements View.OnClickListener{
	
	private String userId = "";
	private String userName = "";
	// --- 分页 -----
	private int pageNum = 1;
	private int pageSize = 20;
	/**
	 * Checked by both listeners; the first request from onCreate runs without checking it.
	 */
	private boolean isdoing = false;
	// --- 是否是最后一页 ---
	private boolean isLastPage = false;
	// --- 是否刷新 ---
	private boolean isRefreshed = false;
	// --- 数据 ---
	private List<RecordBean> songPageList;
	// --- 适配器 ---
	private ZoneTaSongListAdapter zoneTaSongAdapter;
	
    private WaitUtile waitutile;
	
	private MyListView songListView;// 作品列表
	private Button return_btn;// 返回
	private TextView zone_title;
	// --- 提示 ---//
	private TextView dialog_empty;
	
	private void initUI() {
		// --- 提示 ---//
		dialog_empty = (TextView)findViewById(R.id.zone_dialog);
		
		songListView = (MyListView)findViewById(R.id.zone_song_list);
		songListView.setonRefreshListener(new MyListView.OnRefreshListener() {
			public void onRefresh() {
				if(!isdoing){
					// Marks the coming result as a reload, so clearSong empties the list before
					// page 1's rows are added.
					isRefreshed = true;
					pageNum = 1;
					new GetZoneSongTask().execute(pageNum);
				}
			}
		});
		songListView.getFooterButton().setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	if(!isdoing){
	        		isRefreshed = false;
		        	// Raised before execute so the task requests the next page, while isRefreshed
		        	// false keeps the rows already shown.
		        	pageNum++;
					new GetZoneSongTask().execute(pageNum);
	        	}
	        }
		});
		// --- 绑定 ---
		zoneTaSongAdapter = new ZoneTaSongListAdapter(this);
		songListView.setAdapter(zoneTaSongAdapter);
		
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
		setContentView(R.layout.zone_ta_song);
		
		initUI();
		
		// zone_title must already have been found by initUI, so this step comes after it.
		userId = getIntent().getStringExtra("userId");
		userName = getIntent().getStringExtra("userName");
		zone_title.setText(userName + "的歌曲");
        
		// --- 检测网络是否可用 ---
	    if(!DeviceUtil.isNetworkAvailable(ContextApplication.context)){
	    	dialog_empty.setText("网络连接不可用，请检查网络");
	    	dialog_empty.setVisibility(View.VISIBLE);
	    }else{
			// --- 隐藏数据无提示语 ---
			dialog_empty.setVisibility(View.GONE);
			
			// --- 获取用户库作品信息 ---
	    	waitutile = new WaitUtile(this);
	        waitutile.addwait();
	        new GetZoneSongTask().execute(pageNum);
	    }
	}
	
	/* 
	 * 获取作品列表
	 */
	class GetZoneSongTask extends AsyncTask<Integer, Void, String> {
	    WorkList workList;
	
	    @Override
	    protected String doInBackground(Integer... params) {
	        try {
	            // On an exception, a new WorkList holding the message takes the result's place, so
	            // onPostExecute sees an object instead of the exception.
	            workList = RequestManager.getWorks(userId, params[0], pageSize);
	        } catch (Exception e) {
	            e.printStackTrace();
	            workList = new WorkList();
	            workList.setError_msg(e.getMessage());
	        }
	        return null;
	    }
	
	    @Override
	    protected void onPostExecute(String result) {
	        super.onPostExecute(result);
	        // A code other than "0" leaves the rows and isLastPage as they were.
	        if (workList != null && "0".equals(workList.getCode())) {
	        	songPageList = workList.getBeanlist();
	        	// Only page 1 can show the no-data text, so an empty later page ends paging
	        	// without a message.
	        	if(pageNum == 1 && (songPageList == null || songPageList.size() <= 0)){
	        		TextView dialog = (TextView) findViewById(R.id.zone_dialog);
	        		if(ContextApplication.dialogWords != null){
	        			dialog.setText(ContextApplication.dialogWords.getDialogWord().getTaWorksNoData());
	        		}
					dialog.setVisibility(View.VISIBLE);
	        	}
	        	if (songPageList != null && songPageList.size() > 0) {
	        		dialog_empty.setVisibility(View.GONE);
	        		// --- 如果是刷新，清空老数据 ---
	        		if(isRefreshed){
	        			zoneTaSongAdapter.clearSong();
	        		}
	        		// --- 添加新数据 ---
	        		zoneTaSongAdapter.addSong(songPageList);
	                // --- 设置最后一页标志 ---
	                if (songPageList.size() < pageSize) {
	                	// A short page ends paging: with pageSize 20, 7 rows give true, while
	                	// exactly 20 give false even when no more exist, and the empty reply to
	                	// the next request then sets it.
	                	isLastPage = true;
	                } else {
	                    isLastPage = false;
	                }
	            } else {
	            	isLastPage = true;
	            }
	        } else if (!isRefreshed && pageNum > 1) {
	        	// 加载更多失败，回退页码以便重新加载该页
	        	pageNum--;
	        }
	        // Cleared on every outcome, success or failure, so a failed request does not block the
	        // next refresh or footer tap.
	        isdoing = false;
	        // --- 去掉等待框 ---
	        if(waitutile!=null) waitutile.disswait();
	        songListView.onRefreshComplete();
	        songListView.footerViewByState(!isLastPage);
	    }
	
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        // Set on the UI thread before doInBackground starts, so a tap that arrives during the
	        // request sees it.
	        isdoing = true;
	    }
	}
	
}
