package com.renbezo.contaxt.contaxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.renbezo.contaxt.R;
import com.renbezo.contaxt.StandInTestSupport;
import com.renbezo.contaxt.controller.DataController;
import com.renbezo.contaxt.model.User;
import com.renbezo.contaxt.standin.StandInServer;
import com.renbezo.contaxt.view.activity.BaseActivity;
import com.renbezo.contaxt.view.activity.CropActivity;
import com.renbezo.contaxt.view.activity.HomeActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.codehaus.jackson.map.ObjectMapper;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** Test help: people on the stand-in, the signed-in device, and the screens it starts. */
final class Stand {

	private static int count;

	private Stand() {
	}

	/** A new account on the stand-in (another person's device); returns its access token. */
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

	/** Sends a request as that person's device; returns the answer's JSON object. */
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

	/** The contaxt as the server tells that person now. */
	static Map<?, ?> onServer(String token, Object id) {
		return (Map<?, ?>) call(token, "GET", "contaxts/" + id, null).get("contaxt");
	}

	static void join(String token, Map<String, Object> contaxt) {
		call(token, "POST", "contaxts/" + contaxt.get("code") + "/attendances", null);
	}

	static void say(String token, Map<String, Object> contaxt, String body) {
		call(token, "POST", "contaxts/" + contaxt.get("id") + "/messages", "{\"message\":{\"body\":\"" + body + "\"}}");
	}

	static boolean idle(BooleanSupplier condition) {
		return StandInTestSupport.idleUntil(condition, 60000);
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

	/** Builds and starts the activity that from started last, checking its class. */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Waits until from starts an activity, then builds and starts it. */
	static <T extends Activity> T await(Activity from, Class<T> cls) {
		assertTrue(idle(() -> shadowOf(from).peekNextStartedActivity() != null));
		return next(from, cls);
	}

	/** The activity started for a result last (also taken off the started list); null after a plain start. */
	static IntentForResult forResult(Activity from) {
		shadowOf(from).getNextStartedActivity();
		IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		return started == null || started.requestCode < 0 ? null : started;
	}

	/** Picks a photo from the gallery through the photo sheet, cropping it where the screen asks for that. */
	static void pickPhoto(BaseActivity activity) throws Exception {
		File jpeg = File.createTempFile("photo", ".jpg");
		ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		activity.showPhotoSourceSelection(null);
		ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
		shadowOf(activity).receiveResult(forResult(activity).intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
		IntentForResult crop = forResult(activity);
		if (crop != null) {
			CropActivity cropActivity = Robolectric.buildActivity(CropActivity.class, crop.intent).setup().get();
			cropActivity.crop(null);
			shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropActivity).getResultIntent());
		}
	}
}
