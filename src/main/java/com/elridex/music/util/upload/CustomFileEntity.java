/*
 * Streams the byte range from start up to end of a local file as an HTTP request body and reports
 * progress to an optional ProgressListener. writeTo skips to start and copies end - start bytes in
 * 10 KB chunks.
 */
package com.elridex.music.util.upload;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.AbstractHttpEntity;

public class CustomFileEntity extends AbstractHttpEntity implements Cloneable {

	private File file;
	private long length;
	
	private long start;
	private long end;

	private ProgressListener progressListener;

	public CustomFileEntity(String filePath, String contentType, long start, long end, ProgressListener progressListener) {
		super();
		if (filePath == null) {
			throw new IllegalArgumentException("filePath is not null");
		}
		file = new File(filePath);
		this.progressListener = progressListener;
		this.start = start;
		this.end = end;
		length = this.getContentLength();
		this.setContentType(contentType);
	}

	public InputStream getContent() throws IOException, IllegalStateException {
		return new FileInputStream(this.file);
	}

	public long getContentLength() {
		// Length is the size of the range, not of the file: start 1000 and end 26000 give 25000.
		return file != null ? end - start : 0;
	}

	public boolean isRepeatable() {
		return true;
	}

	public boolean isStreaming() {
		return false;
	}

	public void writeTo(OutputStream outstream) throws IOException {

		if (outstream == null) {
			throw new IllegalArgumentException();
		}
		FileInputStream inputStream = new FileInputStream(this.file);
		try {
		inputStream.skip(start);
		
		byte[] buffer = new byte[10240];
		int read = 0;
		long total = start;
		long sent = 0;
		// Each read is capped by the bytes still owed, so with 25000 owed the reads are 10240,
		// 10240 and 4520, then a zero-length read that ends the loop.
		int len = Math.min(buffer.length, (int) (end - start));
		while ((read = inputStream.read(buffer, 0, len)) > 0) {
			
			outstream.write(buffer, 0, read);
			
			sent += read;
			len = Math.min(buffer.length, (int) (end - start - sent));
			if (this.progressListener != null) {

				// total starts at start, so the listener gets the absolute file offset: start 1000
				// plus a 10240-byte read reports 11240.
				total += read;
				this.progressListener.transferred(total);
			}
		}

		} finally {
			inputStream.close();
		}
		outstream.flush();
		outstream.close();
	}

	public static interface ProgressListener {
		void transferred(long num);
	}
}
