package com.elridex.music.decode;

/**
 * The audio format of an MP3 frame header. Until Decode reads a frame it holds 44100 Hz stereo, so
 * the recording still starts when the accompaniment can't be read.
 */
public class Header {
	int samplingRate = 44100;
	int channels = 2;

	public int getSamplingRate() {
		return samplingRate;
	}

	public int getChannels() {
		return channels;
	}
}
