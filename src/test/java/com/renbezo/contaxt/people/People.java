package com.renbezo.contaxt.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renbezo.contaxt.R;
import com.renbezo.contaxt.StandInTestSupport;
import com.renbezo.contaxt.controller.DataController;
import com.renbezo.contaxt.model.Contaxt;
import com.renbezo.contaxt.model.User;
import com.renbezo.contaxt.model.wrapper.ContaxtWrapper;
import com.renbezo.contaxt.standin.StandInServer;
import com.renbezo.contaxt.view.activity.ContaxtActivity;
import com.renbezo.contaxt.view.activity.ProfileActivity;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.codehaus.jackson.map.ObjectMapper;
import org.robolectric.Robolectric;

/** Test help: people on the stand-in (other devices), the signed-in device, the contaxt screen. */
final class People {

	private static int count;
	private static final Map<Integer, String> codes = new HashMap<>();

	private People() {
	}

	private static String email(String firstName) {
		return firstName.toLowerCase() + ".pd" + System.nanoTime() + "." + (++count) + "@example.org";
	}

	/** A new confirmed account; returns its access token. */
	static String person(String firstName) {
		StandInTestSupport.start();
		return StandInServer.addUser(firstName, "Tester", email(firstName), "secret1");
	}

	/** A new account made through the stand-in's XING sign-in; returns its access token. */
	static String xingPerson(String firstName) throws Exception {
		StandInTestSupport.start();
		String form = "first_name=" + firstName + "&last_name=Tester&email=" + email(firstName) + "&accept_tos=1";
		String location = StandInServer.request(null, "POST", "xing/sign_in", "application/x-www-form-urlencoded",
				form.getBytes("UTF-8")).headers.get("Location");
		return (String) call(null, "GET", "temporary_tokens/" + URLDecoder.decode(location.split("=")[1], "UTF-8"), null).get("access_token");
	}

	/** Signs this device in as the person with that token. */
	static void signIn(String token) throws Exception {
		StandInTestSupport.bindSpiceService();
		DataController.clearCaches();
		DataController.setAccessToken(token);
		DataController.setAmIConfirmed(true);
		DataController.setMe(new ObjectMapper().readValue(StandInServer.call(token, "GET", "me", null).body, User.class));
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> call(String token, String method, String path, String json) {
		return (Map<String, Object>) StandInServer.call(token, method, path, json).json();
	}

	/** Sends a request as that person's device, expecting success. */
	static void send(String token, String method, String path, String json) {
		int status = StandInServer.call(token, method, path, json).status;
		assertTrue(method + " " + path + ": " + status, status < 300);
	}

	static int id(String token) {
		return ((Number) call(token, "GET", "me", null).get("id")).intValue();
	}

	/** The public contaxt that person creates; returns its id. */
	@SuppressWarnings("unchecked")
	static int contaxt(String token, String title) {
		Map<String, Object> contaxt = (Map<String, Object>) call(token, "POST", "contaxts",
				"{\"contaxt\":{\"title\":\"" + title + "\",\"is_public\":true}}").get("contaxt");
		int id = ((Number) contaxt.get("id")).intValue();
		codes.put(id, (String) contaxt.get("code"));
		return id;
	}

	static void join(String token, int contaxtId) {
		send(token, "POST", "contaxts/" + codes.get(contaxtId) + "/attendances", null);
	}

	static void profile(String token, String json) {
		send(token, "PUT", "my/profile", "{\"profile\":" + json + "}");
	}

	/** That person publishes these fields (quoted, comma-separated) in the contaxt. */
	static void publish(String token, int contaxtId, String fields) {
		send(token, "POST", "permissions/" + contaxtId, "{\"publish_permissions\":[" + fields + "]}");
	}

	static Contaxt load(String token, int contaxtId) throws Exception {
		return new ObjectMapper().readValue(StandInServer.call(token, "GET", "contaxts/" + contaxtId, null).body,
				ContaxtWrapper.class).getContaxt();
	}

	/** Opens the contaxt screen the way Home does (the attendees tab comes first). */
	static ContaxtActivity open(String token, int contaxtId) throws Exception {
		Intent intent = new Intent().putExtra("contaxt", load(token, contaxtId));
		return Robolectric.buildActivity(ContaxtActivity.class, intent).setup().get();
	}

	static ListView attendees(ContaxtActivity activity) {
		return (ListView) activity.findViewById(R.id.contaxt_list_view);
	}

	/** The attendee row (as the list builds it) whose name starts with firstName. */
	static View row(ListView list, String firstName) {
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (text(row, R.id.name_text_view).startsWith(firstName)) {
				return row;
			}
		}
		throw new AssertionError("no row for " + firstName);
	}

	/** Taps that attendee's row on the attendees tab and follows to the profile screen. */
	static ProfileActivity tap(ContaxtActivity activity, String firstName) {
		ListView list = attendees(activity);
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			if (((User) list.getAdapter().getItem(i)).getFirstName().equals(firstName)) {
				list.performItemClick(null, i, list.getAdapter().getItemId(i));
			}
		}
		return await(activity, ProfileActivity.class);
	}

	static boolean idle(BooleanSupplier condition) {
		return StandInTestSupport.idleUntil(condition, 20000);
	}

	/** Waits until from starts an activity of that class, then builds and starts it. */
	static <T extends Activity> T await(Activity from, Class<T> cls) {
		Intent[] started = new Intent[1];
		assertTrue(idle(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null));
		assertEquals(cls.getName(), started[0].getComponent().getClassName());
		return Robolectric.buildActivity(cls, started[0]).setup().get();
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static boolean shown(Activity activity, int id) {
		return shown(activity.getWindow().getDecorView(), id);
	}

	static boolean shown(View view, int id) {
		return view.findViewById(id).getVisibility() == View.VISIBLE;
	}
}
