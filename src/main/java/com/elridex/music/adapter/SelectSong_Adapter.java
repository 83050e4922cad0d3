/*
 * Binds the songs of KSong_XuanGeListActivity to rows with a cover, name, singer, difficulty
 * rating and a download button whose look follows each song's download state. The state is
 * recomputed on every bind: a SongDao record with state 3 means finished, membership in
 * DownloadService.taskQueue means queued, and anything else means not downloaded. The button and
 * the row share one click flow. It first fetches missing lyrics through LoadLRCTask. It then
 * either queues the download with DownloadService and records the song in the database and in
 * KSongActivity's shared download list, or, for a finished song, opens the recording screen for
 * that position.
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
import com.elridex.music.activity.KSong_XuanGeListActivity;
import com.elridex.music.activity.R;
import com.elridex.music.dao.SongDao;
import com.elridex.music.model.Song;
import com.elridex.music.service.DownloadService;
import com.elridex.music.util.AsyncImageLoader;
import com.elridex.music.util.DeviceUtil;
import com.elridex.music.util.LocalTools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class SelectSong_Adapter extends BaseAdapter{
	
	/**
	 * Typed as the concrete activity because the click handlers call its anim4downloadClick and
	 * toRecordActivity.
	 */
	private KSong_XuanGeListActivity context;
	private List<Song> data;
	private LayoutInflater inflater;
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	/**
	 * One DAO per adapter, queried on every bind by isExist and on every download click.
	 */
	private SongDao dao;
	
	public SelectSong_Adapter(KSong_XuanGeListActivity context,List<Song> data){
		this.context = context;
		this.data = data;
		this.inflater = context.getLayoutInflater();
		this.dao = new SongDao(context);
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
	public View getView(final int postion, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final Song song = data.get(postion);
		if(convertView==null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_selectsong, null);
			holder.logo = (ImageView) convertView.findViewById(R.id.ksong_adapter_logo);
			holder.songName = (TextView) convertView.findViewById(R.id.ksong_adapter_songname);
			holder.songer = (TextView) convertView.findViewById(R.id.ksong_adapter_songer);
			holder.step = (RatingBar) convertView.findViewById(R.id.ksong_adapter_nandu);
			holder.down = (Button) convertView.findViewById(R.id.ksong_adapter_down);
			holder.downloading = (ProgressBar) convertView.findViewById(R.id.ksong_adapter_loadingimg);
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
					try {
						BitmapDrawable d = (BitmapDrawable)bitmap;
						Bitmap b = d.getBitmap();
						// Failures to open or close the file both land in the outer catch and only
						// skip the cache write; the drawable is already shown.
						FileOutputStream fos = new FileOutputStream(song.logoPath);
						try {
							b.compress(Bitmap.CompressFormat.PNG,50, fos);
						} finally {
							fos.close();
						}
					} catch (IOException e) {
						
					}
				}else{
					holder.logo.setImageResource(R.drawable.icon);
				}
			}else{
				holder.logo.setImageResource(R.drawable.icon);
			}
		}
		
		// downloadState: 1 = not downloaded, 2 = in download queue, 3 = finished
		if(isExist(song)){
			holder.down.setClickable(true);
			holder.down.setEnabled(true);
			convertView.setClickable(true);
			convertView.setEnabled(true);
			holder.down.setBackgroundResource(R.drawable.bg_song_adapter_finish);
			holder.down.setVisibility(View.VISIBLE);
			holder.downloading.setVisibility(View.GONE);
			song.downloadState = 3;
		}else{
			// A queued song has its button and row disabled and shows the spinner, so clicks
			// cannot send a second add for it.
			if(DownloadService.taskQueue.contains(song)){
				song.downloadState = 2;
				holder.down.setClickable(false);
				holder.down.setEnabled(false);
				convertView.setClickable(false);
				convertView.setEnabled(false);
				holder.down.setBackgroundResource(R.drawable.bg_song_adapter_downing);
				holder.down.setVisibility(View.GONE);
				holder.downloading.setVisibility(View.VISIBLE);
			}else{
				song.downloadState = 1;
				holder.down.setClickable(true);
				holder.down.setEnabled(true);
				convertView.setClickable(true);
				convertView.setEnabled(true);
				holder.down.setBackgroundResource(R.drawable.bg_song_adapter_down);
				holder.down.setVisibility(View.VISIBLE);
				holder.downloading.setVisibility(View.GONE);
			}
		}
		// A final copy is needed by the anonymous listeners; it refers to the holder this row had
		// at bind time.
		final ViewHolder finalHolder = holder;
		holder.down.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Lyrics are fetched whenever the file is missing or empty, whether or not a
				// download starts.
				File file = new File(song.lrcFilePath);
				if(!file.exists()||file.length()==0l){
					new LoadLRCTask().execute(song);
				}
				// A null musicUrl, or any state other than 1 or 3, falls through to the error
				// message; rows in state 2 are normally not clickable.
				if(song.musicUrl!=null&&song.downloadState == 1){
					if(!DeviceUtil.isNetworkAvailable(context)){
						LocalTools.showMsg(context, "未发现可用网络!");
					}else{
						Intent intent = new Intent(context,DownloadService.class);
						// downloadState is set to 1 before the intent and the DAO write, so both
						// carry state 1 with iscancle false. Only afterwards is the in-memory
						// state raised to 2 to match the queued look.
						song.downloadState = 1;
						song.iscancle = false;
						intent.putExtra("song", song);
						intent.setAction("DownloadService.action.add");
						context.startService(intent);
						// A new id is inserted and an existing one is updated, so a repeated
						// download reuses the stored record.
						if(dao.findById(song.id)==null){
							dao.insert(song);
						}else{
							dao.update(song);
						}
						song.downloadState = 2;
						// The shared list is checked first so that a song queued again after a
						// cancel is not added twice.
						if(!KSongActivity.data_downlist.contains(song))
							KSongActivity.data_downlist.add(song);
						finalHolder.down.setVisibility(View.GONE);
						finalHolder.downloading.setVisibility(View.VISIBLE);
						v.setClickable(false);
						v.setEnabled(false);
						context.sendBroadcast(new Intent("com.elridex.music.activity.startdownload"));
						context.anim4downloadClick(finalHolder.down);
					}
				}else if(song.downloadState == 3){
					// postion is captured at bind time and passed on as the list index.
					context.toRecordActivity(postion);
				}else{
					LocalTools.showMsg(context, "无法下载,歌曲信息错误！");
				}
			}
		});
		
		// Runs the same flow as the button, except that here v is the row, so the button is
		// disabled explicitly as well.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				File file = new File(song.lrcFilePath);
				if(!file.exists()||file.length()==0l){
					new LoadLRCTask().execute(song);
				}
				if(song.musicUrl!=null&&song.downloadState == 1){
					if(!DeviceUtil.isNetworkAvailable(context)){
						LocalTools.showMsg(context, "未发现可用网络!");
					}else{
						Intent intent = new Intent(context,DownloadService.class);
						song.downloadState = 1;
						song.iscancle = false;
						intent.putExtra("song", song);
						intent.setAction("DownloadService.action.add");
						context.startService(intent);
						if(dao.findById(song.id)==null){
							dao.insert(song);
						}else{
							dao.update(song);
						}
						song.downloadState = 2;
						if(!KSongActivity.data_downlist.contains(song))
							KSongActivity.data_downlist.add(song);
						finalHolder.down.setVisibility(View.GONE);
						finalHolder.downloading.setVisibility(View.VISIBLE);
						v.setClickable(false);
						v.setEnabled(false);
						finalHolder.down.setClickable(false);
						finalHolder.down.setEnabled(false);
						context.sendBroadcast(new Intent("com.elridex.music.activity.startdownload"));
						context.anim4downloadClick(finalHolder.down);
					}
				}else if(song.downloadState == 3){
					context.toRecordActivity(postion);
				}else{
					LocalTools.showMsg(context, "无法下载,歌曲信息错误！");
				}
			}
		});
		return convertView;
	}
	
	class ViewHolder{
		public ImageView logo;
		public TextView songName;
		public TextView songer;
		public RatingBar step;
		public Button down;
		public ProgressBar downloading; 
	}
	
	/**
	 * Returns true only when a stored record exists with state 3. When no record exists, it still
	 * calls dao.delete with the song; a record in any other state is left untouched.
	 */
	public boolean isExist(Song song){
		Song s = dao.findById(song.id);
		if(s!=null&&s.downloadState == 3){
			return true;
		}else{
			if(s==null){
				dao.delete(song);
			}
			return false;
		}
	}
	
	/**
	 * Downloads one song's lyric file off the UI thread. It reports nothing back, so the file
	 * simply appears at lrcFilePath when done.
	 */
	private class LoadLRCTask extends AsyncTask<Song, Void, Void>{
		@Override
		protected Void doInBackground(Song... song) {
			BufferedInputStream in = null;
			BufferedOutputStream out = null;
			try {
				HttpGet hg = new HttpGet(song[0].lrcUrl);
				DefaultHttpClient client = new DefaultHttpClient();
				HttpResponse resopnse = client.execute(hg);
				HttpEntity en = resopnse.getEntity();
				// Only a 200 response is written; any other status leaves no file, so the next
				// click tries again.
				if(resopnse.getStatusLine().getStatusCode() == 200){
					in = new BufferedInputStream(en.getContent());
					out = new BufferedOutputStream(new FileOutputStream(song[0].lrcFilePath));
					int b;
					// Copies in 20 KB chunks (20 × 1024 = 20480 bytes) and writes only the b bytes
					// that each read returned.
					byte buffer[] = new byte[20*1024];
					while ((b = in.read(buffer)) != -1) {
						out.write(buffer, 0, b);
					}
					out.flush();
				}
			} catch (Exception e) {
				// out is non-null only once the file has been opened, so a partial file is deleted
				// and the missing-or-empty check will fetch it again.
				if(out!=null){
					new File(song[0].lrcFilePath).delete();
				}
			}finally{
				if(in!=null){
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if(out!=null){
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}
	}
}
