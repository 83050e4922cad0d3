/*
 * A TextView countdown: start reads an end time from the view's own text, and a background thread
 * posts message 1 every second. The handler redraws the remaining days, hours, minutes and seconds
 * on the view's thread. Once under one second remains it shows 已结束, stops the thread and calls the
 * callback once. Detaching stops the ticks and reattaching resumes them.
 */
package com.elridex.music.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.SimpleDateFormat;

public class TimeView extends TextView {
	Thread thread;
	int index = 0;
	SimpleDateFormat sdf;
	Long endtime;// 结束时间毫秒
	EndCallBack endcallback;
	boolean ended;

	public TimeView(Context context) {
		super(context);
	}

	public TimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TimeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The handler is created with the view, so it runs on the thread that built the view and may
	 * call setText.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String text = "";
				long time = endtime - System.currentTimeMillis();
				long day = time / 1000 / 60 / 60 / 24;
				long hour = time / 1000 / 60 / 60 - (24 * day);
				// Example: 90061000 ms left gives day 1, hour 25-24=1, min 1501-1440-60=1 and
				// second 90061-86400-3600-60=1, shown as 1天1时1分1秒.
				long min = time / 1000 / 60 - (24 * day) * 60 - (60 * hour);
				long second = time / 1000 - (24 * day) * 60 * 60 - 60 * hour
						* 60 - 60 * min;
				text = "已结束";
				if (day > 0)
					text = day + "天" + hour + "时" + min + "分" + second + "秒";
				else if (hour > 0)
					text = hour + "时" + min + "分" + second + "秒";
				else if (min > 0)
					text = min + "分" + second + "秒";
				else if (second > 0)
					text = second + "秒";

				// The ended flag makes the callback run only once.
				if ("已结束".equals(text) && !ended) {
					ended = true;
					if (thread != null)
						thread.interrupt();
					endcallback.callback();
				}
				setText(text);
				break;

			}
		}
	};

	public void start(EndCallBack endcallback) {
		// The text must be epoch milliseconds as a plain decimal string, or parseLong throws.
		// After the first tick the text holds the countdown, so a later start needs the number set
		// again.
		endtime = Long.parseLong(getText().toString());
		this.endcallback = endcallback;
		ended = false;
		startThread();
	}

	private void startThread() {
		thread = new Thread(new Runnable() {

			@Override
			public void run() {
				while (true) {
					try {
						handler.sendEmptyMessage(1);
						// This is a static sleep on the worker thread itself. An interrupt during
						// the sleep, or one set before it, ends the loop.
						thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
					}
				}
			}
		});
		thread.start();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Resumes only a countdown that was started, has not ended and has no running thread.
		if (endcallback != null && !ended && thread == null)
			startThread();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (thread != null) {
			thread.interrupt();
			thread = null;
		}
		// Drops ticks already queued, so none update the view after it is detached.
		handler.removeMessages(1);
	}

	public interface EndCallBack {
		public void callback();
	}
}
