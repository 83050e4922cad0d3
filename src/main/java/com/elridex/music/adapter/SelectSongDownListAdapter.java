/*
 * Binds each Song in the download list to a row with its name, singer, progress and two action
 * icons, and reuses inflated rows through the VH holder kept in the view tag. The pause/resume
 * icon flips the song's iscancle flag and sends the matching cancel or add action to
 * DownloadService. The delete icon asks for confirmation, then cancels the download, drops the
 * database record and removes the song from KSongActivity's shared download list. Cover images
 * come from the file at logoPath when it exists; otherwise they come from AsyncImageLoader, and
 * the loaded image is written to logoPath for later binds.
 */
package com.elridex.music.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elridex.music.activity.KSongActivity;
import com.elridex.music.activity.R;
import com.elridex.music.dao.SongDao;
import com.elridex.music.model.Song;
import com.elridex.music.service.DownloadService;
import com.elridex.music.util.AsyncImageLoader;
import com.elridex.music.util.LocalTools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class SelectSongDownListAdapter extends BaseAdapter{
	
	/**
	 * Typed as KSongActivity rather than a plain Context because the delete handler reaches into
	 * that activity's local and song-selection lists and adapters.
	 */
	private KSongActivity context;
	private List<Song> data;
	private LayoutInflater inflater;
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	
	public SelectSongDownListAdapter(KSongActivity context,List<Song> data){
		this.context = context;
		this.data = data;
		this.inflater = context.getLayoutInflater();
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int postion, View convertView, ViewGroup parent) {
		VH holder;
		if(convertView==null){
			holder = new VH();
			convertView = inflater.inflate(R.layout.adapter_selectsong_downlist, null);
			holder.cancle = (ImageView) convertView.findViewById(R.id.ksong_adapter_gedan_cancle);
			holder.logo = (ImageView) convertView.findViewById(R.id.ksong_adapter_gedan_logo);
			holder.name = (TextView) convertView.findViewById(R.id.ksong_adapter_gedan_songname);
			holder.singer = (TextView) convertView.findViewById(R.id.ksong_adapter_gedan_singer);
			holder.progressvalue = (TextView) convertView.findViewById(R.id.ksong_adapter_gedan_progessvalue);
			holder.progress = (ProgressBar) convertView.findViewById(R.id.ksong_adapter_gedan_progress);
			holder.del = (ImageView) convertView.findViewById(R.id.ksong_adapter_gedan_del);
			convertView.setTag(holder);
		}else{
			holder = (VH) convertView.getTag();
		}
		
		final Song song = data.get(postion);
		holder.name.setText(song.songName);
		holder.singer.setText(song.rsinger);
		holder.progress.setProgress(song.progress);
		holder.progressvalue.setText(song.progress+"%");
		// The bar is hidden at zero, so a queued song that has not started shows only the 0% text;
		// INVISIBLE keeps the space, so the row layout does not shift.
		if(song.progress>0){
			holder.progress.setVisibility(View.VISIBLE);
		}else{
			holder.progress.setVisibility(View.INVISIBLE);
		}
		// A true iscancle means the download is stopped, so the icon offers resuming; otherwise it
		// offers pausing.
		if(song.iscancle){
			holder.cancle.setImageResource(R.drawable.bg_download_down);
		}else{
			holder.cancle.setImageResource(R.drawable.bg_download_pause);
		}
		holder.cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 v.setClickable(false);
				 Intent intent = new Intent(context,DownloadService.class);
				 intent.putExtra("song", song);
				 // The flag is toggled before the action is chosen, so the intent follows the new
				 // state: a running song (false) becomes true and is sent as a cancel, and a
				 // stopped one is sent as an add. notifyDataSetChanged redraws the icon from the
				 // flipped flag.
				 song.iscancle = !song.iscancle;
				 notifyDataSetChanged();
				 if(song.iscancle){
					 intent.setAction("DownloadService.action.cancle");
				 }else{
					 intent.setAction("DownloadService.action.add");
				 }
				 context.startService(intent);
				 v.setClickable(true);
			}
		});
		holder.del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(context)
				.setTitle("提示").setMessage("确定要删除吗？")
				.setPositiveButton("删除", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Membership is checked when the user confirms, not when the dialog opens.
						// If the song is no longer in this list, the else branch reports that it
						// already finished downloading, and nothing is deleted.
						if(data.contains(song)){
							Intent intent = new Intent(context,DownloadService.class);
							intent.setAction("DownloadService.action.cancle");
							intent.putExtra("song", song);
							context.startService(intent);
							// The service is told to cancel before the record is deleted and the
							// song is removed from the static shared list; downloadState 1 then
							// marks it as not downloaded.
							new SongDao(context).delete(song);
							KSongActivity.data_downlist.remove(song);
							song.downloadState = 1;
							notifyDataSetChanged();
							KSongActivity.setMusicCountInfo();
							// The other lists may hold an equal song; set at its index stores this
							// instance, now with downloadState 1, and the matching adapter redraws
							// it.
							if(context.data_bendi.contains(song)){
								context.data_bendi.set(context.data_bendi.indexOf(song),song);
								context.adapter_bendi.notifyDataSetChanged();
							}
							if(context.data_xuange.contains(song)){
								context.data_xuange.set(context.data_xuange.indexOf(song),song);
								context.adapter_xuange.notifyDataSetChanged();
							}
						}else{
							LocalTools.showMsg(context, song.songName+" 已下载完成,删除失败!");
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
			}
		});
		// logoPath must be non-null here, since the File constructor needs a path.
		if(new File(song.logoPath).exists()){
			holder.logo.setImageDrawable(Drawable.createFromPath(song.logoPath));
		}else{
			String logourl = song.logourl;
			if(logourl!=null){
				// The loader receives this adapter; when it returns null, the default icon is
				// shown instead.
				Drawable bitmap = asyncImageLoader.loadDrawable(logourl,this);
				if(bitmap!=null){
					holder.logo.setImageDrawable(bitmap);
					try {
						BitmapDrawable d = (BitmapDrawable)bitmap;
						Bitmap b = d.getBitmap();
						// The image is saved as PNG at logoPath so the next bind takes the file
						// branch above. PNG ignores the quality argument, and a file that cannot
						// be opened only skips the caching.
						FileOutputStream out = new FileOutputStream(song.logoPath);
						try {
							b.compress(Bitmap.CompressFormat.PNG,50, out);
						} finally {
							try {
								out.close();
							} catch (IOException e) {
							}
						}
					} catch (FileNotFoundException e) {
						
					}
				}else{
					holder.logo.setImageResource(R.drawable.icon);
				}
			}else{
				holder.logo.setImageResource(R.drawable.icon);
			}
		}
		return convertView;
	}
	
	/**
	 * Holds the row's child views so that recycled rows skip findViewById.
	 */
	class VH{
		public ImageView logo;
		public ImageView cancle;
		public ImageView del;
		public TextView name;
		public TextView singer;
		public ProgressBar progress;
		public TextView progressvalue;
	}

}
