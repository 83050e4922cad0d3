/*
 * Binds songs to rows with a cover, name, singer, difficulty rating and a selection checkbox, and
 * caches covers to a file in the same way as the other song adapters. Checking a row toggles the
 * song's ischecked flag and tells KSongActivity through checkGeDanItem. The exception is the song
 * MediaRecordService is recording: its checkbox stays unchecked and its row shows a playing
 * marker. reset handles a dragged song by computing a fractional orderno between its new
 * neighbours, saving it through SongDao and then moving the song within the backing list.
 */
package com.elridex.music.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elridex.music.activity.KSongActivity;
import com.elridex.music.activity.R;
import com.elridex.music.dao.SongDao;
import com.elridex.music.model.Song;
import com.elridex.music.service.MediaRecordService;
import com.elridex.music.util.AsyncImageLoader;
import com.elridex.music.util.LocalTools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class SelectSongGeDanAdapter extends BaseAdapter{
	
	private KSongActivity context;
	private List<Song> data;
	private LayoutInflater inflater;
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	
	public SelectSongGeDanAdapter(KSongActivity context,List<Song> data){
		this.context = context;
		this.data = data;
		this.inflater = context.getLayoutInflater();
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Song getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int postion, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final Song song = data.get(postion);
		if(convertView==null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_selectsong_gedan, null);
			holder.logo = (ImageView) convertView.findViewById(R.id.ksong_adapter_gedan_logo);
			holder.songName = (TextView) convertView.findViewById(R.id.ksong_adapter_gedan_songname);
			holder.songer = (TextView) convertView.findViewById(R.id.ksong_adapter_gedan_songer);
			holder.step = (RatingBar) convertView.findViewById(R.id.ksong_adapter_gedan_nandu);
			holder.ischecked = (CheckBox) convertView.findViewById(R.id.ksong_adapter_gedan_ischecked);
			holder.clickView = convertView.findViewById(R.id.ksong_adapter_gedan_click);
			holder.isplaying = (ImageView) convertView.findViewById(R.id.ksong_adapter_gedan_isplay);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.songName.setText(song.songName);
		holder.songer.setText(song.rsinger);
		holder.step.setRating(song.step);
		
		if(new File(song.logoPath).exists()){
			holder.logo.setImageDrawable(Drawable.createFromPath(song.logoPath));
		}else{
			String logourl = song.logourl;
			if(logourl!=null){
				Drawable bitmap = asyncImageLoader.loadDrawable(logourl,this);
				if(bitmap!=null){
					holder.logo.setImageDrawable(bitmap);
					// out starts as null so that the finally block closes only a stream that was
					// actually opened.
					FileOutputStream out = null;
					try {
						BitmapDrawable d = (BitmapDrawable)bitmap;
						Bitmap b = d.getBitmap();
						out = new FileOutputStream(song.logoPath);
						b.compress(Bitmap.CompressFormat.PNG,50, out);
					} catch (FileNotFoundException e) {
						
					} finally {
						if(out!=null){
							try {
								out.close();
							} catch (IOException e) {
							}
						}
					}
				}else{
					holder.logo.setImageResource(R.drawable.icon);
				}
			}else{
				holder.logo.setImageResource(R.drawable.icon);
			}
		}
		
		if(song.ischecked){
			holder.ischecked.setChecked(true);
		}else{
			holder.ischecked.setChecked(false);
		}
		
		// Both branches set a listener on every bind, because a recycled row may still carry the
		// listener for a different song.
		if(!song.equals(MediaRecordService.recordingSong)){
			holder.ischecked.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The flag is flipped on the model, and the redraw sets the checkbox from it,
					// before the activity is told of the change.
					song.ischecked = !song.ischecked;
					notifyDataSetChanged();
					context.checkGeDanItem();
				}
			});
			holder.isplaying.setVisibility(View.INVISIBLE);
		}else{
			holder.ischecked.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((CheckBox)v).setChecked(false);
					LocalTools.showMsg(context, "该歌曲正在录制...");
				}
			});
			holder.isplaying.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	class ViewHolder{
		public ImageView logo;
		public TextView songName;
		public TextView songer;
		public RatingBar step;
		public CheckBox ischecked;
		public ImageView isplaying;
		public View clickView;
	}
	
	 /**同步锁**/
    private final Object mLock = new Object();
	/**重新设置被拖动歌曲的位置**/
	public void reset(Song song,int position){
		if(this.data!=null){
	        synchronized (mLock) {
	        	if(position==0){
	        		// Example: a first orderno of 7 gives 7/2.33 ≈ 3.0, which is below the current
	        		// first.
	        		song.orderno = data.get(0).orderno/2.33;
	        	}else if(position == (data.size()-1)){
	        		// Example: a last orderno of 10 gives 10 + 10/2.33 ≈ 14.29, which is past the
	        		// current last.
	        		song.orderno = data.get(data.size()-1).orderno+(data.get(data.size()-1).orderno/2.33);
	        	}else{
	        		// Moving up (old index greater than position) places the song between
	        		// position-1 and position; moving down places it between position and
	        		// position+1. Example: neighbours 10 and 20 give 10 + 10/2.33 ≈ 14.29.
	        		if(data.indexOf(song)>position)
	        			song.orderno = data.get(position-1).orderno+((data.get(position).orderno-data.get(position-1).orderno)/2.33);
	        		else
	        			song.orderno = data.get(position).orderno+((data.get(position+1).orderno-data.get(position).orderno)/2.33);
	        	}
	        	// The value is computed and saved before the song is removed and reinserted, so
	        	// the neighbour reads above use the list in its old order.
	        	new SongDao(context).update(song);
	        	// 先从原位置移除该歌曲
	        	data.remove(song);
	        	// 在position处插入该歌曲
	        	data.add(position, song);
	        }
		}
        notifyDataSetChanged();
	}
}
