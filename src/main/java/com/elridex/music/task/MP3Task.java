/*
 * Scans the device's MediaStore for MP3 audio and turns each row into a NativeSongInfo for a
 * listener. onPreExecute calls onStart on the UI thread, doInBackground fills the shared list from
 * the query and returns an empty string, and onPostExecute passes that list to onFinish.
 */
package com.elridex.music.task;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.elridex.music.model.NativeSongInfo;
import com.elridex.music.util.ConversionUtil;
import com.elridex.music.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地MP3扫描工具
 *
 */
public class MP3Task extends AsyncTask<String, Void, String> {
    Context context;
    MP3TaskListener listener;
    /**
     * Filled in doInBackground and handed whole to onFinish.
     */
    List list = new ArrayList();

    public interface MP3TaskListener {
        void onFinish(List<NativeSongInfo> list);
        void onStart();
    }

    public MP3Task(Context context, MP3TaskListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        ContentResolver resolver = context.getContentResolver();
        // Keeps rows whose MIME type is audio/mpeg and whose file path does not contain "kmusic"
        // anywhere, sorted by title key.
        String selection = MediaStore.Audio.Media.MIME_TYPE + "=? and " + MediaStore.Audio.Media.DATA + " not like ?";
        String[] selectionArgs = {"audio/mpeg", "%kmusic%"};
        new FileUtils();
        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                selection, selectionArgs, MediaStore.Audio.Media.TITLE_KEY);
        // A null cursor leaves the list empty, and onFinish is still called with it.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                NativeSongInfo info = new NativeSongInfo();
                info.id = "" + cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                info.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                info.album = cursor.getString(cursor.getColumnIndexOrThrow("album"));
                info.artist = cursor.getString(cursor.getColumnIndexOrThrow("artist"));
                info.url = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                // Duration and size are stored as ConversionUtil's converted forms of the raw
                // column values.
                info.duration = ConversionUtil.TimeFormat((long) cursor.getInt(cursor.getColumnIndexOrThrow("duration")));
                info.size = ConversionUtil.BT2MB(cursor.getLong(cursor.getColumnIndexOrThrow("_size")));
                list.add(info);
            }
            cursor.close();
        }
        return "";
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        listener.onFinish(list);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        listener.onStart();
    }
}
