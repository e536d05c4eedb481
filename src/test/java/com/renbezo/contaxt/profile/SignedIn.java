package com.renbezo.contaxt.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.renbezo.contaxt.StandInTestSupport;
import com.renbezo.contaxt.controller.DataController;
import com.renbezo.contaxt.standin.StandInServer;
import com.renbezo.contaxt.view.activity.HomeActivity;

import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Test help: a fresh confirmed account on the stand-in, signed in, and Home started. */
final class SignedIn {

	private static int count;

	private SignedIn() {
	}

	/**
	 * Creates an account with a unique e-mail, signs the app in with it; returns its access token.
	 * With a null name only the app is prepared (empty caches, confirmed), without an account.
	 */
	static String user(String firstName) {
		StandInTestSupport.start();
		StandInTestSupport.bindSpiceService();
		DataController.clearCaches();
		DataController.setAmIConfirmed(true);
		if (firstName == null) {
			return null;
		}
		String token = StandInServer.addUser(firstName, "Tester", firstName.toLowerCase() + "." + System.nanoTime() + "." + (++count) + "@example.org", "secret1");
		DataController.setAccessToken(token);
		return token;
	}

	/** Signs in through the stand-in's XING page, as a new XING member; returns the access token. */
	static String xingUser(String firstName) {
		StandInTestSupport.start();
		String form = "first_name=" + firstName + "&last_name=Tester&accept_tos=1&email=" + firstName.toLowerCase() + "." + System.nanoTime() + "%40example.org";
		String location = StandInServer.request(null, "POST", "xing/sign_in", "application/x-www-form-urlencoded", form.getBytes()).headers.get("Location");
		String temporary = location.substring(location.indexOf('=') + 1);
		String token = (String) ((Map<?, ?>) StandInServer.call(null, "GET", "temporary_tokens/" + temporary, null).json()).get("access_token");
		user(null);
		DataController.setAccessToken(token);
		return token;
	}

	/** Starts Home as the launcher does for a signed-in user and waits for me and the board. */
	static HomeActivity home() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertTrue(StandInTestSupport.idleUntil(() -> DataController.getMe() != null && DataController.getBoard() != null, 60000));
		return home;
	}

	/** Sets up the activity that from started last, checking it is of the given class. */
	static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** Idles the main looper until the condition holds (false after a minute). */
	static boolean idle(java.util.function.BooleanSupplier condition) {
		return StandInTestSupport.idleUntil(condition, 60000);
	}
}
