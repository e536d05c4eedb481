package com.renbezo.contaxt.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.renbezo.contaxt.StandInTestSupport;
import com.renbezo.contaxt.controller.DataController;
import com.renbezo.contaxt.standin.StandInServer;
import com.renbezo.contaxt.view.activity.HomeActivity;
import com.renbezo.contaxt.view.activity.LaunchActivity;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Test help: account screens started as the app starts them, and what they show. */
final class Screens {

	/** The intent that started the last screen {@link #next} followed. */
	private static Intent last;

	private Screens() {
	}

	/** A fresh e-mail address. */
	static String email(String name) {
		return name + "." + System.nanoTime() + "@example.org";
	}

	/** Starts the stand-in and forgets the last test's session (call in @Before). */
	static void fresh() {
		StandInTestSupport.start();
		DataController.clearCaches();
	}

	/** Starts an activity with the host's part (RoboSpice's service) done. */
	static <A extends Activity> A start(Class<A> cls, Intent intent) {
		StandInTestSupport.bindSpiceService();
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Waits until the screen starts the next one, checks its class and starts it. */
	static <A extends Activity> A next(Activity from, Class<A> cls) {
		return nextController(from, cls).get();
	}

	/** Like {@link #next}, for tests that drive the next screen's lifecycle further. */
	static <A extends Activity> ActivityController<A> nextController(Activity from, Class<A> cls) {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		last = intent;
		StandInTestSupport.bindSpiceService();
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** Whether the last screen followed was started in a cleared task (nothing stays under it). */
	static boolean clearedTask() {
		int both = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
		return (last.getFlags() & both) == both;
	}

	/** Signs in a new confirmed account through the app's start (stored token) and returns Home's controller. */
	static ActivityController<HomeActivity> home(String email) {
		DataController.setAccessToken(StandInServer.addUser("Sam", "Session", email, "secret1"));
		return nextController(start(LaunchActivity.class, null), HomeActivity.class);
	}

	static void waitFor(BooleanSupplier condition) {
		assertTrue(StandInTestSupport.idleUntil(condition, 10000));
	}

	/** Waits for a dialog to show and returns it. */
	static AlertDialog dialog() {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The message of the dialog that shows, which is then closed. */
	static String dialogMessage() {
		AlertDialog dialog = dialog();
		dialog.dismiss();
		return shadowOf(dialog).getMessage().toString();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The error a field shows ("null" for none). */
	static String error(Activity activity, int id) {
		return String.valueOf(((TextView) activity.findViewById(id)).getError());
	}

	/** Registers an unconfirmed account (as another device would) and returns its access token. */
	static String unconfirmed(String email) {
		StandInServer.setAutoConfirm(false);
		return (String) ((Map<?, ?>) StandInServer.call(null, "POST", "users", "{\"user\":{\"first_name\":\"Una\",\"last_name\":\"Conf\",\"email\":\""
				+ email + "\",\"password\":\"secret1\",\"accepted_tos\":true}}").json()).get("access_token");
	}

	/** The number of mails the stand-in sent to the address with the subject. */
	static long mails(String to, String subject) {
		return StandInServer.outbox().stream().filter(m -> to.equals(m.get("to")) && subject.equals(m.get("subject"))).count();
	}
}
