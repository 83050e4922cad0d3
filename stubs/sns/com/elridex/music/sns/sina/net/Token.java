/*
 * Stand-in for the Sina Weibo SDK's Token, which can't be had here: the text of an access token.
 */
package com.elridex.music.sns.sina.net;

public class Token {

	private String token;

	public Token(String rawResponse) {
		this.token = rawResponse;
	}
}
