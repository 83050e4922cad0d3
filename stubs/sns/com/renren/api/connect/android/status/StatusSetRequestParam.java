/*
 * Stand-in for the Renren Connect SDK's StatusSetRequestParam, which can't be had here: the status
 * text to post.
 */
package com.renren.api.connect.android.status;

public class StatusSetRequestParam {

	private String status;

	public StatusSetRequestParam(String status) {
		this.status = status;
	}

	public String getStatus() {
		return status;
	}
}
