/*
 * Supplies the same category tiles as a plain finite list, with each position mapping directly
 * onto the data. Each tile shows the category name and an image from AsyncImageLoader, falling
 * back to a default drawable when the item has no image or the loader returns null. Unlike
 * KSongTypeAdapter, it keeps no disk cache and no checked background.
 */
package com.elridex.music.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elridex.music.activity.KSongActivity;
import com.elridex.music.activity.MainActivity;
import com.elridex.music.activity.R;
import com.elridex.music.model.ImageBean;
import com.elridex.music.model.base.MusicClassInfo;
import com.elridex.music.util.AsyncImageLoader;

import java.util.List;

public class KSongTypeAdapter2 extends BaseAdapter{

	private KSongActivity context;
	private LayoutInflater inflater;
	private AsyncImageLoader asyncImageLoader=new AsyncImageLoader ();
	private List<MusicClassInfo> data;

	public KSongTypeAdapter2(KSongActivity context,List<MusicClassInfo> data){
		this.context=context;
		this.data=data;
		inflater=context.getLayoutInflater();
	}
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public MusicClassInfo getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MusicClassInfo musicClassInfo=data.get(position);
		VH vh;
		if(convertView==null){
			vh=new VH();
			convertView=inflater.inflate(R.layout.adapter_ksong_headview, null);
			vh.img=(ImageView)convertView.findViewById(R.id.ksong_adapter_typeimg);
			// Sized once per created view: a third of the screen width minus 10, with image height
			// width / 1.5, e.g. 720 / 3 - 10 = 230 wide and 153 high.
			int iw=MainActivity.screenWidth/3-10;
			ViewGroup.LayoutParams lp = vh.img.getLayoutParams();
			lp.width = iw;
			lp.height = (int) (iw / 1.5);
			vh.type=(TextView)convertView.findViewById(R.id.ksong_adapter_songtype);
			vh.type.getLayoutParams().width=iw;
			convertView.setTag(vh);
		}else{
			vh=(VH)convertView.getTag();
		}
		vh.type.setText(musicClassInfo.getSearch_type_name());
		ImageBean classImage = musicClassInfo.getClassImage();
		// Every branch sets the image, so a recycled view never keeps a picture from another
		// category.
		if(classImage!=null){
			String url = classImage.getUrl();
			Drawable drawable = asyncImageLoader.loadDrawable(url, KSongTypeAdapter2.this);
			if(drawable!=null){
				vh.img.setImageDrawable(drawable);
			}else{
				vh.img.setImageResource(R.drawable.bg_ksong_type_defaultimg);
			}
		}else{
			vh.img.setImageResource(R.drawable.bg_ksong_type_defaultimg);
		}
		return convertView;
	}
	class VH{
		public ImageView img;
		public TextView type;
	}
}
