/*
 * Renders a list of follower relations as freshly inflated rows, each showing avatar, nickname,
 * sex icon and follower and following counts, and wires the row's actions. Callers fill or empty
 * the list through addFollower and clearFollower, and both refresh the view. Tapping follow starts
 * followTaTask, which calls RequestManager.addFoucs off the main thread and, on response code "0",
 * bumps the shown follower count and marks the button followed. Confirming delete starts
 * deleteTaTask, which calls RequestManager.delMyFans and, on success, drops the relation from the
 * list. A toggle in each row shows or hides that row's lower section.
 */
package com.elridex.music.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.elridex.music.activity.R;
import com.elridex.music.activity.ZoneTaActivity;
import com.elridex.music.exception.KmusicException;
import com.elridex.music.model.Resp;
import com.elridex.music.model.UserRelation;
import com.elridex.music.util.ImageLoaderLocal;
import com.elridex.music.util.RequestManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZoneFollowerListAdapter extends BaseAdapter {
	private Context mContext;
	private List<UserRelation> followerList = new ArrayList<UserRelation>();
	/**
	 * Overwritten by every getView call whose user has a name, so it holds only the most recently
	 * bound row's section. Each row's toggle listener captures its own layout when it is created,
	 * so the listeners do not depend on this field later.
	 */
	private LinearLayout zone_follower_down_content = null;

	public ZoneFollowerListAdapter(Context mContext) {
		super();
		this.mContext = mContext;
	}
	/**
	 * Appends rather than replaces, so repeated calls accumulate pages of results; call
	 * clearFollower first to start over.
	 */
	public void addFollower(List<UserRelation> data){
		followerList.addAll(data);
		this.notifyDataSetChanged();
	}
	public void clearFollower(){
		followerList.clear();
		this.notifyDataSetChanged();
	}	
	@Override
	public int getCount() {
		return followerList.size();
	}

	@Override
	public Object getItem(int position) {
		return followerList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View mView=null;
		LayoutInflater  inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call and convertView is never reused, so the listeners
		// and the loaded avatar always belong to this position's relation.
		mView = inflater.inflate(R.layout.zone_follower_unit, null);			
		// Final so the listeners and tasks created below keep acting on this exact relation even
		// if the list changes afterwards.
		final UserRelation tempFollower = followerList.get(position);
		RelativeLayout follower_rela=(RelativeLayout) mView.findViewById(R.id.zone_follower_rela);
		if(tempFollower!=null){
			TextView zone_user_name=(TextView) mView.findViewById(R.id.zone_user_name);
			ImageView zone_user_sex=(ImageView) mView.findViewById(R.id.zone_user_sex);
			TextView zone_follower_num=(TextView) mView.findViewById(R.id.zone_follower_num);
			ImageView zone_avatar=(ImageView) mView.findViewById(R.id.zone_avatar);
			TextView zone_following_num=(TextView) mView.findViewById(R.id.zone_following_num);
			TextView zone_follow_ta=(TextView) mView.findViewById(R.id.zone_follow_ta);
			TextView zone_delete_follower=(TextView) mView.findViewById(R.id.zone_delete_follower);
			ToggleButton zone_follower_spinner=(ToggleButton) mView.findViewById(R.id.zone_follower_spinner);
			// The avatar is loaded, and a row tap opens the user's page, only when user, icon and
			// URL are all present. Otherwise a row tap shows a toast saying the user does not
			// exist.
			if(tempFollower.getUser()!=null&&tempFollower.getUser().getIcon()!=null&&tempFollower.getUser().getIcon().getUrl()!=null){
				ImageLoaderLocal imageLoaderLocal=new ImageLoaderLocal();
				imageLoaderLocal.loadDrawable(tempFollower.getUser().getIcon().getUrl(), zone_avatar);
				follower_rela.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// With no id the tap does nothing.
						if(tempFollower.getUser().getId()!=null){
							Intent intent=new Intent(mContext, ZoneTaActivity.class);
							intent.putExtra("userId", tempFollower.getUser().getId());
							mContext.startActivity(intent);
						}
					}});
			}
			else{
				follower_rela.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						Toast.makeText(mContext, "该用户不存在", Toast.LENGTH_SHORT).show();	
					}});
			}
			
			// The check is on the name, but the text shown is the nickname. Without a user and
			// name, the row keeps its layout defaults and the toggle gets no listener.
			if(tempFollower.getUser()!=null&&tempFollower.getUser().getName()!=null){
				zone_user_name.setText(tempFollower.getUser().getNick());
				// Sex "1" picks the male icon and "2" the female one; any other value leaves the
				// icon unset.
				if("1".equals(tempFollower.getUser().getSex())){
					zone_user_sex.setBackgroundResource(R.drawable.zone_sex_man);
				}
				else if("2".equals(tempFollower.getUser().getSex())){
					zone_user_sex.setBackgroundResource(R.drawable.zone_sex_woman);
				}
				zone_follower_num.setText(String.valueOf(tempFollower.getUser().getFollowers()));
				zone_following_num.setText(String.valueOf(tempFollower.getUser().getFollowing()));
				zone_follower_down_content = (LinearLayout) mView.findViewById(R.id.zone_follower_down_content);
				zone_follower_spinner.setOnCheckedChangeListener(new itemonclick(zone_follower_down_content));
			}
			// keys: "1" follow button, "2" relation, "3" follower count, "4" following count
			final HashMap<String,Object> mapTask=new HashMap<String,Object>();
			mapTask.put("1", zone_follow_ta);
			mapTask.put("2", tempFollower);
			mapTask.put("3", zone_follower_num);
			mapTask.put("4", zone_following_num);
			// A relation already marked "1" shows the followed label in black and gets no click
			// listener. Any other value leaves the button clickable to start followTaTask.
			if(tempFollower.getI_followed().equals("1")){
				zone_follow_ta.setText("已关注");
				zone_follow_ta.setTextColor(Color.rgb(0, 0, 0));
			}else
				zone_follow_ta.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// This listener is set only on the follow button, so only that id reaches
						// the task.
						int id=v.getId();
						switch(id){
						case R.id.zone_follow_ta:
							// The same map goes in twice: through the constructor, so
							// onPostExecute can update the row's views, and as the execute
							// parameter, so doInBackground can read the relation under key "2".
							new followTaTask(mContext,mapTask).execute(mapTask);
							break;
						default:
							break;
						}
						
					}
				
			});
			zone_delete_follower.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					switch(v.getId()){
					case R.id.zone_delete_follower:
						// Deletion runs only from the positive button of this confirmation dialog;
						// the negative button just dismisses it.
						AlertDialog.Builder dialog=new AlertDialog.Builder(mContext);
							dialog.setTitle("提示")
							.setMessage("确定要删除粉丝吗?")
							.setPositiveButton(mContext.getString(R.string.determin), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									new deleteTaTask(mContext,tempFollower).execute();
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
		return mView;
	}
    /**
     * Checked hides the captured section and unchecked shows it; each instance is bound to one
     * row's layout.
     */
    class itemonclick implements CompoundButton.OnCheckedChangeListener{
        LinearLayout zone_liner;
        public itemonclick (LinearLayout zone_liner) {
        this.zone_liner = zone_liner;
        }
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
        zone_liner.setVisibility(View.GONE);
        }else {
        zone_liner.setVisibility(View.VISIBLE);
        }
        }
    }
	/**
	 * Replaces the context used for inflating rows, opening pages and showing dialogs. Tasks that
	 * already exist keep the context they were given.
	 */
	public void setContext(Context mContext) {
		this.mContext = mContext;
	}
	/**
	 * Follows the relation's user in the background, then updates only this row's views. The
	 * UserRelation itself is not changed, so a later getView redraws from the relation's own
	 * values.
	 */
	class followTaTask extends AsyncTask<HashMap, Void, String> {
		private Context context;
		private Map map;
		Resp res;
	    public followTaTask(Context context,Map map) {
	        this.context = context;
	        this.map=map;
	    }

		@Override
		protected String doInBackground(HashMap... params) {
			try {
				// A failed request leaves the row as it was; onPostExecute shows a toast.
				res = RequestManager.addFoucs(((UserRelation)params[0].get("2")).getUser().getId());
			} catch (IllegalStateException e) {
				// IllegalStateException and KmusicException leave res null, which onPostExecute
				// treats as failure.
				e.printStackTrace();
			} catch (KmusicException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// An IOException yields a Resp holding the message; onPostExecute still requires
				// code "0" before it counts as success.
				res = new Resp();
				res.setError_msg(e.getMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (res != null && "0".equals(res.getCode())) {
				// Success adds one to the follower count already shown, so "12" becomes "13", then
				// switches the button to the black followed label.
				Integer num=Integer.parseInt(((TextView)map.get("3")).getText().toString())+1;
				((TextView)map.get("3")).setText(num.toString());
				((TextView)map.get("1")).setText("已关注");
				((TextView)map.get("1")).setTextColor(Color.rgb(0, 0, 0));
			} else {
				Toast.makeText(context, "关注失败", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}

	}
	/**
	 * Removes a follower through RequestManager.delMyFans using the relation given to the
	 * constructor; the execute parameters are not read.
	 */
	class deleteTaTask extends AsyncTask<UserRelation, Void, String> {
		private Context context;
		private UserRelation user;
		Resp res;
	    public deleteTaTask(Context context,UserRelation user) {
	        this.context = context;
	        this.user=user;
	    }

		@Override
		protected String doInBackground(UserRelation... params) {
			try {
				res = RequestManager.delMyFans(user.getUser().getId());
			} catch (IllegalStateException e) {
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
				// Removing the relation and notifying redraws the list without that row. A failed
				// call leaves the list unchanged and shows a toast.
				followerList.remove(user);
				ZoneFollowerListAdapter.this.notifyDataSetChanged();
			} else {
				Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}

	}

}
