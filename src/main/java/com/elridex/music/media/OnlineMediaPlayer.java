/*
 * Streams audio from a URL through a MediaPlayer: playUrl resets the player, sets the source and
 * prepares asynchronously, and onPrepared notifies the listener and starts playback. ispreparing
 * marks a pending preparation so that stop resets instead of stopping, and isPausing records the
 * last pause or play call.
 */
package com.elridex.music.media;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;

import java.io.IOException;
import java.util.Timer;

/**
 * 
 * @description 播放器
 * 
 */
public class OnlineMediaPlayer implements OnBufferingUpdateListener,
		OnPreparedListener, OnErrorListener {
	
	public MediaPlayer mediaPlayer;
	private Timer mTimer = new Timer();
	private onPreparedLisener mPreparedLisener;
	private OnErrorListener mOnErrorListener;
	private boolean ispreparing = false;
	private boolean isPausing;

	/**
	 * Exceptions during setup are swallowed, so mediaPlayer may be null afterwards. Errors go to
	 * the listener passed in, not to this class's onError.
	 */
	public OnlineMediaPlayer(OnCompletionListener mCompletionListener,
			onPreparedLisener preparedLisener,
			OnErrorListener onErrorListener) {
		mPreparedLisener = preparedLisener;
		mOnErrorListener = onErrorListener;
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnPreparedListener(this);

			if (mCompletionListener != null) {
				mediaPlayer.setOnCompletionListener(mCompletionListener);
			}
			if (onErrorListener != null) {
				mediaPlayer.setOnErrorListener(mOnErrorListener);
			}
		} catch (Exception e) {
		}
	}

	public int getCurrentPosition() {
		return mediaPlayer.getCurrentPosition();
	}

	public int getDuration() {
		return mediaPlayer.getDuration();
	}

	public boolean isPausing() {
		return isPausing;
	}

	public boolean isPlaying() {
		return mediaPlayer.isPlaying();
	}

	public boolean isPreparing() {
		return ispreparing;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		return false;
	}

	/**
	 * The prepared listener is called without a null check, so one must be passed to the
	 * constructor.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		mPreparedLisener.onPreparedCompleted();
		ispreparing = false;
		mp.start();
	}

	public void pause() {

		if (mediaPlayer != null) {
			mediaPlayer.pause();
			isPausing = true;
		}
	}

	public void play() {

		if (mediaPlayer != null) {
			mediaPlayer.start();
			isPausing = false;
		}

	}

	/**
	 * 异步准备指定地址的音频，准备完成后自动开始播放。
	 * 
	 * @param url
	 * @throws IllegalArgumentException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public void playUrl(String url) throws IllegalArgumentException,
			IllegalStateException, IOException {
		mediaPlayer.reset();
		mediaPlayer.setDataSource(url);// 歌曲路径
		ispreparing = true;
		mediaPlayer.prepareAsync();
		isPausing = false;
	}

	/**
	 * After release mediaPlayer is null, and methods without a null check, such as playUrl or
	 * getDuration, would throw.
	 */
	public void release() {

		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
			} catch (IllegalStateException e) {
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}

	}

	/**
	 * Seeks only while playing; a seek while paused or preparing is dropped.
	 */
	public void seekTo(int msec) {

		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.seekTo(msec);
		}

	}

	/**
	 * A player that is still preparing is reset rather than stopped, which also discards the
	 * pending preparation.
	 */
	public void stop() {
		if (ispreparing) {
			mediaPlayer.reset();
			ispreparing = false;
		} else {
			if (mediaPlayer != null) {
				mediaPlayer.stop();
			}
		}

	}

	public interface onPreparedLisener {
		public void onPreparedCompleted();
	}

}
