/*
 * Drives the camera through MediaRecorder to write H.264 video into an MPEG-4 file. setRecordPath
 * has to come before startRecord, and stopRecrod releases both the recorder and the camera.
 */
package com.elridex.music.video;

import android.hardware.Camera;
import android.media.MediaRecorder;

import com.elridex.music.media.MediaRecordEngine;

/**
 * Records the camera into an MP4 file of the given size; the sound is recorded apart by MicRecorder.
 */
public class VideoRecorder implements MediaRecordEngine {
	private Camera mCamera;
	private MediaRecorder mRecorder;
	private String mPath;
	private int mWidth;
	private int mHeight;

	/**
	 * Read only by startRecord, so it has to be called first.
	 */
	public void setRecordPath(String path, int width, int height) {
		mPath = path;
		mWidth = width;
		mHeight = height;
	}

	@Override
	public void startRecord() {
		try {
			mCamera = Camera.open();
			// Unlocking hands the camera to MediaRecorder through setCamera.
			mCamera.unlock();
			mRecorder = new MediaRecorder();
			mRecorder.setCamera(mCamera);
			// MediaRecorder requires this order: source, output format, encoder, size, file, then
			// prepare and start.
			mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			mRecorder.setVideoSize(mWidth, mHeight);
			mRecorder.setOutputFile(mPath);
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure, whatever was opened is released at once.
			stopRecrod();
		}
	}

	@Override
	public void stopRecrod() {
		if (mRecorder != null) {
			try {
				// stop throws if no valid frames were recorded; catching it lets release still
				// run.
				mRecorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			mRecorder.release();
			mRecorder = null;
		}
		// Clearing both fields makes a repeated call do nothing.
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}
	}
}
