/*
 * Holds one task's record: identifiers, file location, two sizes, progress and state, and
 * implements Serializable. Equality and hash code depend only on id, so two instances with the
 * same id count as one in hash sets and maps even when their other fields differ.
 */
package com.elridex.music.model;

import java.io.Serializable;

public class TaskInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	private String id;
	private String point;
	private int state;
	private String filePath;
	private String saveDir;
	/**
	 * progress starts at 0, and setProgress accepts any int without checking a range.
	 */
	private int progress = 0;
	private long fileSize1;
	private long fileSize2;
	private String fileName;
	private String logo;
	private String packName;
	public int status;
	public int position;
	
	@Override
	public boolean equals(Object o) {
		// Returns false when o is null, when o is not a TaskInfo (the ClassCastException is
		// caught), or when this id is null (the NullPointerException is caught); otherwise it
		// compares the two ids as strings.
		boolean isEqual = false;
		try{
			if(o!=null){
				TaskInfo info = (TaskInfo)o;
				isEqual = id.equals(info.getId());
			}
		}catch(Exception e){
		}
		return isEqual;
	}
	
	@Override
	public int hashCode() {
		// Uses only id, consistent with equals; a null id hashes to 0.
		return id == null ? 0 : id.hashCode();
	}
	
	public String getFileName() {
		return fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public long getFileSize1() {
		return fileSize1;
	}

	public long getFileSize2() {
		return fileSize2;
	}

	public String getId() {
		return id;
	}

	public String getLogo() {
		return logo;
	}

	public String getName() {
		return name;
	}

	public String getPackName() {
		return packName;
	}

	public String getPoint() {
		return point;
	}

	public int getProgress() {
		return progress;
	}

	public String getSaveDir() {
		return saveDir;
	}

	public int getState() {
		return state;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setFileSize1(long fileSize1) {
		this.fileSize1 = fileSize1;
	}

	public void setFileSize2(long fileSize2) {
		this.fileSize2 = fileSize2;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPackName(String packName) {
		this.packName = packName;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public void setSaveDir(String saveDir) {
		this.saveDir = saveDir;
	}

	public void setState(int state) {
		this.state = state;
	}

}
