/*
 * Response wrapper that adds to Resp a list of UserDeclaration objects read from the
 * "declarations" JSON key. The list stays null when that key is absent.
 */
package com.elridex.music.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DeclarationList extends Resp {
    @SerializedName("declarations")
    private List<UserDeclaration> declarationList;

	public List<UserDeclaration> getDeclarationList() {
		return declarationList;
	}

	public void setDeclarationList(List<UserDeclaration> declarationList) {
		this.declarationList = declarationList;
	}
}
