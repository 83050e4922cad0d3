/*
 * Stores and reads cached song rows in the cachesong table, turning each row into a Song through
 * getSongByCursor on reads and filling column values through setValues on writes. Every public
 * method opens the database from the inherited helper, runs one query or one batch, and closes it
 * before returning. Rows are grouped by pid: insert adds a batch, findAll reads one pid's rows
 * back and delete drops them, while update sets ispur to '1' for chosen song ids.
 */
package com.elridex.music.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elridex.music.model.Song;

import java.util.ArrayList;
import java.util.List;

public class CacheSongDao extends DBHelper {

	/**
	 * Projection used by both queries. It must contain every column that getSongByCursor reads,
	 * because a missing one makes getColumnIndexOrThrow throw. The actorabbre, actorindex and
	 * price columns are fetched but not copied into the Song.
	 */
	public static final String[] COLUMNS = { CacheSongColumns.SONG_ID, CacheSongColumns.ACTORABBRE,
		CacheSongColumns.ACTORINDEX,CacheSongColumns.CREDIT, CacheSongColumns.INDEX, CacheSongColumns.ISPUR , 
		CacheSongColumns.MUSIC_URL, CacheSongColumns.OK_MUSIC_URL,CacheSongColumns.PID,
		CacheSongColumns.PRICE,CacheSongColumns.RSINGER,CacheSongColumns.SONG_NAME,CacheSongColumns.SPELL,
		CacheSongColumns.MUSICFILEPATH,CacheSongColumns.OKMUSICFILEPATH,CacheSongColumns.LRCFILEPATH,
		CacheSongColumns.LRCURL,CacheSongColumns.TOTALPAGE,CacheSongColumns.PAGE,
		CacheSongColumns.PAGESIZE,CacheSongColumns.ACCOMANYID };

	public CacheSongDao(Context context) {
		super(context);
	}

	/**
	 * Copies the cursor's current row into a new Song, so the caller must move the cursor onto a
	 * row first. The table declares credit, pid, totalpage, page and pagesize as TEXT, and getInt
	 * relies on SQLite converting the stored text to a number; text that is not numeric reads back
	 * as 0.
	 */
	public static Song getSongByCursor(Cursor cursor) {
		Song cacheSong = new Song();
		cacheSong.id = cursor.getString(cursor.getColumnIndexOrThrow(CacheSongColumns.SONG_ID));
		cacheSong.totalPage = cursor.getInt(cursor.getColumnIndexOrThrow(CacheSongColumns.TOTALPAGE));
		cacheSong.pageIndex = cursor.getInt(cursor.getColumnIndexOrThrow(CacheSongColumns.PAGE));
		cacheSong.pageSize = cursor.getInt(cursor.getColumnIndexOrThrow(CacheSongColumns.PAGESIZE));
		cacheSong.musicUrl = cursor.getString(cursor.getColumnIndexOrThrow(CacheSongColumns.MUSIC_URL));
		cacheSong.musicFilePath = cursor.getString(cursor.getColumnIndexOrThrow(CacheSongColumns.MUSICFILEPATH));
		cacheSong.okMusicUrl = cursor.getString(cursor.getColumnIndexOrThrow(CacheSongColumns.OK_MUSIC_URL));
		cacheSong.okMusicFilePath = cursor.getString(cursor.getColumnIndexOrThrow(CacheSongColumns.OKMUSICFILEPATH));
		cacheSong.lrcUrl = cursor.getString(cursor.getColumnIndexOrThrow(CacheSongColumns.LRCURL));
		cacheSong.lrcFilePath = cursor.getString(cursor.getColumnIndexOrThrow(CacheSongColumns.LRCFILEPATH));
		cacheSong.songName = cursor.getString(cursor.getColumnIndexOrThrow(CacheSongColumns.SONG_NAME));
		cacheSong.rsinger = cursor.getString(cursor.getColumnIndexOrThrow(CacheSongColumns.RSINGER));
		cacheSong.index = cursor.getString(cursor.getColumnIndexOrThrow(CacheSongColumns.INDEX));
		cacheSong.abbreviate = cursor.getString(cursor.getColumnIndexOrThrow(CacheSongColumns.SPELL));
		cacheSong.ispur = cursor.getString(cursor.getColumnIndexOrThrow(CacheSongColumns.ISPUR));
		cacheSong.jifen = cursor.getInt(cursor.getColumnIndexOrThrow(CacheSongColumns.CREDIT));
		cacheSong.pid = cursor.getInt(cursor.getColumnIndexOrThrow(CacheSongColumns.PID));
		cacheSong.accompanyId = cursor.getString(cursor.getColumnIndexOrThrow(CacheSongColumns.ACCOMANYID));
		return cacheSong;
	}

	/**
	 * Puts every column that getSongByCursor reads, under the same column names, so a Song written
	 * here reads back with the same fields.
	 */
	private void setValues(Song cacheSong, ContentValues values) {

		values.put(CacheSongColumns.SONG_ID, cacheSong.id);
		values.put(CacheSongColumns.SONG_NAME, cacheSong.songName);
		values.put(CacheSongColumns.CREDIT, cacheSong.jifen);
		values.put(CacheSongColumns.TOTALPAGE, cacheSong.totalPage);
		values.put(CacheSongColumns.PAGE, cacheSong.pageIndex);
		values.put(CacheSongColumns.PAGESIZE, cacheSong.pageSize);
		values.put(CacheSongColumns.ISPUR, cacheSong.ispur);
		values.put(CacheSongColumns.INDEX, cacheSong.index);
		values.put(CacheSongColumns.PID, cacheSong.pid);
		values.put(CacheSongColumns.SPELL, cacheSong.abbreviate);
		values.put(CacheSongColumns.OK_MUSIC_URL, cacheSong.okMusicUrl);
		values.put(CacheSongColumns.MUSIC_URL, cacheSong.musicUrl);
		values.put(CacheSongColumns.RSINGER, cacheSong.rsinger);
		values.put(CacheSongColumns.OKMUSICFILEPATH, cacheSong.okMusicFilePath);
		values.put(CacheSongColumns.MUSICFILEPATH, cacheSong.musicFilePath);
		values.put(CacheSongColumns.LRCFILEPATH, cacheSong.lrcFilePath);
		values.put(CacheSongColumns.LRCURL, cacheSong.lrcUrl);
		values.put(CacheSongColumns.ACCOMANYID, cacheSong.accompanyId);
	}

	/**
	 * Removes every cached row whose pid equals the bound argument. Returns how many rows were
	 * deleted, which is 0 when none matched.
	 */
	public int delete(String pid) {
		SQLiteDatabase database = this.getWritableDatabase();
		int i = database.delete(TABLE_CACHE, CacheSongColumns.PID + "=?", new String[] { pid });
		database.close();
		return i;
	}

	/**
	 * An empty list means no row has this pid. Null is returned only when the query yields no
	 * cursor at all.
	 */
	public List<Song> findAll(String pid) {

		SQLiteDatabase database = this.getReadableDatabase();
		List<Song> songs = new ArrayList<Song>();
		Cursor cursor = null;
		cursor = database.query(TABLE_CACHE, COLUMNS, CacheSongColumns.PID + "=?", new String[]{ pid },
				null, null, SONG_DEFAULT_SORT);
		if (cursor == null) {
			return null;
		}
		while (cursor.moveToNext()) {
			songs.add(getSongByCursor(cursor));
		}
		closeCusor(cursor);
		database.close();
		return songs;

	}

	/**
	 * The id is concatenated into the selection instead of being bound. Only the first matching
	 * row is mapped, because cachesong has no key and the same song_id can appear more than once.
	 * Returns null when no row matches.
	 */
	public Song findById(long id) {
		SQLiteDatabase database = this.getReadableDatabase();
		Cursor cursor = null;
		Song song = null;
		cursor = database.query(TABLE_CACHE, COLUMNS, CacheSongColumns.SONG_ID + "=" + id, null, null, null,
				SONG_DEFAULT_SORT);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				song = getSongByCursor(cursor);
			}
			closeCusor(cursor);
			database.close();
		}
		return song;
	}

	/**
	 * Adds every song inside one transaction, committed together after the loop; an empty list
	 * never opens the database. Because cachesong has no primary key, inserting a song that is
	 * already present adds a second row. SQLiteDatabase.insert reports a failed row by returning
	 * -1 rather than throwing, so that row is skipped and the rest still commit.
	 */
	public void insert(List<Song> songs) {
		
		if (songs.size() > 0) {
			SQLiteDatabase database = this.getWritableDatabase();
			database.beginTransaction();
			for (int i = 0; i < songs.size(); i++) {
				ContentValues values = new ContentValues();
				values.put(CacheSongColumns.SONG_ID, songs.get(i).id);
				setValues(songs.get(i), values);
				database.insert(TABLE_CACHE, null, values);
			}
			database.setTransactionSuccessful();
			database.endTransaction();
			database.close();
		}
	}
	
	/**
	 * Runs one bound UPDATE per id inside a single transaction. For example, {"12","15"} issues
	 * two statements that are committed together. An empty array does nothing, and an id with no
	 * matching row changes nothing.
	 */
	public void update(String[] code) {
		if (code.length > 0) {
			SQLiteDatabase database = this.getWritableDatabase();
			database.beginTransaction();
			for (int i = 0; i < code.length; i++) {
				String sql = "update " + TABLE_CACHE + " set " + CacheSongColumns.ISPUR + "='1'" + " where " + CacheSongColumns.SONG_ID + " = ?";
				database.execSQL(sql, new Object[] { code[i] });
			}
			database.setTransactionSuccessful();
			database.endTransaction();
			database.close();
		}
	}
}
