/*
 * A started service that nothing binds to. onCreate starts a Timer whose thread calls checkMessage
 * every PERIOD, and onDestroy cancels it. The flag lives in the "notice" preferences; it is read
 * before each request and written after it.
 */
package com.elridex.music.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.elridex.music.activity.MainActivity;
import com.elridex.music.activity.R;
import com.elridex.music.model.Message;
import com.elridex.music.model.MessageList;
import com.elridex.music.util.RequestManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Asks the server for new messages every few minutes and posts a notification for each one; a tap
 * opens the zone in MainActivity. The flag of the last reply goes with the next request, so only
 * what came after it is answered.
 */
public class NoticeService extends Service {
	/**
	 * 5 × 60 × 1000 = 300000 ms, which is five minutes. The first check also waits one full period
	 * after onCreate.
	 */
	private static final long PERIOD = 5 * 60 * 1000;
	private Timer timer;
	private int notifyId;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				// Runs on the Timer's own thread, so the network request stays off the main
				// thread.
				checkMessage();
			}
		}, PERIOD, PERIOD);
	}

	private void checkMessage() {
		SharedPreferences prefs = getSharedPreferences("notice", Context.MODE_PRIVATE);
		try {
			MessageList list = RequestManager.getMessage(prefs.getString("flag", null));
			// A failed reply stores nothing, so the next check sends the same flag again. On the
			// first run no flag is stored yet and null is sent.
			if (list == null || !"0".equals(list.getCode())) {
				return;
			}
			if (list.getMessageList() != null) {
				for (Message message : list.getMessageList()) {
					notify(message.getContent());
				}
			}
			// The flag is saved only after every message is posted; an exception before this point
			// keeps the old flag.
			prefs.edit().putString("flag", list.getFlag()).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void notify(String content) {
		Intent intent = new Intent(this, MainActivity.class);
		intent.setAction("zone");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pending = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(R.drawable.notify_circle)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(content)
				.setContentIntent(pending)
				.setAutoCancel(true)
				.build();
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Each notification gets the next id, so new ones appear beside older ones instead of
		// replacing them.
		manager.notify(notifyId++, notification);
	}

	@Override
	public void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}
}
