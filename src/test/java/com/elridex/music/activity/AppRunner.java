package com.elridex.music.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import com.elridex.music.service.MediaRecordService;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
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

	/** Lets the app run, its clock going on, until the condition holds; fails after ten seconds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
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
		if (listener != null) {
			listener.shown(activity);
		}
		return activity;
	}

	public interface Listener {
		void shown(Activity activity) throws Exception;
	}
}
