/*
 * Stand-in for the Renren Connect SDK's RenrenError, which can't be had here: an error the
 * platform answers.
 */
package com.renren.api.connect.android.exception;

public class RenrenError extends RuntimeException {

	public RenrenError(String message) {
		super(message);
	}
}
