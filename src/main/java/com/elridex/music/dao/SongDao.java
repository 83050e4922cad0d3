/*
 * Persists songs in a SQLite table named song, keyed by song_id, converting rows to Song objects
 * and back. getSongByCursor builds a Song from one cursor row and setValues fills ContentValues
 * from a Song, so full reads and writes share one column mapping. Most methods open the database,
 * run one query or change and close it before returning, while query hands back an open cursor.
 * findAll and findAll_GD return songs ordered by orderno, and readers set each song's logoPath
 * from its id.
 */
package com.elridex.music.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elridex.music.activity.ContextApplication;
import com.elridex.music.model.Song;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SongDao extends DBHelper {

	/**
	 * Lock used only by getCount_GD; it is separate from the lock that the synchronized clear
	 * takes on this object.
	 */
	private Object obj = new Object(); 
	public SongDao(Context context) {
		super(context);
	}
	
	/**
	 * Projection for the queries that build a Song; it must name each column getSongByCursor
	 * reads, or getColumnIndexOrThrow fails.
	 */
	public static final String[] COLUMNS = new String[]{
		"song_id",
		"music_url",
		"music_file_path",
		"ok_music_url",
		"ok_music_file_path",
		"lrc_url",
		"lrc_file_path",
		"date",
		"song_file_size",
		"downloaded_size",
		"download_state",
		"song_name",
		"rsinger",
		"rzjn",
		"rzjid",
		"des",
		"type",
		"pkid",
		"spell",
		"ispur",
		"pid",
		"accompanyID",
		"step",
		"logourl",
		"oksong_file_size",
		"previousid",
		"nextid",
		"orderno"
		};
	
	/**
	 * The cursor must already be on a row. Columns are looked up by name, so a cursor lacking one
	 * throws IllegalArgumentException; logoPath is left for the caller to set.
	 */
	public static Song getSongByCursor(Cursor cursor){
		Song song = new Song();
		song.id = cursor.getString(cursor.getColumnIndexOrThrow("song_id"));
		song.musicUrl = cursor.getString(cursor.getColumnIndexOrThrow("music_url"));
		song.musicFilePath = cursor.getString(cursor.getColumnIndexOrThrow("music_file_path"));
		song.okMusicUrl = cursor.getString(cursor.getColumnIndexOrThrow("ok_music_url"));
		song.okMusicFilePath = cursor.getString(cursor.getColumnIndexOrThrow("ok_music_file_path"));
		song.lrcUrl = cursor.getString(cursor.getColumnIndexOrThrow("lrc_url"));
		song.lrcFilePath = cursor.getString(cursor.getColumnIndexOrThrow("lrc_file_path"));		
		song.date = cursor.getLong(cursor.getColumnIndexOrThrow("date"));
		song.songFileSize = cursor.getLong(cursor.getColumnIndexOrThrow("song_file_size"));
		song.downloadedSize = cursor.getLong(cursor.getColumnIndexOrThrow("downloaded_size"));
		song.downloadState = cursor.getInt(cursor.getColumnIndexOrThrow("download_state"));
		song.songName = cursor.getString(cursor.getColumnIndexOrThrow("song_name"));
		song.rsinger = cursor.getString(cursor.getColumnIndexOrThrow("rsinger"));
		song.rzjn = cursor.getString(cursor.getColumnIndexOrThrow("rzjn"));
		song.rzjid = cursor.getLong(cursor.getColumnIndexOrThrow("rzjid"));
		song.des = cursor.getString(cursor.getColumnIndexOrThrow("des"));
		song.type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
		song.orderno = cursor.getDouble(cursor.getColumnIndexOrThrow("orderno"));
		song.pkId = cursor.getString(cursor.getColumnIndexOrThrow("pkid"));
		song.index = cursor.getString(cursor.getColumnIndexOrThrow("spell"));
		song.ispur = cursor.getString(cursor.getColumnIndexOrThrow("ispur"));
		song.step = cursor.getInt(cursor.getColumnIndexOrThrow("step"));
		song.logourl = cursor.getString(cursor.getColumnIndexOrThrow("logourl"));
		song.oksongFileSize = cursor.getInt(cursor.getColumnIndexOrThrow("oksong_file_size"));
		song.pid = cursor.getInt(cursor.getColumnIndexOrThrow("pid"));
		song.accompanyId = cursor.getString(cursor.getColumnIndexOrThrow("accompanyID"));
		song.previousid = cursor.getString(cursor.getColumnIndexOrThrow("previousid"));
		song.nextid = cursor.getString(cursor.getColumnIndexOrThrow("nextid"));
		
		return song;
	}
	
	/**
	 * song_id is not put here: insert adds it itself and update uses it only in the where clause.
	 */
	private void setValues(Song song,ContentValues values){
		values.put("music_url", song.musicUrl);
		values.put("music_file_path", song.musicFilePath);
		values.put("ok_music_url", song.okMusicUrl);
		values.put("ok_music_file_path", song.okMusicFilePath);
		values.put("lrc_url", song.lrcUrl);
		values.put("lrc_file_path", song.lrcFilePath);
		values.put("date", song.date);
		values.put("song_file_size", song.songFileSize);
		values.put("oksong_file_size", Long.valueOf(song.oksongFileSize));
		values.put("downloaded_size", song.downloadedSize);
		values.put("download_state", song.downloadState);
		values.put("song_name", song.songName);
		values.put("rsinger", song.rsinger);
		values.put("rzjn", song.rzjn);
		values.put("rzjid", song.rzjid);
		values.put("des", song.des);
		values.put("type", song.type);
		values.put("pkid", song.pkId);
		values.put("spell", song.index);
		values.put("pid", song.pid);
		values.put("ispur", song.ispur);
		values.put("step", song.step);
		values.put("orderno", song.orderno);			
		values.put("logourl", song.logourl);			
		// Missing links are stored as defaults rather than NULL: a null accompanyId becomes "",
		// and a null previousid or nextid becomes "-1".
		values.put("accompanyID", song.accompanyId == null ? "":song.accompanyId);
		values.put("previousid",  song.previousid == null ? "-1":song.previousid);
		values.put("nextid", song.nextid == null ? "-1":song.nextid);
	}
	
	/**
	 * Removes every song row and returns how many were deleted; files on disk are left in place.
	 */
	public synchronized int clear(){
		SQLiteDatabase db = this.getWritableDatabase();
		int result = db.delete("song", null, null);
		db.close();
		return result;
	}
	
	/**
	 * Returns 0 for a null song; otherwise returns the rows removed, and the music and ok-music
	 * files are deleted from disk whether or not a row matched.
	 */
	public int delete(Song Song){
		if (Song == null)
			return 0;
		
		SQLiteDatabase db = this.getWritableDatabase();
		int result = db.delete("song", "song_id=?", new String[]{String.valueOf(Song.id)});
		
		File musicFile = new File(Song.musicFilePath);
		File okMusicFile = new File(Song.okMusicFilePath);
		if(musicFile.exists())
			musicFile.delete();
		
		if(okMusicFile.exists())
			okMusicFile.delete();
		
		db.close();
		
		return result;
	}
	
	public List<Song> findAll(){
		SQLiteDatabase db = this.getReadableDatabase();
		List<Song> songList = new ArrayList<Song>();
		Cursor cursor = db.query("song", COLUMNS,null, null, null, null,"orderno");
		if (cursor == null)
			return null;
		
		// moveToNext starts before the first row, so an empty table yields an empty list.
		while (cursor.moveToNext()) {
			Song song = getSongByCursor(cursor);
			// For example, id 42 gives DIR_MUSIC_IMG followed by 42.img.
			song.logoPath = ContextApplication.DIR_MUSIC_IMG + song.id + ".img";
			songList.add(song);
		}		
		closeCusor(cursor);
		db.close();
		return songList;
	}
	public List<Song> findAll_GD(){
		SQLiteDatabase db = this.getReadableDatabase();
		List<Song> songList = new ArrayList<Song>();
		// Same as findAll, limited to rows whose download_state equals 3.
		Cursor cursor = db.query("song", COLUMNS,"download_state = ?",new String[]{"3"} , null, null,"orderno");
		if (cursor == null)
			return null;
		
		while (cursor.moveToNext()) {
			Song song = getSongByCursor(cursor);
			song.logoPath = ContextApplication.DIR_MUSIC_IMG + song.id + ".img";
			songList.add(song);
		}		
		closeCusor(cursor);
		db.close();
		return songList;
	}
	
	public Song findById(String songId){
		SQLiteDatabase db = this.getReadableDatabase();
		Song song = null;
		// Returns null when no row matches; if several rows share the id, the one with the lowest
		// orderno comes first and is used.
		Cursor cursor = db.query("song", COLUMNS, "song_id=?", new String[]{String.valueOf(songId)}, null, null,"orderno");
		if (cursor == null)
			return null;
		if(cursor.moveToFirst()){
				song = getSongByCursor(cursor);
				song.logoPath = ContextApplication.DIR_MUSIC_IMG + song.id + ".img";
		}
		closeCusor(cursor);
		db.close();
		return song;
	}
	/**
	 * Counts rows with download_state equal to 3 through getCount on the full projection; returns
	 * -1 for a null cursor or any exception, so callers must tell -1 apart from a count.
	 */
	public int getCount_GD(){
		synchronized (obj) {
			int count = 0;
			try {
				SQLiteDatabase db = this.getReadableDatabase();
				Cursor cursor = db.query("song", COLUMNS,"download_state = ?",new String[]{"3"} , null, null,null);
				if(cursor == null)
					return -1;
				count = cursor.getCount();
				closeCusor(cursor);
				db.close();
				cursor = null;
				db = null;
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
			return count;
		}
		
	}
	public long insert(Song song){
		// The current time replaces any date the caller set; the result is the new row id from
		// insert, which is -1 when the insert fails.
		song.date = System.currentTimeMillis();
		if (song == null)
			return -1;
		
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cValues = new ContentValues();
		cValues.put("song_id", song.id);
		setValues(song, cValues);
		long result = db.insert("song", null, cValues);
		db.close();
		return result;
	}
	
	
	public Cursor query(String[] projection, String selection,String[] selectionArgs, String groupBy, String having,String sortOrder) {
		SQLiteDatabase db = this.getReadableDatabase();
		// song_id is also exposed as _id, the column Android's CursorAdapter needs; the cursor and
		// database are left open, so the caller must close the cursor.
		Cursor cursor = db.rawQuery("SELECT song_id as _id , * FROM song", null);
        return cursor;
	}


	/**
	 * Writes the given pkid into the pkid column of the song row.
	 */
	public int updatasongpkid(String songid, String pkid){
		int pc = -1;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query("song",new String[]{"pkid"},"song_id=?",new String[]{String.valueOf(songid)},null,null,null);
		String pkidstr = "";
		while (cursor.moveToNext()) {
			pkidstr = cursor.getString(cursor.getColumnIndexOrThrow("pkid"));
		}
		closeCusor(cursor);
		db.close();
		SQLiteDatabase db1 = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		// The old value is replaced, not extended: with an empty old value pkid 7 is stored as
		// "7|", otherwise as "|7". A NULL column reads as null and also takes the second branch.
		if("".equals(pkidstr)){
			values.put("pkid", pkid+"|");
		}else{
			values.put("pkid", "|"+pkid);
		}
		
		pc = db1.update("song", values, "song_id=?", new String[]{String.valueOf(songid)});
		db1.close();
		return pc;
	}
	
	/**
	 * Returns 0 for a null song; otherwise rewrites every column but song_id in rows matching
	 * song.id and returns how many changed.
	 */
	public int update(Song song){
		if (song == null)
			return 0;		
		
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		setValues(song, values);
		int result = db.update("song", values, "song_id=?", new String[]{String.valueOf(song.id)});
		db.close();
		return result;		
	}
}
