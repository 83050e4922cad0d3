/*
 * Token subtype that hands the raw URL response to Token's constructor.
 */
package com.elridex.music.sns.sina.net;

public class RequestToken extends Token {

	public RequestToken(String rawUrlResponse) {
		super(rawUrlResponse);
	}
	
}
