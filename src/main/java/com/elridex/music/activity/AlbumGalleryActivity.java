/*
 * Shows the album pictures passed in the intent as a swipeable full-screen pager, starting at the
 * chosen index, with a "position/total" counter that updates on each swipe. The adapter loads a
 * cached full-size image when its file exists, and otherwise loads the preview first and then the
 * full-size image into the same view.
 */
package com.elridex.music.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.elridex.music.model.ImageBean;
import com.elridex.music.util.ImageLoaderLocal;
import com.elridex.music.util.Md5Util;
import com.elridex.music.view.ViewFlow;
import com.elridex.music.view.ViewFlow.ViewSwitchListener;

import java.io.File;
import java.util.List;

public class AlbumGalleryActivity extends Activity {
	List<ImageBean> albumlist;
	ViewFlow gallery;
	int selection = 0;
	TextView currttext;
	private ImageLoaderLocal asyncImageLoader = new ImageLoaderLocal();
	private String fileDir = ContextApplication.DIR_IMAGE;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.albumgallery);
		selection = getIntent().getIntExtra("selection", 0);
		// The same list the grid passed as a Serializable extra, read back with an unchecked cast.
		albumlist=(List<ImageBean>) getIntent().getSerializableExtra("list");
		initlayout();
	}

	private void initlayout() {
		currttext=(TextView)findViewById(R.id.album_currt);
		gallery = (ViewFlow) findViewById(R.id.album_gallery);
		gallery.setAdapter(new ImageAdapter(), selection);
		// The counter is one-based; opening the first of 5 pictures shows "1/5".
		currttext.setText((selection+1)+"/"+albumlist.size());
		gallery.setOnViewSwitchListener(new ViewSwitchListener(){

			@Override
			public void onSwitched(View view, int position) {
				currttext.setText((position+1)+"/"+albumlist.size());
			}
			
		});
	}

	private class ImageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return albumlist.size();
		}

		@Override
		public Object getItem(int position) {
			return albumlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView mImageView;
			if (convertView == null) {
				mImageView = new ImageView(AlbumGalleryActivity.this);
				// New views fill the pager page; recycled views are reused as they are.
				mImageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));
			} else {
				mImageView = (ImageView) convertView;
			}
			
			// Show the cached full image if present, otherwise the preview first and then the full image
			if (new File(fileDir + Md5Util.getMD5Str(albumlist.get(position).getSource_url())).exists()) {
				asyncImageLoader.loadSourceDrawable(albumlist.get(position).getSource_url(), mImageView);
			} else {
				
				// The smaller URL is loaded first so something appears at once, then the source
				// URL replaces it in the same view.
				asyncImageLoader.loadSourceDrawable(albumlist.get(position).getUrl(), mImageView);
				asyncImageLoader.loadSourceDrawable(albumlist.get(position).getSource_url(), mImageView);
			}

			return mImageView;
		}
	}
}
