/*
 * Lists QQ friends as freshly inflated rows showing nickname, avatar, sex icon and the app
 * nickname, with a follow button for friends not yet followed. addQQFriend appends and
 * clearQQFriend empties the list, and each refreshes the view. Tapping a row opens the friend's
 * page when a user id exists. Tapping follow runs followTaTask, which calls
 * RequestManager.addFoucs in the background and, on response code "0", sets the friend's
 * is_followed to "1" and redraws, so the row then shows the followed label.
 */
package com.elridex.music.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elridex.music.activity.R;
import com.elridex.music.activity.ZoneTaActivity;
import com.elridex.music.exception.KmusicException;
import com.elridex.music.model.Resp;
import com.elridex.music.model.base.QQUser;
import com.elridex.music.util.ImageLoaderLocal;
import com.elridex.music.util.RequestManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ZoneQQFriendListAdapter extends BaseAdapter {	
	private Context mContext;
	private List<QQUser> qqList=new ArrayList<QQUser>();
	public ZoneQQFriendListAdapter(Context mContext) {
		super();
		this.mContext = mContext;
	}
	public void addQQFriend(List<QQUser> data){
		qqList.addAll(data);
		this.notifyDataSetChanged();
	}	
	public void clearQQFriend(){
		qqList.clear();
		this.notifyDataSetChanged();
	}	
	@Override
	public int getCount() {
		return qqList.size();
	}

	@Override
	public Object getItem(int position) {
		return qqList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View mView=null;
		LayoutInflater  factory = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call, so listeners are never carried over from another
		// friend.
		mView = factory.inflate(R.layout.zone_qq_friend_unit, null);
		RelativeLayout qq_rela=(RelativeLayout) mView.findViewById(R.id.zone_qq__rela);
		final QQUser tempQQUser=qqList.get(position);
		if(tempQQUser!=null){
			//name
			TextView type=(TextView) mView.findViewById(R.id.zone_user_name);
			type.setText(tempQQUser.getQq_nickname());
			//icon
			ImageView zone_avatar=(ImageView) mView.findViewById(R.id.zone_avatar);
			// Without a face URL, the avatar keeps whatever image the layout gives it.
			if(tempQQUser.getQq_face()!=null){
				ImageLoaderLocal imageLoaderLocal=new ImageLoaderLocal();
				imageLoaderLocal.loadDrawable(tempQQUser.getQq_face(), zone_avatar);
			}
			qq_rela.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Friends with no app user id ignore the tap.
					if(tempQQUser.getUser_id()!=null){
						Intent intent=new Intent(mContext, ZoneTaActivity.class);
						intent.putExtra("userId", tempQQUser.getUser_id());						
						mContext.startActivity(intent);
					}
				}});
			//sex
			ImageView zone_user_sex=(ImageView) mView.findViewById(R.id.zone_user_sex);
			// "1" shows the male icon and "2" the female one; any other value leaves the icon
			// unset.
			if("1".equals(tempQQUser.getQq_sex())){
				zone_user_sex.setBackgroundResource(R.drawable.zone_sex_man);
			}
			if("2".equals(tempQQUser.getQq_sex())){
				zone_user_sex.setBackgroundResource(R.drawable.zone_sex_woman);
			}
			TextView zone_baoyou=(TextView) mView.findViewById(R.id.zone_baoyou);
			zone_baoyou.setText(tempQQUser.getNick());
			TextView zone_follow_ta=(TextView) mView.findViewById(R.id.zone_follow_ta);
			// A followed friend gets only the followed label. Everyone else gets the follow
			// background and a click listener.
			if("1".equals(tempQQUser.getIs_followed())){
				zone_follow_ta.setText("已关注");
			}else{
				zone_follow_ta.setBackgroundResource(R.drawable.zone_ta_follow_ta);
				zone_follow_ta.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						switch(v.getId()){
						case R.id.zone_follow_ta:
							new followTaTask(tempQQUser).execute();
							break;
						default:
							break;
						}
						
					}
				
			});
			}
		}			
		return mView;		
		}
	
	public void setContext(Context mContext) {
		this.mContext = mContext;
	}
	/**
	 * Follows one friend by app user id. It updates the QQUser rather than the views and lets
	 * getView redraw the row.
	 */
	class followTaTask extends AsyncTask<Void, Void, String> {
		Resp res;
	    QQUser qqUser;
	    public followTaTask(QQUser qqUser) {
	        this.qqUser=qqUser;
	    }
		@Override
		protected String doInBackground(Void... params) {
			try {
				// A failed request leaves the row as it was; onPostExecute shows a toast.
				res = RequestManager.addFoucs(qqUser.getUser_id());
			} catch (IllegalStateException e) {
				// IllegalStateException and KmusicException leave res null, so onPostExecute shows
				// the failure toast.
				e.printStackTrace();
			} catch (KmusicException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				res = new Resp();
				res.setError_msg(e.getMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (res != null && "0".equals(res.getCode())) {
				// Marking the model as followed and notifying makes the next getView show the
				// followed label with no listener, so the follow cannot be triggered twice from
				// the redrawn row.
				qqUser.setIs_followed("1");
				ZoneQQFriendListAdapter.this.notifyDataSetChanged();
			} else {
				Toast.makeText(mContext, "关注失败", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}

	}
}
