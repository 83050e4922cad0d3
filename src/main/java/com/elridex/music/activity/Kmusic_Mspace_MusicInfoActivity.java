/*
 * Lists the user's works in one ListView, with online works from the server first and then local
 * recordings that have not been uploaded. onCreate starts LoadonLineRecordSongsTask. Its
 * onPostExecute starts LoadRecordSongsTask, which appends the local rows, dismisses the loading
 * dialog and posts to mLoadDataHander, whose loadData binds or refreshes MspaceMusicAdapter. The
 * tasks, the adapter and the delete flow all share the single mListAllWorks list, and the adapter
 * holds that same reference. Each row can play, upload through EncodeTask, share, set the phone
 * ringtone, or delete through DelRecordSongTask.
 */
package com.elridex.music.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elridex.music.dao.DaoFactory;
import com.elridex.music.model.LocalWorks;
import com.elridex.music.model.MyWorkList;
import com.elridex.music.model.RecordBean;
import com.elridex.music.model.RecordSong;
import com.elridex.music.model.ShareWork;
import com.elridex.music.task.EncodeTask;
import com.elridex.music.util.BitmapUtils;
import com.elridex.music.util.FileUtils;
import com.elridex.music.util.ImageLoaderLocal;
import com.elridex.music.util.OnlineWorksToLocalWorks;
import com.elridex.music.util.RequestManager;
import com.elridex.music.util.upload.CustomFileEntity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Kmusic_Mspace_MusicInfoActivity extends Activity implements
		OnClickListener {
	/**
	 * Byte length of the encoded file. onEndEncode stores it and the upload progress listener
	 * divides by it to get a percentage.
	 */
	long filelength = 0;
	/**
	 * Loading dialog. LoadonLineRecordSongsTask creates and shows it, and LoadRecordSongsTask
	 * dismisses it after the second load finishes.
	 */
	ProgressDialog mDialog;
	private List<RecordBean> beanlist;// 小K试唱本地项列表
	private MspaceMusicAdapter mMspaceMusicAdapter;

	private List<RecordSong> mData;
	/**
	 * Row index stored by the delete button before the confirm dialog opens. DelRecordSongTask
	 * reads it both in the background and in onPostExecute.
	 */
	private int delCurLine; // 删除当前行
	/**
	 * Result of the last setRingtone(File) call that reached the insert or threw.
	 */
	private boolean isRingtone; // 是否设置铃声
	private boolean isSaved;
	// 我的空间列表
	ArrayList<LocalWorks> mListAllWorks = new ArrayList<LocalWorks>();
	/**
	 * Rows converted from the server response. When non-null, they replace the contents of
	 * mListAllWorks.
	 */
	ArrayList<LocalWorks> mListOnlineWorks;

	ListView mspace_ListView;// 我的空间实际显示数据的listView

	RecordSong mRecordSong;

	// layout布局
	ImageButton back_btn;// 返回按钮

	// 创建Context
	private Context mContext;

	/**
	 * 函数名：onCreate<br>
	 * 功能：重写：Activity创建后执行初始化操作<br>
	 * 
	 * @param savedInstanceState
	 *            Bundle savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, so this order is fixed.
		super.onCreate(savedInstanceState);

		// 初始化
		mContext = this;

		// 请求没有标题来满足这样充分利用全屏幕。必须要调用此方法发生在setContentView()之前
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.kmusic_mspace_musicinfo);

		// Views must be looked up before initListener attaches a listener to back_btn.
		initViewLayout();
		initListener();

		// Starts the online-then-local loading chain. Nothing is shown until the handler builds
		// the adapter.
		new LoadonLineRecordSongsTask().execute();

	}

	/**
	 * Returns the dialog without showing it; the caller calls show().
	 */
	public ProgressDialog showDialog() {
		ProgressDialog result_pd = new ProgressDialog(
				Kmusic_Mspace_MusicInfoActivity.this);
		result_pd.setMessage("加载中.....");
		return result_pd;
	}

	/**
	 * Both upload callbacks are empty, and shareWord is stored but never read. The upload
	 * button's subclass reports a failure with a toast.
	 */
	class UpLoadCallBackImpl implements EncodeTask.UpLoadCallBack {
		private String shareWord;

		public UpLoadCallBackImpl(String shareWord) {
			this.shareWord = shareWord;

		}

		@Override
		public void callback_SUCCESS(String data) {
		}

		@Override
		public void callback_FAIL() {

		}

	}

	/**
	 * 函数名：initViewLayout<br>
	 * 功能：实例化加载布局对象，实例化请求标题，内容对象<br>
	 */
	void initViewLayout() {
		mspace_ListView = (ListView) findViewById(R.id.mspace_ListView);

		// title titlebar
		back_btn = (ImageButton) findViewById(R.id.back_btn);

	}

	/**
	 * 函数名：initListener<br>
	 * 功能：设置界面控件事件监听<br>
	 */
	void initListener() {

		back_btn.setOnClickListener(this);

	}

	/**
	 * 函数名：onClick<br>
	 * 功能：重写：实现onClickListener接口定义的方法<br>
	 * 
	 * @param v
	 *            需要触发的view<br>
	 */
	public void onClick(View v) {
		// Only the back button is routed here; row buttons have their own listeners in getView.
		switch (v.getId()) {
		// 返回
		case R.id.back_btn:
			finish();
			break;
		}
	}

	/**
	 * 
	 * <p>
	 * 类名称：LoadRecordSongsTask
	 * </p>
	 * <p>
	 * 类描述：1、追查本地试唱内容 2、异步加载数据
	 * </p>
	 * 
	 */
	class LoadRecordSongsTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			try {

				// Appends local recordings to mListAllWorks on the worker thread. The returned
				// list is ignored because the rows land in the shared field.
				findRecordSong();

			} catch (Exception e) {
				e.printStackTrace();
				return "Exception";
			}

			return "ok";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Dismisses the dialog whatever the result, so a failed local load still closes the
			// spinner but posts no refresh.
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
			if (result.equals("ok")) {

				// The message code is not inspected; any message runs loadData on the main thread.
				mLoadDataHander.sendEmptyMessage(0);
			}

		}
	}

	/**
	 * Appends to mListAllWorks without clearing it, so the online rows already there stay first.
	 * Only records whose shareId is 0 become rows, each typed "0". For example, records with
	 * shareIds 0, 5, 0 add two rows after the online ones.
	 */
	private ArrayList<LocalWorks> findRecordSong() {
		ArrayList<RecordSong> list = (ArrayList<RecordSong>) DaoFactory
				.getRecordSongDao(this.getApplicationContext()).findAll();
		// A null or empty result adds nothing and returns the list unchanged.
		if (list != null && list.size() > 0) {
			int size = list.size();
			for (int i = 0; i < size; i++) {
				LocalWorks localWorks = new LocalWorks();
				// 0 表示离线数据 试唱
				localWorks.setType("0");

				if (list.get(i).shareId == 0) {
					localWorks.setRecordSong(list.get(i));
					mListAllWorks.add(localWorks);
				}
			}

		}
		return mListAllWorks;
	}

	/**
	 * A no-argument Handler binds to the looper of the thread that constructs it. Field
	 * initializers run while the activity is constructed on the main thread, so loadData runs on
	 * the UI thread.
	 */
	Handler mLoadDataHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loadData();
			super.handleMessage(msg);
		}
	};

	/**
	 * The first call creates the adapter over mListAllWorks and attaches it. Later calls only
	 * notify it, because the adapter reads the same list object that the tasks and the delete step
	 * modify.
	 */
	void loadData() {

		if (mListAllWorks != null) {

			if (mMspaceMusicAdapter == null) {
				mMspaceMusicAdapter = new MspaceMusicAdapter(mContext,
						mListAllWorks);
				mspace_ListView.setAdapter(mMspaceMusicAdapter);
			} else {
				mMspaceMusicAdapter.notifyDataSetChanged();

			}
		}
	}

	/**
	 * 
	 * <p>
	 * 类名称：LoadonLineRecordSongsTask
	 * </p>
	 * <p>
	 * 类描述：异步加载在线作品，完成后再加载本地试唱内容
	 * </p>
	 * 
	 */
	class LoadonLineRecordSongsTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			// onPreExecute runs on the main thread, so the dialog can be shown here.
			mDialog = showDialog();
			mDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			try {

				MyWorkList myWorkList = RequestManager.getMyWorks(1, 100);

				mListOnlineWorks = (ArrayList<LocalWorks>) OnlineWorksToLocalWorks
						.getLocalWorks(myWorkList);
				// A null conversion leaves mListAllWorks as it was. Otherwise the list is cleared
				// first, so it holds exactly the online rows before the local ones are appended.
				if (mListOnlineWorks != null) {

					if (mListAllWorks != null && mListAllWorks.size() > 0) {
						mListAllWorks.clear();
					}
					mListAllWorks.addAll(mListOnlineWorks);
				}

			} catch (Exception e) {
				e.printStackTrace();
				return "Exception";
			}

			return "ok";
		}

		@Override
		protected void onPostExecute(String result) {
			// Local recordings are loaded after the online load whether or not it succeeded;
			// LoadRecordSongsTask also dismisses the loading dialog.
			new LoadRecordSongsTask().execute();
			super.onPostExecute(result);

		}
	}

	/**
	 * 
	 * <p>
	 * 类名称：DelRecordSongTask
	 * </p>
	 * <p>
	 * 类描述：异步任务删除歌曲
	 * </p>
	 * 
	 */
	class DelRecordSongTask extends AsyncTask<Integer, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * The params are ignored; the target row comes from delCurLine. Type "1" rows are removed
		 * through RequestManager.delWork with the work id, and any exception yields "Exception".
		 * Other rows are deleted from the local database, and a zero row count also yields
		 * "Exception".
		 */
		@Override
		protected String doInBackground(Integer... params) {

			// 1 表示在线数据录制
			if (mListAllWorks.get(delCurLine).getType() == "1") {
				try {
					RequestManager.delWork(mListAllWorks.get(delCurLine)
							.getWork_id());

					return "ok";
				} catch (Exception e) {
					return "Exception";
				}
			} else {
				// 0 本地离线录制
				if (delRecordSong(mListAllWorks.get(delCurLine).getRecordSong())) {
					return "ok";
				} else {
					return "Exception";
				}
			}

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// On failure the row stays in the list and no refresh is posted.
			if (result.equals("ok")) {
				// delCurLine is the row index stored by the delete button before the confirm
				// dialog opened. The row goes here, on the main thread, as the list shows it.
				mListAllWorks.remove(delCurLine);
				mLoadDataHander.sendEmptyMessage(0);
			}
		}

	}

	/**
	 * <p>
	 * 类名称：MspaceMusicAdapter
	 * </p>
	 * <p>
	 * 类描述：我的空间 试唱作品与录制作品列表显示适配器
	 * </p>
	 * 
	 */
	class MspaceMusicAdapter extends BaseAdapter {
		private LayoutInflater mInflater; // 布局对象
		/**
		 * The same ArrayList as mListAllWorks, so removals and additions made elsewhere appear
		 * after notifyDataSetChanged.
		 */
		private ArrayList<LocalWorks> mData; // 数据源
		private int curPos; // 当前行
		private Context context;

		/**
		 * This constructor leaves mData unset. loadData uses the two-argument form.
		 */
		public MspaceMusicAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public MspaceMusicAdapter(Context context,
				ArrayList<LocalWorks> listLocalWorks) {
			this.mData = listLocalWorks;
			this.context = context;
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * Row count follows the shared list directly.
		 */
		public int getCount() {
			return mData.size();
		}

		/**
		 * 重载 getItem()
		 */
		public Object getItem(int arg0) {
			// Row listeners read mData.get(position) instead of going through getItem or
			// getItemId.
			return null;
		}

		/**
		 * 重载 getItemId()
		 */
		public long getItemId(int arg0) {
			return 0;
		}

		/**
		 * 重载 getView()
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Uses the view-holder pattern: a recycled convertView brings back its ViewHolder from
			// the tag. Every listener and text is set again below because a recycled view may have
			// shown another position. Each listener captures the final position of this bind.
			final ViewHolder holder;
			// 首次显示此行时，convertView为空。
			if (convertView == null) {
				// 创建一个ViewHolder对象。
				holder = new ViewHolder();
				// 取得布局对象
				convertView = mInflater
						.inflate(R.layout.kmusic_mspace_musicinfo_item, null);
				// 取得布局上的控件，并保存到本地变量中
				holder.item_click = (LinearLayout) convertView
						.findViewById(R.id.item_click);
				holder.view_num = (LinearLayout) convertView
						.findViewById(R.id.view_num);

				holder.mspace_hidden_btn = (LinearLayout) convertView
						.findViewById(R.id.mspace_hidden_btn);
				holder.mspace_upload_btn = (TextView) convertView
						.findViewById(R.id.mspace_upload_btn);
				// The upload, delete and function buttons all carry the row's hidden button panel
				// as their tag, so their click handlers can reach that panel from the clicked view
				// alone.
				holder.mspace_upload_btn.setTag(holder.mspace_hidden_btn);
				holder.mspace_share_btn = (TextView) convertView
						.findViewById(R.id.mspace_share_btn);
				holder.mspace_ring_btn = (TextView) convertView
						.findViewById(R.id.mspace_ring_btn);
				holder.mspace_delete_btn = (TextView) convertView
						.findViewById(R.id.mspace_delete_btn);
				holder.mspace_delete_btn.setTag(holder.mspace_hidden_btn);
				holder.mspace_photo_btn = (ImageButton) convertView
						.findViewById(R.id.mspace_photo_btn);
				holder.mspace_name_tv = (TextView) convertView
						.findViewById(R.id.mspace_name_tv);
				holder.mspace_enjoyed_num = (TextView) convertView
						.findViewById(R.id.mspace_enjoyed_num);
				holder.mspace_matched_tv = (TextView) convertView
						.findViewById(R.id.mspace_matched_tv);
				holder.mspace_recordduration_tv = (TextView) convertView
						.findViewById(R.id.mspace_recordduration_tv);
				holder.mspace_recordtime_tv = (TextView) convertView
						.findViewById(R.id.mspace_recordtime_tv);
				holder.mspace_function_btn = (ImageButton) convertView
						.findViewById(R.id.mspace_function_btn);
				holder.mspace_function_btn.setTag(holder.mspace_hidden_btn);
				// 把ViewHolder对象与布局关联起来
				convertView.setTag(holder);
			} else { // 若曾经显示过此行
				// 从此布局中取得之前保存到ViewHolder对象
				holder = (ViewHolder) convertView.getTag();
			}

			// Tapping the row opens playback. Type "1" opens Kmusic_OnlineRecordActivity with the
			// work id, and type "0" opens Kmusic_EnjoyRecordActivity with the RecordSong itself as
			// an extra.
			holder.item_click.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// 在线作品与离线录制作品，点击每一项进行播放

					// 1 在线作品
					if (mData.get(position).getType() == "1") {

						Intent mIntent = new Intent(mContext,
								Kmusic_OnlineRecordActivity.class);
						mIntent.putExtra("works_id", mData.get(position)
								.getWork_id());
						startActivity(mIntent);
					} else if (mData.get(position).getType() == "0") {
						Intent mIntent = new Intent(mContext,
								Kmusic_EnjoyRecordActivity.class);
						mIntent.putExtra("recordSong", mData.get(position)
								.getRecordSong());
						startActivity(mIntent);
					}

				}
			});

			// 设置头像
			if (mData.get(position).getType() == "1") {
				// The third argument tells setPhoto whether to look for a local recording photo;
				// only values other than 1 do.
				setPhoto(holder.mspace_photo_btn, mData.get(position), 1); // 默认头像
			} else {
				setPhoto(holder.mspace_photo_btn, mData.get(position), 0);

			}

			// 设置作品名称
			if (mData.get(position).getType() == "1") {
				holder.mspace_name_tv.setText(mData.get(position)
						.getWork_name());
			} else {
				holder.mspace_name_tv.setText(mData.get(position)
						.getRecordSong().songName);
			}

			if (mData.get(position).getType() == "1") {
				// Only online works show a view count. INVISIBLE keeps the row layout the same
				// width for local rows.
				holder.view_num.setVisibility(View.VISIBLE);
				holder.mspace_enjoyed_num.setText(mData.get(position)
						.getViewNum());
			} else {
				holder.view_num.setVisibility(View.INVISIBLE);
			}

			// 设置匹配
			if (mData.get(position).getType() == "1") {
				// The work counts as entered when pkIds or pkState is non-null and not "0". The
				// blank text is set explicitly so a recycled row does not keep an earlier label.
				String pkIds = mData.get(position).getPkIds();
				if (pkIds != null && !"0".equals(pkIds)) {
					holder.mspace_matched_tv.setText("已参赛");
				} else {
					holder.mspace_matched_tv.setText("");
				}
			} else {
				String pkState = mData.get(position).getRecordSong().pkState;
				if (pkState != null && !"0".equals(pkState)) {
					holder.mspace_matched_tv.setText("已参赛");
				} else {
					holder.mspace_matched_tv.setText("");
				}
			}

			// Toggles the row's hidden button panel between GONE and VISIBLE. When the last row
			// expands, setSelection moves the list to it so the panel is not left below the
			// screen.
			holder.mspace_function_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					LinearLayout mLayout = (LinearLayout) v.getTag();
					// 显示高度
					int height = (int) getResources().getDimension(
							R.dimen.hiddenLinearLayout_height);
					if (mLayout.getVisibility() == View.GONE) {
						mLayout.setVisibility(View.VISIBLE);
						if (position == mData.size() - 1) {
							mspace_ListView.setSelection(position);
						}
					} else {
						mLayout.setVisibility(View.GONE);
					}
				}
			});

			// 试唱时长
			if (mData.get(position).getType() == "1") {
				// Online durations arrive as a seconds string, while local durations are computed
				// from the millisecond start and end times.
				holder.mspace_recordduration_tv
						.setText(formatStringRcordInterval(mData.get(position)
								.getWork_during()));
			} else {
				holder.mspace_recordduration_tv
						.setText(formatRcordInterval(Long
								.valueOf(mData.get(position).getRecordSong().endTime),
								Long.valueOf(mData.get(position).getRecordSong().startTime)));

			}

			// 试唱时间
			if (mData.get(position).getType() == "1") {
				// Online upload times are shown as received, and local start times are formatted
				// with formatRcordStartDate.
				holder.mspace_recordtime_tv.setText(mData.get(position)
						.getUpLoadTime());
			} else {
				holder.mspace_recordtime_tv.setText(formatRcordStartDate(Long
						.valueOf(mData.get(position).getRecordSong().startTime)));

			}

			// 上传按钮
			final boolean isUpload;
			// isUpload is fixed at bind time and captured by the upload listener. True means the
			// button does nothing.
			if (mData.get(position).getType() == "1") {
				holder.mspace_upload_btn.setText("已上传");
				holder.mspace_upload_btn.setTextColor(Color.GRAY);
				isUpload = true;
			} else {
				// For local recordings, shareId 0 in SQLite means not yet uploaded, the only state
				// in which the upload button acts.
				if (!findRecordIsShare(mData.get(position).getRecordSong())) {
					holder.mspace_upload_btn.setText("上传");
					holder.mspace_upload_btn.setTextColor(Color
							.parseColor("#54a3d3"));
					isUpload = false;
				} else {
					holder.mspace_upload_btn.setText("已上传");
					holder.mspace_upload_btn.setTextColor(Color.GRAY);
					isUpload = true;
				}

			}
			holder.mspace_upload_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// After this check the button is marked uploaded at once, before encoding
					// starts. The failure callback later redraws the row from the database.
					if (isUpload)
						return;

					LinearLayout mLayout = (LinearLayout) v.getTag();
					mLayout.setVisibility(View.GONE);
					TextView textView = (TextView) v;

					textView.setText("已上传");
					textView.setTextColor(Color.GRAY);
					textView.setClickable(false);

					// 合成并上传歌曲
					final ProgressDialog encodeProgress = new ProgressDialog(
							Kmusic_Mspace_MusicInfoActivity.this);
					encodeProgress
							.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					encodeProgress.setMessage("正在合成保存...");
					encodeProgress.setTitle("请稍后");
					encodeProgress.setCancelable(false);
					encodeProgress.show();

					final ProgressDialog uploadProgress = new ProgressDialog(
							Kmusic_Mspace_MusicInfoActivity.this);
					uploadProgress
							.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					uploadProgress.setMessage("正在上传...");
					uploadProgress.setTitle("请稍后");
					uploadProgress.setCancelable(false);
					uploadProgress.setMax(100);
					uploadProgress.setButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Cancel only closes the progress dialog; the running
									// EncodeTask is not referenced here.
									uploadProgress.cancel();
								}
							});

					// EncodeTask is given the activity, a failure callback, an upload progress
					// listener and an encode-end listener, and runs on this row's RecordSong.
					new EncodeTask(Kmusic_Mspace_MusicInfoActivity.this,
							new UpLoadCallBackImpl("") {
								@Override
								public void callback_FAIL() {
									runOnUiThread(new Runnable() {
										public void run() {
											encodeProgress.dismiss();
											uploadProgress.dismiss();
											Toast.makeText(Kmusic_Mspace_MusicInfoActivity.this, "上传作品失败!", Toast.LENGTH_SHORT).show();
											// redraws the row from its recording, which is still not uploaded
											mMspaceMusicAdapter.notifyDataSetChanged();
										}
									});
								}
							},
							new CustomFileEntity.ProgressListener() {
								@Override
								public void transferred(long num) {
									// The percentage is num divided by filelength, times 100. For
									// example, 500,000 of 2,000,000 bytes gives 25. The dialog
									// closes once num reaches filelength.
									uploadProgress
											.setProgress((int) ((((double) num / (double) filelength)) * 100));
									if (num >= filelength) {
										uploadProgress.dismiss();
									}
								}
							}, new EncodeTask.EncodeListener() {

								@Override
								public void onEndEncode(long filelength) {
									// The length must be stored here before transferred is called,
									// since transferred divides by it.
									encodeProgress.dismiss();
									uploadProgress.show();
									Kmusic_Mspace_MusicInfoActivity.this.filelength = filelength;
								}
							}).execute(mData.get(position).getRecordSong());
				}
			});

			// 分享按钮
			holder.mspace_share_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Online works share the text fetched for their work id; local rows open the
					// share screen with empty content.
					if (mData.get(position).getType() == "1") {
						toShare(mData.get(position).getWork_id());

					} else {
						toShare("");
					}

				}
			});
			// 手机铃声
			holder.mspace_ring_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					setRingtoneTip(mData.get(position));

				}
			});
			// 删除按钮
			holder.mspace_delete_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position is saved before the dialog because the confirm handler and
					// DelRecordSongTask have no other way to know the row.
					delCurLine = position;
					dekRecordTip(v);
				}
			});

			return convertView;
		}

		public class ViewHolder {
			public ImageButton mspace_photo_btn; // 头像按钮
			public TextView mspace_name_tv; // 昵称控件
			public TextView mspace_enjoyed_num; // 欣赏数
			public TextView mspace_matched_tv; // 是否匹配
			public TextView mspace_recordduration_tv; // 录制时长
			public TextView mspace_recordtime_tv; // 录制时间
			public LinearLayout item_click; // 点击后跳转
			public LinearLayout view_num;
			public ImageButton mspace_function_btn; // 功能按钮图标
			public LinearLayout mspace_hidden_btn; // 下一行隐藏功能按钮布局
			public TextView mspace_upload_btn; // 上传按钮
			public TextView mspace_share_btn; // 分享按钮
			public TextView mspace_ring_btn; // 手机铃声按钮
			public TextView mspace_delete_btn; // 删除按钮

		}
	}

	/**
	 * 函数名：formatRcordInterval<br>
	 * 功能：格式化录制间隔时间<br>
	 * 
	 * @return
	 */
	private String formatRcordInterval(Long endTimeMili, Long startTimeMili) {
		// Converts milliseconds to whole seconds, then splits them into minutes and seconds. For
		// example, 125,000 ms gives 125 s, shown as 2'5"; 45,000 ms gives 0'45". Seconds are not
		// zero-padded.
		Long interval = (endTimeMili - startTimeMili) / 1000;
		Long min = 0L;
		if (interval / 60 != 0) {
			min = interval / 60;
			interval = interval % 60;
		}
		return min + "'" + interval + "\"";
	}

	/**
	 * <p>
	 * 函数名：formatStringRcordInterval
	 * </p>
	 * <p>
	 * 功能：String类型时间格式化
	 * </p>
	 * 
	 * @param time
	 * @return 时间
	 */
	private String formatStringRcordInterval(String time) {
		// The input is a count of seconds in decimal digits; a non-numeric string makes
		// Long.valueOf throw NumberFormatException. For example, "200" gives 3'20".
		Long interval = Long.valueOf(time);
		Long min = 0L;
		if (interval / 60 != 0) {
			min = interval / 60;
			interval = interval % 60;
		}
		return min + "'" + interval + "\"";
	}

	/**
	 * 函数名：formatRcordStartDate<br>
	 * 功能：格式化录制时间<br>
	 * 
	 * @return
	 */
	private String formatRcordStartDate(Long startTimeMili) {
		// Formats epoch milliseconds in the device's default time zone, such as 2015.03.07 14:05
		// in the pattern below.
		Date date = new Date(startTimeMili);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
		return sdf.format(date);
	}

	/**
	 * 函数名：
	 * scrollBy<br>
	 * 功能：滚动listview
	 */
	private void scrollBy(int position, int y) {
		if (mspace_ListView != null) {
			// Passes both arguments on as the x and y pixel offsets of View.scrollBy.
			mspace_ListView.scrollBy(position, y);
		}
	}

	/**
	 * 函数名：setPhoto<br>
	 * 功能：设置头像<br>
	 * 
	 * @param view
	 * @param mLocalWorks
	 * @param type
	 */
	private void setPhoto(View view, LocalWorks mLocalWorks, int type) {
		// Sets the default image first, so a recycled row never keeps another row's picture. Next,
		// the stored user avatar URL is passed to ImageLoaderLocal when it is non-empty. For local
		// rows, a file named DIR_PHOTO plus the recording id plus ".jpg" then replaces the
		// background if it exists.
		view.setBackgroundResource(R.drawable.yinfu);
		// 用户头像
		SharedPreferences mSharedPreferences = getApplicationContext()
				.getSharedPreferences("user",
						android.content.Context.MODE_PRIVATE);
		String imgUrl = mSharedPreferences.getString("imageUrl", null);

		if (imgUrl != null && !"".equals(imgUrl)) {
			ImageLoaderLocal imgloaderlocal = new ImageLoaderLocal();
			imgloaderlocal.loadDrawable(imgUrl, view);
		}

		// 试唱头像
		if (type != 1) {
			String imgName = ContextApplication.DIR_PHOTO
					+ mLocalWorks.getRecordSong().id + ".jpg";
			File imgFile = new File(imgName);
			if (imgFile.exists()) {
				Bitmap bitmap = getBitmap(imgName, view);
				Drawable drawable = new BitmapDrawable(bitmap);
				view.setBackgroundDrawable(drawable);
			}
		}

	}

	/**
	 * 函数名：getBitmap<br>
	 * 功能：获取Bitmap<br>
	 * 
	 * @param StringPhotoPath
	 * @param view
	 * @return
	 */
	private Bitmap getBitmap(String StringPhotoPath, View view) {
		Bitmap bitmap = null;
		// A height of 0 means the view has not been laid out yet, so the bitmap cannot be scaled
		// to its size. The one-argument overload is used instead. IO errors are printed and null
		// is returned.
		if (view.getHeight() != 0) {
			bitmap = BitmapUtils.scaleBitmap(StringPhotoPath, view.getWidth(),
					view.getHeight());
		} else {
			try {
				bitmap = BitmapUtils.scaleBitmap(StringPhotoPath);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	/**
	 * 函数名：dekRecordTip<br>
	 * 功能：删除试唱提示<br>
	 */
	private void dekRecordTip(final View v) {
		// The dialog cannot be dismissed by tapping outside it. Only "是" collapses the row's panel
		// through the view tag and starts the delete task.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setMessage("是否删除该条录制音乐?");
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				LinearLayout mLayout = (LinearLayout) v.getTag();
				mLayout.setVisibility(View.GONE);
				new DelRecordSongTask().execute();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 函数名：findRecordIsShare<br>
	 * 功能：sqlite查询试唱是否已分享<br>
	 * 
	 * @param recordSong
	 * @return
	 */
	private boolean findRecordIsShare(RecordSong recordSong) {
		// Queries the stored row by id instead of reading the in-memory object, so the answer
		// reflects the database's current shareId. A null argument or a missing row counts as not
		// shared.
		boolean b = false;
		if (recordSong != null) {
			RecordSong temp = DaoFactory.getRecordSongDao(this).find(
					Long.valueOf(recordSong.id));
			if (temp != null && temp.shareId != 0) {
				b = true;
			}
		}
		return b;
	}

	/**
	 * 函数名：findRecordShare<br>
	 * 功能：查询已分享的试唱<br>
	 * 
	 * @param recordSong
	 * @return
	 */
	private RecordSong findRecordShare(RecordSong recordSong) {
		// Same test as findRecordIsShare, but it returns the stored row when shareId is non-zero,
		// otherwise null.
		RecordSong temp = null;
		if (recordSong != null) {
			temp = DaoFactory.getRecordSongDao(this).find(
					Long.valueOf(recordSong.id));
			if (temp != null && temp.shareId != 0) {
				return temp;
			}
		}
		return null;
	}

	/**
	 * 函数名：delRecordSong<br>
	 * 功能：删除试唱记录<br>
	 * 
	 * @param recordSong
	 * @return
	 */
	private boolean delRecordSong(RecordSong recordSong) {
		// The DAO returns the number of rows removed; zero means nothing matched.
		if (DaoFactory.getRecordSongDao(getApplicationContext()).delete(
				recordSong) != 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 函数名：setRingtone<br>
	 * 功能：设置铃声<br>
	 * 
	 * @param file
	 * @return
	 */
	public boolean setRingtone(File file) {
		try {
			ContentValues values = new ContentValues();
			// Registers the file in MediaStore as an mp3 flagged only as a ringtone.
			// getContentUriForPath chooses the internal or external audio table from the path. The
			// new entry then becomes the default ringtone.
			values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
			values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
			values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
			values.put(MediaStore.Audio.Media.IS_ALARM, false);
			values.put(MediaStore.Audio.Media.IS_MUSIC, false);

			Uri uri = MediaStore.Audio.Media.getContentUriForPath(file
					.getAbsolutePath());

			Uri newUri = this.getContentResolver().insert(uri, values);
			if (newUri == null) {
				// A null insert result returns false and leaves isRingtone unchanged; any
				// exception sets it to false.
				return false;
			}

			RingtoneManager.setActualDefaultRingtoneUri(this,
					RingtoneManager.TYPE_RINGTONE, newUri);
			isRingtone = true;
		} catch (Exception e) {
			isRingtone = false;
		}
		return isRingtone;
	}

	/**
	 * 函数名：setRingtone<br>
	 * 功能：设置铃声<br>
	 * 
	 * @param path
	 */
	private void setRingtone(String path) {
		// A null path does nothing; a missing file shows the failure toast.
		if (path != null) {
			File file = new File(path);
			if (file.exists()) {
				if (setRingtone(file)) {
					Toast.makeText(this, "设置铃声成功!", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "设置铃声失败!", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "设置铃声失败!", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 函数名：setRingtoneTip<br>
	 * 功能：设置铃声提示<br>
	 * 
	 * @param tempLocalWork
	 */
	private void setRingtoneTip(final LocalWorks tempLocalWork) {
		// For online works, the ring URL is downloaded to DIR_WORKS as workId.mp3 on a background
		// thread, and the ringtone is set back on the UI thread. Local recordings use their
		// filePath directly.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("你确定要将该铃声设置为手机铃音吗？!");
		builder.setIcon(R.drawable.icon);
		builder.setTitle("保存提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (tempLocalWork.getType() == "1") {
					// An online work's ring is a URL: it is fetched into DIR_WORKS first.
					final String name = tempLocalWork.getWork_id() + ".mp3";
					final String ring = ContextApplication.DIR_WORKS + name;
					final String url = tempLocalWork.getRing_Url();
					new Thread() {
						public void run() {
							try {
								InputStream in = new URL(url).openStream();
								try {
									FileUtils.saveFile(ContextApplication.DIR_WORKS, name, in);
								} finally {
									in.close();
								}
							} catch (Exception e) {
								e.printStackTrace();
								// Removes a partly written file, so setRingtone finds no file and
								// shows the failure toast.
								new File(ring).delete();
							}
							// setRingtone shows toasts, so it is posted to the UI thread instead
							// of being called from the download thread.
							runOnUiThread(new Runnable() {
								public void run() {
									setRingtone(ring);
								}
							});
						}
					}.start();
				} else {
					setRingtone(tempLocalWork.getRecordSong().filePath);
				}
				// The dialog closes at once; an online download carries on in its own thread.
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("放弃", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 函数名：toShare<br>
	 * 功能：跳转至分享界面<br>
	 * 
	 * @param data
	 *            作品ID
	 */
	private void toShare(String data) {
		Intent intent = new Intent(this, Sns_share_Activity.class);

		// An empty id skips the request. Otherwise getShareWord runs inside this click handler, so
		// the share screen starts only after it returns.
		if ("".equals(data)) {
			intent.putExtra("content", "");
		} else {
			String shareWord = getShareWord(data);
			intent.putExtra("content", shareWord);
		}
		intent.putExtra("title", "分享页面");
		startActivity(intent);
	}

	/**
	 * 函数名：getShareWord<br>
	 * 功能 ：获取分享的分享语和分享url连接<br>
	 * 
	 * @param data
	 *            作品ID
	 */

	private String getShareWord(String data) {
		// The result is the share word followed directly by the share URL, with no separator. A
		// null share word, a null work or any exception gives an empty string.
		String shareWord = "";
		try {
			ShareWork shareWork = RequestManager.shareOtherWorks(data, 1, 15)
					.getWork();
			if (shareWork != null) {
				shareWord = shareWork.getShare_word() == null ? ""
						: (shareWork.getShare_word() + shareWork.getShare_url());
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		return shareWord;
	}
}
