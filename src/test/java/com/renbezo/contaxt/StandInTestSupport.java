package com.renbezo.contaxt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.renbezo.contaxt.standin.StandInServer;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test help around the server stand-in (stubs/server): starts it, resets it, plays the host's part
 * for RoboSpice under Robolectric, and idles the main looper until something has happened.
 * The stand-in's admin hooks (confirm, publishTerms, publishEam, addUser, call, ...) are static
 * methods of {@link StandInServer}.
 */
public final class StandInTestSupport {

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
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, JacksonSpringAndroidSpiceService.class),
				Robolectric.setupService(JacksonSpringAndroidSpiceService.class).onBind(null));
		// As on Android, unbinding (SpiceManager.shouldStop in onStop) calls no onServiceDisconnected.
		shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
	}

	/**
	 * Idles the main looper (where RoboSpice delivers results) until the condition holds. Returns
	 * false when timeoutMillis pass first.
	 */
	public static boolean idleUntil(BooleanSupplier condition, long timeoutMillis) {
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
