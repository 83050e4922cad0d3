/*
 * Encodes a recorded song's mixed WAV file to AAC in the background and, on success, uploads it
 * with its cover. doInBackground sets recordSong, aacPath and wavMixPath before calling encoder(),
 * which may set encodeFailed. onPostExecute reads the resulting "success" or "Exception" string.
 * On success it reports the AAC size to EncodeListener and starts an inner AsyncTask that runs
 * upload(), which stores the returned works id and reports to UpLoadCallBack. On failure it resets
 * the record's state and sends only callback_FAIL.
 */
package com.elridex.music.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.TextView;

import com.elridex.music.Encoder;
import com.elridex.music.activity.ContextApplication;
import com.elridex.music.dao.DaoFactory;
import com.elridex.music.dao.RecordSongDao;
import com.elridex.music.model.RecordBean;
import com.elridex.music.model.RecordSong;
import com.elridex.music.model.ShareWork;
import com.elridex.music.model.UploadResult;
import com.elridex.music.util.RequestManager;
import com.elridex.music.util.upload.CustomFileEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class EncodeTask extends SingleEncodeTask<RecordSong, TextView, String> {
    private Activity context;
    private String aacPath;
    private String wavMixPath;
    /**
     * Created fresh in each encoder() call and released with uninit() at its end.
     */
    private Encoder encoder;
    private RecordSong recordSong = null;
    private UpLoadCallBack callBack;
    private CustomFileEntity.ProgressListener progress;
    private EncodeListener encodelistener;
    /**
     * Set only by encoder() when reading or encoding throws, and it decides doInBackground's
     * result string.
     */
    private boolean encodeFailed = false;
    public interface EncodeListener{
        void onEndEncode(long size);
    }

    public interface UpLoadCallBack {
        void callback_SUCCESS(String share_txt);
        void callback_FAIL();
    }

    public EncodeTask(Activity context) {
        super();
        this.context = context;
    }

    public EncodeTask(Activity context, UpLoadCallBack callBack, CustomFileEntity.ProgressListener progress, EncodeListener encodelistener) {
        this.context = context;
        this.callBack = callBack;
        this.progress = progress;
        this.encodelistener = encodelistener;
    }

    /**
     * Feeds the WAV at wavMixPath, after its header, to the encoder in 4096-byte chunks. aacPath
     * must already be set, and the output file is created if it does not exist.
     */
    private void encoder() {
        // 编码
        encoder = new Encoder();
        File file = new File(aacPath);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The arguments are derived from the sampling rate: for 44100 the call is init(88200, 1,
        // 44100, 16, aacPath).
        encoder.init(recordSong.samplingRate*2,1,recordSong.samplingRate,16,aacPath);
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(new File(wavMixPath));
            // 跳过WAV文件头
            fis.read(new byte[44]);
            byte[] buffer = new byte[4096];
            int n;
            while ((n = fis.read(buffer)) != -1) {
                // The last read may fill only part of the buffer, so only the n bytes read are
                // passed; a 10000-byte body gives chunks of 4096, 4096 and 1808.
                encoder.encode(java.util.Arrays.copyOf(buffer, n));
            }
        }catch (Exception e){
            encodeFailed = true;
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // This also runs after a failed read, so the encoder is released either way.
        encoder.uninit();
    }

    /**
     * Saves the server works id as the record's share id and also writes the pkId when it is
     * non-empty; it does nothing if no record has been set.
     */
    private void updateRecordSong(String worksId) {
        if (recordSong != null) {
            // 数据库存储作品分享id
            RecordSongDao recDao = DaoFactory.getRecordSongDao(context);
            recDao.updateShareId(Long.valueOf(recordSong.id), worksId);
            if (recordSong.pkId != null && !"".equals(recordSong.pkId)) {
                recDao.updatasongpkid(recordSong.id, recordSong.pkId);
            }
        }
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected String doInBackground(RecordSong... recordSongs) {
        // Only the first argument is used.
        recordSong = recordSongs[0];
        long times = System.currentTimeMillis();
        // The name comes from the song id plus the current time, so song id 12 at time 5000 gives
        // DIR_WORKS + "125000.aac".
        aacPath = ContextApplication.DIR_WORKS + recordSong.songId + times + ".aac";
        wavMixPath = recordSong.filePath;
        encoder();
        // Writes the AAC path back into the caller's RecordSong, even when encoding failed.
        recordSongs[0].mixedPath = aacPath;
        // Encoding errors are caught inside encoder(). A failed encode reports "Exception" and the
        // upload does not start.
        return encodeFailed ? "Exception" : "success";
    }

    class uploadtask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            upload();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    // 上传录音作品
    public void upload() {
        try {
            // Truncated to whole seconds by integer division, so a length of 215400 gives 215.
            int second = (int)(recordSong.length / 1000);

            UploadResult uploadresult = RequestManager.uploadWorks(aacPath, String.valueOf(recordSong.songId), String.valueOf(recordSong.accompanyId), recordSong.pkId, recordSong.songName, String.valueOf(second), progress);
            // 上传后返回结果为空
            if (uploadresult == null || !"0".equals(uploadresult.getCode())) {
                callBack.callback_FAIL();
                return;
            }

            // 传过去的作品状态code为0
            ShareWork work = uploadresult.getWork();
            // Success needs an overall code of "0", a work and an upload errorcode of "0";
            // anything else reports failure.
            if (work != null && uploadresult.getUpload() != null && "0".equals(uploadresult.getUpload().getErrorcode())) {
                // 更新作品的分享id
                RecordBean recordWork = work.getWork();
                if (recordWork != null) {
                    String works_id = recordWork.getWorks_id();
                    updateRecordSong(works_id);

                    // 上传歌曲封面
                    String picPath = ContextApplication.DIR_PHOTO + recordSong.id + ".jpg";
                    File picfile = new File(picPath);
                    if(picfile.exists()) {
                        RequestManager.loadPic(works_id,picPath, null);
                    }
                }

                if(callBack != null){
                    // The share text is the share word and the share URL, each followed by a
                    // space.
                    callBack.callback_SUCCESS(work.getShare_word() + " " + work.getShare_url() + " ");
                }
            } else {
                callBack.callback_FAIL();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if(callBack != null){
                callBack.callback_FAIL();
            }
        }
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // The result string from doInBackground picks the branch, and any other value does
        // nothing.
        if("success".equals(s)){
            File file = new File(aacPath);
            if(encodelistener != null) {
                // Reports the size in bytes of the finished AAC file.
                encodelistener.onEndEncode(file.length());
            }
            uploadtask download = new uploadtask();
            download.execute();
        }else if("Exception".equals(s)){
            if(recordSong.type == 0){
                // 更新状态
                recordSong.pkState = "0";
            }else {
                // 更新状态
                recordSong.shareState = 0;
            }
            if(callBack != null){
                // callback_FAIL runs off the main thread, as upload() calls it.
                new Thread() {
                    @Override
                    public void run() {
                        callBack.callback_FAIL();
                    }
                }.start();
            }
        }
    }

}
