/*
 * Feeds a list view with comment rows for one work. Callers push pages of Comment objects through
 * addComment and wipe them with clearComment, and getView builds a fresh row for each position
 * from the shared comList. A row shows the commenter's avatar, nickname, sex icon, time and text.
 * Tapping the row opens either another user's space or the viewer's own space, decided by
 * comparing the commenter's id with the id given to setUserId.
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
import com.elridex.music.model.base.Comment;
import com.elridex.music.util.ImageLoaderLocal;

import java.util.ArrayList;
import java.util.List;

/**
 * 空间评论列表适配器
 */
public class ZoneCommentAllListAdapter extends BaseAdapter {
	/**
	 * Used both to inflate rows and to start activities from click handlers; setContext can
	 * replace it after construction, and listeners read the field at tap time, so they see the new
	 * value.
	 */
	private Context mContext;
	private List<Comment> comList = new ArrayList<Comment>();
	/**
	 * Id of the viewing user; while it is null, tapping a row that has an avatar does nothing.
	 */
	private String userId;

	public ZoneCommentAllListAdapter(Context context) {
		this.mContext = context;
	}

	/**
	 * Appends rather than replaces, so repeated paging calls accumulate; notifyDataSetChanged
	 * makes the list query getCount again and redraw.
	 */
	public void addComment(List<Comment> list) {
		comList.addAll(list);
		this.notifyDataSetChanged();
	}

	public void clearComment() {
		comList.clear();
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return comList.size();
	}

	@Override
	public Object getItem(int position) {
		return comList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift after clearComment and a reload.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// 每次都重新加载条目布局，不复用 convertView
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.zone_comment_all_item, null);
		}
		final Comment tempComment = comList.get(position);

		// A comment without a user keeps the inflated layout untouched and gets no click handler.
		if (tempComment != null && tempComment.getmUser() != null) {
			TextView tv_name = (TextView) view.findViewById(R.id.tv_user_name);
			ImageView iv_sex = (ImageView) view.findViewById(R.id.iv_user_sex);
			ImageView iv_avatar = (ImageView) view
					.findViewById(R.id.iv_user_avatar);
			// 渲染用户头像
			if (tempComment.getmUser() != null
					&& tempComment.getmUser().getIcon() != null
					&& tempComment.getmUser().getIcon().getUrl() != null) {
				// A row is clickable through to a profile only when the avatar URL exists;
				// otherwise the else branch binds a toast saying the user does not exist.
				ImageLoaderLocal imageLoader = new ImageLoaderLocal();
				imageLoader.loadDrawable(tempComment.getmUser().getIcon()
						.getUrl(), iv_avatar);
				// 条目绑定点击事件
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A matching id opens MainActivity with action "zone"; a different id
						// opens ZoneTaActivity with that id as the "userId" extra.
						if (userId != null && tempComment.getmUser().getId() != null) {
							if (!userId.equals(tempComment.getmUser().getId())) {
								Intent intent = new Intent(mContext,
										ZoneTaActivity.class);
								intent.putExtra("userId", tempComment
										.getmUser().getId());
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
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Toast.makeText(mContext, "该用户不存在", Toast.LENGTH_SHORT)
								.show();
					}
				});
			}
			// 渲染用户数据
			if (tempComment.getmUser() != null
					&& tempComment.getmUser().getName() != null) {
				// The name, time and content are filled only when the user has a name, although
				// the label itself shows the nickname.
				tv_name.setText(tempComment.getmUser().getNick());
				// Sex "1" picks the male icon and "2" the female one; any other value leaves the
				// background as inflated.
				if ("1".equals(tempComment.getmUser().getSex())) {
					iv_sex.setBackgroundResource(R.drawable.zone_sex_man);
				} else if ("2".equals(tempComment.getmUser().getSex())) {
					iv_sex.setBackgroundResource(R.drawable.zone_sex_woman);
				}
				((TextView) view.findViewById(R.id.tv_comment_send_time))
						.setText(tempComment.getCreatetime());
				((TextView) view.findViewById(R.id.tv_comment_content))
						.setText(tempComment.getContent());
			}
		}
		return view;
	}

	public void setContext(Context context) {
		this.mContext = context;
	}
	
	/**
	 * This must be set before rows are tapped, or profile navigation never fires.
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

}
