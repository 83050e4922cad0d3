/*
 * Reads and writes recordings in the recorder table, turning rows into RecordSong objects through
 * getRecordSongByCursor and objects into column values through setValues. Each write method opens
 * the writable database for one statement and closes it again. The find methods build their
 * results from a cursor that they close before returning. Rows are addressed by recorder_id, which
 * only insert writes, while query alone hands an open cursor back to its caller.
 */
package com.elridex.music.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.elridex.music.model.RecordSong;

import java.util.ArrayList;
import java.util.List;

public class RecordSongDao extends DBHelper {

	public RecordSongDao(Context context) {
		super(context);
	}

	/**
	 * Projection for find, findAll and findByWord. It includes md5, which getRecordSongByCursor
	 * does not copy.
	 */
	public static final String[] COLUMNS = { RecordSongColumns.RECORDER_ID, RecordSongColumns.SONG_ID,
		RecordSongColumns.SONG_NAME, RecordSongColumns.LRC_PATH , 
		RecordSongColumns.FILE_PATH, RecordSongColumns.LENGTH ,RecordSongColumns.START,
		RecordSongColumns.END,RecordSongColumns.RECORDER,RecordSongColumns.TYPE,
		RecordSongColumns.PK_ID,RecordSongColumns.PK_STATE,RecordSongColumns.SHARE_STATE,
		RecordSongColumns.SHARE_ID,RecordSongColumns.SPELL,
		RecordSongColumns.SAMPLINGRATE,RecordSongColumns.CHANNELS,RecordSongColumns.RECORD_MODE,
		RecordSongColumns.RECORD_ACCOMPANY_ID,RecordSongColumns.MD5};
	
	/**
	 * Rebuilds a RecordSong through its Parcel constructor; newArray allocates an empty array of
	 * the requested length.
	 */
	public static final Parcelable.Creator<RecordSong> CREATOR = new Parcelable.Creator<RecordSong>() {
		
		@Override
		public RecordSong createFromParcel(Parcel source) {

			return new RecordSong(source);
		}

		@Override
		public RecordSong[] newArray(int size) {

			return new RecordSong[size];
		}
	};
	
	/**
	 * Maps the cursor's current row, so the caller positions the cursor first. start_time and
	 * end_time are TEXT columns read with getLong, which relies on SQLite turning the stored
	 * digits back into a number.
	 */
	public static RecordSong getRecordSongByCursor(Cursor c) {
		RecordSong recordSong = new RecordSong();
		recordSong.id = c.getString(c.getColumnIndexOrThrow(RecordSongColumns.RECORDER_ID));
		recordSong.songId = c.getString(c.getColumnIndexOrThrow(RecordSongColumns.SONG_ID));
		recordSong.songName = c.getString(c.getColumnIndexOrThrow(RecordSongColumns.SONG_NAME));
		recordSong.lrcPath = c.getString(c.getColumnIndexOrThrow(RecordSongColumns.LRC_PATH));
		recordSong.filePath = c.getString(c.getColumnIndexOrThrow(RecordSongColumns.FILE_PATH));
		recordSong.length = c.getLong(c.getColumnIndexOrThrow(RecordSongColumns.LENGTH));
		recordSong.startTime = c.getLong(c.getColumnIndexOrThrow(RecordSongColumns.START));
		recordSong.endTime = c.getLong(c.getColumnIndexOrThrow(RecordSongColumns.END));
		recordSong.recorder = c.getString(c.getColumnIndexOrThrow(RecordSongColumns.RECORDER));
		recordSong.type = c.getInt(c.getColumnIndexOrThrow(RecordSongColumns.TYPE));
		recordSong.pkId = c.getString(c.getColumnIndexOrThrow(RecordSongColumns.PK_ID));
		recordSong.pkState = c.getString(c.getColumnIndexOrThrow(RecordSongColumns.PK_STATE));
		recordSong.shareState = c.getInt(c.getColumnIndexOrThrow(RecordSongColumns.SHARE_STATE));
		recordSong.shareId = c.getInt(c.getColumnIndexOrThrow(RecordSongColumns.SHARE_ID));
		recordSong.index = c.getString(c.getColumnIndexOrThrow(RecordSongColumns.SPELL));
		recordSong.samplingRate = c.getInt(c.getColumnIndexOrThrow(RecordSongColumns.SAMPLINGRATE));
		recordSong.channels = c.getInt(c.getColumnIndexOrThrow(RecordSongColumns.CHANNELS));
		recordSong.recordMode = c.getInt(c.getColumnIndexOrThrow(RecordSongColumns.RECORD_MODE));
		recordSong.accompanyId = c.getString(c.getColumnIndexOrThrow(RecordSongColumns.RECORD_ACCOMPANY_ID));
		return recordSong;
	}

	/**
	 * Writes every mapped field except recorder_id and md5. insert adds the id itself, and md5
	 * changes only through update(long, String), so update(RecordSong) leaves both of them as
	 * stored.
	 */
	private void setValues(RecordSong recordSong, ContentValues values) {
		values.put(RecordSongColumns.SONG_ID, recordSong.songId);
		values.put(RecordSongColumns.SONG_NAME, recordSong.songName);
		values.put(RecordSongColumns.LRC_PATH, recordSong.lrcPath);
		values.put(RecordSongColumns.FILE_PATH, recordSong.filePath);
		values.put(RecordSongColumns.LENGTH, recordSong.length);
		values.put(RecordSongColumns.START, recordSong.startTime);
		values.put(RecordSongColumns.END, recordSong.endTime);
		values.put(RecordSongColumns.RECORDER, recordSong.recorder);
		values.put(RecordSongColumns.TYPE, recordSong.type);
		values.put(RecordSongColumns.PK_ID, recordSong.pkId);
		values.put(RecordSongColumns.PK_STATE, recordSong.pkState);
		values.put(RecordSongColumns.SHARE_STATE, recordSong.shareState);
		values.put(RecordSongColumns.SHARE_ID, recordSong.shareId);
		values.put(RecordSongColumns.SPELL, recordSong.index);
		values.put(RecordSongColumns.SAMPLINGRATE, recordSong.samplingRate);
		values.put(RecordSongColumns.CHANNELS, recordSong.channels);
		values.put(RecordSongColumns.RECORD_MODE, recordSong.recordMode);
		values.put(RecordSongColumns.RECORD_ACCOMPANY_ID, recordSong.accompanyId);
	}

	/**
	 * A null argument returns 0 without opening the database. The id is concatenated into the
	 * WHERE clause.
	 */
	public int delete(RecordSong recordSong) {
		int result = 0;
		if (recordSong == null) {
			return 0;
		}
		SQLiteDatabase database = this.getWritableDatabase();
		result = database.delete(TABLE_RECORDER, RecordSongColumns.RECORDER_ID + "=" + recordSong.id, null);
		database.close();
		return result;
	}

	/**
	 * Returns the first row with that recorder_id, or null when there is none.
	 */
	public RecordSong find(long recordSongId) {
		SQLiteDatabase database = this.getReadableDatabase();
		Cursor cursor = null;
		RecordSong recordSong = null;
		cursor = database.query(TABLE_RECORDER, COLUMNS, RecordSongColumns.RECORDER_ID + "=" + recordSongId, null, null, null, RECORD_SONG_DEFAULT_SORT2);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				recordSong = getRecordSongByCursor(cursor);
			}
			closeCusor(cursor);
			database.close();
		}
		return recordSong;
	}

	/**
	 * A query that throws is caught and leaves the cursor null, so the method returns null. An
	 * empty table gives an empty list instead.
	 */
	public List<RecordSong> findAll() {
		SQLiteDatabase database = this.getReadableDatabase();
		Cursor cursor = null;
		List<RecordSong> recordSongList = new ArrayList<RecordSong>();
		try {
			cursor = database.query(TABLE_RECORDER, COLUMNS, null, null, null, null, RECORD_SONG_DEFAULT_SORT2);
		} catch (Exception e) {
		}
		if (cursor == null) {
			return null;
		}
		while (cursor.moveToNext()) {
			recordSongList.add(getRecordSongByCursor(cursor));
		}
		closeCusor(cursor);
		database.close();
		return recordSongList;
	}
	
	/**
	 * song_name may match the word anywhere, while spell must match it as a prefix: for "ab" the
	 * arguments are "%ab%" and "ab%". A % or _ inside the word still acts as a LIKE wildcard. A
	 * null word becomes the text "null".
	 */
	public List<RecordSong> findByWord(String word) {
		SQLiteDatabase database = this.getReadableDatabase();
		Cursor cursor = null;
		List<RecordSong> recordSongList = new ArrayList<RecordSong>();
		String wordSpell = word + "%";
		word = "%" + word +"%";
		String selection = RecordSongColumns.SONG_NAME + " like ? or " + RecordSongColumns.SPELL + " like ? " ;
		String[] selectionArgs = new String[]{word,wordSpell};
		try {
			cursor = database.query(TABLE_RECORDER, COLUMNS, selection, selectionArgs , null, null, RECORD_SONG_DEFAULT_SORT2);
		} catch (Exception e) {
		}
		if (cursor == null) {
			return null;
		}
		while (cursor.moveToNext()) {
			recordSongList.add(getRecordSongByCursor(cursor));
		}
		closeCusor(cursor);
		database.close();
		return recordSongList;
	}

	/**
	 * Returns the new rowid from SQLiteDatabase.insert, or -1 when the insert fails, for example
	 * on a duplicate recorder_id or a missing file_path. A null argument returns -1 without
	 * opening the database. The rowid is not recorder_id, because a BIGINT key does not alias it.
	 */
	public long insert(RecordSong recordSong) {
		if(recordSong == null) return -1;
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(RecordSongColumns.RECORDER_ID, recordSong.id);
		setValues(recordSong, values);
		long result = database.insert(TABLE_RECORDER, null, values);
		database.close();
		return result;
	}
	
	/**
	 * Selects every recorder row whatever arguments are passed, and repeats recorder_id under the
	 * alias _id, the name that Android's CursorAdapter requires. Nothing is closed here, since
	 * closing the database would invalidate the cursor, so the caller must close the cursor.
	 */
	public Cursor query(String[] projection, String[] selectionArgs) {
		String selection = "SELECT "+RecordSongColumns.RECORDER_ID+" as _id , * FROM " + TABLE_RECORDER;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cur = db.rawQuery(selection,null);
		return cur;

	}
	
	/**
	 * Reads pk_state and closes that handle before opening a writable one to store the new text.
	 * When pk_state is null or empty, or the row is missing, the new value is pkId followed by
	 * "|"; otherwise "|" and pkId are appended. Starting from empty, pkId "7" gives "7|", and a
	 * later "9" then gives "7||9". Returns the number of rows updated, which is 0 when recordId
	 * matches none.
	 */
	public int updatasongpkid(String recordId,String pkId) {
		
		
		SQLiteDatabase database1 = this.getReadableDatabase();
		Cursor cursor = database1.query(TABLE_RECORDER, new String[]{RecordSongColumns.PK_STATE}, RecordSongColumns.RECORDER_ID+"=?", new String[]{recordId}, null, null, null);
		
		String pkSaveId = "";
		while(cursor.moveToNext()){
			pkSaveId = cursor.getString(cursor.getColumnIndexOrThrow(RecordSongColumns.PK_STATE));
		}
		cursor.close();
		database1.close();
		
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		if(pkSaveId == null || "".equals(pkSaveId)){
			pkSaveId = pkId+"|";
			values.put(RecordSongColumns.PK_STATE, pkSaveId);
		}else{
			values.put(RecordSongColumns.PK_STATE, pkSaveId+"|"+pkId);
		}
		int result = database.update(TABLE_RECORDER, values, RecordSongColumns.RECORDER_ID+"=?", new String[]{recordId});
		database.close();
		return result;
		
	}

	/**
	 * Sets only share_id and returns the number of rows changed.
	 */
	public int update(long recordId,int shareId) {
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(RecordSongColumns.SHARE_ID, shareId);
		int result = database.update(TABLE_RECORDER, values, RecordSongColumns.RECORDER_ID+"="+recordId, null);
		database.close();
		return result;
	}
	
	/**
	 * Sets only md5, the one column setValues never writes, and returns the number of rows
	 * changed.
	 */
	public int update(long recordId,String md5) {
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(RecordSongColumns.MD5, md5);
		int result = database.update(TABLE_RECORDER, values, RecordSongColumns.RECORDER_ID+"="+recordId, null);
		database.close();
		return result;
	}
	

	/**
	 * Rewrites every column that setValues covers on the row matching recordSong.id. A null
	 * argument returns 0 without opening the database.
	 */
	public int update(RecordSong recordSong) {
		int result = 0;
		if (recordSong == null) {
			return 0;
		}
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		setValues(recordSong, values);
		result = database.update(TABLE_RECORDER, values, RecordSongColumns.RECORDER_ID+"="+recordSong.id, null);
		database.close();
		return result;
	}
	/**
	 * Stores the string argument in the share_id column of the matching row and returns the number
	 * of rows changed.
	 */
	public int updateShareId(long recordSongId, String songName) {
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(RecordSongColumns.SHARE_ID, songName);
		int result = database.update(TABLE_RECORDER, values, RecordSongColumns.RECORDER_ID+"="+recordSongId, null);
		database.close();
		return result;
	}
}
