/*
 * Holds a single server-supplied string from the "invite_word" JSON key, nested inside
 * DialogWords.
 */
package com.elridex.music.model;

public class ConstantString {
	private String invite_word;

	public String getInvite_word() {
		return invite_word;
	}

	public void setInvite_word(String invite_word) {
		this.invite_word = invite_word;
	}
	
}
