/*
 * Defines the SQLite file kmusic.db at version 17, along with the names of its four tables and
 * their columns, which the DAO subclasses use to build queries. onCreate builds all four tables
 * from those constant names, so renaming a constant changes the schema it creates. Any upgrade
 * drops every table and rebuilds it empty, discarding stored songs, recordings and cache rows.
 * CacheSongDao and RecordSongDao each extend this class, so each instance is a separate
 * SQLiteOpenHelper on the same file.
 */
package com.elridex.music.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	/**
	 * Every subclass constructor passes through here, so all of them open the same file with the
	 * same version and the default cursor factory.
	 */
	public DBHelper(Context context) {
		super(context, DBNAME, null, DBVERSION);
	}

	public static final String TABLE_RESOURCE = "resource";
	public static final String TABLE_SONG = "song";
	public static final String TABLE_RECORDER = "recorder";
	public static final String TABLE_CACHE = "cachesong";

	/**
	 * Passed as the ORDER BY clause by the CacheSongDao queries.
	 */
	public static final String SONG_DEFAULT_SORT = "orderno";
	public static final String RECORD_SONG_DEFAULT_SORT = "spell";
	/**
	 * Orders by spell ascending, then by start_time descending among equal spellings.
	 * RecordSongDao passes it in find, findAll and findByWord.
	 */
	public static final String RECORD_SONG_DEFAULT_SORT2 = "spell asc, start_time desc ";

	public static final String DBNAME = "kmusic.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which empties
	 * all four tables.
	 */
	public static final int DBVERSION = 17;

	/**
	 * The nested classes hold only compile-time constants, so callers read them without any
	 * DBHelper instance.
	 */
	public class ResourceColumns {
		public static final String ID = "_id";
		public static final String URL = "url";
		public static final String FILE_NAME = "name";
		public static final String FILE_PATH = "path";
		public static final String TOTLE_SIZE = "totle_size";
		public static final String DOWNLOAD_SIZE = "down_size";
	}

	/**
	 * Column names of the song table. ORDERNO is created as DECIMAL(10,5), and the other numeric
	 * fields as INTEGER.
	 */
	public class SongColumns {
		public static final String SONG_ID = "song_id";
		public static final String SONG_NAME = "song_name";
		public static final String MUSIC_URL = "music_url";
		public static final String MUSIC_FILE_PATH = "music_file_path";
		public static final String OK_MUSIC_URL = "ok_music_url";
		public static final String OK_MUSIC_FILE_PATH = "ok_music_file_path";
		public static final String LRC_URL = "lrc_url";
		public static final String LRC_FILE_PATH = "lrc_file_path";
		public static final String DATE = "date";
		public static final String SONG_FILE_SIZE = "song_file_size";
		public static final String OKMUSIC_FILE_SIZE = "oksong_file_size";
		public static final String STEP = "step";
		public static final String DOWNLOADED_SIZE = "downloaded_size";
		public static final String DOWNLOAD_STATE = "download_state";
		public static final String ORDERNO = "orderno";
		public static final String NEXTID = "nextid";
		public static final String PREVIOUSID = "previousid";
		public static final String RZJID = "rzjid";
		public static final String RZJN = "rzjn";
		public static final String LOGOURL = "logourl";
		public static final String DES = "des";
		public static final String TYPE = "type";
		public static final String SPELL = "spell";
		public static final String ISPUR = "ispur";
		public static final String PID = "pid";
		public static final String RSINGER = "rsinger";
		public static final String PKID = "pkid";
		public static final String ACCOMANYID = "accompanyID";
		
	}
	/**
	 * Column names of the recorder table. START and END are declared TEXT, although RecordSongDao
	 * writes and reads them as longs.
	 */
	public class RecordSongColumns {
		public static final String RECORDER_ID = "recorder_id";
		public static final String SONG_ID = "song_id";
		public static final String SONG_NAME = "song_name";
		public static final String LRC_PATH = "lrc_path";
		public static final String FILE_PATH = "file_path";
		public static final String LENGTH = "length";
		public static final String START = "start_time";
		public static final String END = "end_time";
		public static final String RECORDER = "recorder";
		public static final String TYPE = "type";
		public static final String PK_ID = "pk_id";
		public static final String PK_STATE = "pk_state";
		public static final String SHARE_STATE = "share_state";
		public static final String SHARE_ID = "share_id";
		public static final String SPELL = "spell";
		public static final String SAMPLINGRATE = "samplingRate";
		public static final String CHANNELS = "channels";
		public static final String RECORD_MODE = "record_mode";
		public static final String RECORD_ACCOMPANY_ID = "accompanyId";
		public static final String MD5 = "md5";
	}

	public class CacheSongColumns {
		public static final String SONG_ID = "song_id";
		public static final String INDEX = "indexzimu";
		public static final String ISPUR = "ispur";
		public static final String ACTORABBRE = "actorabbre"; 
		public static final String ACTORINDEX = "actorindex";
		public static final String CREDIT = "credit";
		public static final String MUSICFILEPATH  = "musicFilePath";
		public static final String OKMUSICFILEPATH = "okMusicFilePath";
		public static final String LRCFILEPATH = "lrcFilePath";
		public static final String LRCURL = "lrcUrl";
		public static final String PID = "pid";
		public static final String PRICE = "price";
		public static final String RSINGER = "rsinger";
		public static final String MUSIC_URL = "music_url";
		public static final String OK_MUSIC_URL = "ok_music_url";
		public static final String SONG_NAME = "song_name";
		public static final String SPELL = "spell";
		public static final String TOTALPAGE = "totalpage";
		public static final String PAGE = "page";
		public static final String PAGESIZE = "pagesize";
		public static final String ACCOMANYID = "accompanyID";
	}

	/**
	 * Runs when the file has no database yet, and again from onUpgrade after the drops. The
	 * recorder key is BIGINT, so it is an ordinary unique key and not an alias of SQLite's rowid.
	 * cachesong declares no key, so duplicate song ids are allowed.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		String sqlResource = "CREATE TABLE " + TABLE_RESOURCE + " (" + ResourceColumns.ID + " TEXT PRIMARY KEY, " + ResourceColumns.URL
				+ " text, " + ResourceColumns.FILE_NAME + " text, " + ResourceColumns.TOTLE_SIZE + " integer, " + ResourceColumns.DOWNLOAD_SIZE
				+ " integer, " + ResourceColumns.FILE_PATH + " text)";
		db.execSQL(sqlResource);
		String sqlSong = "CREATE TABLE " + TABLE_SONG + " (" + SongColumns.SONG_ID + " TEXT PRIMARY KEY , " + SongColumns.MUSIC_URL
				+ " TEXT, " + SongColumns.MUSIC_FILE_PATH + " TEXT, " + SongColumns.OK_MUSIC_URL + " TEXT, "
				+ SongColumns.OK_MUSIC_FILE_PATH + " TEXT, " + SongColumns.LRC_URL + " TEXT," + SongColumns.LRC_FILE_PATH + " TEXT,"
				+ SongColumns.DATE + " TEXT," + SongColumns.SONG_FILE_SIZE + " INTEGER," + SongColumns.OKMUSIC_FILE_SIZE + " INTEGER,"
				+ SongColumns.STEP + " INTEGER," + SongColumns.DOWNLOADED_SIZE + " INTEGER," + SongColumns.DOWNLOAD_STATE + " INTEGER,"
				+ SongColumns.ORDERNO + " DECIMAL(10,5)," + SongColumns.LOGOURL + " TEXT," + SongColumns.NEXTID + " TEXT,"
				+ SongColumns.PREVIOUSID + " TEXT," + SongColumns.SONG_NAME + " TEXT," + SongColumns.RSINGER + " TEXT," + SongColumns.RZJID
				+ " INTEGER," + SongColumns.RZJN + " TEXT," + SongColumns.DES + " TEXT," + SongColumns.TYPE + " INTEGER," + SongColumns.SPELL
				+ " TEXT," + SongColumns.ISPUR + " TEXT," + SongColumns.PID + " TEXT," +SongColumns.ACCOMANYID + " TEXT,"+ SongColumns.PKID + " INTEGER)";
		db.execSQL(sqlSong);
		// file_path is the only NOT NULL column in the schema, so inserting a recording without a
		// path fails.
		String sqlRecordSong = "CREATE TABLE " + TABLE_RECORDER + " (" + RecordSongColumns.RECORDER_ID + " BIGINT PRIMARY KEY , "
				+ RecordSongColumns.SONG_ID + " TEXT, " + RecordSongColumns.SONG_NAME + " TEXT, " + RecordSongColumns.LRC_PATH + " TEXT, "
				+ RecordSongColumns.FILE_PATH + " TEXT NOT NULL, " + RecordSongColumns.LENGTH + " LONG," + RecordSongColumns.START + " TEXT,"
				+ RecordSongColumns.END + " TEXT," + RecordSongColumns.RECORDER + " TEXT," + RecordSongColumns.TYPE + " INTEGER,"
				+ RecordSongColumns.PK_ID + " TEXT," + RecordSongColumns.PK_STATE + " TEXT," + RecordSongColumns.SHARE_STATE + " INTEGER," 
				+ RecordSongColumns.SPELL + " TEXT," + RecordSongColumns.SHARE_ID + " INTEGER," + RecordSongColumns.SAMPLINGRATE + " INTEGER,"
				+ RecordSongColumns.CHANNELS + " INTEGER," + RecordSongColumns.RECORD_MODE + " INTEGER," + RecordSongColumns.RECORD_ACCOMPANY_ID + " TEXT,"
				+ RecordSongColumns.MD5 + " TEXT)";
		db.execSQL(sqlRecordSong);
		String sqlCacheSong = "CREATE TABLE " + TABLE_CACHE + " (" + CacheSongColumns.SONG_ID + " TEXT, " + CacheSongColumns.ISPUR + " TEXT, " + CacheSongColumns.ACTORABBRE + " TEXT, "
				+ CacheSongColumns.ACTORINDEX + " TEXT, " + CacheSongColumns.CREDIT + " TEXT, " + CacheSongColumns.INDEX + " TEXT,"
				+ CacheSongColumns.MUSIC_URL + " TEXT," + CacheSongColumns.OK_MUSIC_URL + " TEXT,"+CacheSongColumns.PID + " TEXT,"+CacheSongColumns.PRICE + " TEXT,"
				+ CacheSongColumns.RSINGER + " TEXT,"+ CacheSongColumns.SONG_NAME + " TEXT," 
				+ CacheSongColumns.OKMUSICFILEPATH + " TEXT," + CacheSongColumns.MUSICFILEPATH + " TEXT," + CacheSongColumns.LRCFILEPATH + " TEXT," 
				+ CacheSongColumns.TOTALPAGE + " TEXT," +CacheSongColumns.PAGESIZE + " TEXT,"+ CacheSongColumns.PAGE + " TEXT," 
				+ CacheSongColumns.LRCURL + " TEXT," + CacheSongColumns.ACCOMANYID + " TEXT," + CacheSongColumns.SPELL + " TEXT)";
		
		db.execSQL(sqlCacheSong);
	}

	/**
	 * A null cursor is ignored, so callers can pass the result of a query that produced none.
	 */
	protected void closeCusor(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * Ignores both version numbers and drops all four tables before calling onCreate, so an
	 * upgrade from any older version leaves empty tables. IF EXISTS keeps a drop from failing when
	 * the table is already missing.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_RESOURCE);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SONG);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_RECORDER);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CACHE);
		onCreate(db);
	}
}
