/*
 * Supplies song-category tiles that repeat endlessly: the count is raised to Integer.MAX_VALUE and
 * every position is folded back onto the data list by modulo. Each tile shows the category name,
 * an image and a background that follows the item's isChecked flag. Category images are cached on
 * disk under a name built from the MD5 of their URL. When no cached file exists, AsyncImageLoader
 * is asked, and any drawable it returns is shown and written to that file for later binds.
 */
package com.elridex.music.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elridex.music.activity.ContextApplication;
import com.elridex.music.activity.KSongActivity;
import com.elridex.music.activity.MainActivity;
import com.elridex.music.activity.R;
import com.elridex.music.model.ImageBean;
import com.elridex.music.model.base.MusicClassInfo;
import com.elridex.music.util.AsyncImageLoader;
import com.elridex.music.util.Md5Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class KSongTypeAdapter extends BaseAdapter{

	private KSongActivity context;
	private LayoutInflater inflater;
	private AsyncImageLoader asyncImageLoader=new AsyncImageLoader ();
	private List<MusicClassInfo> data;

	public KSongTypeAdapter(KSongActivity context,List<MusicClassInfo> data){
		this.context=context;
		this.data=data;
		inflater=context.getLayoutInflater();
	}
	@Override
	public int getCount() {
		// An empty list reports zero, so the list never calls getView, whose modulo would
		// otherwise divide by zero.
		return data.size()==0?0:Integer.MAX_VALUE;
	}

	@Override
	public MusicClassInfo getItem(int position) {
		int index;
		if(data.size()==0){
			return null;
		}else{
			// Wraps the virtual position onto the real list, e.g. with 4 categories position 9
			// maps to index 1.
			index=position%data.size();
		}
		return data.get(index);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int index=position%data.size();
		MusicClassInfo musicClassInfo=data.get(index);
		VH vh;
		if(convertView==null){
			vh=new VH();
			convertView=inflater.inflate(R.layout.adapter_ksong_headview, null);
			vh.img=(ImageView)convertView.findViewById(R.id.ksong_adapter_typeimg);
			// The tile is a third of the screen width minus 10, with a 3:2 image, e.g. 1080 / 3 -
			// 10 = 350 wide and (int)(350 / 1.5) = 233 high. These sizes are set only when the
			// view is created and are kept on reuse.
			int iw=MainActivity.screenWidth/3-10;
			ViewGroup.LayoutParams lp = vh.img.getLayoutParams();
			lp.width = iw;
			lp.height = (int) (iw / 1.5);
			vh.type=(TextView)convertView.findViewById(R.id.ksong_adapter_songtype);
			vh.type.getLayoutParams().width=iw;
			vh.bg=convertView.findViewById(R.id.ksong_adapter_typebg);
			convertView.setTag(vh);
		}else{
			vh=(VH)convertView.getTag();
		}
		vh.type.setText(musicClassInfo.getSearch_type_name());
		ImageBean classImage = musicClassInfo.getClassImage();
		if(classImage!=null){
			String url = classImage.getUrl();
			if(url!=null){
				String logoPath=ContextApplication.DIR_TYPE_IMAGE+Md5Util.getMD5Str(url)+".img";
				if(new File(logoPath).exists()){
					vh.img.setImageDrawable(Drawable.createFromPath(logoPath));
				}else{
					// Only a drawable returned here is shown and persisted. Failures opening or
					// closing the file are swallowed, so the tile still shows the image even if
					// caching fails.
					Drawable drawable = asyncImageLoader.loadDrawable(url, KSongTypeAdapter.this);
					if(drawable!=null){
						vh.img.setImageDrawable(drawable);
						try {
							BitmapDrawable b=(BitmapDrawable)drawable;
							FileOutputStream out=new FileOutputStream(logoPath);
							try {
								b.getBitmap().compress(Bitmap.CompressFormat.PNG, 50, out);
							} finally {
								try { out.close(); } catch (IOException e) {}
							}
						} catch (FileNotFoundException e) {}
					}else{
						vh.img.setImageResource(R.drawable.bg_ksong_type_defaultimg);
					}
				}
			}else{
				vh.img.setImageResource(R.drawable.bg_ksong_type_defaultimg);
			}
		}else{
			vh.img.setImageResource(R.drawable.bg_ksong_type_defaultimg);
		}

		if(musicClassInfo.isChecked){
			vh.bg.setBackgroundResource(R.drawable.bg_ksong_type_checked);
		}else{
			vh.bg.setBackgroundResource(R.drawable.bg_ksong_type_default);
		}
		return convertView;
	}
	class VH{
		public ImageView img;
		public TextView type;
		public View bg;
	}
}
