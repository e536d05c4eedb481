package com.renbezo.contaxt.messages;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renbezo.contaxt.R;
import com.renbezo.contaxt.StandInTestSupport;
import com.renbezo.contaxt.controller.DataController;
import com.renbezo.contaxt.controller.SwiftPicasso;
import com.renbezo.contaxt.controller.ws.WebSocketController;
import com.renbezo.contaxt.standin.StandInServer;
import com.renbezo.contaxt.view.activity.ContaxtActivity;
import com.renbezo.contaxt.view.activity.HomeActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Test help: Ann (signed in on this device) and Bob (another device, through the
 * stand-in's call hook) attend one new contaxt; Ann opens it from Home as a user does.
 */
final class Chat {

	private static int count;
	private static Chat current;

	final String ann;
	final String bob;
	final int id;
	final String code;
	ActivityController<HomeActivity> home;
	ActivityController<ContaxtActivity> controller;
	boolean homeStopped;

	/** Ann creates the contaxt; Bob joins it when bobJoins. */
	@SuppressWarnings("unchecked")
	Chat(boolean bobJoins) {
		StandInTestSupport.start();
		StandInTestSupport.bindSpiceService();
		// Android does not call onServiceDisconnected on unbind (RoboSpice's stop relies on it).
		shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
		// A finger on the screen puts Android in touch mode, where lists select by position.
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
		DataController.clearCaches();
		WebSocketController.close();
		// Picasso is made once per process; each test has a new application and cache directory.
		SwiftPicasso.init(RuntimeEnvironment.getApplication());
		String tag = System.nanoTime() + "." + (++count);
		ann = StandInServer.addUser("Ann", "Chat", "ann." + tag + "@example.org", "secret1");
		bob = StandInServer.addUser("Bob", "Chat", "bob." + tag + "@example.org", "secret2");
		Map<String, Object> contaxt = (Map<String, Object>) call(ann, "POST", "contaxts", "{\"contaxt\":{\"title\":\"Chat " + tag + "\"}}").get("contaxt");
		id = (Integer) contaxt.get("id");
		code = (String) contaxt.get("code");
		if (bobJoins) {
			call(bob, "POST", "contaxts/" + code + "/attendances", null);
		}
		current = this;
	}

	/** Stops this test's screens and socket, so that no late answer reaches the next test. */
	static void end() {
		WebSocketController.close();
		if (current != null && current.controller != null && !current.controller.get().isDestroyed()) {
			current.controller.pause().stop().destroy();
		}
		if (current != null && current.home != null && !current.homeStopped) {
			current.home.pause().stop().destroy();
		}
		current = null;
		shadowOf(Looper.getMainLooper()).idle();
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(false);
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> call(String token, String method, String path, String json) {
		return (Map<String, Object>) StandInServer.call(token, method, path, json).json();
	}

	void say(String token, String body) {
		call(token, "POST", "contaxts/" + id + "/messages", "{\"message\":{\"body\":\"" + body + "\"}}");
	}

	/** Posts a photo with a caption from that user's device, as the app uploads it (multipart). */
	void photo(String token, String caption) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(("--b\r\nContent-Disposition: form-data; name=\"body\"\r\n\r\n" + caption + "\r\n--b\r\n"
				+ "Content-Disposition: form-data; name=\"file\"; filename=\"p.jpg\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
		ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", body);
		body.write("\r\n--b--\r\n".getBytes("UTF-8"));
		StandInServer.request(token, "POST", "contaxts/" + id + "/file_messages", "multipart/form-data; boundary=b", body.toByteArray());
	}

	/** Whether Bob's device finds the message among the contaxt's newest. */
	boolean bobSees(String body) {
		Object ids = call(bob, "GET", "v2/contaxts/" + id + "/message_ids?page=1", null).get("message_ids");
		return call(bob, "POST", "v2/contaxts/" + id + "/messages/bulk", "{\"message_ids\":" + ids + "}").toString().contains("body=" + body + ",");
	}

	/** Ann's unread count on the server. */
	int unread() {
		return (Integer) ((Map<?, ?>) call(ann, "GET", "contaxts/" + id, null).get("contaxt")).get("unread_message_count");
	}

	/** The contaxt's row on Home (starting Home signed in as Ann at first), as the list binds it. */
	View homeRow() {
		if (home == null) {
			DataController.setAccessToken(ann);
			DataController.setAmIConfirmed(true);
			home = Robolectric.buildActivity(HomeActivity.class).setup();
		}
		ListView list = home.get().findViewById(R.id.home_list_view);
		await(() -> list.getAdapter().getCount() > 0 && list.getItemIdAtPosition(0) == id);
		return list.getAdapter().getView(0, null, list);
	}

	/** Taps the contaxt on Home and starts the screen it opens. */
	ContaxtActivity open() {
		homeRow().performClick();
		await(() -> shadowOf(home.get()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(home.get()).getNextStartedActivity();
		home.pause().stop();
		homeStopped = true;
		controller = Robolectric.buildActivity(ContaxtActivity.class, intent).setup();
		return controller.get();
	}

	/** Goes back from the contaxt to Home. */
	void back() {
		controller.get().onBackPressed();
		controller.pause().stop().destroy();
		home.restart().resume();
		homeStopped = false;
	}

	static ListView list(ContaxtActivity activity) {
		return activity.findViewById(R.id.messages_list_view);
	}

	/** The chat's row at position (negative: from the end), as the list binds it. */
	static View row(ContaxtActivity activity, int position) {
		ListView list = list(activity);
		int count = list.getAdapter().getCount();
		return list.getAdapter().getView(position < 0 ? count + position : position, null, list);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static boolean shows(View view, int id) {
		return view.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static boolean shows(Activity activity, int id) {
		return shows(activity.getWindow().getDecorView(), id);
	}

	/** Whether the chat's last row shows this text. */
	static boolean last(ContaxtActivity activity, String body) {
		return list(activity).getAdapter() != null && list(activity).getAdapter().getCount() > 0
				&& body.equals(text(row(activity, -1), R.id.message_text_view));
	}

	static void await(BooleanSupplier condition) {
		assertTrue(StandInTestSupport.idleUntil(condition, 20000));
	}
}
