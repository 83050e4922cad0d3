/*
 * A serializable pair of id and name, both read-only. HotType reuses it unchanged.
 */
package com.elridex.music.model;

import java.io.Serializable;

/**
 * A song or singer category.
 */
public class BaseType implements Serializable {
	private static final long serialVersionUID = 1L;

	private String type_id;
	private String type_name;

	public String getType_id() {
		return type_id;
	}

	public String getType_name() {
		return type_name;
	}
}
