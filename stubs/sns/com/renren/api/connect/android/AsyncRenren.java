/*
 * Stand-in for the Renren Connect SDK's AsyncRenren, which can't be had here. It reaches no
 * network: a status posted with a session token is accepted and goes nowhere, and the listener is
 * called back on a worker thread of its own.
 */
package com.renren.api.connect.android;

import com.renren.api.connect.android.common.AbstractRequestListener;
import com.renren.api.connect.android.exception.RenrenError;
import com.renren.api.connect.android.status.StatusSetRequestParam;
import com.renren.api.connect.android.status.StatusSetResponseBean;

public class AsyncRenren {

	/** The last status accepted. */
	public static String lastPosted;

	private Renren renren;

	public AsyncRenren(Renren renren) {
		this.renren = renren;
	}

	public void publishStatus(final StatusSetRequestParam param,
			final AbstractRequestListener<StatusSetResponseBean> listener, boolean truncOption) {
		Thread worker = new Thread() {
			@Override
			public void run() {
				if (renren.accessToken == null) {
					listener.onRenrenError(new RenrenError("not signed in"));
				} else {
					lastPosted = param.getStatus();
					listener.onComplete(new StatusSetResponseBean(1));
				}
			}
		};
		worker.setDaemon(true);
		worker.start();
	}
}
