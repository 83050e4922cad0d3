/*
 * Serializable record of one user declaration (id, declaration_name, name). Gson fills it from
 * User's "arr_user_declarations_obj" array by matching field names.
 */
package com.elridex.music.model;

import java.io.Serializable;

public class UserDeclaration implements Serializable{

	/**
	 * A fixed UID lets stored copies deserialize after compatible field changes.
	 */
	private static final long serialVersionUID = -1917423229707040342L;
	private String id;
	private String declaration_name;
	private String name;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getDeclaration_name() {
		return declaration_name;
	}
	public void setDeclaration_name(String declaration_name) {
		this.declaration_name = declaration_name;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
}
