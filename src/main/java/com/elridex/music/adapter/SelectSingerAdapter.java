/*
 * Binds singers to rows showing a logo and a name. Each bind recomputes the singer's logoPath from
 * the MD5 of its first image URL and stores it on the Singer object, then shows the cached file if
 * one exists. Otherwise it asks AsyncImageLoader and, when a drawable comes back, displays it and
 * saves it as PNG under that path. Rows without a usable URL or drawable show the app icon.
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
import com.elridex.music.activity.R;
import com.elridex.music.model.ImageBean;
import com.elridex.music.model.Singer;
import com.elridex.music.util.AsyncImageLoader;
import com.elridex.music.util.Md5Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class SelectSingerAdapter extends BaseAdapter{

	private KSongActivity context;
	private LayoutInflater inflater;
	private AsyncImageLoader asyncImageLoader=new AsyncImageLoader();
	
	private List<Singer> data;

	public SelectSingerAdapter(KSongActivity context, List<Singer> data){
		this.context=context;
		this.data=data;
		inflater=context.getLayoutInflater();
	}
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Singer getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		VH vh;
		if(convertView==null){
			vh=new VH();
			convertView=inflater.inflate(R.layout.adapter_ksong_singer,null);
			vh.logo=(ImageView)convertView.findViewById(R.id.ksong_adapter_logo);
			vh.name=(TextView)convertView.findViewById(R.id.ksong_adapter_singer);
			convertView.setTag(vh);
		}else{
			vh=(VH)convertView.getTag();
		}
		Singer singer = data.get(position);
		String logourl=null;
		// Reset first so a path from a previous bind cannot survive if the lookup below fails.
		singer.logoPath=null;
		try {
			ImageBean imageBean = (ImageBean) singer.getImageBeanList().get(0);
			logourl=imageBean.getUrl();
			singer.logoPath=ContextApplication.DIR_SINGER_IMG+Md5Util.getMD5Str(logourl)+".img";
		} catch (Exception e) {
			// Any failure, such as a null or empty image list, lands here; logourl may still be
			// null, and the shared singer.img file is used if it exists.
			singer.logoPath=ContextApplication.DIR_SINGER_IMG+"singer.img";
		}
		if(new File(singer.logoPath).exists()){
			vh.logo.setImageDrawable(Drawable.createFromPath(singer.logoPath));
		}else{
			if(logourl!=null){
				Drawable drawable = asyncImageLoader.loadDrawable(logourl, SelectSingerAdapter.this);
				if(drawable!=null){
					vh.logo.setImageDrawable(drawable);
					// Declared outside the try so finally can close the stream whether or not
					// compress succeeds. A file that cannot be opened is ignored, and the row
					// still shows the drawable.
					FileOutputStream out=null;
					try {
						BitmapDrawable b=(BitmapDrawable)drawable;
						out=new FileOutputStream(singer.logoPath);
						b.getBitmap().compress(Bitmap.CompressFormat.PNG, 20, out);
					} catch (FileNotFoundException e) {
					} finally {
						if(out!=null){
							try {
								out.close();
							} catch (IOException e) {}
						}
					}
				}else{
					vh.logo.setImageResource(R.drawable.icon);
				}
			}else{
				vh.logo.setImageResource(R.drawable.icon);
			}
		}
		vh.name.setText(singer.getSinger_name());
		
		return convertView;
	}
	class VH{
		public ImageView logo;
		public TextView name;
	}
}
