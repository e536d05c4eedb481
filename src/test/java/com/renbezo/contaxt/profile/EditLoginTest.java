/*
 * Drives the login-editing screens with Robolectric against StandInServer and checks that each
 * change shows on screen and reaches the server. The first test walks Home, profile, profile menu
 * and edit-login, then the name, e-mail and password screens in turn. It hands the menu's result
 * back to the profile by hand with receiveResult, and it needs SignedIn.user before SignedIn.home
 * so that an account and token exist. The second test builds edit screens directly for a hand-made
 * current user and checks that validation sets field errors and never shows the progress bar.
 */
package com.renbezo.contaxt.profile;

import static com.renbezo.contaxt.profile.MyProfileTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.renbezo.contaxt.R;
import com.renbezo.contaxt.controller.DataController;
import com.renbezo.contaxt.model.User;
import com.renbezo.contaxt.standin.StandInServer;
import com.renbezo.contaxt.view.activity.EditEmailActivity;
import com.renbezo.contaxt.view.activity.EditEmailInfoActivity;
import com.renbezo.contaxt.view.activity.EditLoginActivity;
import com.renbezo.contaxt.view.activity.EditNameActivity;
import com.renbezo.contaxt.view.activity.EditPasswordActivity;
import com.renbezo.contaxt.view.activity.EditProfileActivity;
import com.renbezo.contaxt.view.activity.HomeActivity;
import com.renbezo.contaxt.view.activity.MyProfileActivity;
import com.renbezo.contaxt.view.activity.MyProfileMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EditLoginTest {

	/**
	 * Sets the text with setText rather than key events, so the test fills fields without a
	 * keyboard.
	 */
	private static void type(android.app.Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Profile menu "edit login": new name, new e-mail (the info screen shows it unconfirmed), new password. */
	@Test
	public void editLoginChangesNameEmailAndPassword() {
		// The account gets last name Tester, which is why the login screen is expected to show the
		// typed first name followed by " Tester".
		SignedIn.user("Lena");
		HomeActivity home = SignedIn.home();
		home.profile(null);
		MyProfileActivity profile = SignedIn.next(home, MyProfileActivity.class).get();
		profile.more(null);
		// The intent is peeked, not taken, because SignedIn.next consumes it with
		// getNextStartedActivity, and receiveResult below needs that same intent to match the
		// result to its request.
		Intent menuIntent = shadowOf(profile).peekNextStartedActivity();
		MyProfileMenuActivity menu = SignedIn.next(profile, MyProfileMenuActivity.class).get();
		menu.findViewById(R.id.edit_login_button).performClick();
		// The menu only sets a result and finishes; the profile starts EditLoginActivity only once
		// this result is delivered.
		shadowOf(profile).receiveResult(menuIntent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
		ActivityController<EditLoginActivity> login = SignedIn.next(profile, EditLoginActivity.class);
		assertEquals("Lena Tester", text(login.get(), R.id.name));

		// Each sub-screen is started from the one login activity, and each save is awaited until
		// the screen is finishing (up to a minute) before the next one opens.
		login.get().editName(null);
		EditNameActivity name = SignedIn.next(login.get(), EditNameActivity.class).get();
		type(name, R.id.first_name, "Lene");
		name.save(null);
		assertTrue(SignedIn.idle(name::isFinishing));
		login.get().editEmail(null);
		EditEmailActivity email = SignedIn.next(login.get(), EditEmailActivity.class).get();
		// nanoTime keeps the new address distinct on each run, in the same way SignedIn.user makes
		// account e-mails unique.
		String newEmail = "lene." + System.nanoTime() + "@example.org";
		type(email, R.id.email, newEmail);
		email.save(null);
		assertTrue(SignedIn.idle(email::isFinishing));
		// Saving the e-mail goes on to an info screen whose unconfirmed field holds the typed
		// address.
		assertEquals(newEmail, text(SignedIn.next(email, EditEmailInfoActivity.class).get(), R.id.unconfirmed_email));
		login.get().editPassword(null);
		EditPasswordActivity password = SignedIn.next(login.get(), EditPasswordActivity.class).get();
		// The old password has to equal the one SignedIn.user registered the account with.
		type(password, R.id.old_password, "secret1");
		type(password, R.id.new_password, "secret22");
		type(password, R.id.new_password_confirm, "secret22");
		password.save(null);
		assertTrue(SignedIn.idle(password::isFinishing));

		// Cycling the login screen through stop and restart makes it refresh on return, as it
		// would once the sub-screens close; the asserts below read those refreshed texts.
		login.pause().stop().restart().resume();
		assertEquals("Lene Tester", text(login.get(), R.id.name));
		assertEquals(newEmail, text(login.get(), R.id.unconfirmed_email));
		// A 200 from access_tokens with the new password shows the server stored it, and the
		// e-mail is the one the app now holds for the current user.
		assertEquals(200, StandInServer.call(null, "POST", "access_tokens",
				"{\"email\":\"" + DataController.getMe().getEmail() + "\",\"password\":\"secret22\"}").status);
	}

	/**
	 * Returns the field's error as a String, or null when none is set, so results compare directly
	 * with resource strings or null.
	 */
	private static String error(android.app.Activity activity, int id) {
		CharSequence error = ((TextView) activity.findViewById(id)).getError();
		return error == null ? null : error.toString();
	}

	/** A malformed e-mail, an empty old password, a short or mismatched new password are refused on the screen; nothing is sent. */
	@Test
	public void editScreensRefuseBadEmailsAndPasswords() {
		// With a null name only the app state is prepared and no account or token exists, so the
		// current user is set by hand below.
		SignedIn.user(null);
		User me = new User();
		me.setId(1);
		me.setEmail("me@example.org");
		DataController.setMe(me);
		EditEmailActivity email = Robolectric.buildActivity(EditEmailActivity.class).setup().get();
		String invalid = email.getString(R.string.invalid_email);
		// The address has no '@' and must be flagged; a progress bar still GONE shows that no
		// request was started.
		type(email, R.id.email, "me.example.org");
		email.save(null);
		assertEquals(invalid, error(email, R.id.email));
		assertEquals(View.GONE, email.findViewById(R.id.progress_bar).getVisibility());

		EditProfileActivity profile = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
		// Both addresses are malformed; after the business one is fixed, a second save clears its
		// error while the private one stays flagged, so every save re-checks each field.
		type(profile, R.id.business_email, "me@");
		type(profile, R.id.private_email, "@example.org");
		profile.save(null);
		assertEquals(invalid, error(profile, R.id.business_email));
		type(profile, R.id.business_email, "me@work.example");
		profile.save(null);
		assertEquals(null, error(profile, R.id.business_email));
		assertEquals(invalid, error(profile, R.id.private_email));
		assertEquals(View.GONE, profile.findViewById(R.id.progress_bar).getVisibility());

		EditPasswordActivity password = Robolectric.buildActivity(EditPasswordActivity.class).setup().get();
		// The old password is left empty here, so the first refusal is please_fill_in on that
		// field.
		type(password, R.id.new_password, "secret22");
		password.save(null);
		assertEquals(password.getString(R.string.please_fill_in), error(password, R.id.old_password));
		type(password, R.id.old_password, "secret1");
		// "short" has five characters, one below the six the screen requires.
		type(password, R.id.new_password, "short");
		password.save(null);
		assertEquals(password.getString(R.string.at_least_six_characters), error(password, R.id.new_password));
		type(password, R.id.new_password, "secret22");
		// The confirmation differs only in the case of its first letter, so the comparison is
		// case-sensitive.
		type(password, R.id.new_password_confirm, "Secret22");
		password.save(null);
		assertEquals(password.getString(R.string.does_not_match), error(password, R.id.new_password_confirm));
		// The screen is not finishing and shows no progress, so none of the three refused saves
		// started a request.
		assertFalse(password.isFinishing());
		assertEquals(View.GONE, password.findViewById(R.id.progress_bar).getVisibility());
	}
}
