/*
 * Feeds a list or grid of square album images: callers append ImageBean pages with addAlbum or
 * empty it with clearAlbum, and both notify the attached view. getView sizes each cell's image to
 * the width given at construction, then hands the bean's URL to a new ImageLoaderLocal.
 */
package com.elridex.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elridex.music.activity.R;
import com.elridex.music.model.ImageBean;
import com.elridex.music.util.ImageLoaderLocal;

import java.util.ArrayList;
import java.util.List;

public class ZoneTaAlbumListAdapter extends BaseAdapter {
	private List<ImageBean> albumList = new ArrayList<ImageBean>();
	private Context mContext;
	/**
	 * Side length in pixels for every album image; getView sets both width and height to it, so a
	 * value of 200 yields 200 by 200 cells.
	 */
	int mWidth;

	public ZoneTaAlbumListAdapter(Context c, int width) {
		super();
		mWidth = width;
		mContext = c;
	}

	public void addAlbum(List<ImageBean> albums) {
		albumList.addAll(albums);
		notifyDataSetChanged();
	}

	public void clearAlbum() {
		albumList.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return albumList.size();
	}

	@Override
	public Object getItem(int position) {
		return albumList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater li = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = li.inflate(R.layout.zone_ta_album, null);
		}

		ImageView albumImage = (ImageView) convertView
				.findViewById(R.id.zone_album);
		ViewGroup.LayoutParams lp = albumImage.getLayoutParams();
		lp.height = mWidth;
		lp.width = mWidth;
		albumImage.setLayoutParams(lp);

		ImageBean tempAlbum = albumList.get(position);
		// Loading starts only for a non-null bean with a non-null URL; otherwise the image view
		// keeps whatever a recycled row last showed.
		if (tempAlbum != null && albumList != null
				&& albumList.get(position) != null
				&& albumList.get(position).getUrl() != null) {
			ImageLoaderLocal imageLoader = new ImageLoaderLocal();
			imageLoader.loadDrawable(albumList.get(position).getUrl(),
					albumImage);
		}
		return convertView;
	}

	public void setContext(Context mContext) {
		this.mContext = mContext;
	}
}
