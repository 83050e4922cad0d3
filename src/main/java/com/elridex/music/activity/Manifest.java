/*
 * Holds the location service permission name as a constant string.
 */
package com.elridex.music.activity;

/** 
 * 定义常量
 */
public final class Manifest { 
    public static final class permission { 
        public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
    } 
}
