package com.elridex.music;

import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import org.robolectric.shadows.ShadowAudioRecord;

/** The phone's parts that the tests play: its microphone and its media store. */
public class PhoneFakes {

	public interface Step {
		void run() throws Exception;
	}

	/** A microphone that fills the reads it allows with numbered samples and holds the next one. */
	public static class Microphone implements ShadowAudioRecord.AudioRecordSource {
		private final ByteBuffer fed = ByteBuffer.allocate(1 << 20).order(ByteOrder.LITTLE_ENDIAN);
		private int reads;
		private int allowed;
		private boolean released;
		private volatile Thread reader;

		@Override
		public synchronized int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
			reader = Thread.currentThread();
			if (++reads > allowed) {
				notifyAll();
				while (!released) {
					try {
						wait();
					} catch (InterruptedException e) {
						return 0;
					}
				}
				released = false;
				return 0; // the recorder was paused or stopped meanwhile: nothing fed
			}
			ByteBuffer out = ByteBuffer.wrap(data, offset, size).order(ByteOrder.LITTLE_ENDIAN);
			while (out.hasRemaining()) {
				short sample = (short) (fed.position() / 2);
				out.putShort(sample);
				fed.putShort(sample);
			}
			return size;
		}

		/** start lets the recorder read n buffers; end runs while it waits for one more. */
		public void record(int n, Step start, Step end) throws Exception {
			synchronized (this) {
				allowed = reads + n;
			}
			start.run();
			synchronized (this) {
				long deadline = System.currentTimeMillis() + 10000;
				while (reads <= allowed) {
					assertTrue("the recorder reads the microphone", System.currentTimeMillis() < deadline);
					wait(100);
				}
			}
			end.run();
			synchronized (this) {
				released = true;
				notifyAll();
			}
			reader.join(10000);
		}

		/** Every byte the recorder was given. */
		public synchronized byte[] fed() {
			return Arrays.copyOf(fed.array(), fed.position());
		}
	}

	/** The phone's media store: its audio files, which answer the selection a query sends and take new rows. */
	public static class MediaStore extends ContentProvider {
		private SQLiteDatabase audio;

		@Override
		public boolean onCreate() {
			audio = SQLiteDatabase.create(null);
			audio.execSQL("create table audio (_id integer primary key, title text, title_key text, album text, artist text,"
					+ " _data text, duration integer, _size integer, mime_type text,"
					+ " is_ringtone integer, is_notification integer, is_alarm integer, is_music integer)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return audio.query("audio", projection, selection, args, null, null, order);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return ContentUris.withAppendedId(uri, audio.insert("audio", null, values));
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
