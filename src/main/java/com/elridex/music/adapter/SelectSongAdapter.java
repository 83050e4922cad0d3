/*
 * Lists songs available for karaoke with a logo, title, singer, difficulty rating and download
 * button, and starts downloads on tap. On each bind the download state is recomputed: finished if
 * SongDao holds the song with state 3, in progress if it is in KSongActivity.data_downlist,
 * otherwise not downloaded. A tap on the button or the row fetches missing lyrics through
 * LoadLRCTask. It then either opens recording for a finished song or hands the song to
 * DownloadService, adds it to the activity's download list and saves it through SongDao. Logos are
 * cached as PNG files at each song's logoPath.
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
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

// 选歌adapter
public class SelectSongAdapter extends BaseAdapter {

    private KSongActivity context;
    private LayoutInflater inflater;
    private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

    private List<Song> data;
    /**
     * Created from the activity. It reads each song's stored download state during binding and
     * inserts or updates a song when its download starts.
     */
    private SongDao dao;

    public SelectSongAdapter(KSongActivity context, List<Song> data) {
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
    public Song getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Song song = data.get(position);
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_selectsong, null);
            holder.logo = (ImageView) convertView.findViewById(R.id.ksong_adapter_logo);
            holder.songName = (TextView) convertView.findViewById(R.id.ksong_adapter_songname);
            holder.songer = (TextView) convertView.findViewById(R.id.ksong_adapter_songer);
            holder.step = (RatingBar) convertView.findViewById(R.id.ksong_adapter_nandu);
            holder.down = (Button) convertView.findViewById(R.id.ksong_adapter_down);
            holder.downloading = (ProgressBar) convertView.findViewById(R.id.ksong_adapter_loadingimg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.songName.setText(song.songName);
        holder.songer.setText(song.rsinger);
        holder.step.setRating(song.step);
        // A cached logo file wins. Otherwise the loader is asked, and a returned drawable is saved
        // to logoPath at compress quality 50; write failures are swallowed so the row still shows
        // the image.
        if (new File(song.logoPath).exists()) {
            holder.logo.setImageDrawable(Drawable.createFromPath(song.logoPath));
        } else {
            String logourl = song.logourl;
            if (logourl != null) {
                Drawable drawable = asyncImageLoader.loadDrawable(logourl, SelectSongAdapter.this);
                if (drawable != null) {
                    holder.logo.setImageDrawable(drawable);
                    try {
                        BitmapDrawable b = (BitmapDrawable) drawable;
                        FileOutputStream out = new FileOutputStream(song.logoPath);
                        try {
                            b.getBitmap()
                                    .compress(
                                            Bitmap.CompressFormat.PNG, 50,
                                            out);
                        } finally {
                            out.close();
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

        // downloadState: 1 = not downloaded, 2 = downloading, 3 = finished
        if (isExist(song)) {
            // A finished song keeps the button enabled with the finish background, so a tap opens
            // recording instead of downloading.
            holder.down.setClickable(true);
            holder.down.setEnabled(true);
            convertView.setClickable(true);
            convertView.setEnabled(true);
            song.downloadState = 3;
            holder.down.setBackgroundResource(R.drawable.bg_song_adapter_finish);
            holder.down.setVisibility(View.VISIBLE);
            holder.downloading.setVisibility(View.GONE);
        } else if (KSongActivity.data_downlist.contains(song)) {
            // While in progress, both the button and the whole row are disabled and the spinner
            // replaces the button, so the same song cannot be queued twice.
            song.downloadState = 2;
            holder.down.setClickable(false);
            holder.down.setEnabled(false);
            convertView.setClickable(false);
            convertView.setEnabled(false);
            holder.down.setVisibility(View.GONE);
            holder.downloading.setVisibility(View.VISIBLE);
        } else {
            holder.down.setClickable(true);
            holder.down.setEnabled(true);
            convertView.setClickable(true);
            convertView.setEnabled(true);
            song.downloadState = 1;
            holder.down.setBackgroundResource(R.drawable.bg_song_adapter_down);
            holder.down.setVisibility(View.VISIBLE);
            holder.downloading.setVisibility(View.GONE);
        }

        // Listeners are replaced on every bind because views are recycled. The anonymous classes
        // capture this bind's song, holder and position, so a tap always acts on the song
        // currently shown.
        holder.down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUitl.writelog(System.currentTimeMillis(), 0, LogUitl.Action4, KSongActivity.currut_songtypeid);
                File lrcFile = new File(song.lrcFilePath);
                // Lyrics are fetched in the background whenever the file is missing or empty,
                // whichever branch is taken below.
                if (!lrcFile.exists() || lrcFile.length() == 0) {
                    new LoadLRCTask().execute(song);
                }
                // Only state 1 with a music URL goes on. State 3 opens recording for this
                // position, while state 2 or a missing URL shows an error message and stops.
                if (song.musicUrl == null || song.downloadState != 1) {
                    if (song.downloadState == 3) {
                        LogUitl.writelog(System.currentTimeMillis(), 0, LogUitl.Action4, LogUitl.Action4_X2);
                        context.toRecodeActivity(position);
                    } else {
                        LocalTools.showMsg(context, "无法下载,歌曲信息错误！");
                    }
                    return;
                }
                if (!DeviceUtil.isNetworkAvailable(context)) {
                    LocalTools.showMsg(context, "未发现可用网络!");
                    return;
                }
                Intent intent = new Intent(context, DownloadService.class);
                // State is set to 1 and the cancel flag cleared before the song is put in the
                // intent with the add action, so the service gets a fresh, uncancelled request.
                song.downloadState = 1;
                song.iscancle = false;
                intent.putExtra("song", song);
                intent.setAction("DownloadService.action.add");
                context.startService(intent);
                context.addToDownList(song);
                // Upsert keyed by song id: insert when SongDao has no row for it, update
                // otherwise.
                if (dao.findById(song.id) == null) {
                    dao.insert(song);
                } else {
                    dao.update(song);
                }
                // Marked in progress in memory, and the row switches to the spinner at once,
                // without waiting for the next bind to read data_downlist.
                song.downloadState = 2;
                context.adapter_downlist.notifyDataSetChanged();
                holder.down.setVisibility(View.GONE);
                holder.downloading.setVisibility(View.VISIBLE);
                v.setClickable(false);
                v.setEnabled(false);
                // Here v is the button itself, so the button is both disabled and animated.
                MainActivity.context.anim4downloadClick(v);
            }
        });

        // Same flow as the button listener, so a tap anywhere on the row starts or opens the song.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUitl.writelog(System.currentTimeMillis(), 0, LogUitl.Action4, KSongActivity.currut_songtypeid);
                File lrcFile = new File(song.lrcFilePath);
                if (!lrcFile.exists() || lrcFile.length() == 0) {
                    new LoadLRCTask().execute(song);
                }
                if (song.musicUrl == null || song.downloadState != 1) {
                    if (song.downloadState == 3) {
                        LogUitl.writelog(System.currentTimeMillis(), 0, LogUitl.Action4, LogUitl.Action4_X2);
                        context.toRecodeActivity(position);
                    } else {
                        LocalTools.showMsg(context, "无法下载,歌曲信息错误！");
                    }
                    return;
                }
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
                context.addToDownList(song);
                if (dao.findById(song.id) == null) {
                    dao.insert(song);
                } else {
                    dao.update(song);
                }
                song.downloadState = 2;
                context.adapter_downlist.notifyDataSetChanged();
                holder.down.setVisibility(View.GONE);
                holder.downloading.setVisibility(View.VISIBLE);
                // Here v is the row, so the row is disabled while the animation still starts from
                // the download button.
                v.setClickable(false);
                v.setEnabled(false);

                MainActivity.context.anim4downloadClick(holder.down);
            }
        });
        return convertView;
    }

    /**
     * Returns true only when SongDao has the song stored with state 3. A stored song in any other
     * state returns false with nothing changed, and when no row exists it calls dao.delete(song)
     * before returning false.
     */
    public boolean isExist(Song song) {
        Song res = dao.findById(song.id);
        if (res != null && res.downloadState == 3) {
            return true;
        } else if (res == null) {
            dao.delete(song);
            return false;
        } else {
            return false;
        }
    }

    class ViewHolder {
        public ImageView logo;
        public TextView songName;
        public TextView songer;
        public RatingBar step;
        public Button down;
        public ProgressBar downloading;
    }

    /**
     * Downloads a song's lyrics file on a background thread from lrcUrl into lrcFilePath, taking
     * the song as its first argument.
     */
    private class LoadLRCTask extends AsyncTask<Song, Void, Void> {

        @Override
        protected Void doInBackground(Song... params) {
            BufferedInputStream bis = null;
            BufferedOutputStream bos = null;
            try {
                HttpGet httpGet = new HttpGet(params[0].lrcUrl);
                DefaultHttpClient client = new DefaultHttpClient();
                HttpResponse res = client.execute(httpGet);
                HttpEntity entity = res.getEntity();
                // Only an HTTP 200 response is written; any other status leaves the lyric file
                // untouched.
                if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    InputStream is = entity.getContent();
                    bis = new BufferedInputStream(is);
                    bos = new BufferedOutputStream(new FileOutputStream(
                            params[0].lrcFilePath));
                    // Copies in 20 KB chunks until read returns -1 at end of stream, then flushes
                    // the buffered output.
                    byte b[] = new byte[20 * 1024];
                    int len;
                    while ((len = bis.read(b)) != -1) {
                        bos.write(b, 0, len);
                    }
                    bos.flush();
                }
            } catch (Exception e) {
                // A non-null output stream means the target file was opened, so a failure mid-copy
                // deletes the partial file. A later tap then retries, because the file is missing.
                if (bos != null) {
                    new File(params[0].lrcFilePath).delete();
                }
            } finally {
                // Each stream is closed in its own try, so a failure closing one still lets the
                // other close.
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (bos != null) {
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
}
