/*
 * Feeds a grid of album images from a list of ImageBean entries. Each cell is a square a third of
 * the screen width across, and its image is loaded by URL through ImageLoaderLocal into the cell's
 * ImageView.
 */
package com.elridex.music.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elridex.music.activity.R;
import com.elridex.music.model.ImageBean;
import com.elridex.music.util.ImageLoaderLocal;

import java.util.List;

public class Albumadapter extends BaseAdapter {
	List<ImageBean> albumlist;
	Activity context;
	String fromtype;
	private ImageLoaderLocal asyncImageLoader = new ImageLoaderLocal();
	int width;
	Resources res;

	LayoutInflater inflater;

	public Albumadapter(List albumlist, Activity context,String fromtype) {
		this.albumlist = albumlist;
		this.context = context;
		this.fromtype = fromtype;
		inflater = LayoutInflater.from(context);
		// Three equal columns after reserving 30 pixels of spacing, e.g. a 1080-pixel-wide display
		// gives (1080 - 30) / 3 = 350-pixel cells.
		width = (context.getWindowManager().getDefaultDisplay().getWidth() - 30) / 3;
		res=context.getResources();
	}

	public int getCount() {
		return albumlist.size();
	}

	public Object getItem(int position) {
		return albumlist.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A new item view is inflated on every call, so each cell has its own ImageView for the
		// loader to fill.
		View v = inflater.inflate(R.layout.album_item, null);
		v.setLayoutParams(new AbsListView.LayoutParams(width, width));
		ImageView imageView = (ImageView) v.findViewById(R.id.albumgridview_item_image);

		asyncImageLoader.loadDrawable(albumlist.get(position).getUrl(), imageView);

		return v;
	}

}
