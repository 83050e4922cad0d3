/*
 * Stand-in for the Renren Connect SDK's StatusSetResponseBean, which can't be had here: the answer
 * to a posted status, 1 when it was accepted.
 */
package com.renren.api.connect.android.status;

public class StatusSetResponseBean {

	private int result;

	public StatusSetResponseBean(int result) {
		this.result = result;
	}

	@Override
	public String toString() {
		return "result: " + result;
	}
}
