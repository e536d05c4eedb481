package com.renbezo.contaxt.contaxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.renbezo.contaxt.StandInTestSupport;
import com.renbezo.contaxt.controller.DataController;
import com.renbezo.contaxt.model.User;
import com.renbezo.contaxt.standin.StandInServer;
import com.renbezo.contaxt.view.activity.BaseActivity;
import com.renbezo.contaxt.view.activity.CropActivity;
import com.renbezo.contaxt.view.activity.HomeActivity;
import com.renbezo.contaxt.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.codehaus.jackson.map.ObjectMapper;
import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Test help for issue 7: people on the stand-in, the signed-in device, and following started screens. */
final class Stand {

	private static int count;

	private Stand() {
	}

	/** A new confirmed account on the stand-in (another person's device); returns its access token. */
	static String person(String firstName) {
		StandInTestSupport.start();
		return StandInServer.addUser(firstName, "Tester", firstName.toLowerCase() + "." + System.nanoTime() + "." + (++count) + "@example.org", "secret1");
	}

	/** A new person signed in on this device (token, confirmed, me); returns the token. */
	static String signIn(String firstName) throws Exception {
		StandInTestSupport.bindSpiceService();
		DataController.clearCaches();
		String token = person(firstName);
		DataController.setAccessToken(token);
		DataController.setAmIConfirmed(true);
		DataController.setMe(new ObjectMapper().readValue(StandInServer.call(token, "GET", "me", null).body, User.class));
		return token;
	}

	/** Sends a request as that person's device and returns the answer's JSON object. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> call(String token, String method, String path, String json) {
		return (Map<String, Object>) StandInServer.call(token, method, path, json).json();
	}

	/** The contaxt that person creates (id, code, ...). */
	@SuppressWarnings("unchecked")
	static Map<String, Object> contaxt(String token, String title, boolean isPublic) {
		return (Map<String, Object>) call(token, "POST", "contaxts",
				"{\"contaxt\":{\"title\":\"" + title + "\",\"short_description\":\"About " + title + "\",\"is_public\":" + isPublic + "}}").get("contaxt");
	}

	static void join(String token, Map<String, Object> contaxt) {
		call(token, "POST", "contaxts/" + contaxt.get("code") + "/attendances", null);
	}

	static void say(String token, Map<String, Object> contaxt, String body) {
		call(token, "POST", "contaxts/" + contaxt.get("id") + "/messages", "{\"message\":{\"body\":\"" + body + "\"}}");
	}

	static boolean idle(BooleanSupplier condition) {
		return StandInTestSupport.idleUntil(condition, 20000);
	}

	/** Builds and starts the activity that from started last, checking its class. */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Waits until from starts an activity of that class, then builds and starts it. */
	static <T extends Activity> T await(Activity from, Class<T> cls) {
		Intent[] started = new Intent[1];
		assertTrue(idle(() -> (started[0] = shadowOf(from).peekNextStartedActivity()) != null));
		return next(from, cls);
	}

	/** Starts Home as the launcher does for a signed-in user and waits for the board. */
	static HomeActivity home() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertTrue(idle(() -> DataController.getBoard() != null));
		return home;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The activity started for a result last (also taken off the started list). */
	static IntentForResult forResult(Activity from) {
		shadowOf(from).getNextStartedActivity();
		return shadowOf(from).getNextStartedActivityForResult();
	}

	/** Picks a photo from the gallery through the photo sheet and crops it. */
	static void pickLogo(BaseActivity activity) throws Exception {
		File jpeg = File.createTempFile("logo", ".jpg");
		ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		activity.showPhotoSourceSelection(null);
		ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
		IntentForResult gallery = forResult(activity);
		shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
		IntentForResult crop = forResult(activity);
		CropActivity cropActivity = Robolectric.buildActivity(CropActivity.class, crop.intent).setup().get();
		cropActivity.crop(null);
		shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropActivity).getResultIntent());
	}
}
