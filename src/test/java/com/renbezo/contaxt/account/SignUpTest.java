package com.renbezo.contaxt.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.renbezo.contaxt.R;
import com.renbezo.contaxt.controller.DataController;
import com.renbezo.contaxt.standin.StandInServer;
import com.renbezo.contaxt.view.activity.CropActivity;
import com.renbezo.contaxt.view.activity.HomeActivity;
import com.renbezo.contaxt.view.activity.LaunchActivity;
import com.renbezo.contaxt.view.activity.SelectLoginActivity;
import com.renbezo.contaxt.view.activity.SignUpActivity;
import com.renbezo.contaxt.view.activity.SignUpPhotoActivity;
import com.renbezo.contaxt.view.activity.WebViewActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Register with a photo, wait for the confirmation on Home; the sign-up form's checks. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

	@Before
	public void setUp() {
		Screens.fresh();
		StandInServer.setAutoConfirm(false);
	}

	private SignUpActivity signUpScreen(String first, String last, String email, String password, boolean terms) {
		SelectLoginActivity chooser = Screens.start(SelectLoginActivity.class, null);
		chooser.signUp(null);
		SignUpActivity screen = Screens.next(chooser, SignUpActivity.class);
		Screens.type(screen, R.id.first_name, first);
		Screens.type(screen, R.id.last_name, last);
		Screens.type(screen, R.id.email, email);
		Screens.type(screen, R.id.password, password);
		if (terms) {
			// A click toggles the terms box, so it is pressed only when terms is true.
			screen.findViewById(R.id.accept_terms).performClick();
		}
		screen.signUp(null);
		return screen;
	}

	@Test
	public void registerWithAPhotoShowsHomeWaitingForConfirmation() throws Exception {
		String email = Screens.email("sign.up");
		SignUpActivity signUp = signUpScreen("Sue", "Upton", email, "secret1", true);
		SignUpPhotoActivity photo = Screens.next(signUp, SignUpPhotoActivity.class);
		assertTrue(Screens.clearedTask());
		// The placeholder shows the first letters of Sue and Upton.
		assertEquals("SU", ((TextView) photo.findViewById(R.id.initials)).getText().toString());

		// The photo comes from the gallery, is cropped as a circle and saved.
		photo.showPhotoSourceSelection(null);
		// Picks the gallery in the source dialog, which is expected to start an ACTION_PICK
		// intent.
		ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
		Intent pick = shadowOf(photo).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Writes a 320 by 240 red bitmap as a JPEG at quality 90, for the photo screen to read
			// back through its file URI.
			Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(Color.RED);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Plays the gallery's answer: the picked file comes back as the result's data URI.
		shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		Intent cropIntent = shadowOf(photo).getNextStartedActivity();
		assertTrue(cropIntent.getBooleanExtra("circle", false));
		Screens.start(CropActivity.class, cropIntent).crop(null);
		// The crop's result is handed back by hand, since Robolectric does not route results
		// between activities built separately.
		shadowOf(photo).receiveResult(cropIntent, Activity.RESULT_OK, new Intent());
		// The second step, where save is pressed, must show before saving.
		Screens.waitFor(() -> photo.findViewById(R.id.step_2).getVisibility() == View.VISIBLE);
		photo.save(null);

		HomeActivity home = Screens.next(photo, HomeActivity.class);
		assertTrue(Screens.clearedTask());
		assertTrue(StandInServer.call(DataController.getAccessToken(), "GET", "me", null).text().contains("/avatars/"));
		assertEquals(View.VISIBLE, home.findViewById(R.id.waiting_for_confirmation).getVisibility());
		// One mail, since only the registration sent one.
		assertEquals(1, Screens.mails(email, "Confirm your e-mail address"));

		// The next sign-up starts with an empty form.
		SignUpActivity next = Screens.start(SignUpActivity.class, null);
		// A new sign-up screen must not keep the last one's typed e-mail.
		assertEquals("", ((TextView) next.findViewById(R.id.email)).getText().toString());
	}

	@Test
	public void formChecksRunInOrderBeforeAnyRequest() {
		// Every field starts invalid and terms unticked; each after call below fixes one field and
		// reads where the next error lands.
		SignUpActivity screen = signUpScreen("", "", "bad", "12345", false);
		String fillIn = screen.getString(R.string.please_fill_in);
		assertEquals(fillIn, after(screen, R.id.first_name, "", R.id.first_name));
		assertEquals(fillIn, after(screen, R.id.first_name, "Sue", R.id.last_name));
		// Once both names are filled, the first name's earlier error is cleared, so getError is
		// null and String.valueOf gives "null".
		assertEquals("null", after(screen, R.id.last_name, "Upton", R.id.first_name));
		assertEquals(screen.getString(R.string.invalid_email), after(screen, R.id.last_name, "Upton", R.id.email));
		// 12345 has five characters, one short of the minimum.
		assertEquals(screen.getString(R.string.at_least_six_characters), after(screen, R.id.email, Screens.email("form"), R.id.password));
		assertEquals(fillIn, after(screen, R.id.password, "", R.id.password));
		// 123456 has six characters, so only the unticked terms box fails.
		assertEquals(screen.getString(R.string.you_must_accept_terms_and_privacy), after(screen, R.id.password, "123456", R.id.terms));
		assertEquals(View.GONE, screen.findViewById(R.id.progress_bar).getVisibility());

		screen.showTerms(null);
		Intent terms = shadowOf(screen).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), terms.getComponent().getClassName());
		assertEquals(screen.getString(R.string.url_terms), terms.getStringExtra("url"));
		Screens.start(WebViewActivity.class, terms);
	}

	/** Types into one field, presses sign up and returns the error another field shows. */
	private static String after(SignUpActivity screen, int field, String text, int errorField) {
		Screens.type(screen, field, text);
		screen.signUp(null);
		return Screens.error(screen, errorField);
	}

	@Test
	public void homeWaitsForTheConfirmationThenShowsTheList() {
		String email = Screens.email("waiting");
		// Stores the unconfirmed account's token and its e-mail, so the app's start goes straight
		// to Home.
		DataController.setAccessToken(Screens.unconfirmed(email));
		DataController.setLoginEmail(email);
		HomeActivity home = Screens.next(Screens.start(LaunchActivity.class, null), HomeActivity.class);
		Screens.waitFor(() -> home.findViewById(R.id.waiting_for_confirmation).getVisibility() == View.VISIBLE);
		// The waiting view shows the stored login e-mail.
		assertEquals(email, ((TextView) home.findViewById(R.id.email)).getText().toString());

		home.resendEmail(null);
		assertEquals(home.getString(R.string.sent_email), Screens.dialogMessage());
		assertEquals(2, Screens.mails(email, "Confirm your e-mail address"));

		StandInServer.confirm(email);
		// Advances the main looper's clock by five seconds, so any delayed check Home has posted
		// comes due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Screens.waitFor(() -> home.findViewById(R.id.congratulations).getVisibility() == View.VISIBLE);
		assertEquals(email, ((TextView) home.findViewById(R.id.congrats_email)).getText().toString());
		// Leaving the congratulations opens the list and its footer.
		home.showHome(null);
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_list_view).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.footer).getVisibility());
	}
}
