/*
 * A lazily created singleton over one private SharedPreferences file. It stores login, lyric-view,
 * volume, screen-size, update-day and user-logo settings. Each save opens an editor and commits,
 * and each getter returns a fixed default when nothing was saved. Two static helpers convert
 * between dp and pixels using the display density.
 */
package com.elridex.music.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class SaveUtils {

	private static final String IS_LOGIN = "login";
	/**
	 * The auto-login flag is stored under the key this constant holds, "register". The key strings
	 * are persisted, so renaming one loses values already saved.
	 */
	private static final String IS_REGISTER = "register";//是否自动登录
	private static final String IS_SAVELRC = "savelrc";//是否保存lrc歌词
	private static final String LRC_WIDTH = "lrcWidth";//保存歌词宽度
	private static final String LRC_HEIGHT = "lrcHeight";//保存歌词高度
	private static final String SCREEN_WIDTH = "scrWidth";//屏幕宽度
	private static final String SCREEN_HEIGHT = "srcHeight";//屏幕高度
	
	/**
	 * Created on the first call. Later calls ignore their Context and return the same instance, so
	 * the preferences file is opened only once.
	 */
	public static SaveUtils self = null;
	SharedPreferences sp;

	private SaveUtils(Context context) {
		sp = context.getSharedPreferences("ruixin_ktv", Context.MODE_PRIVATE);
	}

	public static SaveUtils getSaveUtils(Context context) {
		if (self == null) {
			self = new SaveUtils(context);
		}
		return self;
	}
	/**
	 * The +0.5 rounds positive results to the nearest integer. At density 1.5, 15 dp gives 22.5 +
	 * 0.5 = 23.0, which becomes 23.
	 */
	public static int dip2px(Context context,float dipValue){
		float density = 0;
		density = context.getResources().getDisplayMetrics().density;
		return (int)(dipValue * density +0.5f);
	}
	/**
	 * Despite the parameter name, the input is in pixels. At density 2.0, 31 px gives 15.5 + 0.5 =
	 * 16.
	 */
	public static int px2dip(Context context,float dipValue){
		float density = 0;
		density = context.getResources().getDisplayMetrics().density;
		return (int)(dipValue / density +0.5f);
	}
	
	/**保存是否自动登录*/
	public void saveIsAutomaticLogin(boolean isLogin){
		Editor edit = sp.edit();
		edit.putBoolean(IS_REGISTER, isLogin);
		// commit writes synchronously on the calling thread. The same holds for every save method
		// here.
		edit.commit();
	}
	
	/**获得是否自动登录*/
	public boolean getIsAutomaticLogin(){
		// Returns false until a value has been saved.
		return sp.getBoolean(IS_REGISTER, false);
	}	
		
	/**保存歌词view大小 宽与高,宽用于自动换行,是否保存本地*/
	public void saveLrcView(int width, int height,boolean isSaveLrc){
		Editor edit = sp.edit();
		edit.putInt(LRC_WIDTH, width);				
		// Width, height and the save-lyrics flag are written in one edit, so all three are
		// committed together.
		edit.putBoolean(IS_SAVELRC, isSaveLrc);
		edit.putInt(LRC_HEIGHT, height);				
		edit.commit();
	}
	
	/**获得歌曲自动换行宽度*/
	public int getLrcViewWidth(){
		// Returns 0 before saveLrcView has run.
		return sp.getInt(LRC_WIDTH, 0);
	}
	
	/**获得歌词view高度*/
	public int getLrcViewHeight(){
		return sp.getInt(LRC_HEIGHT, 0);
	}
	
	/**获得是否应该缓存歌词*/
	public boolean getIsSavaLrc(){
		return sp.getBoolean(IS_SAVELRC, false);
	}	
	/**保存欣赏歌曲音量	 */
	public void saveEnjoyVolume(int volume){
		Editor edit = sp.edit();
		// The key is an inline literal, so it must match getEnjoyVolume exactly. If it is unset,
		// that getter returns 70.
		edit.putInt("EnjoyVolume", volume);				
		edit.commit();
	}
	
	/**获得欣赏歌曲音量*/
	public int getEnjoyVolume(){
		return sp.getInt("EnjoyVolume", 70);
	}
	
	/**保存录音话筒音量	 */
	public void saveRecordMicVolume(int volume){
		Editor edit = sp.edit();
		// The key is spelled "RecordMicVlume" both here and in the getter. Changing only one side
		// loses the stored value, and the default of 100 applies.
		edit.putInt("RecordMicVlume", volume);				
		edit.commit();
	}
	
	/**获得录音话筒音量*/
	public int getRecordMicVolume(){
		return sp.getInt("RecordMicVlume", 100);
	}

    /**======================保存上次更新日期======================*/
    public void setPreUpdateDay(int day){
        Editor edit = sp.edit();
        edit.putInt("preupdate", day);
        edit.commit();
    }
    public int getPreUpdateDay(){
        // Returns 20000000 when no day has been saved.
        return sp.getInt("preupdate", 20000000);
    }
	
	/**保存我的录音音量	 */
	public void saveRecordVolume(int volume){
		Editor edit = sp.edit();
		edit.putInt("RecordVolume", volume);				
		edit.commit();
	}
	
	/**获得我的录音音量*/
	public int getRecordVolume(){
		return sp.getInt("RecordVolume", 100);
	}
	
	/**保存屏幕大小*/
	public void saveScreenSize(int width, int height){
		Editor edit = sp.edit();
		edit.putInt(SCREEN_WIDTH, width);	
		edit.putInt(SCREEN_HEIGHT, height);	
		edit.commit();
	}
	
	/**获得屏幕宽度*/
	public int getScreenWidth(){
		// Both screen getters return 0 until saveScreenSize has run.
		return sp.getInt(SCREEN_WIDTH, 0);
	}

	/**获得屏幕高度*/
	public int getScreenHeight(){
		return sp.getInt(SCREEN_HEIGHT, 0);
	}
	
	
	/**保存性别*/
	public void updateSex(int sex){
		Editor edit = sp.edit();
		edit.putInt("sex",sex);
		edit.commit();
	}
	
	/**保存用户头像本地路径*/
	public void saveUserLogo(String logopath){
		Editor edit = sp.edit();
		edit.putString("logo_path",logopath);
		edit.commit();
	}	
	/**获得用户头像地址*/
	public String getUserLogo(){
		// Returns null when no logo path is saved or after removeUserLogoPath.
		return sp.getString("logo_path", null);
	}
	
	/**删除用户头像路径*/
	public void removeUserLogoPath(){
		Editor edit = sp.edit();
		edit.remove("logo_path");
		edit.commit();
	}
	

}
