/*
 * Shows the accounts a profile follows, one zone_ta_following_unit row each with avatar, nick,
 * counts and sex icon. addFollowing and clearFollowing change the backing list and notify the
 * view, and setUserId must hold the viewer's id before any click. Rows whose user has an icon URL
 * load that avatar and open ZoneTaActivity for the user, or MainActivity with action zone for the
 * viewer's own entry.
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

public class ZoneTaFollowingListAdapter extends BaseAdapter {
	private Context mContext;
	private List<UserRelation> followingList = new ArrayList<UserRelation>();

	public ZoneTaFollowingListAdapter(Context c) {
		super();
		mContext = c;
	}

	/**
	 * Viewer's id, compared with the clicked user's id through userId.equals, so it must be set
	 * before a row is clicked or the click throws NullPointerException.
	 */
	private String userId;

	public void setUserId(String id) {
		userId=id;
	}
	
	public void addFollowing(List<UserRelation> following) {
		followingList.addAll(following);
		notifyDataSetChanged();
	}

	public void clearFollowing() {
		followingList.clear();
		notifyDataSetChanged();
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
		// A new row is inflated on every call, so nothing from an earlier position carries over;
		// convertView goes unused.
		View v = null;
		if (v == null) {
			LayoutInflater li = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = li.inflate(R.layout.zone_ta_following_unit, null);
		}

		final UserRelation tempFollowing = followingList.get(position);
		if (tempFollowing != null) {
			TextView name = (TextView) v.findViewById(R.id.zone_user_name);
			ImageView sex = (ImageView) v.findViewById(R.id.zone_user_sex);
			TextView followerNum = (TextView) v
					.findViewById(R.id.zone_follower_num);
			TextView followingNum = (TextView) v
					.findViewById(R.id.zone_following_num);
			final ImageView image = (ImageView) v
					.findViewById(R.id.zone_avatar);

			// All three links must be non-null for the avatar to load and for the whole row to
			// become clickable.
			if (tempFollowing.getUser() != null
					&& tempFollowing.getUser().getIcon() != null
					&& tempFollowing.getUser().getIcon().getUrl() != null) {
				ImageLoaderLocal imageLoader = new ImageLoaderLocal();
				imageLoader.loadDrawable(tempFollowing.getUser().getIcon()
						.getUrl(), image);
				v.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (tempFollowing.getUser().getId() != null) {
							// Equal ids mean the viewer tapped their own entry, so MainActivity is
							// opened with action zone instead of a profile page.
							if (!userId.equals(tempFollowing.getUser().getId())) {
								// 启动zone_ta界面
								Intent intent = new Intent(mContext,
										ZoneTaActivity.class);
								intent.putExtra("userId", tempFollowing
										.getUser().getId());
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
				// Here the toast handler goes on the avatar only, so tapping elsewhere in such a
				// row does nothing.
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Toast.makeText(mContext, "该用户不存在", 0).show();
					}
				});
			}

			// Nick, counts and sex icon appear only when the user's name is non-null; for example
			// sex 2 sets the woman icon, while a value such as 0 leaves the icon unset.
			if (tempFollowing.getUser() != null
					&& tempFollowing.getUser().getName() != null) {
				name.setText(tempFollowing.getUser().getNick());
				followerNum.setText(String.valueOf(tempFollowing.getUser()
						.getFollowers()));
				followingNum.setText(String.valueOf(tempFollowing.getUser()
						.getFollowing()));
				if ("1".equals(tempFollowing.getUser().getSex())) {
					sex.setBackgroundResource(R.drawable.zone_sex_man);
				} else if ("2".equals(tempFollowing.getUser().getSex())) {
					sex.setBackgroundResource(R.drawable.zone_sex_woman);
				}
			}
		}
		return v;
	}

	public void setContext(Context mContext) {
		this.mContext = mContext;
	}

}
