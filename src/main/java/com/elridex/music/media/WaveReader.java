package com.elridex.music.media;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads the samples of a 16-bit PCM WAV file.
 */
public class WaveReader {
	private File mFile;
	private DataInputStream mIn;
	private long mDataLeft;

	public WaveReader(File file) {
		mFile = file;
	}

	/**
	 * Walks the chunks up to "data"; a file that is not 16-bit PCM WAV throws InvalidWaveException.
	 */
	public void openWave() throws IOException {
		mIn = new DataInputStream(new BufferedInputStream(new FileInputStream(mFile)));
		String riff = readId();
		readInt();
		if (!"RIFF".equals(riff) || !"WAVE".equals(readId())) {
			throw new InvalidWaveException("not a WAV file");
		}
		boolean pcm16 = false;
		String id;
		while (!"data".equals(id = readId())) {
			long size = readInt() & 0xffffffffL;
			if ("fmt ".equals(id)) {
				int format = readShort();
				mIn.skipBytes(12);
				pcm16 = format == 1 && readShort() == 16;
				size -= 16;
			}
			mIn.skipBytes((int) (size + (size & 1)));
		}
		if (!pcm16) {
			throw new InvalidWaveException("not 16-bit PCM");
		}
		mDataLeft = readInt() & 0xffffffffL;
	}

	/**
	 * Reads up to numSamples samples into dst and returns how many it read, 0 at the end.
	 */
	public int read(short[] dst, int numSamples) throws IOException {
		int n = 0;
		while (n < numSamples && mDataLeft >= 2) {
			dst[n++] = (short) readShort();
			mDataLeft -= 2;
		}
		return n;
	}

	public void closeWaveFile() throws IOException {
		if (mIn != null) {
			mIn.close();
		}
	}

	private String readId() throws IOException {
		byte[] id = new byte[4];
		mIn.readFully(id);
		return new String(id, "US-ASCII");
	}

	private int readInt() throws IOException {
		return Integer.reverseBytes(mIn.readInt());
	}

	private int readShort() throws IOException {
		return Short.reverseBytes(mIn.readShort());
	}
}
