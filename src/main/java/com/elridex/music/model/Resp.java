package com.elridex.music.model;

import java.io.Serializable;

/**
 * The common part of every server reply: code "0" is success, error_msg says why not.
 */
public class Resp implements Serializable {
	private static final long serialVersionUID = 1L;

	private String code;
	private String error_msg;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getError_msg() {
		return error_msg;
	}

	public void setError_msg(String error_msg) {
		this.error_msg = error_msg;
	}
}
