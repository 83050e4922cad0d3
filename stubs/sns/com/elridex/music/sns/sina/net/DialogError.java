/*
 * Stand-in for the Sina Weibo SDK's DialogError, which can't be had here: a failure of the sign-in
 * dialog, which the stand-in never shows.
 */
package com.elridex.music.sns.sina.net;

public class DialogError extends Throwable {
}
