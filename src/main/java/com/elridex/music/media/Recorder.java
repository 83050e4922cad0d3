/*
 * Records the microphone to an AMR-NB file through MediaRecorder. The constructor sets the source,
 * format and encoder, then the output path, in the order MediaRecorder requires; start prepares
 * and starts it. stop always releases it and init is not run again, so a stopped Recorder does
 * nothing further.
 */
package com.elridex.music.media;

import android.media.MediaRecorder;
import android.media.MediaRecorder.OnErrorListener;

import java.io.IOException;

public class Recorder {

	String filePath;
	private MediaRecorder recorder = null;

	public Recorder(String path) {

		filePath = path;
		init();

		setOutputFile(filePath);
	}

	private void init() {

		if (recorder == null) {
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		}

	}

	private void release() {

		recorder.release();
		recorder = null;

	}

	/**
	 * pause stops the recorder without releasing it; reStart calls start again on the same
	 * MediaRecorder.
	 */
	public void pause() {

		if (recorder != null) {
			recorder.stop();
		}
	}

	public void reStart() {
		if (recorder != null) {
			recorder.start();
		}
	}

	public void setErrorCallback(OnErrorListener listener) {

		if (recorder != null) {
			recorder.setOnErrorListener(listener);
		}
	}

	public void setOutputFile(String path) {
		if (recorder != null) {
			recorder.setOutputFile(path);
		}
	}

	public void start() throws IllegalStateException, IOException {
		if (recorder != null) {
			recorder.prepare();
			recorder.start();
		}
	}

	public void stop() {
		if (recorder != null) {
			try {
				recorder.stop();
			} finally {
				release();
			}
		}
	}
}
