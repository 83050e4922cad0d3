/*
 * Feeds a list of received comments grouped by work. Each ZoneComment carries one RecordBean and a
 * short list of Comment previews; entries are appended via addComment and drawn by getView from a
 * freshly inflated row. The row header is filled from the work: the cover or the owner's avatar,
 * the owner's sex and nickname, the title, and the view and support counts. Up to three previews
 * are filled underneath. Tapping the comment area opens ZoneCommentAllActivity for the work's id
 * and title, and tapping the song area opens Kmusic_OnlineRecordActivity for the work id.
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
 * 空间收到评论列表
 */
public class ZoneCommentReceiveListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Backs every count and position lookup; entries stay in the order they were added.
	 */
	private List<ZoneComment> zoneComList = new ArrayList<ZoneComment>();

	public ZoneCommentReceiveListAdapter(Context context) {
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
			view = inflater.inflate(R.layout.zone_comment_receive_item, null);
		}
		// Each entry bundles one work with the comment previews for that work.
		final ZoneComment tempComment = zoneComList.get(position);
		List<Comment> commentList = tempComment.getCommentList();
		RecordBean workbean = tempComment.getWork();

		if (tempComment != null) {
			// 获取绑定组件
			TextView zone_name = (TextView) view
					.findViewById(R.id.tv_user_name);
			TextView zone_song_name = (TextView) view
					.findViewById(R.id.tv_user_song_name);
			ImageView iv_sex = (ImageView) view
					.findViewById(R.id.iv_user_sex);
			TextView zone_receiver_number = (TextView) view
					.findViewById(R.id.tv_user_receiver_number);
			TextView zone_recommend_number = (TextView) view
					.findViewById(R.id.tv_user_recommend_number);
			RelativeLayout zone_song_layout = (RelativeLayout) view
					.findViewById(R.id.zone_song_all);
			LinearLayout zone_comment_layout = (LinearLayout) view
					.findViewById(R.id.zone_comment_all);
			ImageView zone_avatar = (ImageView) view.findViewById(R.id.zone_avatar);
					
			// 渲染用户头像  音乐基本信息
			if (workbean != null && workbean.getImageList() != null
					&& workbean.getUser() != null
					&& workbean.getUser().getName() != null) {
				// The header is filled only when the work, its image list, its owner and the
				// owner's name all exist; otherwise the views keep their inflated contents and no
				// click handlers are set. A work with images shows the first one (e.g. two images
				// give the first image's URL); with none, the owner's icon URL is used.
				if(workbean.getImageList().size() > 0){
					ImageLoaderLocal imageLoader = new ImageLoaderLocal();
					imageLoader.loadDrawable(((ImageBean) workbean.getImageList().get(0)).getUrl(),zone_avatar);
				}else{
					ImageLoaderLocal imageLoader = new ImageLoaderLocal();
					imageLoader.loadDrawable(workbean.getUser().getIcon()
							.getUrl(), zone_avatar);
				}
				// Sex "1" picks the male icon and "2" the female one; any other value leaves the
				// background as inflated.
				if ("1".equals(workbean.getUser().getSex())) {
					iv_sex.setBackgroundResource(R.drawable.zone_sex_man);
				} else if ("2".equals(workbean.getUser().getSex())) {
					iv_sex.setBackgroundResource(R.drawable.zone_sex_woman);
				}
				zone_song_name.setText(workbean.getWorks_keyword());
				zone_name.setText(workbean.getUser().getNick());
				// View and support counts are passed straight from the work's getters.
				zone_receiver_number.setText(workbean.getView_count());
				zone_recommend_number.setText(workbean.getSupport());

				// The listener captures tempComment and reads the work again at tap time, sending
				// both works_id and works_name.
				zone_comment_layout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								ZoneCommentAllActivity.class);
						intent.putExtra("works_id",
								tempComment.getWork().getWorks_id());
						intent.putExtra("works_name", tempComment.getWork()
								.getWorks_keyword());
						mContext.startActivity(intent);
					}
				});

				// Only works_id is sent to the recording page.
				zone_song_layout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								Kmusic_OnlineRecordActivity.class);
						intent.putExtra("works_id", tempComment.getWork()
								.getWorks_id());
						mContext.startActivity(intent);
					}
				});
			}
			// 获取组件
			TextView zone_comment_name_xb1 = (TextView) view
					.findViewById(R.id.zone_comment_user_text1);
			TextView zone_comment_name_xb2 = (TextView) view
					.findViewById(R.id.zone_comment_user_text2);
			TextView zone_comment_name_xb3 = (TextView) view
					.findViewById(R.id.zone_comment_user_text3);
			TextView zone_comment_text_xb1 = (TextView) view
					.findViewById(R.id.zone_comment_text1);
			TextView zone_comment_text_xb2 = (TextView) view
					.findViewById(R.id.zone_comment_text2);
			TextView zone_comment_text_xb3 = (TextView) view
					.findViewById(R.id.zone_comment_text3);
			TextView zone_comment_num = (TextView) view
					.findViewById(R.id.zone_comment_num);
			// The number of previews picks the case. Sizes 1, 2 and 3 show that many name and text
			// pairs, each text prefixed with two spaces; size 0 or more than 3 matches no case and
			// shows none. Rows are only made visible here, never hidden, which relies on the row
			// being freshly inflated.
			switch (commentList.size()) {
			case 1:
				// 配置组件
				zone_comment_text_xb1.setVisibility(View.VISIBLE);
				zone_comment_name_xb1
						.setVisibility(View.VISIBLE);
				// 填充数据
				zone_comment_name_xb1
						.setText(commentList.get(0).getmUser().getNick());
				zone_comment_text_xb1.setText("  "
						+ commentList.get(0).getContent());
				break;

			case 2:	
				// 配置组件
				zone_comment_text_xb1.setVisibility(View.VISIBLE);
				zone_comment_name_xb1
						.setVisibility(View.VISIBLE);
				// 填充数据
				zone_comment_name_xb1
						.setText(commentList.get(0).getmUser().getNick());
				zone_comment_text_xb1.setText("  "
						+ commentList.get(0).getContent());
				// 配置组件
				zone_comment_text_xb2
						.setVisibility(View.VISIBLE);
				zone_comment_name_xb2
						.setVisibility(View.VISIBLE);
				// 填充数据
				zone_comment_name_xb2
						.setText(commentList.get(1).getmUser().getNick());
				zone_comment_text_xb2.setText("  "
						+ commentList.get(1).getContent());
				break;
			case 3:
				// 配置组件
				zone_comment_text_xb1
						.setVisibility(View.VISIBLE);
				zone_comment_name_xb1
						.setVisibility(View.VISIBLE);
				// 填充数据
				zone_comment_name_xb1
						.setText(commentList.get(0).getmUser().getNick());
				zone_comment_text_xb1.setText("  "
						+ commentList.get(0).getContent());
				// 配置组件
				zone_comment_text_xb2
						.setVisibility(View.VISIBLE);
				zone_comment_name_xb2
						.setVisibility(View.VISIBLE);
				// 填充数据
				zone_comment_name_xb2
						.setText(commentList.get(1).getmUser().getNick());
				zone_comment_text_xb2.setText("  "
						+ commentList.get(1).getContent());
				// 配置组件
				zone_comment_text_xb3
						.setVisibility(View.VISIBLE);
				zone_comment_name_xb3
						.setVisibility(View.VISIBLE);
				// 填充数据
				zone_comment_name_xb3
						.setText(commentList.get(2).getmUser().getNick());
				zone_comment_text_xb3.setText("  "
						+ commentList.get(2).getContent());
				zone_comment_num.setVisibility(View.VISIBLE);
				// Only the three-preview case shows the total, e.g. a review count of 12 yields
				// "...共有12条评论"; the case then falls into default, which only breaks.
				zone_comment_num.setText("...共有"
						+ workbean.getReview_count() + "条评论");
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
