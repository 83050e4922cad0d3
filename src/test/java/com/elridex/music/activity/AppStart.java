package com.elridex.music.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import kmusic.server.Server;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): the server stand-in, then the app from its launcher as on a new
 * phone. It prints each screen that shows and saves a picture of it under target/screens; on the
 * help pages it taps 下一步 as a user would, which leads on to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	private final File dir = new File("target/screens");
	private Activity previous;
	private int count;

	@Test
	public void start() throws Exception {
		Server.start();
		dir.mkdirs();
		Activity shown = AppRunner.launch(this::shown);
		while (shown instanceof HelpActivity) {
			picture(shown);
			previous = null;
			shown.findViewById(R.id.goto_next).performClick();
			shown = AppRunner.follow(shown, this::shown);
		}
		picture(shown);
	}

	private void shown(Activity activity) throws Exception {
		if (previous != null) {
			picture(previous);
		}
		System.out.println("shows: " + activity.getClass().getSimpleName());
		previous = activity;
	}

	private void picture(Activity activity) throws Exception {
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File file = new File(dir, String.format("%02d-%s.png", ++count, activity.getClass().getSimpleName()));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: " + file);
	}
}
