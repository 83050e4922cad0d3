/*
 * Binds three native methods (init, encode and uninit) to the "encoder" library, which the static
 * block loads once when the class is initialized.
 */
package com.elridex.music;

public class Encoder {
	static {
		System.loadLibrary("encoder");
	}
	
	public native void init(int numChannels, int sampleRate, int recordMode, int bitRate, String output);
	public native void encode(byte[] pcm);
	public native void uninit();
}
