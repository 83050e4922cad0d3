package com.elridex.music.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Writes 16-bit PCM into a WAV file with the canonical 44-byte header.
 */
public class WaveWriter {
	private File mFile;
	private int mSampleRate;
	private int mChannels;
	private int mBits;
	private OutputStream mOut;

	public WaveWriter(File file, int sampleRate, int channels, int bitsPerSample) {
		mFile = file;
		mSampleRate = sampleRate;
		mChannels = channels;
		mBits = bitsPerSample;
	}

	/**
	 * Creates or empties the file and writes the header; closeWaveFile sets its sizes.
	 */
	public void createWaveFile() throws IOException {
		mOut = new BufferedOutputStream(new FileOutputStream(mFile));
		int blockAlign = mChannels * mBits / 8;
		mOut.write("RIFF".getBytes("US-ASCII"));
		writeInt(36);
		mOut.write("WAVEfmt ".getBytes("US-ASCII"));
		writeInt(16);
		writeShort(1);
		writeShort(mChannels);
		writeInt(mSampleRate);
		writeInt(mSampleRate * blockAlign);
		writeShort(blockAlign);
		writeShort(mBits);
		mOut.write("data".getBytes("US-ASCII"));
		writeInt(0);
	}

	/**
	 * Opens the file that an earlier writer left, to append samples after its data.
	 */
	public void createStream() throws IOException {
		mOut = new BufferedOutputStream(new FileOutputStream(mFile, true));
	}

	public void write(short[] src, int offset, int length) throws IOException {
		for (int i = offset; i < offset + length; i++) {
			writeShort(src[i]);
		}
	}

	/**
	 * Closes the file and sets both header sizes from its length, so they count every sample that
	 * any writer appended.
	 */
	public void closeWaveFile() throws IOException {
		mOut.close();
		RandomAccessFile file = new RandomAccessFile(mFile, "rw");
		long length = file.length();
		file.seek(4);
		file.writeInt(Integer.reverseBytes((int) (length - 8)));
		file.seek(40);
		file.writeInt(Integer.reverseBytes((int) (length - 44)));
		file.close();
	}

	private void writeInt(int value) throws IOException {
		writeShort(value);
		writeShort(value >> 16);
	}

	private void writeShort(int value) throws IOException {
		mOut.write(value);
		mOut.write(value >> 8);
	}
}
