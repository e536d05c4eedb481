package com.renbezo.contaxt.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;

import com.renbezo.contaxt.R;
import com.renbezo.contaxt.controller.DataController;
import com.renbezo.contaxt.standin.StandInServer;
import com.renbezo.contaxt.view.activity.ForgotPasswordActivity;
import com.renbezo.contaxt.view.activity.HomeActivity;
import com.renbezo.contaxt.view.activity.SelectLoginActivity;
import com.renbezo.contaxt.view.activity.SignInActivity;

import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sign in with e-mail, forgot password, sign in with XING; the sign-in form's checks. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	@Before
	public void setUp() {
		Screens.fresh();
	}

	private SignInActivity signInScreen() {
		SelectLoginActivity chooser = Screens.start(SelectLoginActivity.class, null);
		chooser.signIn(null);
		return Screens.next(chooser, SignInActivity.class);
	}

	private SignInActivity signIn(String email, String password) {
		SignInActivity screen = signInScreen();
		Screens.type(screen, R.id.email_edit_text, email);
		Screens.type(screen, R.id.password_edit_text, password);
		screen.findViewById(R.id.sign_in).performClick();
		return screen;
	}

	@Test
	public void signInWithEmailShowsHome() {
		String email = Screens.email("sign.in");
		StandInServer.addUser("Sid", "In", email, "secret1");
		HomeActivity home = Screens.next(signIn(email, "secret1"), HomeActivity.class);
		// Signing in must clear the task, so the chooser and the form are gone from under Home.
		assertTrue(Screens.clearedTask());
		assertEquals(email, DataController.getMe().getEmail());
		assertTrue(DataController.amIConfirmed());
		// This is polled, as the welcome view may show only after the main looper has run Home's
		// answers.
		Screens.waitFor(() -> home.findViewById(R.id.welcome_view).getVisibility() == View.VISIBLE);
	}

	@Test
	public void formRefusesAnInvalidEmailAndAnEmptyPassword() {
		SignInActivity screen = signIn("not-an-address", "secret1");
		assertEquals(screen.getString(R.string.invalid_email), Screens.error(screen, R.id.email_edit_text));
		// The e-mail check fails first and leaves the button usable, so the user can correct the
		// field and press again.
		assertTrue(screen.findViewById(R.id.sign_in).isEnabled());

		Screens.type(screen, R.id.email_edit_text, "ann@example.org");
		Screens.type(screen, R.id.password_edit_text, "");
		screen.findViewById(R.id.sign_in).performClick();
		assertEquals(screen.getString(R.string.fill_in_password), Screens.error(screen, R.id.password_edit_text));
		// No request was made: the progress bar never showed and no screen started.
		assertEquals(View.GONE, screen.findViewById(R.id.progress_bar).getVisibility());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void wrongPasswordShowsTheServersErrorAndUnconfirmedCanResend() {
		String email = Screens.email("unconfirmed");
		Screens.unconfirmed(email);
		SignInActivity screen = signIn(email, "wrong-password");
		assertEquals("The e-mail address or the password is wrong.", Screens.dialogMessage());

		Screens.type(screen, R.id.password_edit_text, "secret1");
		screen.findViewById(R.id.sign_in).performClick();
		AlertDialog offer = Screens.dialog();
		assertEquals(screen.getString(R.string.you_must_confirm), shadowOf(offer).getMessage().toString());
		// Accepts the offer to resend the confirmation mail.
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(screen.getString(R.string.sent_email), Screens.dialogMessage());
		// Two mails: one from the registration in Screens.unconfirmed and one from this resend.
		assertEquals(2, Screens.mails(email, "Confirm your e-mail address"));
	}

	@Test
	public void forgotPasswordSendsTheMailOrExplainsXing() {
		String email = Screens.email("forgot");
		StandInServer.addUser("Fay", "Got", email, "secret1");
		SignInActivity signIn = signInScreen();
		signIn.forgotPassword(null);
		ForgotPasswordActivity screen = Screens.next(signIn, ForgotPasswordActivity.class);
		Screens.type(screen, R.id.email_edit_text, email);
		screen.sendEmail(null);
		// Success swaps the form for a confirmation view instead of closing the screen.
		Screens.waitFor(() -> screen.findViewById(R.id.confirmation).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, screen.findViewById(R.id.form).getVisibility());
		assertEquals(1, Screens.mails(email, "Reset your password"));

		String xingEmail = Screens.email("xing.forgot");
		// Creates an account through xingSignIn, whose password this screen must refuse to reset.
		xingSignIn(xingEmail);
		ForgotPasswordActivity xing = Screens.start(ForgotPasswordActivity.class, null);
		Screens.type(xing, R.id.email_edit_text, xingEmail);
		xing.sendEmail(null);
		assertEquals(xing.getString(R.string.UNABLE_TO_RESET_PASSWORD_OF_XING_USER), Screens.dialogMessage());
	}

	@Test
	public void signInWithXingShowsHome() {
		SelectLoginActivity chooser = Screens.start(SelectLoginActivity.class, null);
		chooser.signInWithXing(null);
		WebView webView = chooser.findViewById(R.id.web_view);
		assertEquals(View.VISIBLE, webView.getVisibility());
		// Starting this sign-in shows the in-app web view on the url_xing page instead of opening
		// a new screen.
		assertEquals(chooser.getString(R.string.url_xing), shadowOf(webView).getLastLoadedUrl());

		// The user fills in the stand-in's XING page; the page ends on the redirect the view hands to the app.
		String email = Screens.email("xing");
		String redirect = xingSignIn(email);
		// Returning true means the app handles the redirect itself rather than loading it in the
		// view, which it then hides.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect));
		assertEquals(View.GONE, webView.getVisibility());
		Screens.next(chooser, HomeActivity.class);
		assertEquals(email, DataController.getMe().getEmail());
	}

	/** Submits the stand-in's XING sign-in page as a browser does; returns where it redirects. */
	private static String xingSignIn(String email) {
		return StandInServer.request(null, "POST", "xing/sign_in", "application/x-www-form-urlencoded",
				("first_name=Xia&last_name=Xing&accept_tos=1&email=" + email).getBytes(StandardCharsets.UTF_8)).headers.get("Location");
	}
}
