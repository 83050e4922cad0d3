/*
 * Hands out one shared instance of each DAO. Each instance is created lazily on first request and
 * kept in a static field for later calls.
 */
package com.elridex.music.dao;

import android.content.Context;

public class DaoFactory {

	private static DaoFactory mDaoFactory = new DaoFactory();
	
	public static final int RESOURCE_DAO = 1;
	
	private static ResourceDao mResourceDao = null;
	private static RecordSongDao mRecordSongDao = null;
	private static SongDao mSongDao = null;
	private static CacheSongDao mcacheSongDao = null;
	
	/**
	 * The Context given on the first call is the one the instance keeps; contexts passed on later
	 * calls are ignored.
	 */
	public static CacheSongDao getCacheSongDao(Context mContext){
		if( mcacheSongDao == null) {
			mcacheSongDao = new CacheSongDao(mContext);
		}
		return mcacheSongDao;
	}
	
	public static RecordSongDao getRecordSongDao(Context mContext) {
		if(mRecordSongDao == null) {
			mRecordSongDao = new RecordSongDao(mContext);
		}
		return mRecordSongDao;
	}
	
	public static ResourceDao getResourceDao(Context mContext) {
		if(mResourceDao == null) {
			mResourceDao = new ResourceDao(mContext);
		}
		return mResourceDao;
	}
	
	public static SongDao getSongDao(Context mContext) {
		if( mSongDao == null) {
			mSongDao = new SongDao(mContext);
		}
		return mSongDao;
	}
	
}
