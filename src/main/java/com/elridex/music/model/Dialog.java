/*
 * Holds the set of message texts the server sends as one JSON object. Each upper-case key, such as
 * "SING_FINISH" or "NETWORK_NOT_AVAILABLE", is bound by annotation to a camelCase field. The
 * object is reached through DialogWords, which reads it from the "dialog_word" key. There is no
 * built-in fallback: any key the server omits leaves its getter returning null, so display code
 * must supply its own default. Getters are grouped first and setters after, both in the
 * alphabetical order of the keys, so a new entry needs a field, an annotation, a getter and a
 * setter added in each group.
 */
package com.elridex.music.model;

import com.google.gson.annotations.SerializedName;

public class Dialog {
	/**
	 * Each annotation value must match the server's key exactly, including case. Under Gson's
	 * default matching, a key written as "choose_music_cancel" would not fill this field.
	 */
	@SerializedName("CHOOSE_MUSIC_CANCEL")
	private String chooseMusicCancel;
	@SerializedName("CHOOSE_MUSIC_NO_RESULT")
	private String chooseMusicNoResult;
	@SerializedName("DELETE_MUSIC_MENU")
	private String deleteMusicMenu;
	@SerializedName("ENJOY_MYSELF")
	private String enjoyMyself;
	@SerializedName("LOAD_PAGE")
	private String loadPage;
	@SerializedName("LOCAL_NO_UPLOAD_MUSIC")
	private String localNoUploadMusic;
	/**
	 * Album, follower, following and works each have a MY_ key and a TA_ key. Each of these eight
	 * keys maps to its own field, so the texts in a pair can differ, and either one can be missing
	 * independently.
	 */
	@SerializedName("MY_ALBUM_NO_DATA")
	private String myAlbumNoData;
	/**
	 * The key reads "COMMEND", and the field name copies that spelling. The annotation value must
	 * keep it for the text to load.
	 */
	@SerializedName("MY_COMMEND_NO_DATA")
	private String myCommendNoData;
	@SerializedName("MY_FOLLOWER_NO_DATA")
	private String myFollowerNoData;
	@SerializedName("MY_FOLLOWING_NO_DATA")
	private String myFollowingNoData;
	@SerializedName("MY_KTV_MUSIC_LIST")
	private String myKtvMusicList;
	@SerializedName("MY_QQ_NO_DATA")
	private String myQQNoData;
	@SerializedName("MY_WORKS_NO_DATA")
	private String myWorksNoData;
	@SerializedName("NETWORK_NOT_AVAILABLE")
	private String networkNotAvailable;
	@SerializedName("RACE_NO_APPLY")
	private String raceNoApply;
	@SerializedName("RACE_NO_DATA")
	private String raceNoData;
	@SerializedName("SING_FINISH")
	private String singFinish;
	@SerializedName("SING_NO_UPLOAD_MUSIC")
	private String singNoUploadMusic;
	@SerializedName("SING_VOLUME")
	private String singVolume;
	@SerializedName("TA_ALBUM_NO_DATA")
	private String taAlbumNoData;
	@SerializedName("TA_FOLLOWER_NO_DATA")
	private String taFollowerNoData;
	@SerializedName("TA_FOLLOWING_NO_DATA")
	private String taFollowingNoData;
	@SerializedName("TA_WORKS_NO_DATA")
	private String taWorksNoData;
	@SerializedName("UPLOAD_WORKS")
	private String uploadWorks;
	/**
	 * Getters return the stored reference directly, so a null here means the server's JSON lacked
	 * that key or held null for it.
	 */
	public String getChooseMusicCancel() {
		return chooseMusicCancel;
	}
	public String getChooseMusicNoResult() {
		return chooseMusicNoResult;
	}
	public String getDeleteMusicMenu() {
		return deleteMusicMenu;
	}
	public String getEnjoyMyself() {
		return enjoyMyself;
	}
	public String getLoadPage() {
		return loadPage;
	}
	public String getLocalNoUploadMusic() {
		return localNoUploadMusic;
	}
	public String getMyAlbumNoData() {
		return myAlbumNoData;
	}
	public String getMyCommendNoData() {
		return myCommendNoData;
	}
	public String getMyFollowerNoData() {
		return myFollowerNoData;
	}
	public String getMyFollowingNoData() {
		return myFollowingNoData;
	}
	public String getMyKtvMusicList() {
		return myKtvMusicList;
	}
	public String getMyQQNoData() {
		return myQQNoData;
	}
	public String getMyWorksNoData() {
		return myWorksNoData;
	}
	public String getNetworkNotAvailable() {
		return networkNotAvailable;
	}
	public String getRaceNoApply() {
		return raceNoApply;
	}
	public String getRaceNoData() {
		return raceNoData;
	}
	public String getSingFinish() {
		return singFinish;
	}
	public String getSingNoUploadMusic() {
		return singNoUploadMusic;
	}
	public String getSingVolume() {
		return singVolume;
	}
	public String getTaAlbumNoData() {
		return taAlbumNoData;
	}
	public String getTaFollowerNoData() {
		return taFollowerNoData;
	}
	public String getTaFollowingNoData() {
		return taFollowingNoData;
	}
	public String getTaWorksNoData() {
		return taWorksNoData;
	}
	public String getUploadWorks() {
		return uploadWorks;
	}
	/**
	 * Setters let code fill or replace individual texts after parsing, for example to put a local
	 * default in place of a null the server left.
	 */
	public void setChooseMusicCancel(String chooseMusicCancel) {
		this.chooseMusicCancel = chooseMusicCancel;
	}
	public void setChooseMusicNoResult(String chooseMusicNoResult) {
		this.chooseMusicNoResult = chooseMusicNoResult;
	}
	public void setDeleteMusicMenu(String deleteMusicMenu) {
		this.deleteMusicMenu = deleteMusicMenu;
	}
	public void setEnjoyMyself(String enjoyMyself) {
		this.enjoyMyself = enjoyMyself;
	}
	public void setLoadPage(String loadPage) {
		this.loadPage = loadPage;
	}
	public void setLocalNoUploadMusic(String localNoUploadMusic) {
		this.localNoUploadMusic = localNoUploadMusic;
	}
	public void setMyAlbumNoData(String myAlbumNoData) {
		this.myAlbumNoData = myAlbumNoData;
	}
	public void setMyCommendNoData(String myCommendNoData) {
		this.myCommendNoData = myCommendNoData;
	}
	public void setMyFollowerNoData(String myFollowerNoData) {
		this.myFollowerNoData = myFollowerNoData;
	}
	public void setMyFollowingNoData(String myFollowingNoData) {
		this.myFollowingNoData = myFollowingNoData;
	}
	public void setMyKtvMusicList(String myKtvMusicList) {
		this.myKtvMusicList = myKtvMusicList;
	}
	public void setMyQQNoData(String myQQNoData) {
		this.myQQNoData = myQQNoData;
	}
	public void setMyWorksNoData(String myWorksNoData) {
		this.myWorksNoData = myWorksNoData;
	}
	public void setNetworkNotAvailable(String networkNotAvailable) {
		this.networkNotAvailable = networkNotAvailable;
	}
	public void setRaceNoApply(String raceNoApply) {
		this.raceNoApply = raceNoApply;
	}
	public void setRaceNoData(String raceNoData) {
		this.raceNoData = raceNoData;
	}
	public void setSingFinish(String singFinish) {
		this.singFinish = singFinish;
	}
	public void setSingNoUploadMusic(String singNoUploadMusic) {
		this.singNoUploadMusic = singNoUploadMusic;
	}
	public void setSingVolume(String singVolume) {
		this.singVolume = singVolume;
	}
	public void setTaAlbumNoData(String taAlbumNoData) {
		this.taAlbumNoData = taAlbumNoData;
	}
	public void setTaFollowerNoData(String taFollowerNoData) {
		this.taFollowerNoData = taFollowerNoData;
	}
	public void setTaFollowingNoData(String taFollowingNoData) {
		this.taFollowingNoData = taFollowingNoData;
	}
	public void setTaWorksNoData(String taWorksNoData) {
		this.taWorksNoData = taWorksNoData;
	}
	public void setUploadWorks(String uploadWorks) {
		this.uploadWorks = uploadWorks;
	}
	
	
}
