/*
 * Records 16-bit mono microphone audio into a WAV file while estimating loudness on each read.
 * start builds an AudioRecord from the header's sampling rate and runs a RecordThread that, while
 * isRecording, writes samples, sends hint messages and adds to the MediaRecordService volume
 * total. pause and stop end the loop and release the recorder and writer under this object's lock;
 * reStart rebuilds both.
 */
package com.elridex.music.media;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import com.elridex.music.activity.ContextApplication;
import com.elridex.music.activity.Kmusic_RecordActivity;
import com.elridex.music.decode.Header;
import com.elridex.music.service.MediaRecordService;
import com.elridex.music.util.RecordConstant;
import com.elridex.music.util.WaveWriter;
import com.elridex.music.view.lrcview.LrcView;

import java.io.File;
import java.io.IOException;

/**
 * 
 * 麦克风录音，写入WAV文件
 * 
 */
public class MicRecorder {
	private int mRecordBufsize;
	private AudioRecord recorder = null;
	private volatile boolean isRecording = false;
	private boolean pause = false;
	private String mRecordPath = null;
	private AudioTrack trackplayer;
	WaveWriter mRecordWavWriter = null;
	AudioManager mAudioManager;
	private Context mContext;
	Kmusic_RecordActivity mKmusic_RecordActivity;
	Header mHeader;

	/**
	 * The context is cast to Kmusic_RecordActivity, so it must be that activity. With a null path,
	 * neither the path nor the header is stored.
	 */
	public MicRecorder(String path, Header header, Context context) {

		mContext = context;
		mKmusic_RecordActivity = (Kmusic_RecordActivity) mContext;
		if (path != null) {
			mRecordPath = path;
			mHeader = header;
		}
	}

	/**
	 * Masking both bytes with 0xff stops sign extension; for example, bLow 0x34 and bHigh 0x12
	 * give 0x1234.
	 */
	private static short byteToShortLE(byte bLow, byte bHigh) {
		// little-endian byte order
		short s = (short) ((bLow & 0x00ff) | ((bHigh & 0x00ff) << 8));
		return s;
	}

	private void init() {
		try {
			// The AudioRecord gets twice the minimum buffer, while reads use the minimum size. Any
			// failure is only printed and leaves recorder null, which start checks.
			mRecordBufsize = AudioRecord.getMinBufferSize(
					mHeader.getSamplingRate(), AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT);

			recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
					mHeader.getSamplingRate(),
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT, mRecordBufsize * 2);

			mAudioManager = (AudioManager) ContextApplication.context
					.getSystemService(Context.AUDIO_SERVICE);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	private synchronized void stopRecord() {
		// Turns the summed per-read levels into an average over len reads, once per recording;
		// after isRecordVolume is set, the loop adds no more.
		if (len != 0 && !MediaRecordService.isRecordVolume) {
			MediaRecordService.recordVolume /= len;
			MediaRecordService.isRecordVolume = true;
		}

		try {
			if (recorder != null) {
				try {
					recorder.stop();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
				recorder.release();
				recorder = null;
			}

			if (mRecordWavWriter != null) {
				try {
					mRecordWavWriter.closeWaveFile();
					mRecordWavWriter = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (trackplayer != null) {
				trackplayer.stop();
				trackplayer.release();
				trackplayer = null;
			}

		} catch (IllegalStateException e) {
		}

	}

	/**
	 * Decodes little-endian byte pairs into samples; the whole buffer is converted even when a
	 * read fills only part of it.
	 */
	short[] convert(byte[] data) {
		short[] bytes = new short[data.length / 2];

		int j = 0;
		for (int i = 0; i < data.length; i += 2, j++) {
			bytes[j] = byteToShortLE(data[i], data[i + 1]);
		}

		return bytes;
	}

	public boolean isPause() {
		return pause;
	}

	public boolean isRecording() {
		return isRecording;
	}

	public void pause() {
		pause = true;
		isRecording = false;
		stopRecord();
	}

	class RecordThread extends Thread {

		/**
		 * Runs on the caller's thread. An existing file is opened with createStream instead of
		 * being created anew, so a restart after pause reuses the path.
		 */
		public RecordThread(String path) {
			File filePath = new File(path);
			mRecordWavWriter = new WaveWriter(filePath,
					mHeader.getSamplingRate(),
					(short) 1,
					(short) 16);

			try {
				if (!filePath.exists()) {
					mRecordWavWriter.createWaveFile();
				} else {
					mRecordWavWriter.createStream();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void run() {
			try {

				byte[] bufferRecord = new byte[mRecordBufsize];
				MediaRecordService.recordVolume = 0;

				len = 0;
				MediaRecordService.isRecordVolume = false;

				onlyHint = false;

				recorder.startRecording();

				short[] sBuffer;
				int r = 0;
				int v = 0;
				int value = 0;
				int level = 0;

				String lastTypes = "";
				String types = "";
				while (isRecording) {
					if (!pause) {
						v = 0;
						r = 0;
						value = 0;
						len++;
						r = recorder.read(bufferRecord, 0, mRecordBufsize);
						// 每个byte元素和自己相乘
						for (int i = 0; i < r; i++) {
							v += bufferRecord[i] * bufferRecord[i];
						}
						// The mean of squared byte values over r bytes is mapped to a level: a
						// mean of 2500 gives 2500/100+25 = 50.
						value = (int) (v / (float) r);
						level = (value / 100) + 25;
						types = RecordConstant.getScoreType(level);

						// 只有提示发出后才记住新的类型
						if (!lastTypes.equals(types) && LrcView.isLrcInvalidated) {
							Kmusic_RecordActivity.hintHandler
									.sendEmptyMessage(level);
							lastTypes = types;
						}

						if (!MediaRecordService.isRecordVolume) {

							MediaRecordService.recordVolume += Math.min(level,
									99);
						}

						// Holds the same lock as stopRecord, so the writer is never closed in the
						// middle of a write, and once it is null, writing ends.
						synchronized (MicRecorder.this) {
							if (mRecordWavWriter != null && r > 0) {
								sBuffer = convert(bufferRecord);
								mRecordWavWriter.write(sBuffer, 0, r / 2);
							}
						}

					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	private int len = 0;

	private boolean onlyHint;

	/**
	 * pause released the recorder and writer, so restarting goes back through start, which builds
	 * a new AudioRecord and a new thread.
	 */
	public void reStart() {

		pause = false;
		try {
			start();
		} catch (IllegalStateException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}

	}

	public void start() throws IllegalStateException, IOException {

		init();

		if (recorder != null) {
			isRecording = true;
		}
		new RecordThread(mRecordPath).start();
	}

	public void stop() {
		isRecording = false;
		stopRecord();
	}

}
