/*
 * Shows the users the current user follows, one freshly inflated row per relation, with avatar,
 * nickname, sex icon and counts. addFollowing appends and clearFollowing empties the list, and
 * each refreshes the view. Tapping a row opens that user's page when an avatar URL exists. The
 * cancel button asks for confirmation, then runs deleteFollowTask, which calls
 * RequestManager.delMyFocusUser in the background and, on response code "0", removes the relation
 * and redraws.
 */
package com.elridex.music.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elridex.music.activity.R;
import com.elridex.music.activity.ZoneTaActivity;
import com.elridex.music.model.Resp;
import com.elridex.music.model.UserRelation;
import com.elridex.music.util.ImageLoaderLocal;
import com.elridex.music.util.RequestManager;

import java.util.ArrayList;
import java.util.List;

public class ZoneFollowingListAdapter extends BaseAdapter {
	private Context mContext;
	private List<UserRelation> followingList=new ArrayList<UserRelation>();
	public ZoneFollowingListAdapter(Context mContext) {
		super();
		this.mContext = mContext;
	}
	public void addFollowing(List<UserRelation> data){
		followingList.addAll(data);
		this.notifyDataSetChanged();
	}
	public void clearFollowing(){
		followingList.clear();
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return followingList.size();
	}

	@Override
	public Object getItem(int position) {
		return followingList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View mView=null;
		LayoutInflater  inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is built on each call; convertView is not reused.
		mView = inflater.inflate(R.layout.zone_following_unit, null);												
		final UserRelation tempFollowing=followingList.get(position);
		if(tempFollowing!=null){
			TextView zone_user_name=(TextView) mView.findViewById(R.id.zone_user_name);
			ImageView zone_user_sex=(ImageView) mView.findViewById(R.id.zone_user_sex);
			TextView zone_follower_num=(TextView) mView.findViewById(R.id.zone_follower_num);
			TextView zone_following_num=(TextView) mView.findViewById(R.id.zone_following_num);
			ImageView zone_avatar=(ImageView) mView.findViewById(R.id.zone_avatar);
			Button zone_cancel_follow=(Button) mView.findViewById(R.id.zone_cancel_follow);
			// Here the whole row is the tap target. Opening the user's page needs user, icon and
			// URL all present; otherwise the tap shows a toast saying the user does not exist.
			if(tempFollowing.getUser()!=null&&tempFollowing.getUser().getIcon()!=null&&tempFollowing.getUser().getIcon().getUrl()!=null){
				ImageLoaderLocal imageLoaderLocal=new ImageLoaderLocal();
				imageLoaderLocal.loadDrawable(tempFollowing.getUser().getIcon().getUrl(), zone_avatar);
				mView.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						if(tempFollowing.getUser().getId()!=null){
							Intent intent=new Intent(mContext, ZoneTaActivity.class);
							intent.putExtra("userId", tempFollowing.getUser().getId());
							mContext.startActivity(intent);
						}
					}
					});
			}
			else{
				mView.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						Toast.makeText(mContext, "该用户不存在", Toast.LENGTH_SHORT).show();						
					}
					});
			}
			// Only users with a name get text, a sex icon and counts. The cancel button listener
			// is also set only inside this check.
			if(tempFollowing.getUser()!=null&&tempFollowing.getUser().getName()!=null){
				zone_user_name.setText(tempFollowing.getUser().getNick());
				if("1".equals(tempFollowing.getUser().getSex())){
					zone_user_sex.setBackgroundResource(R.drawable.zone_sex_man);
				}
				else if("2".equals(tempFollowing.getUser().getSex())){
					zone_user_sex.setBackgroundResource(R.drawable.zone_sex_woman);
				}
				zone_follower_num.setText(String.valueOf(tempFollowing.getUser().getFollowers()));
				zone_following_num.setText(String.valueOf(tempFollowing.getUser().getFollowing()));
			zone_cancel_follow.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					switch(v.getId()){
					case R.id.zone_cancel_follow:
						AlertDialog.Builder dialog=new AlertDialog.Builder(mContext);
						dialog.setTitle("提示")
						.setMessage("确定要取消关注吗?")
						.setPositiveButton(mContext.getString(R.string.determin), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								// The relation goes to the constructor, so execute needs no
								// arguments.
								new deleteFollowTask(tempFollowing).execute();	
								dialog.dismiss();									
							}
						})
						.setNegativeButton(mContext.getString(R.string.no), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();									
							}
						})
						.create().show();															
					}					
				}});
			}
				}
		return mView;
	}
	/**
	 * getView and deleteFollowTask's toast both read mContext when they run, so a replaced context
	 * also reaches tasks that have not finished.
	 */
	public void setContext(Context mContext) {
		this.mContext = mContext;
	}
	class deleteFollowTask extends AsyncTask<UserRelation, Void, String> {
		Resp res;
		private UserRelation user;
		public deleteFollowTask(UserRelation user) {
			this.user=user;
		}
		@Override
		protected String doInBackground(UserRelation... params) {
			try {
				res = RequestManager.delMyFocusUser(user.getUser().getId());
			} catch (Exception e) {
				e.printStackTrace();
				res = new Resp();
				res.setError_msg(e.getMessage());
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			if (res != null && "0".equals(res.getCode())) {
				followingList.remove(user);
				ZoneFollowingListAdapter.this.notifyDataSetChanged();
			} else if (res != null) {
				Toast.makeText(mContext, "取消关注失败", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
		
	}

}
