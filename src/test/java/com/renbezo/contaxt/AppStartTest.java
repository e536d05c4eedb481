package com.renbezo.contaxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbezo.contaxt.controller.DataController;
import com.renbezo.contaxt.standin.StandInServer;
import com.renbezo.contaxt.view.activity.HomeActivity;
import com.renbezo.contaxt.view.activity.SelectLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start, with Robolectric as its host and the server stand-in as its server: the
 * launcher is resolved from the manifest as Android resolves it, the host binds RoboSpice's
 * service, and the activities the app starts are followed to the first screen that stays. What
 * that screen shows is printed. `mvn -q test -Dtest=AppStartTest` runs both starts.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Before
	public void setUp() {
		StandInTestSupport.start();
		DataController.clearCaches();
	}

	@Test
	public void freshStartShowsTheLoginChooser() throws Exception {
		Activity screen = startApp("fresh start");
		assertEquals(SelectLoginActivity.class, screen.getClass());
		assertTrue(visibleTexts(screen).contains(screen.getString(R.string.register_with_email)));
	}

	@Test
	public void storedSessionShowsHome() throws Exception {
		DataController.setAccessToken(StandInServer.addUser("Ann", "Start", "ann.start" + System.nanoTime() + "@example.org", "secret1"));
		Activity screen = startApp("stored session");
		assertEquals(HomeActivity.class, screen.getClass());
		assertTrue(visibleTexts(screen).contains(screen.getString(R.string.welcome_message)));
	}

	/** Starts the launcher activity and follows the activities it starts; prints and returns the first that stays. */
	static Activity startApp(String label) throws ClassNotFoundException {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ActivityInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launch, 0).get(0).activityInfo;
		StandInTestSupport.bindSpiceService();
		Activity activity = Robolectric.buildActivity(Class.forName(launcher.name).asSubclass(Activity.class),
				launch.setClassName(launcher.packageName, launcher.name)).setup().get();
		while (true) {
			Activity current = activity;
			// An activity that moves on finishes and starts the next one once the server has answered.
			StandInTestSupport.idleUntil(() -> current.isFinishing(), 2000);
			Intent next = shadowOf(current).getNextStartedActivity();
			if (!current.isFinishing() || next == null) {
				break;
			}
			activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
		String texts = settle(activity);
		System.out.println("App start (" + label + "): " + activity.getClass().getSimpleName() + " shows: " + texts);
		return activity;
	}

	/** Idles until the screen's texts have not changed for a second (the server's answers are in). */
	static String settle(Activity activity) {
		String[] last = { visibleTexts(activity) };
		long[] since = { System.currentTimeMillis() };
		StandInTestSupport.idleUntil(() -> {
			String now = visibleTexts(activity);
			if (!now.equals(last[0])) {
				last[0] = now;
				since[0] = System.currentTimeMillis();
			}
			return System.currentTimeMillis() - since[0] > 1000;
		}, 10000);
		return last[0];
	}

	/** The texts of the shown views, in layout order, as one line. */
	static String visibleTexts(Activity activity) {
		StringBuilder line = new StringBuilder();
		collect(activity.getWindow().getDecorView(), line);
		return line.toString();
	}

	private static void collect(View view, StringBuilder line) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0) {
				line.append(line.length() > 0 ? " | " : "").append(shown.toString().replace('\n', ' '));
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), line);
			}
		}
	}
}
