package com.renbezo.contaxt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.Looper;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.renbezo.contaxt.controller.ws.WebSocketController;
import com.renbezo.contaxt.standin.StandInServer;
import com.renbezo.contaxt.view.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test help around the server stand-in (stubs/server): starts it, resets it, plays the host's part
 * for RoboSpice under Robolectric, stops what earlier tests left running, and idles the main
 * looper until something has happened.
 * The stand-in's admin hooks (confirm, publishTerms, publishEam, addUser, call, ...) are static
 * methods of {@link StandInServer}.
 */
public final class StandInTestSupport {

	/** The screens of the test (its Application) that called bindSpiceService last; see endEarlierTests. */
	private static final List<BaseActivity> screens = new ArrayList<BaseActivity>();
	private static Application watched;

	private StandInTestSupport() {
	}

	/** Starts the stand-in (once per JVM; later calls reuse it). */
	public static void start() {
		StandInServer.start();
	}

	/** Starts the stand-in if needed and forgets everything it holds (users, contaxts, messages, mails). */
	public static void startFresh() {
		StandInServer.start();
		StandInServer.reset();
	}

	/**
	 * RoboSpice binds JacksonSpringAndroidSpiceService; Robolectric hands out a null binder unless
	 * told which one to give. Call before an activity's SpiceManager starts.
	 */
	public static void bindSpiceService() {
		Application app = RuntimeEnvironment.getApplication();
		boolean first = watched != app;
		if (first) {
			// Before setupService: it idles the main looper, where earlier answers may wait.
			endEarlierTests();
			// A socket left open by an earlier test stays signed in as its user (init keeps it).
			WebSocketController.close();
		}
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, JacksonSpringAndroidSpiceService.class),
				Robolectric.setupService(JacksonSpringAndroidSpiceService.class).onBind(null));
		// As on Android, unbinding (SpiceManager.shouldStop in onStop) calls no onServiceDisconnected.
		shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
		if (first) {
			watched = app;
			app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
				public void onActivityCreated(Activity activity, Bundle state) {
					if (activity instanceof BaseActivity) {
						screens.add((BaseActivity) activity);
					}
				}
				public void onActivityStarted(Activity activity) { }
				public void onActivityResumed(Activity activity) { }
				public void onActivityPaused(Activity activity) { }
				public void onActivityStopped(Activity activity) { }
				public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
				public void onActivityDestroyed(Activity activity) { }
			});
		}
	}

	/**
	 * Screens of earlier tests are never stopped: their SpiceManagers would hand late answers to
	 * their listeners in this test (a 401 logs out, a sign-in stores its token). Stops those
	 * managers, which also drops the answers they have already posted. bindSpiceService and
	 * idleUntil call it.
	 */
	private static void endEarlierTests() {
		if (watched == null || watched == RuntimeEnvironment.getApplication()) {
			return;
		}
		stopScreens();
	}

	/**
	 * Ends the calling test's screens and socket, from its @After: an answer posted after the test
	 * ends would otherwise run while Robolectric sets up the next test, before bindSpiceService.
	 */
	public static void endTest() {
		WebSocketController.close();
		stopScreens();
	}

	private static void stopScreens() {
		// Their unbinding must not call onServiceDisconnected either (it fails on a stopped manager).
		shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
		for (BaseActivity screen : screens) {
			SpiceManager spiceManager = screen.getSpiceManager();
			if (spiceManager.isStarted()) {
				spiceManager.shouldStop();
			}
		}
		screens.clear();
		watched = null;
	}

	/**
	 * Idles until the app's socket is connected and the stand-in has authorized it for the user
	 * with that token: client_connected reaches the app before the stand-in has read its
	 * session.authorize, and a message sent in between is pushed to nobody.
	 */
	public static boolean idleUntilSocketAuthorized(String token, long timeoutMillis) {
		Object id = ((Map<?, ?>) StandInServer.call(token, "GET", "me", null).json()).get("id");
		return idleUntil(() -> WebSocketController.isConnected()
				&& ((List<?>) StandInServer.state().get("websocket_users")).stream().anyMatch(u -> u.toString().equals(id.toString())), timeoutMillis);
	}

	/**
	 * Idles the main looper (where RoboSpice delivers results) until the condition holds. Returns
	 * false when timeoutMillis pass first.
	 */
	public static boolean idleUntil(BooleanSupplier condition, long timeoutMillis) {
		endEarlierTests();
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
	}
}
