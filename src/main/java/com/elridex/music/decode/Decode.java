package com.elridex.music.decode;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.BitstreamException;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Opens an MP3 file and reads the header of its first frame (an ID3v2 tag is skipped); JLayer parses
 * the stream. The IAudio sink is not kept.
 */
public class Decode {
	private Bitstream bitstream;
	private Header header = new Header();

	public Decode(IAudio audio) {
	}

	/**
	 * False when the file holds no MP3 frame; the header then keeps its defaults.
	 */
	public boolean open(String path, String title) throws IOException {
		bitstream = new Bitstream(new BufferedInputStream(new FileInputStream(path)));
		try {
			javazoom.jl.decoder.Header frame = bitstream.readFrame();
			if (frame == null) {
				return false;
			}
			header.samplingRate = frame.frequency();
			header.channels = frame.mode() == javazoom.jl.decoder.Header.SINGLE_CHANNEL ? 1 : 2;
			return true;
		} catch (BitstreamException e) {
			throw new IOException(e);
		}
	}

	public Header getHeader() {
		return header;
	}

	/**
	 * Nothing decodes between open and close here, so there is nothing to stop.
	 */
	public void stop() {
	}

	public void close() {
		try {
			if (bitstream != null) {
				bitstream.close();
			}
		} catch (BitstreamException e) {
			e.printStackTrace();
		}
	}
}
