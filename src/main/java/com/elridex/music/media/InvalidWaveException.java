/*
 * IOException subclass, so any catch of IOException also catches it.
 */
package com.elridex.music.media;

import java.io.IOException;

public class InvalidWaveException extends IOException {

	private static final long serialVersionUID = -8229742633848759378L;

	/**
	 * Constructor of <code>InvalidWaveException</code>
	 */
	public InvalidWaveException(){
		// The message stays null here.
		super();
	}
	
	public InvalidWaveException(String message){
		super(message);
	}
}
