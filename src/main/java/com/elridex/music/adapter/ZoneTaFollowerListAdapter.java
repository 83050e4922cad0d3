/*
 * Shows the followers of a profile as zone_ta_following_unit rows with avatar, nick, sex icon and
 * follower and following counts. Callers fill the list through addFollower and clearFollower,
 * which notify the view, and must call setUserId with the viewer's own id before any row is
 * clicked. Tapping a row whose user has an icon URL opens ZoneTaActivity for that user, or
 * MainActivity with action zone when the follower is the viewer; other rows only show a toast.
 */
package com.elridex.music.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elridex.music.activity.MainActivity;
import com.elridex.music.activity.R;
import com.elridex.music.activity.ZoneTaActivity;
import com.elridex.music.model.UserRelation;
import com.elridex.music.util.ImageLoaderLocal;

import java.util.ArrayList;
import java.util.List;

public class ZoneTaFollowerListAdapter extends BaseAdapter {
	private Context mContext;
	private List<UserRelation> followerList = new ArrayList<UserRelation>();

	public ZoneTaFollowerListAdapter(Context c) {
		super();
		mContext = c;
	}

	/**
	 * Compared against each clicked follower's id; the click handler calls equals on it, so a
	 * click before setUserId throws NullPointerException.
	 */
	private String userId;

	public void setUserId(String id) {
		userId=id;
	}
	
	public void addFollower(List<UserRelation> follower) {

		followerList.addAll(follower);
		notifyDataSetChanged();
	}

	public void clearFollower() {
		followerList.clear();
		notifyDataSetChanged();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		if (v == null) {
			LayoutInflater li = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = li.inflate(R.layout.zone_ta_following_unit, null);
		}

		final UserRelation tempFollower = followerList.get(position);
		if (tempFollower != null) {
			final TextView name = (TextView) v
					.findViewById(R.id.zone_user_name);
			ImageView sex = (ImageView) v.findViewById(R.id.zone_user_sex);
			ImageView image = (ImageView) v.findViewById(R.id.zone_avatar);
			TextView followerNum = (TextView) v
					.findViewById(R.id.zone_follower_num);
			TextView followingNum = (TextView) v
					.findViewById(R.id.zone_following_num);

			// The avatar load and the navigating click handler both need the whole user, icon and
			// URL chain to be non-null; a break anywhere gives the row the toast handler instead.
			if (tempFollower.getUser() != null
					&& tempFollower.getUser().getIcon() != null
					&& tempFollower.getUser().getIcon().getUrl() != null) {
				ImageLoaderLocal imageLoader = new ImageLoaderLocal();
				imageLoader.loadDrawable(tempFollower.getUser().getIcon()
						.getUrl(), image);

				v.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (tempFollower.getUser().getId() != null) {
							// Equal ids mean the viewer tapped their own entry, so MainActivity is
							// opened with action zone rather than a profile page.
							if (!userId.equals(tempFollower.getUser().getId())) {
								// 启动zone_ta界面
								Intent intent = new Intent(mContext,
										ZoneTaActivity.class);
								intent.putExtra("userId", tempFollower.getUser()
										.getId());
								mContext.startActivity(intent);
							} else {
								Intent intent = new Intent(mContext,
										MainActivity.class);
								intent.setAction("zone");
								mContext.startActivity(intent);
							}
						}
					}
				});
			} else {
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Duration 0 is the value of Toast.LENGTH_SHORT.
						Toast.makeText(mContext, "该用户不存在", 0).show();
					}
				});

			}

			// Text fields are filled only when the user's name is non-null, though the label shows
			// the nick; sex 1 picks the man icon, 2 the woman icon, and any other value leaves the
			// background as inflated.
			if (tempFollower.getUser() != null
					&& tempFollower.getUser().getName() != null) {
				name.setText(tempFollower.getUser().getNick());
				if ("1".equals(tempFollower.getUser().getSex())) {
					sex.setBackgroundResource(R.drawable.zone_sex_man);
				} else if ("2".equals(tempFollower.getUser().getSex())) {
					sex.setBackgroundResource(R.drawable.zone_sex_woman);
				}
				followerNum.setText(String.valueOf(tempFollower.getUser()
						.getFollowers()));
				followingNum.setText(String.valueOf(tempFollower.getUser()
						.getFollowing()));
			}

		}
		return v;
	}

	public void setContext(Context mContext) {
		this.mContext = mContext;
	}

}
