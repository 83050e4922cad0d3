/*
 * Plain Serializable holder whose public fields are set directly; duration and size are text, and
 * isCollect starts false.
 */
package com.elridex.music.model;

import java.io.Serializable;

public class NativeSongInfo implements Serializable
{
	private static final long	serialVersionUID	= 1L;
	public String				id;
	public String				artist;
	public String				title;
	public String				duration;
	public String				album;
	public String				size;
	public String				url;
	public boolean				isCollect			= false;
}
