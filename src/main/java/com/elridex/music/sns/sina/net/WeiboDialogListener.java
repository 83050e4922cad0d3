/*
 * Callbacks for dialog-based authorization: success delivers a Bundle, and failures arrive as a
 * Weibo exception, a dialog error or a cancellation.
 */
package com.elridex.music.sns.sina.net;

import android.os.Bundle;

/**
 * Dialog监听之用户回调接口
 */
public interface WeiboDialogListener {
	/**
	 * 	Dialog方式执行授权，成功则回调改方法
	 */
	public void onComplete(Bundle values);
	public void onWeiboException(WeiboException e);
	public void onError(DialogError e);
	public void onCancel();
}
