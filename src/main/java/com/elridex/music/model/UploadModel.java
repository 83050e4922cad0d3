/*
 * Plain holder for an upload's outcome: error code, file name, offset, origin range bounds and
 * status, all kept as strings. It has no annotations, so when Gson fills it through UploadResult
 * the JSON keys must match these field names exactly.
 */
package com.elridex.music.model;

public class UploadModel {
	
	private String errorcode;
	private String filename;
	/**
	 * Offset and both origin bounds are strings, so callers must parse them before doing
	 * arithmetic.
	 */
	private String offset;
	private String origin_end;
	private String origin_from;
	private String status;
	
	public String getErrorcode() {
		return errorcode;
	}
	public String getFilename() {
		return filename;
	}
	public String getOffset() {
		return offset;
	}
	public String getOrigin_end() {
		return origin_end;
	}
	public String getOrigin_from() {
		return origin_from;
	}
	public String getStatus() {
		return status;
	}
	public void setErrorcode(String errorcode) {
		this.errorcode = errorcode;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}
	public void setOffset(String offset) {
		this.offset = offset;
	}
	public void setOrigin_end(String origin_end) {
		this.origin_end = origin_end;
	}
	public void setOrigin_from(String origin_from) {
		this.origin_from = origin_from;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	

}
