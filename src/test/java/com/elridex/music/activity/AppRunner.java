package com.elridex.music.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.elridex.music.model.Identity;
import com.elridex.music.service.MediaRecordService;
import com.elridex.music.util.RequestManager;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.apache.http.message.BasicNameValuePair;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Runs the app as the phone would: from the manifest's launcher intent, every activity the app
 * starts is created and shown in turn, every service it starts or binds is created and given its
 * commands, with the main looper turning and background work let run.
 */
public class AppRunner {
	private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

	/** Starts the launcher activity and follows the app until it settles; returns what shows last. */
	public static Activity launch(Listener listener) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		bindRecordService();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return follow(show(launcher, listener), listener);
	}

	/** MainActivity's binding to the record service reaches a new running instance of it. */
	public static void bindRecordService() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		services.clear();
		Intent bind = new Intent(app, MediaRecordService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
				service(bind).get().onBind(bind));
	}

	/** Lets the app run on from the given activity until nothing new is started for a while. */
	public static Activity follow(Activity shown, Listener listener) throws Exception {
		long quietUntil = System.currentTimeMillis() + 6000;
		while (System.currentTimeMillis() < quietUntil) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent command = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			Intent next = command == null ? shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() : null;
			if (command != null) {
				service(command).withIntent(command).startCommand(0, 0);
			} else if (next != null) {
				shown = show(next, listener);
				quietUntil = System.currentTimeMillis() + 6000;
			} else {
				Thread.sleep(50);
			}
		}
		return shown;
	}

	/** Registers as SplashActivity does, and is who the app speaks for from now on. */
	public static Identity register() throws Exception {
		Identity identity = RequestManager.autoReg();
		as(identity);
		return identity;
	}

	/** The user the app speaks for: the identity every request sends, saved where SplashActivity saves it. */
	public static void as(Identity identity) {
		RequestManager.nameValuePairs.removeIf(pair -> "identity".equals(pair.getName()));
		RequestManager.nameValuePairs.add(new BasicNameValuePair("identity", identity.getIdentity()));
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("identity", identity.getIdentity()).commit();
	}

	/** A work of the current user on the server, uploaded as EncodeTask uploads one; returns its id. */
	public static String upload(String songId, String raceId, String name, String seconds) throws Exception {
		File sound = File.createTempFile("work", ".aac");
		Files.write(sound.toPath(), new byte[] { 1, 2, 3 });
		return RequestManager.uploadWorks(sound.getPath(), songId, songId, raceId, name, seconds, null).getWork().getWork().getWorks_id();
	}

	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	public static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** Takes every network of the phone down. */
	public static void offline() {
		networks(NetworkInfo.State.DISCONNECTED);
	}

	/** Brings every network of the phone back up. */
	public static void online() {
		networks(NetworkInfo.State.CONNECTED);
	}

	private static void networks(NetworkInfo.State state) {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo network : connectivity.getAllNetworkInfo()) {
			shadowOf(network).setConnectionStatus(state);
		}
	}

	/** The text of view id in each row the list shows once laid out, top to bottom; headers and footers without one left out. */
	public static List<String> shown(ViewGroup list, int id) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView view = list.getChildAt(i).findViewById(id);
			if (view != null) {
				texts.add(view.getText().toString());
			}
		}
		return texts;
	}

	/** Lets the app run, its clock going on, until the condition holds; fails after ten seconds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Runs tasks held back from the AsyncTask executor one by one, each on a thread of its own
	 * and its result on the main looper; a task whose result starts another is followed by it.
	 */
	public static void runHeld(List<Runnable> held) throws InterruptedException {
		for (int i = 0; i < held.size(); i++) {
			Thread thread = new Thread(held.get(i));
			thread.start();
			thread.join();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The one running instance of the service the intent names, created on first use. */
	public static ServiceController<? extends Service> service(Intent intent) throws Exception {
		String name = intent.getComponent().getClassName();
		if (!services.containsKey(name)) {
			services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
		}
		return services.get(name);
	}

	private static Activity show(Intent intent, Listener listener) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		listener.shown(activity);
		return activity;
	}

	public interface Listener {
		void shown(Activity activity) throws Exception;
	}
}
