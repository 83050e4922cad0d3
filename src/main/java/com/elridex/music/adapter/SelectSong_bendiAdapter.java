/*
 * Binds the Song list shown in KSongActivity to rows with name, singer, difficulty rating, logo
 * and a download button. getView sets each Song's downloadState on every bind: 3 when SongDao
 * holds it as downloaded, 2 when KSongActivity.data_downlist contains it, 1 otherwise. Clicks
 * branch on that field. State 1 logs the action, starts DownloadService, calls addToDownList,
 * saves through SongDao and refreshes adapter_downlist. State 3 opens recording through
 * toRecodeActivityFromBendi. On click, lyrics are fetched in the background whenever the local
 * file is missing or empty.
 */
package com.elridex.music.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elridex.music.activity.KSongActivity;
import com.elridex.music.activity.MainActivity;
import com.elridex.music.activity.R;
import com.elridex.music.dao.SongDao;
import com.elridex.music.model.Song;
import com.elridex.music.service.DownloadService;
import com.elridex.music.util.AsyncImageLoader;
import com.elridex.music.util.DeviceUtil;
import com.elridex.music.util.LocalTools;
import com.elridex.music.util.LogUitl;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class SelectSong_bendiAdapter extends BaseAdapter {

	/**
	 * Supplies the inflater and DAO, and is used for service starts, messages, the download list
	 * and recording navigation.
	 */
	private KSongActivity context;
	/**
	 * Held by reference as passed in; getItem and getView read the caller's current list.
	 */
	private List<Song >data;
	private LayoutInflater inflater;
	private AsyncImageLoader asyncImageLoader;
	private SongDao dao;
	public SelectSong_bendiAdapter(KSongActivity context,List<Song> data) {
		super();
		this.asyncImageLoader = new AsyncImageLoader();
		this.context = context;
		this.data=data;
		inflater = context.getLayoutInflater();
		dao= new SongDao(context);
		
	}

	@Override
	public int getCount() {
		
		return data.size();
	}

	@Override
	public Song getItem(int position) {
	
		// Backed by List.get, so a position outside 0 to size-1 throws IndexOutOfBoundsException.
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return 0;
	}

	

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// position is final so the click listeners can hand it to toRecodeActivityFromBendi.
		final Song song = data.get(position);
		ViewHolder holder;
		// Recycled rows reuse the ViewHolder kept in the view's tag, so lookups run only when a
		// row is first inflated.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_selectsong_bendi, null);
			holder.logo= (ImageView) convertView
					.findViewById(R.id.ksong_adapter_logo);
			holder.songName= (TextView) convertView
					.findViewById(R.id.ksong_adapter_songname);
			holder.songer = (TextView) convertView
					.findViewById(R.id.ksong_adapter_songer);
			holder.step=(RatingBar)convertView.findViewById(R.id.ksong_adapter_nandu);
			holder.down= (Button) convertView
					.findViewById(R.id.ksong_adapter_down);
			holder.downloading=(ProgressBar)convertView.findViewById(R.id.ksong_adapter_loadingimg);
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.songName.setText(song.songName);
		holder.songer.setText(song.rsinger);
		holder.step.setRating(song.step);
		
		// Logo order: the file at logoPath, then the loader's returned drawable (saved to logoPath
		// as PNG so later binds use the file), else the default icon.
		if(new File(song.logoPath).exists())
		{
    		Drawable dw=Drawable.createFromPath(song.logoPath);
			holder.logo.setImageDrawable(dw);
			
		}else
		{
		if(song.logourl!=null)
		{
		// The callback does nothing, so an image that finishes loading later appears only when the
		// row is rebound and the loader returns it.
		Drawable cachedImage = asyncImageLoader.loadDrawable(
				song.logourl, new AsyncImageLoader.ImageCallback() {
				public void imageLoaded(Drawable imageDrawable,
						String imageUrl) {
					// no-op
				}
				});
	
		if (cachedImage != null) {
			holder.logo.setImageDrawable(cachedImage);
			// Write failures are ignored; the drawable is shown either way.
			try {
				FileOutputStream fos = new FileOutputStream(song.logoPath);
				try {
					((BitmapDrawable) cachedImage).getBitmap().compress(Bitmap.CompressFormat.PNG, 50, fos);
				} finally {
					fos.close();
				}
			} catch (IOException e) {
			}
		}else
			holder.logo.setImageResource(R.drawable.icon);
		}else
			holder.logo.setImageResource(R.drawable.icon);
		}
		// Each branch resets clickable and enabled on both button and row, because a recycled row
		// keeps the previous song's settings.
		if(isExist(song))
		{
			holder.down.setClickable(true);
			holder.down.setEnabled(true);
			convertView.setClickable(true);
			convertView.setEnabled(true);
			song.downloadState=3;
			holder.down.setBackgroundResource(R.drawable.bg_song_adapter_finish);
			holder.down.setVisibility(View.VISIBLE);
			holder.downloading.setVisibility(View.GONE);
		}else if(KSongActivity.data_downlist.contains(song))
		{
			song.downloadState=2;
			holder.down.setClickable(false);
			holder.down.setEnabled(false);
			convertView.setClickable(false);
			convertView.setEnabled(false);

			holder.down.setBackgroundResource(R.drawable.bg_song_adapter_downing);
			holder.down.setVisibility(View.GONE);	
			holder.downloading.setVisibility(View.VISIBLE);
		}else
		{
			holder.down.setClickable(true);
			holder.down.setEnabled(true);
			convertView.setClickable(true);
			convertView.setEnabled(true);
			song.downloadState=1;
			holder.down.setBackgroundResource(R.drawable.bg_song_adapter_down);
			holder.down.setVisibility(View.VISIBLE);
			holder.downloading.setVisibility(View.GONE);
		}
		final ViewHolder tmpholder=holder;
		// The button and the row carry the same handler body; edits must be made to both.
		holder.down.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				File f=new File(song.lrcFilePath);
				// Lyrics are fetched whenever the file is missing or empty, independent of the
				// branch taken below.
				if(!f.exists()||f.length()==0)
				{
					new LoadLRCTask().execute(song);
				}
				// State 1 with a URL downloads, and state 3 records. Any other case, including a
				// null musicUrl, shows the error message.
				if(song.musicUrl!=null&&song.downloadState==1)
				{
		    		if (!DeviceUtil.isNetworkAvailable(context)) {
						  LocalTools.showMsg(context, "未发现可用网络!");
						  return;
			    		}  
		    		// The download action is logged only after the network check passes.
		    		LogUitl.writelog(System.currentTimeMillis(), 0, LogUitl.Action2, null);
					Intent intent = new Intent(context, DownloadService.class);
					// The intent carries the song in state 1; it moves to state 2 locally only
					// after the list, DAO and view updates.
					song.downloadState=1;
					song.iscancle=false;
					intent.putExtra("song", song);
					intent.setAction("DownloadService.action.add");
					context.startService(intent);
					// The activity's download list is updated here and its adapter refreshed after
					// the DAO write.
					context.addToDownList(song);
					// Insert or update keyed by song.id, so repeated taps update one stored
					// record.
					if (dao.findById(song.id) == null) {
						dao.insert(song);
					} else {
						dao.update(song);
					}
					context.adapter_downlist.notifyDataSetChanged();
					tmpholder.down.setVisibility(View.GONE);	
					tmpholder.downloading.setVisibility(View.VISIBLE);
					// Only the clicked view is disabled; the row's other handler view changes at
					// the next getView.
					v.setClickable(false);
					v.setEnabled(false);
					song.downloadState=2;
			    	// The animation goes through the static MainActivity.context, not this
			    	// adapter's KSongActivity.
			    	MainActivity.context.anim4downloadClick(tmpholder.down);
				} else if (song.downloadState == 3) {
					context.toRecodeActivityFromBendi(position);
					LogUitl.writelog(System.currentTimeMillis(), 0, LogUitl.Action4, LogUitl.Action4_X1);
					
				} else {
					LocalTools.showMsg(context, "无法下载,歌曲信息错误！");
				}
			}
		});
		// Mirrors the button handler so a tap anywhere on an enabled row starts the same download
		// or recording.
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				File f=new File(song.lrcFilePath);
				if(!f.exists()||f.length()==0)
				{
					new LoadLRCTask().execute(song);
				}
				if(song.musicUrl!=null&&song.downloadState==1)
				{
		    		if (!DeviceUtil.isNetworkAvailable(context)) {
						  LocalTools.showMsg(context, "未发现可用网络!");
						  return;
			    		}  
		    		LogUitl.writelog(System.currentTimeMillis(), 0, LogUitl.Action2, null);
					Intent intent = new Intent(context, DownloadService.class);
					song.downloadState=1;
					song.iscancle=false;
					intent.putExtra("song", song);
					intent.setAction("DownloadService.action.add");
					context.startService(intent);
					
					context.addToDownList(song);
					if (dao.findById(song.id) == null) {
						dao.insert(song);
					} else {
						dao.update(song);
					}
					context.adapter_downlist.notifyDataSetChanged();
					tmpholder.down.setVisibility(View.GONE);	
					tmpholder.downloading.setVisibility(View.VISIBLE);
					v.setClickable(false);
					v.setEnabled(false);
					song.downloadState=2;
			    	MainActivity.context.anim4downloadClick(tmpholder.down);

				} else if (song.downloadState == 3) {
					context.toRecodeActivityFromBendi(position);
					LogUitl.writelog(System.currentTimeMillis(), 0, LogUitl.Action4, LogUitl.Action4_X1);
					
				} else {
					LocalTools.showMsg(context, "无法下载,歌曲信息错误！");
				}
			}
		});
		
		return convertView;
	}

	
	/**
	 * Holds the row's child views, stored as the row's tag in getView.
	 */
	class ViewHolder {
		public ImageView logo;
		public TextView songName;
		public TextView songer;
		public RatingBar step;
		public Button down;
		public ProgressBar downloading;
	}

    /**
     * Downloads lrcUrl into lrcFilePath off the UI thread. Errors are silently dropped and a partly
     * written file is removed; a missing or zero-length file is retried on the next tap.
     */
    private	class LoadLRCTask extends AsyncTask< Song, Void, Void>
    {

		@Override
		protected Void doInBackground( Song... params) {
			
			 BufferedInputStream is =null;
	         BufferedOutputStream bos=null;
	        try{
	            HttpGet get=new HttpGet(params[0].lrcUrl);
	            DefaultHttpClient httpClient=new DefaultHttpClient();
	            HttpResponse response=httpClient.execute(get);
	            HttpEntity entity=response.getEntity();
	            	 // Only a 200 response creates the file; other statuses leave it missing, so
	            	 // the next tap tries again.
	            	 if(response.getStatusLine().getStatusCode()== HttpStatus.SC_OK)
	                 {
	                		is=new BufferedInputStream(entity.getContent());
	                			bos=new BufferedOutputStream(new FileOutputStream(params[0].lrcFilePath));
	                			// Reads in chunks of 20 * 1024 = 20480 bytes until read returns
	                			// -1.
	                			int size=20*1024;
	                			byte[] datas=new byte[size];
	                			int len=0;
	                			while((len=is.read(datas))!=-1){
	                				bos.write(datas,0,len);
	                			}
	                			bos.flush();
	                		

	                 }
	        }catch(Exception e){
	            // bos is set only after the output file opened, so an earlier failure has nothing
	            // to delete.
	            if(bos!=null)
	            	new File(params[0].lrcFilePath).delete();
	        }finally
			{
       	 // Both streams are closed on every path; close errors are only printed.
       	 if(is!=null)
 	    	{
       		 try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
 	    	}
       	 if(bos!=null)
  	    	{
        		 try {
 				bos.close();
 			} catch (IOException e) {
 				e.printStackTrace();
 			}
  	    	}
			}
			return null;
		}
		
    }
    /**
     * True only when SongDao has a record for song.id with downloadState 3. With no record the
     * song is also passed to dao.delete before false is returned.
     */
    public boolean isExist(Song song)
	{
		
			boolean exist = false;
			Song entity = dao.findById(song.id);
			if (entity == null || entity.downloadState != 3) {
				if (entity == null)
					dao.delete(song);
				exist = false;
			} else {
				exist = true;
			}
	
				
		return exist;
	}
}
