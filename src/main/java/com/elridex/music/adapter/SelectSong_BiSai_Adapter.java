/*
 * Binds a list of Song objects to rows for MatchSongActivity. Each row shows the name, the singer,
 * a difficulty RatingBar, a logo and a download button whose look depends on download state.
 * getView works out that state on every bind and writes it into the Song: 3 when the SongDao
 * record says downloaded, 2 when DownloadService.taskQueue holds the song, 1 otherwise. The click
 * handlers branch on that field. A state-1 click starts DownloadService, saves the song through
 * SongDao and adds it to KSongActivity.data_downlist, while a state-3 click opens the recording
 * screen. LoadLRCTask fetches missing lyrics in the background on any click.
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
import com.elridex.music.activity.MatchSongActivity;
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

public class SelectSong_BiSai_Adapter extends BaseAdapter {

	/**
	 * Supplies the inflater and DAO, and is used for service starts, messages, the broadcast, the
	 * download animation and recording navigation.
	 */
	private MatchSongActivity context;
	/**
	 * Held by reference as passed in, so getCount and getView always read the caller's current
	 * list.
	 */
	private List<Song> data;
	private LayoutInflater inflater;
	/**
	 * One loader per adapter; only drawables it returns straight from loadDrawable are used, since
	 * the callback below does nothing.
	 */
	private AsyncImageLoader asyncImageLoader;
	private SongDao dao;

	public SelectSong_BiSai_Adapter(MatchSongActivity context, List<Song> data) {
		super();
		this.asyncImageLoader = new AsyncImageLoader();
		this.context = context;
		this.data = data;
		inflater = context.getLayoutInflater();
		dao = new SongDao(context);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// position is final so the click listeners can pass it to toRecordActivity.
		final Song song = data.get(position);
		ViewHolder holder;
		// Recycled rows reuse the ViewHolder stored as the view's tag, so findViewById runs only
		// when a row is first inflated.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_selectsong, null);
			holder.logo = (ImageView) convertView
			.findViewById(R.id.ksong_adapter_logo);
			holder.songName = (TextView) convertView
			.findViewById(R.id.ksong_adapter_songname);
			holder.songer = (TextView) convertView
			.findViewById(R.id.ksong_adapter_songer);
			holder.step = (RatingBar) convertView
			.findViewById(R.id.ksong_adapter_nandu);
			holder.down = (Button) convertView
			.findViewById(R.id.ksong_adapter_down);
			holder.downloading = (ProgressBar) convertView
			.findViewById(R.id.ksong_adapter_loadingimg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.songName.setText(song.songName);
		holder.songer.setText(song.rsinger);
		holder.step.setRating(song.step);
		// Logo order: the saved file at logoPath, then the loader's returned drawable (also
		// written to logoPath as PNG so later binds take this first branch), else the default
		// icon.
		if (new File(song.logoPath).exists()) {
			Drawable dw = Drawable.createFromPath(song.logoPath);
			holder.logo.setImageDrawable(dw);
		} else {
			if (song.logourl != null) {

				// The callback is a no-op, so an image that arrives after this call is not shown
				// until the row is bound again and the loader returns it.
				Drawable cachedImage = asyncImageLoader.loadDrawable(song.logourl,
						new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
							// no-op
						}
					});
				if (cachedImage != null) {
					holder.logo.setImageDrawable(cachedImage);
					// A failed write is ignored and the drawable stays on screen.
					try {
						FileOutputStream fos = new FileOutputStream(song.logoPath);
						try {
							((BitmapDrawable) cachedImage).getBitmap().compress(Bitmap.CompressFormat.PNG, 50,
									fos);
						} finally {
							fos.close();
						}
					} catch (IOException e) {
					}
				} else {
					holder.logo.setImageResource(R.drawable.icon);
				}
			} else {
				holder.logo.setImageResource(R.drawable.icon);
			}
		}

		// Every branch sets clickable and enabled on both the button and the row, since a recycled
		// view keeps whatever the previous song left on it.
		if (isExist(song)) {
			holder.down.setClickable(true);
			holder.down.setEnabled(true);
			convertView.setClickable(true);
			convertView.setEnabled(true);
			holder.down
			.setBackgroundResource(R.drawable.bg_song_adapter_finish);
			holder.down.setVisibility(View.VISIBLE);
			holder.downloading.setVisibility(View.GONE);
			// downloadState is recomputed on every bind, and the click handlers below rely on it
			// being current.
			song.downloadState = 3;
		} else if (DownloadService.taskQueue.contains(song)) {
			song.downloadState = 2;
			holder.down.setClickable(false);
			holder.down.setEnabled(false);
			convertView.setClickable(false);
			convertView.setEnabled(false);

			holder.down
			.setBackgroundResource(R.drawable.bg_song_adapter_downing);
			holder.down.setVisibility(View.GONE);
			holder.downloading.setVisibility(View.VISIBLE);

		} else {
			song.downloadState = 1;
			holder.down.setClickable(true);
			holder.down.setEnabled(true);
			convertView.setClickable(true);
			convertView.setEnabled(true);

			holder.down
			.setBackgroundResource(R.drawable.bg_song_adapter_down);
			holder.down.setVisibility(View.VISIBLE);
			holder.downloading.setVisibility(View.GONE);
		}
		final ViewHolder tmpholder = holder;
		// The button and the whole row run identical logic; a change to one handler must be
		// repeated in the other.
		holder.down.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				String lrc = song.lrcFilePath;
				File lrcf = new File(lrc);
				// Lyrics are fetched whenever the file is missing or empty, whichever branch below
				// is taken.
				if (!lrcf.exists() || lrcf.length() == 0) {
					new LoadLRCTask().execute(song);
				}
				// State 1 with a URL starts a download, and state 3 opens recording. Anything
				// else, including a null musicUrl, shows the error message.
				if (song.musicUrl != null
						&& song.downloadState == 1) {
					if (!DeviceUtil.isNetworkAvailable(context)) {
						LocalTools.showMsg(context, "未发现可用网络!");
						return;
					}


					Intent intent = new Intent(context, DownloadService.class);
					// The song goes into the intent while in state 1 and moves to state 2 only
					// after the service start and the DAO write.
					song.downloadState = 1;
					song.iscancle = false;
					intent.putExtra("song", song);
					intent.setAction("DownloadService.action.add");
					context.startService(intent);

					// Insert or update keyed by song.id, so a second tap on the same song updates
					// its record rather than adding one.
					if (dao.findById(song.id) == null) {
						dao.insert(song);
					} else {
						dao.update(song);
					}
					song.downloadState = 2;

					// The contains check keeps the shared download list from holding the same song
					// twice.
					if (!KSongActivity.data_downlist.contains(song))
						KSongActivity.data_downlist.add(song);

					tmpholder.down.setVisibility(View.GONE);
					tmpholder.downloading.setVisibility(View.VISIBLE);
					// Only the clicked view is disabled here; the other clickable view of the row
					// keeps its state until the next getView.
					v.setClickable(false);
					v.setEnabled(false);
					context.sendBroadcast(new Intent(
							"com.elridex.music.activity.startdownload"));
					context.anim4downloadClick(tmpholder.down);
				} else if (song.downloadState == 3) {
					LogUitl.writelog(System.currentTimeMillis(), 0, LogUitl.Action4,
							LogUitl.Action4_X4);
					context.toRecordActivity(position);

				} else {
					LocalTools.showMsg(context, "无法下载,歌曲信息错误！");
				}
			}
		});
		// Same flow as the button handler, so tapping anywhere on an enabled row acts like tapping
		// its button.
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				String lrc = song.lrcFilePath;
				File lrcf = new File(lrc);
				if (!lrcf.exists() || lrcf.length() == 0) {
					new LoadLRCTask().execute(song);
				}
				if (song.musicUrl != null
						&& song.downloadState == 1) {
					if (!DeviceUtil.isNetworkAvailable(context)) {
						LocalTools.showMsg(context, "未发现可用网络!");
						return;
					}


					Intent intent = new Intent(context, DownloadService.class);
					song.downloadState = 1;
					song.iscancle = false;
					intent.putExtra("song", song);
					intent.setAction("DownloadService.action.add");
					context.startService(intent);

					if (dao.findById(song.id) == null) {
						dao.insert(song);
					} else {
						dao.update(song);
					}
					song.downloadState = 2;

					if (!KSongActivity.data_downlist.contains(song))
						KSongActivity.data_downlist.add(song);

					tmpholder.down.setVisibility(View.GONE);
					tmpholder.downloading.setVisibility(View.VISIBLE);
					v.setClickable(false);
					v.setEnabled(false);
					context.sendBroadcast(new Intent(
							"com.elridex.music.activity.startdownload"));
					context.anim4downloadClick(tmpholder.down);
				} else if (song.downloadState == 3) {
					LogUitl.writelog(System.currentTimeMillis(), 0, LogUitl.Action4,
							LogUitl.Action4_X4);
					context.toRecordActivity(position);

				} else {
					LocalTools.showMsg(context, "无法下载,歌曲信息错误！");
				}

			}
		});

		return convertView;
	}

	/**
	 * Holds the row's child views; stored as the row's tag in getView.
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
	 * Fetches lrcUrl into lrcFilePath on a worker thread. Every exception is swallowed; a failed
	 * copy deletes the partial file, and a missing or empty file triggers another fetch on the next tap.
	 */
	private class LoadLRCTask extends AsyncTask<Song, Void, Void> {

		@Override
		protected Void doInBackground(Song... params) {

			BufferedInputStream is = null;
			BufferedOutputStream bos = null;
			try {
				HttpGet get = new HttpGet(params[0].lrcUrl);
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpResponse response = httpClient.execute(get);
				HttpEntity entity = response.getEntity();
				// Only a 200 response writes the file; any other status leaves it absent, so the
				// next click fetches again.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					is = new BufferedInputStream(entity.getContent());
					bos = new BufferedOutputStream(new FileOutputStream(
							params[0].lrcFilePath));
					// Copies in chunks of 20 * 1024 = 20480 bytes until read returns -1 at end of
					// stream.
					int size = 20 * 1024;
					byte[] datas = new byte[size];
					int len = 0;
					while ((len = is.read(datas)) != -1) {
						bos.write(datas, 0, len);
					}
					bos.flush();

				}
			} catch (Exception e) {
				// bos is set only once the output file was opened, so a failure before that has no
				// file to delete.
				if (bos != null) {
					new File(params[0].lrcFilePath).delete();
				}
			} finally {
				// Both streams are closed here on success and failure; close errors are only
				// printed.
				if (is != null)
				{
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (bos != null)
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
	 * Returns true only when SongDao holds a record for song.id with downloadState 3. With no
	 * record it also calls dao.delete for the song before returning false.
	 */
	public boolean isExist(Song song) {

		Song entity = dao.findById(song.id);
		if (entity == null || entity.downloadState != 3) {
			if (entity == null) {
				dao.delete(song);
			}
			return false;
		} else {
			return true;
		}
	}
}
