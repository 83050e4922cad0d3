package com.elridex.music.activity;

public final class BuildConfig {
	public final static boolean DEBUG=true;
}
