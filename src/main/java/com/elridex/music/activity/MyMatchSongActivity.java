/*
 * Lists the locally stored recordings and lets the user enter each one into the race whose id
 * arrives in the "race_id" intent extra. onCreate starts LoadRecordSongsTask, which reads every
 * record from the DAO off the UI thread into mRecordSongs; on success it posts to mLoadDataHander,
 * whose loadData shows the empty hint or binds MspaceMusicAdapter to that same list. Tapping a row
 * opens the online record when the row has a shareId. Tapping its entry label either sends a join
 * request for an already shared record through joinMySong or starts EncodeTask with pkId set to
 * the race id. Whether a row counts as entered is decided by a substring match of race_id inside
 * the row's pkState.
 */
package com.elridex.music.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elridex.music.dao.DaoFactory;
import com.elridex.music.model.RecordSong;
import com.elridex.music.task.EncodeTask;
import com.elridex.music.util.BitmapUtils;
import com.elridex.music.util.RequestManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MyMatchSongActivity extends Activity implements View.OnClickListener {

	private Context mContext;
	ListView mspace_ListView ;
	ImageButton back_btn;
	RecordSong mRecordSong;
	private int delCurLine;
	private boolean isRingtone ;
	TextView tishi;
	private boolean isSaved = false;
	String race_id="";
	private List<RecordSong> mData;
	private List<RecordSong> mRecordSongs;
	private MspaceMusicAdapter mMspaceMusicAdapter;

	
	/**
	 * Reads the record again from the DAO by id instead of using the in-memory row, so a shareId
	 * saved to storage after the list was loaded still counts; returns false for a null record, a
	 * missing stored row or a shareId of 0.
	 */
	private boolean findRecordIsShare(RecordSong record){
		if(record != null){
			RecordSong mRecord = DaoFactory.getRecordSongDao(MyMatchSongActivity.this).find(Long.valueOf(record.id));
			if(mRecord != null){
				if(mRecord.shareId != 0){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Same lookup and conditions as findRecordIsShare, but returns the stored record itself, or
	 * null in the cases where that method returns false.
	 */
	private RecordSong findRecordShare(RecordSong record){
		if(record != null){
			RecordSong mRecord = DaoFactory.getRecordSongDao(MyMatchSongActivity.this).find(Long.valueOf(record.id));
			if(mRecord != null){
				if(mRecord.shareId != 0){
					return  mRecord;
				}
			}
		}
		return null;
	}
	
	/**
	 * Runs on LoadRecordSongsTask's background thread; the result stays in mRecordSongs, which
	 * loadData reads and which the adapter later holds as its row list.
	 */
	private List<RecordSong> findRecordSong() {
		mRecordSongs = DaoFactory.getRecordSongDao(getApplicationContext()).findAll();
		if (mRecordSongs != null) {
		}
		return mRecordSongs;
	}

	/**
	 * Whole minutes and leftover seconds of the recording, unpadded: start 1000 and end 126500
	 * give 125500 ms, 125 s, then 2 minutes and 5 seconds, shown as 2'5". A null time throws on
	 * unboxing.
	 */
	private String formatRcordInterval(Long end_time,Long start_time) {
		Long interval_msec=end_time-start_time;
		Long interval_sec=interval_msec/1000;
		Long second = 0L;
		Long minute = 0L;
		second = interval_sec % 60;
		minute = interval_sec / 60;
		String _minute = minute + "'";
		String _second = second + "\"";
		return _minute + _second;
	}

	/**
	 * Formats the start time in the device's default time zone and locale.
	 */
	private String formatRcordStartDate(Long date) {
		Date conver_date = new Date(date);
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
		String format = dateformat.format(conver_date);
		return format;
	}
	/**
	 * Created with the activity on the UI thread, so handleMessage runs there and loadData can
	 * touch views; the message contents are ignored.
	 */
	Handler mLoadDataHander = new Handler(){
		public void handleMessage(android.os.Message msg) {
			loadData();
			super.handleMessage(msg);
		};
	};

	/**
	 * The dialog is created and shown in onPreExecute and dismissed in onPostExecute whatever the
	 * result; only an "ok" result triggers loadData, so after an exception neither the list nor
	 * the empty hint is updated.
	 */
	class LoadRecordSongsTask extends AsyncTask<Void, Void, String> {
		ProgressDialog mDialog ;
		@Override
		protected String doInBackground(Void... params) {
			try {
				findRecordSong();
				return "ok";
			} catch (Exception e) {
				e.printStackTrace();
				return "Exception";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mDialog.dismiss();
			if (result.equals("ok")) {
				mLoadDataHander.sendEmptyMessage(0);
			}
		}

		@Override
		protected void onPreExecute() {
			mDialog = showDialog(); ;
			mDialog.show();
			super.onPreExecute();
		}
	}


	/**
	 * The layout must be set before initViewLayout looks up views, and race_id must be read before
	 * the load task, because row binding compares pkState against it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext= this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.kmusic_mspace_musicinfo);
		Intent intent=getIntent();
		race_id=intent.getStringExtra("race_id");
		initViewLayout();	
		initListener();
		new LoadRecordSongsTask().execute();
	}

	void initViewLayout() {
		mspace_ListView = (ListView) findViewById(R.id.mspace_ListView);
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		tishi = (TextView) findViewById(R.id.mspace_tishi);
	}

	void initListener() {
		back_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_btn:
			finish();
			break;
		}
	}


	
	/**
	 * Binds one row per RecordSong in mData; the two-argument constructor is the one loadData
	 * uses.
	 */
	class MspaceMusicAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context context;
		/**
		 * Caches a row's child views in the row's tag, so recycled rows skip the findViewById
		 * lookups.
		 */
		public class ViewHolder {
			public ImageButton mspace_photo_btn;
			public TextView mspace_name_tv;
			public TextView mspace_enjoyed_num;
			public TextView mspace_matched_tv;
			public TextView mspace_recordduration_tv;
			public TextView mspace_recordtime_tv;
			public LinearLayout view_num;
		}
		
		private List<RecordSong> mData ;

		public MspaceMusicAdapter(Context context) {
			mInflater= LayoutInflater.from(context);
		}

		public MspaceMusicAdapter(Context context, List<RecordSong> data) {
			mData = data;
			this.context = context;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		

		/**
		 * The photo button's layout background is saved in its own tag on first inflation so that
		 * setPhoto can restore it for rows without a photo file. Both click listeners are set on
		 * every bind because a recycled view may now show a different position.
		 */
		@Override
		public View getView( final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();  
				convertView = mInflater.inflate(R.layout.mymatchsong_item, null);
				holder.mspace_photo_btn=(ImageButton) convertView.findViewById(R.id.mspace_photo_btn);
				holder.mspace_photo_btn.setTag(holder.mspace_photo_btn.getBackground());
				holder.mspace_name_tv= (TextView) convertView.findViewById(R.id.mspace_name_tv);
				holder.mspace_enjoyed_num =(TextView) convertView.findViewById(R.id.mspace_enjoyed_num);
				holder.mspace_matched_tv =(TextView) convertView.findViewById(R.id.mspace_matched_tv);
				holder.mspace_recordduration_tv =(TextView) convertView.findViewById(R.id.mspace_recordduration_tv);
				holder.mspace_recordtime_tv =(TextView) convertView.findViewById(R.id.mspace_recordtime_tv);
				holder.view_num = (LinearLayout) convertView.findViewById(R.id.view_num);
				// The count area is hidden for every row.
				holder.view_num.setVisibility(View.GONE);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
		    convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(mData.get(position).shareId !=0){
						Intent intent=new Intent(mContext,Kmusic_OnlineRecordActivity.class);
						intent.putExtra("works_id",mData.get(position).shareId+"");
						startActivity(intent);
					}else{
						Toast.makeText(MyMatchSongActivity.this, "请参赛后点击欣赏", Toast.LENGTH_LONG).show();
					}
				}
			});
			
			
			setPhoto(holder.mspace_photo_btn,mData.get(position));
			holder.mspace_name_tv.setText(mData.get(position).songName);
			// pkState can hold several race ids appended one after another, so a substring match
			// decides whether this race is among them; a null or empty state shows the entry
			// button.
			String pkState=mData.get(position).pkState;
			if(pkState!=null&&!"".equals(pkState)){
				if(pkState.contains(race_id)){
					holder.mspace_matched_tv.setText("已参赛");
					holder.mspace_matched_tv.setBackgroundDrawable(null);
				}else{
					holder.mspace_matched_tv.setText("");
					holder.mspace_matched_tv.setBackgroundResource(R.drawable.cansai);
				}
			}else{
				holder.mspace_matched_tv.setText("");
				holder.mspace_matched_tv.setBackgroundResource(R.drawable.cansai);
			}
			
			final ViewHolder hold=holder;
			// An empty label means the record has not yet been entered. After starting the join or
			// encode, the race id is appended to the row's pkState in memory and the label is set
			// to non-empty, so a second tap does nothing; a null pkState and race id "7" give "7".
			holder.mspace_matched_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(("").equals(hold.mspace_matched_tv.getText())){
						if(findRecordIsShare(mData.get(position))){
							RecordSong shareRecord = findRecordShare(mData.get(position));
							// The server share id and the local record id are passed as the task's
							// first and second parameters.
							new joinMySong().execute(""+shareRecord.shareId,mData.get(position).id);
						}else{
							RecordSong mRecordSong = mData.get(position);
							mRecordSong.pkId=race_id;
							new EncodeTask(MyMatchSongActivity.this).execute(mRecordSong);
						}
						String oldState = mData.get(position).pkState;
						mData.get(position).pkState = (oldState == null ? "" : oldState) + race_id;
						hold.mspace_matched_tv.setText("已参赛");
						hold.mspace_matched_tv.setBackgroundDrawable(null);
					}
				}
			});
			// The duration comes from both timestamps; the date shown is the start time.
			holder.mspace_recordduration_tv.setText(formatRcordInterval(mData.get(position).endTime,mData.get(position).startTime));
			holder.mspace_recordtime_tv.setText(formatRcordStartDate(mData.get(position).startTime));
			return convertView;
		}

		/**
		 * Returns false only when creating or starting EncodeTask throws right away; errors raised
		 * later inside the task are not seen here.
		 */
		private boolean upload(RecordSong currentRecord) {
			boolean mIsUploadble = true;
			try {
				EncodeTask mEncodeTask = new EncodeTask(MyMatchSongActivity.this);
				mEncodeTask.execute(currentRecord);
			} catch (Exception e) {
				mIsUploadble = false;
			}
			return mIsUploadble;
		} 
		

	}
	/**
	 * The photo file is named after the record id. If it does not exist, the view's background is
	 * reset to the layout's own background.
	 */
	private void setPhoto(View v,RecordSong record) {
		 String photoPath = ContextApplication.DIR_PHOTO+record.id+".jpg" ;
		File photofile = new File(photoPath);
		if(photofile.exists()){
			Bitmap bitmap = getBitmap(photoPath,v);
			v.setBackgroundDrawable(new BitmapDrawable(bitmap));
		}else{
			// The tag holds the background that getView saved when the row was first inflated.
			v.setBackgroundDrawable((Drawable) v.getTag());
		}
	}
	/**
	 * Scales to the view's measured size once it has a height; before layout (height 0) it uses
	 * the single-argument overload. Read errors are logged and null is returned, and setPhoto then
	 * wraps that null.
	 */
	private Bitmap getBitmap(String photoPath,View v) {
		Bitmap bitmap = null;
		if(v.getHeight() != 0){
			bitmap = BitmapUtils.scaleBitmap(photoPath,v.getWidth(),v.getHeight());
		}else{
			try {
				bitmap = BitmapUtils.scaleBitmap(photoPath);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}
	
	/**
	 * Returns the dialog without showing it; LoadRecordSongsTask calls show.
	 */
	public ProgressDialog showDialog() {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("加载中.....");
		return dialog;
	}
	
	/**
	 * Despite its name, the argument is the local record id passed by joinMySong; it and race_id
	 * go to the DAO, and null or empty input skips the update. It runs on the task's background
	 * thread.
	 */
	private void updatapkstat(String pkstat){
		if(pkstat!=null&&!"".equals(pkstat)){
			DaoFactory.getRecordSongDao(MyMatchSongActivity.this).updatasongpkid(pkstat, race_id);
		}
	}
	
	/**
	 * params[0] is the share id sent to the server and params[1] the local record id. If the
	 * request throws, the local update is skipped and the error is only logged.
	 */
	class joinMySong extends AsyncTask<String, Void, Void>{

		@Override
		protected Void doInBackground(String... params) {
			try {
				RequestManager.joinMySong(race_id, params[0]);
				updatapkstat(params[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * With no records, the hint is shown and the list hidden. Otherwise the first call creates and
	 * attaches the adapter, and later calls only notify it.
	 */
	void loadData(){
		if(mRecordSongs == null ||mRecordSongs.size() <= 0){
			tishi.setVisibility(View.VISIBLE);
			mspace_ListView.setVisibility(View.GONE);
		}else{
			if (mMspaceMusicAdapter != null) {
				mMspaceMusicAdapter.notifyDataSetChanged();
			} else {
				mMspaceMusicAdapter = new MspaceMusicAdapter(mContext,mRecordSongs);
				mspace_ListView.setAdapter(mMspaceMusicAdapter);
			}
		}
	}
}
