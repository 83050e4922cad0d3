/*
 * Lists recorded works on a profile page, one zone_ta_song_unit row each with title keyword, the
 * user's nick, listen and like counts and a cover image. addSong and clearSong change the backing
 * list and notify the view. Tapping a row opens Kmusic_OnlineRecordActivity with the work's
 * works_id extra, provided the record has a user with a non-null id; a null entry instead shows a
 * toast on tap.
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

import com.elridex.music.activity.Kmusic_OnlineRecordActivity;
import com.elridex.music.activity.R;
import com.elridex.music.model.ImageBean;
import com.elridex.music.model.RecordBean;
import com.elridex.music.util.ImageLoaderLocal;

import java.util.ArrayList;
import java.util.List;

public class ZoneTaSongListAdapter extends BaseAdapter {
	private List<RecordBean> songList = new ArrayList<RecordBean>();
	private Context mContext;

	public ZoneTaSongListAdapter(Context c) {
		super();
		mContext = c;
	}

	public void addSong(List<RecordBean> song) {
		songList.addAll(song);
		notifyDataSetChanged();
	}

	public void clearSong() {
		songList.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return songList.size();
	}

	@Override
	public Object getItem(int position) {
		return songList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a fresh row, so any field left unset below stays at its layout
		// default.
		View v = null;
		if (v == null) {
			LayoutInflater li = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = li.inflate(R.layout.zone_ta_song_unit, null);
		}

		// A non-null entry may have a null user, so the nick is set only when the user is present.
		final RecordBean tempSong = songList.get(position);
		if (tempSong != null) {
			final TextView songName = (TextView) v
					.findViewById(R.id.zone_song_name);
			TextView singer = (TextView) v.findViewById(R.id.zone_singer);
			// The title comes from the works keyword, and the counts are passed straight to
			// setText from the record's view count and support values.
			songName.setText(tempSong.getWorks_keyword());
			if (tempSong.getUser() != null)
				singer.setText(tempSong.getUser().getNick());
			TextView listenCount = (TextView) v
					.findViewById(R.id.zone_listen_num);
			listenCount.setText(tempSong.getView_count());
			TextView goodCount = (TextView) v.findViewById(R.id.zone_good_num);
			goodCount.setText(tempSong.getSupport());
			ImageView image = (ImageView) v.findViewById(R.id.zone_avatar);
			// The cover is set only when the user's icon URL is non-null. Otherwise the row has
			// none. The click handler is always set.
			if (tempSong.getUser() != null
					&& tempSong.getUser().getIcon() != null
					&& tempSong.getUser().getIcon().getUrl() != null) {
				// The first entry of the image list is preferred as the cover; with an empty list,
				// the user's icon URL is loaded instead.
				if (tempSong.getImageList().size() > 0) {
					ImageLoaderLocal imageLoader = new ImageLoaderLocal();
					imageLoader.loadDrawable(((ImageBean) tempSong.getImageList().get(0))
							.getUrl(), image);
				} else {
					ImageLoaderLocal imageLoader = new ImageLoaderLocal();
					imageLoader.loadDrawable(tempSong.getUser().getIcon()
							.getUrl(), image);
				}
			}

				v.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Only the user and the user id are checked here; the works id itself is
						// passed on without a check.
						if (tempSong.getUser() != null && tempSong.getUser().getId() != null) {
							Intent intent = new Intent(mContext,
									Kmusic_OnlineRecordActivity.class);
							intent.putExtra("works_id",
									tempSong.getWorks_id());
							mContext.startActivity(intent);
						}
					}
				});

		}else{
			// A null record still gets a row, whose text and image stay as inflated, and tapping
			// it shows a short toast.
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Toast.makeText(mContext, "该用户不存在", 0).show();
				}
			});
		}
		return v;
	}
	public void setContext(Context mContext) {
		this.mContext = mContext;
	}
}
