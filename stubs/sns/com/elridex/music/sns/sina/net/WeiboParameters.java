/*
 * Stand-in for the Sina Weibo SDK's WeiboParameters, which can't be had here: the parameters of an
 * API request. The stand-in's requests go nowhere, so it holds none.
 */
package com.elridex.music.sns.sina.net;

public class WeiboParameters {
}
