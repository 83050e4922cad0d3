/*
 * Shows the song list for one competition, identified by the race_id extra, and lets the user
 * start recording a listed song. On creation it starts GetMusicBySingerTask, which fetches the
 * competition's music off the main thread, turns each Music into a Song tagged with type 0 and the
 * race id, and appends it to data, the list behind the adapter. Alongside it, LoadSongsTask reads
 * the locally stored song list through SongDao into mSongs and copies it into the shared
 * KSongActivity.data_gedan list, holding isloading true while it runs. A receiver, registered in
 * onCreate and unregistered in onDestroy, updates rows when a download finishes or fails and
 * reloads the local list after a success. The recorder opens only while no local reload is
 * running.
 */
package com.elridex.music.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elridex.music.adapter.SelectSong_BiSai_Adapter;
import com.elridex.music.dao.SongDao;
import com.elridex.music.exception.KmusicException;
import com.elridex.music.model.Music;
import com.elridex.music.model.MusicList;
import com.elridex.music.model.Song;
import com.elridex.music.util.LocalTools;
import com.elridex.music.util.Music2Song;
import com.elridex.music.util.RequestManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MatchSongActivity extends Activity {

    private TextView view_title;
    private Button view_back;

    /**
     * Rows shown by the adapter; initUI hands this same list instance to the adapter, so any
     * change here needs notifyDataSetChanged to appear.
     */
    private List<Song> data = new ArrayList<Song>();
    private SelectSong_BiSai_Adapter adapter;
    private ListView listview;
    private View music_footview;

    /**
     * Set to true when a fetch returns fewer than pageSize songs (for example 12 of 20) or none at
     * all.
     */
    private boolean isLastPage = false; // 是否加载完毕
    /**
     * True between onPreExecute and onPostExecute of GetMusicBySingerTask.
     */
    private boolean isloading_xuange = false; // 加载（ 条）的状态（出现、消失）

    /**
     * Compared with the fetched list size to detect the final page.
     */
    private final int pageSize = 20; // 每次加载的界面个数
    private int pageno = 1; // 页码

    /**
     * Kept as a field so the listeners and tasks can reach the Activity.
     */
    private MatchSongActivity context;
    private TextView gedan_count; // 录制页面的歌单数量
    private ImageView downAnim, goin_record; // 照相机的前进按钮

    /**
     * Null when no fetch is pending; onPostExecute, the back button and onDestroy all set it back
     * to null.
     */
    private GetMusicBySingerTask getMusicBySingerTask; // 根据 歌手 获取 歌曲（下载）任务对象
    private String race_id;
    /**
     * True while LoadSongsTask runs; both record entry points refuse to open the recorder while it
     * is set.
     */
    private boolean isloading; // 歌曲加载状态

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.ksong_xuangelist);
        // If the extra is missing, race_id stays null and that null is passed to the request and
        // stored in each song's pkId.
        try {
            race_id = getIntent().getStringExtra("race_id");
        } catch (Exception e) {
        }
        // initUI must run before the tasks start, because their onPostExecute uses the adapter,
        // footer view and count label it creates.
        initUI();
        // 进来 先加载数据
        pageno = 1;
        // Page and list are reset so the first fetch starts from an empty list.
        data.clear();
        getMusicBySingerTask = new GetMusicBySingerTask();
        getMusicBySingerTask.execute();

        // Two actions, download finished and download error, which the receiver handles
        // differently.
        IntentFilter filter1 = new IntentFilter("com.elridex.music.activity.overdownload");
        filter1.addAction("com.elridex.music.activity.downloaderr");
        registerReceiver(gedanChangeReceiver, filter1);
        // Loads the local song list so the counter and data_gedan are filled before the user taps
        // record.
        LoadSongsTask task = new LoadSongsTask();
        task.execute();
    }

    private void initUI() {
        view_back = (Button) findViewById(R.id.form_back);
        view_title = (TextView) findViewById(R.id.ksong_xuange_singer);
        listview = (ListView) findViewById(R.id.ksong_xuange_listview);
        // On first call the footer is inflated; otherwise the existing footer is hidden before
        // being added again.
        if (music_footview == null) {
            music_footview = (context).getLayoutInflater().inflate(R.layout.listview_footview_progressbar, null);
        } else {
            music_footview.setVisibility(View.INVISIBLE);
        }
        // The footer shows progress while a fetch runs; GetMusicBySingerTask toggles its
        // visibility.
        listview.addFooterView(music_footview);
        listview.setFooterDividersEnabled(false);

        view_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancelling with interruption means onPostExecute is not run for a screen that is
                // finishing.
                if (getMusicBySingerTask != null && !getMusicBySingerTask.isCancelled()) {
                    getMusicBySingerTask.cancel(true);
                    getMusicBySingerTask = null;
                }
                finish();
            }
        });
        adapter = new SelectSong_BiSai_Adapter(context, data);
        listview.setAdapter(adapter);
        view_title.setText("比赛歌曲");


        goin_record = (ImageView) findViewById(R.id.goin_record); // 相机
        goin_record.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Requires at least one song in the local list loaded by LoadSongsTask.
                if (mSongs == null || mSongs.isEmpty()) {
                    LocalTools.showMsg(context, "请先进行选歌操作!");
                } else {
                    // While LoadSongsTask is reloading, a message is shown instead of opening the
                    // recorder.
                    if (!isloading) {
                        Intent intent2 = new Intent();
                        Bundle bundle = new Bundle();
                        // The recorder gets a null song extra here rather than a particular song.
                        bundle.putSerializable("song", null);
                        intent2.putExtras(bundle);
                        intent2.setClass(context, Kmusic_RecordActivity.class);
                        startActivity(intent2);
                    } else {
                        LocalTools.showMsg(context, "暂时无法录制该歌曲");
                    }
                }
            }
        });
        gedan_count = (TextView) findViewById(R.id.main_gedan_count);
        downAnim = (ImageView) findViewById(R.id.main_downover_anim);
    }

    /**
     * Moves downAnim from the tapped view's screen position toward the lower middle of the parent
     * and hides it when done.
     */
    public void anim4downloadClick(View view) {
        int[] vs = new int[2];
        view.getLocationOnScreen(vs);// 获取点击控件得坐标值

        // X runs from absolute vs[0] to half the parent width, Y from vs[1] to 90% of the parent
        // height; a tap at (120, 400) starts the image at x=120, y=400.
        TranslateAnimation anim = new TranslateAnimation(Animation.ABSOLUTE, vs[0], Animation.RELATIVE_TO_PARENT, 0.5f, Animation.ABSOLUTE, vs[1], Animation.RELATIVE_TO_PARENT,
                0.9f);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hidden and cleared at the end so the next tap can start the animation again.
                downAnim.setVisibility(View.GONE);
                downAnim.clearAnimation();
            }
        });
        anim.setDuration(300);
        // 100 ms delay, then 300 ms of travel, about 400 ms in total.
        anim.setStartOffset(100);

        downAnim.setVisibility(View.VISIBLE);
        downAnim.startAnimation(anim);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the fetch and unregisters the receiver so neither outlives the Activity.
        if (getMusicBySingerTask != null && !getMusicBySingerTask.isCancelled()) {
            getMusicBySingerTask.cancel(true);
            getMusicBySingerTask = null;
        }
        if (gedanChangeReceiver != null) {
            unregisterReceiver(gedanChangeReceiver);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true so the back key is consumed after finishing; other keys go to the default
        // handling.
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Plays the downover animation and, when it ends, reloads the local song list so the counter
     * picks up new songs.
     */
    public void runAnim4downover() {
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.downover);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                downAnim.setVisibility(View.GONE);
                LoadSongsTask task = new LoadSongsTask();
                task.execute();
            }
        });

        downAnim.setVisibility(View.VISIBLE);
        downAnim.startAnimation(anim);
    }

    /**
     * Local songs read by LoadSongsTask; while it is empty the record button only shows a message.
     */
    private List<Song> mSongs = new ArrayList<Song>();

    /**
     * 异步加载用户的歌单
     */
    class LoadSongsTask extends AsyncTask<Integer, Void, List> {
        @Override
        protected List doInBackground(Integer... params) {
            // Any exception during the database read leaves this null, which onPostExecute treats
            // like an empty list.
            List<Song> listSong = null;
            try {
                SongDao songDao = new SongDao(context);
                listSong = songDao.findAll_GD();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return listSong;
        }

        @Override
        protected void onPostExecute(List songs) {
            super.onPostExecute(songs);
            // Cleared before the result check, so a failed load still allows recording again.
            isloading = false;
            if (songs != null && !songs.isEmpty()) {
                // Replaced rather than appended, so repeated reloads do not duplicate entries.
                mSongs.clear();
                mSongs.addAll(songs);
                // data_gedan is a static list in KSongActivity; toRecordActivity checks membership
                // against it.
                KSongActivity.data_gedan.clear();
                KSongActivity.data_gedan.addAll(mSongs);
                gedan_count.setText(mSongs.size() + "");
                gedan_count.setVisibility(View.VISIBLE);
            } else {
                // With no local songs the counter is hidden and mSongs and data_gedan keep their
                // previous contents.
                gedan_count.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isloading = true;
        }

    }

    private BroadcastReceiver gedanChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // contains and indexOf use Song.equals, so the received copy replaces the matching row
            // with its new state.
            final Song output_song = (Song) intent.getSerializableExtra("song");
            // 下载成功，下载失败
            if ("com.elridex.music.activity.overdownload".equals(action)) {
                // On success, only a song already in the list triggers the row update and the
                // reload.
                if (output_song != null && data.contains(output_song)) {
                    try {
                        if (data.contains(output_song)) {
                            data.set(data.indexOf(output_song), output_song);
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                    }
                    // Reloads so the counter and data_gedan include the newly downloaded song.
                    LoadSongsTask task = new LoadSongsTask();
                    task.execute();
                }
            } else if ("com.elridex.music.activity.downloaderr".equals(action)) {
                // On error the row is updated but the local list is not reloaded.
                if (data.contains(output_song)) {
                    data.set(data.indexOf(output_song), output_song);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    private class GetMusicBySingerTask extends AsyncTask<Void, Void, MusicList> {
        @Override
        protected MusicList doInBackground(Void... params) {
            MusicList musicList = null;
            try {
                // Runs on the background thread; any of the three caught exceptions leaves the
                // result null.
                musicList = RequestManager.getRacMusicsList(race_id);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (KmusicException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return musicList;
        }

        @Override
        protected void onPostExecute(MusicList result) {
            super.onPostExecute(result);
            isloading_xuange = false;
            // Cleared so the back button and onDestroy do not try to cancel a finished task.
            getMusicBySingerTask = null;
            music_footview.setVisibility(View.INVISIBLE);
            // A null result (failed request) leaves data and isLastPage unchanged, but the adapter
            // is still refreshed.
            if (result != null) {
                List<Music> musicList = result.getMusicList();
                if (musicList != null && !musicList.isEmpty()) {
                    if (musicList.size() < pageSize) { // 比平常加载的个数少，，就表示这是最后一页
                        isLastPage = true;
                    }
                    for (Music music : musicList) {
                        final Song song = Music2Song.exe(music);
                        // Each song is tagged with type 0 and the competition id.
                        song.type = 0;
                        song.pkId = race_id;
                        // Appended, not replaced, so songs accumulate across fetches; onCreate
                        // clears the list before the first one.
                        data.add(song);
                    }

                } else { // 反馈的结果为空（没有请求到数据）
                    isLastPage = true;
                }
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isloading_xuange = true;
            if (music_footview != null) {
            	music_footview.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * index must be valid in data; the recorder opens only for a song present in data_gedan while
     * no local reload is running, with a slide-left transition, otherwise a message is shown.
     */
    public void toRecordActivity(int index) {
        Song recordsong = data.get(index);
        if (KSongActivity.data_gedan.contains(recordsong) && !isloading) {
            Intent intent2 = new Intent(context, Kmusic_RecordActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("song", recordsong);
            intent2.putExtras(bundle);
            startActivity(intent2);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        } else {
            LocalTools.showMsg(context, "暂时无法录制该歌曲");
        }
    }
}
