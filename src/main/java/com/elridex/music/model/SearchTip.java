/*
 * Suggested keywords as plain strings, alongside Resp's code and error message.
 */
package com.elridex.music.model;

import java.util.List;

/**
 * Keyword suggestions.
 */
public class SearchTip extends Resp {
	private static final long serialVersionUID = 1L;

	private List<String> tips;

	public List<String> getTips() {
		return tips;
	}
}
