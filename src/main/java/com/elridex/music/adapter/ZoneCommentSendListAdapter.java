/*
 * Feeds a list of the viewer's sent comments grouped by work. Each ZoneComment holds one
 * RecordBean plus up to three of the viewer's Comment entries; entries are appended via addComment
 * and drawn by getView on a freshly inflated row. The header is filled from the work (cover or
 * owner avatar, owner sex and nickname, title, view and support counts) and wires two taps: the
 * comment area opens ZoneCommentAllActivity and the song area opens Kmusic_OnlineRecordActivity.
 * Below it, each sent comment shows only its content and send time, since the author is the
 * viewer.
 */
package com.elridex.music.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elridex.music.activity.Kmusic_OnlineRecordActivity;
import com.elridex.music.activity.R;
import com.elridex.music.activity.ZoneCommentAllActivity;
import com.elridex.music.model.ImageBean;
import com.elridex.music.model.RecordBean;
import com.elridex.music.model.ZoneComment;
import com.elridex.music.model.base.Comment;
import com.elridex.music.util.ImageLoaderLocal;

import java.util.ArrayList;
import java.util.List;

/**
 * 空间发送评论列表
 */
public class ZoneCommentSendListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Backs every count and position lookup; entries stay in insertion order until clearComment
	 * empties the list.
	 */
	private List<ZoneComment> zoneComList = new ArrayList<ZoneComment>();

	public ZoneCommentSendListAdapter(Context context) {
		this.mContext = context;
	}

	/**
	 * Appends one page; callers call clearComment first to replace the contents instead.
	 */
	public void addComment(List<ZoneComment> list) {
		zoneComList.addAll(list);
		this.notifyDataSetChanged();
	}

	public void clearComment() {
		zoneComList.clear();
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return zoneComList.size();
	}

	@Override
	public Object getItem(int position) {
		return zoneComList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// 每次都重新加载条目布局，不复用 convertView
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.zone_comment_send_item, null);
		}
		// Each entry bundles one work with the viewer's comments on it.
		final ZoneComment tempComment = zoneComList.get(position);
		List<Comment> commentList = tempComment.getCommentList();
		RecordBean workbean = tempComment.getWork();

		if (tempComment != null) {

			// 加载组件
			TextView zone_name = (TextView) view
					.findViewById(R.id.tv_user_name);
			LinearLayout zone_comment_layout = (LinearLayout) view
					.findViewById(R.id.zone_comment_all);
			RelativeLayout zone_song_layout = (RelativeLayout) view
					.findViewById(R.id.zone_song_all);
			TextView zone_song_name = (TextView) view
					.findViewById(R.id.tv_user_song_name);
			TextView zone_receiver_number = (TextView) view
					.findViewById(R.id.tv_user_receiver_number);
			TextView zone_recommend_number = (TextView) view
					.findViewById(R.id.tv_user_recommend_number);
			ImageView tv_user_sex = (ImageView) view
					.findViewById(R.id.iv_user_sex);
			ImageView zone_avatar = (ImageView) view.findViewById(R.id.zone_avatar);
					
			// 渲染用户头像 音乐基本信息
			if (workbean != null && workbean.getImageList() != null
					&& workbean.getUser() != null
					&& workbean.getUser().getName() != null) {
				
				// The header is filled only when the work, its image list, its owner and the
				// owner's name exist. With images, the first one is shown (e.g. three images give
				// the first image's URL); with none, the owner's icon URL is used.
				if(workbean.getImageList().size() > 0){
					ImageLoaderLocal imageLoader = new ImageLoaderLocal();
					imageLoader.loadDrawable(((ImageBean) workbean.getImageList().get(0)).getUrl(),zone_avatar);
				}else{
					ImageLoaderLocal imageLoader = new ImageLoaderLocal();
					imageLoader.loadDrawable(workbean.getUser().getIcon()
							.getUrl(), zone_avatar);
				}
				// 评论事件绑定
				zone_comment_layout
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The work is read from the captured entry when tapped, passing
								// works_id and works_name.
								Intent intent = new Intent(mContext,
										ZoneCommentAllActivity.class);
								intent.putExtra("works_id",tempComment
										.getWork().getWorks_id());
								intent.putExtra("works_name",tempComment
										.getWork().getWorks_keyword());
								mContext.startActivity(intent);
							}
						});
				// 作品绑定点击事件
				zone_song_layout
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Only works_id is sent to the recording page.
								Intent intent = new Intent(mContext,
										Kmusic_OnlineRecordActivity.class);
								intent.putExtra("works_id", tempComment
										.getWork().getWorks_id());
								mContext.startActivity(intent);
							}
						});
				// Sex "1" picks the male icon and "2" the female one; any other value leaves the
				// background as inflated.
				if ("1".equals(workbean.getUser().getSex())) {
					tv_user_sex.setBackgroundResource(R.drawable.zone_sex_man);
				} else if ("2".equals(workbean.getUser().getSex())) {
					tv_user_sex
							.setBackgroundResource(R.drawable.zone_sex_woman);
				}
				zone_name.setText(workbean.getUser().getNick());
				zone_song_name.setText(workbean.getWorks_keyword());
				// View and support counts are passed straight from the work's getters.
				zone_receiver_number.setText(workbean.getView_count());
				zone_recommend_number.setText(workbean.getSupport());
			}
			// 加载组件
			RelativeLayout zone_send_comment_layout_xb1 = (RelativeLayout) view
					.findViewById(R.id.zone_send_text1);
			RelativeLayout zone_send_comment_layout_xb2 = (RelativeLayout) view
					.findViewById(R.id.zone_send_text2);
			RelativeLayout zone_send_comment_layout_xb3 = (RelativeLayout) view
					.findViewById(R.id.zone_send_text3);

			// These three labels are made bold on every row.
			TextView tv1 = (TextView) view.findViewById(R.id.textView1);
			TextView tv2 = (TextView) view.findViewById(R.id.textView2);
			TextView tv3 = (TextView) view.findViewById(R.id.textView3);

			// Fake bold thickens strokes while drawing instead of switching to a bold typeface.
			tv1.getPaint().setFakeBoldText(true);
			tv2.getPaint().setFakeBoldText(true);
			tv3.getPaint().setFakeBoldText(true);

			TextView zone_comment_content_xb1 = (TextView) view
					.findViewById(R.id.tv_comment_content1);
			TextView zone_comment_content_xb2 = (TextView) view
					.findViewById(R.id.tv_comment_content2);
			TextView zone_comment_content_xb3 = (TextView) view
					.findViewById(R.id.tv_comment_content3);

			TextView zone_send_time_xb1 = (TextView) view
					.findViewById(R.id.tv_comment_time1);
			TextView zone_send_time_xb2 = (TextView) view
					.findViewById(R.id.tv_comment_time2);
			TextView zone_send_time_xb3 = (TextView) view
					.findViewById(R.id.tv_comment_time3);

			// The number of sent comments picks how many row layouts become visible. Sizes 1 to 3
			// fill that many rows with content prefixed by two tabs plus the creation time; size 0
			// or more than 3 matches no case and shows none. Rows are only made visible, never
			// hidden, which relies on each row being freshly inflated.
			switch (commentList.size()) {
			case 1:
				// 配置 记载组件数据
				zone_send_comment_layout_xb1
						.setVisibility(View.VISIBLE);
				zone_comment_content_xb1.setText("\t\t"
						+ commentList.get(0).getContent());
				zone_send_time_xb1.setText(commentList
						.get(0).getCreatetime());
				break;
			case 2:
				// 配置 记载组件数据
				zone_send_comment_layout_xb1
						.setVisibility(View.VISIBLE);
				zone_comment_content_xb1.setText("\t\t"
						+ commentList.get(0).getContent());
				zone_send_time_xb1.setText(commentList
						.get(0).getCreatetime());
				// 配置 记载组件数据
				zone_send_comment_layout_xb2
						.setVisibility(View.VISIBLE);
				zone_comment_content_xb2.setText("\t\t"
						+ commentList.get(1).getContent());
				zone_send_time_xb2.setText(commentList
						.get(1).getCreatetime());
				break;
			case 3:
				// 配置 记载组件数据
				zone_send_comment_layout_xb1
						.setVisibility(View.VISIBLE);
				zone_comment_content_xb1.setText("\t\t"
						+ commentList.get(0).getContent());
				zone_send_time_xb1.setText(commentList
						.get(0).getCreatetime());
				// 配置 记载组件数据
				zone_send_comment_layout_xb2
						.setVisibility(View.VISIBLE);
				zone_comment_content_xb2.setText("\t\t"
						+ commentList.get(1).getContent());
				zone_send_time_xb2.setText(commentList
						.get(1).getCreatetime());
				// 配置 记载组件数据
				zone_send_comment_layout_xb3
						.setVisibility(View.VISIBLE);
				zone_comment_content_xb3.setText("\t\t"
						+ commentList.get(2).getContent());
				zone_send_time_xb3.setText(commentList
						.get(2).getCreatetime());
			// Case 3 falls into default, which only breaks.
			default:
				break;
			}
		}
		return view;
	}

	/**
	 * Replaces the context used for inflation and for starting activities; bound listeners read
	 * the field at tap time, so they see the new one too.
	 */
	public void setContext(Context context) {
		this.mContext = context;
	}
}
