package com.renbezo.contaxt.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.exception.NetworkException;
import com.renbezo.contaxt.R;
import com.renbezo.contaxt.controller.DataController;
import com.renbezo.contaxt.standin.StandInServer;
import com.renbezo.contaxt.view.activity.AcceptTosActivity;
import com.renbezo.contaxt.view.activity.ForgotPasswordActivity;
import com.renbezo.contaxt.view.activity.HomeActivity;
import com.renbezo.contaxt.view.activity.SelectLoginActivity;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

/**
 * Accept changed terms (or decline them), log out from Home's drawer, a 401
 * logs out except on the chooser; and BaseActivity.checkRequestException's message.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

	@Before
	public void setUp() {
		Screens.fresh();
	}

	@Test
	public void changedTermsAreShownAndAcceptedOrDeclined() {
		String email = Screens.email("terms");
		ActivityController<HomeActivity> home = Screens.home(email);
		String token = DataController.getAccessToken();
		// The terms change after Home is up, and cycling Home through stop and start is how the
		// test gets it to see them.
		StandInServer.publishTerms("Changed terms " + email);
		home.pause().stop().start().resume();
		AlertDialog ask = Screens.dialog();
		assertEquals(home.get().getString(R.string.to_continue_you_must_accept_terms), shadowOf(ask).getMessage().toString());
		// The negative button is expected to open AcceptTosActivity rather than log out; declining
		// is checked separately below.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AcceptTosActivity tos = Screens.next(home.get(), AcceptTosActivity.class);
		String url = tos.getIntent().getStringExtra("url");
		assertEquals(url, shadowOf((WebView) tos.findViewById(R.id.web_view)).getLastLoadedUrl());

		tos.accept(null);
		Screens.waitFor(tos::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(tos).getResultCode());
		assertEquals(url, DataController.getTosUrl());
		Map<?, ?> contaxt = (Map<?, ?>) ((Map<?, ?>) StandInServer.call(token, "GET", "me", null).json()).get("_contaxt");
		assertNull(contaxt == null ? null : contaxt.get("tos"));

		// Declining logs out.
		AcceptTosActivity decline = Screens.start(AcceptTosActivity.class, new Intent().putExtra("url", url));
		decline.dontAccept(null);
		Screens.next(decline, SelectLoginActivity.class);
		assertNull(DataController.getAccessToken());
	}

	@Test
	public void logoutFromTheDrawerDeletesTheTokenAndShowsTheChooser() {
		ActivityController<HomeActivity> home = Screens.home(Screens.email("logout"));
		String token = DataController.getAccessToken();
		// Home's start is answered first: a later answer would store me again after the logout.
		SpiceManager spiceManager = home.get().getSpiceManager();
		// Both counts at zero means no request from Home's start is left queued or in flight.
		Screens.waitFor(() -> spiceManager.getRequestToLaunchCount() == 0 && spiceManager.getPendingRequestCount() == 0);
		home.get().toggleMenu(null);
		home.get().logout((View) null);
		// Stopping drops what its SpiceManager has not yet handed to the service.
		Screens.waitFor(() -> spiceManager.getRequestToLaunchCount() == 0);
		home.pause().stop().destroy();
		Screens.next(home.get(), SelectLoginActivity.class);
		// The chooser must start in a cleared task, so Back cannot return to Home after the
		// logout.
		assertTrue(Screens.clearedTask());
		assertNull(DataController.getAccessToken());
		assertNull(DataController.getMe());
		Screens.waitFor(() -> StandInServer.call(token, "GET", "me", null).status == 401);
	}

	@Test
	public void unauthorizedLogsOutExceptOnTheChooser() {
		ActivityController<HomeActivity> home = Screens.home(Screens.email("revoked"));
		// The token is revoked elsewhere; the next request, when the user comes back to Home, gets a 401.
		StandInServer.call(DataController.getAccessToken(), "DELETE", "access_tokens", null);
		home.pause().stop().start().resume();
		Screens.next(home.get(), SelectLoginActivity.class);
		assertNull(DataController.getAccessToken());
		assertNull(DataController.getMe());
		// Home's other requests get their 401 too: stopped, it hands on no more, and what it started is dropped.
		home.pause().stop();
		// Drops any starts that Home's other 401 answers may have queued.
		shadowOf(home.get()).clearNextStartedActivities();

		SelectLoginActivity chooser = Screens.start(SelectLoginActivity.class, null);
		chooser.checkRequestException(failure(HttpStatus.UNAUTHORIZED, "{\"error\":\"You need to sign in first.\"}"));
		assertNull(shadowOf(chooser).getNextStartedActivity());
		// Robolectric resets its dialog record between tests, so null here means the chooser
		// showed no dialog at all.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void messageIsErrorThenStatusMessageThenErrors() {
		ForgotPasswordActivity screen = Screens.start(ForgotPasswordActivity.class, null);
		Screens.type(screen, R.id.email_edit_text, Screens.email("nobody"));
		screen.sendEmail(null);
		assertEquals("No account uses this e-mail address.", Screens.dialogMessage());

		// With error, status_message and errors all present, error wins.
		screen.checkRequestException(failure(HttpStatus.UNPROCESSABLE_ENTITY,
				"{\"errors\":{\"a\":\"x\"},\"status_message\":\"UNABLE_TO_RESET_PASSWORD_OF_XING_USER\",\"error\":\"E\"}"));
		assertEquals("E", Screens.dialogMessage());
		// Without error, a known status_message is shown through the string resource of the same
		// name.
		screen.checkRequestException(failure(HttpStatus.UNPROCESSABLE_ENTITY,
				"{\"errors\":{\"a\":\"x\"},\"status_message\":\"UNABLE_TO_RESET_PASSWORD_OF_XING_USER\"}"));
		assertEquals(screen.getString(R.string.UNABLE_TO_RESET_PASSWORD_OF_XING_USER), Screens.dialogMessage());
		// With only errors, their values are joined with nothing between them: x and y give xy.
		screen.checkRequestException(failure(HttpStatus.UNPROCESSABLE_ENTITY, "{\"errors\":{\"a\":\"x\",\"b\":\"y\"}}"));
		assertEquals("xy", Screens.dialogMessage());
		// An unknown status_message and no errors fall back to the exception's status text: 422
		// plus the reason that failure sets.
		screen.checkRequestException(failure(HttpStatus.UNPROCESSABLE_ENTITY, "{\"status_message\":\"UNKNOWN_CODE\"}"));
		assertEquals("422 UNPROCESSABLE_ENTITY", Screens.dialogMessage());
	}

	/**
	 * Wraps a Spring client error in RoboSpice's NetworkException, the shape a failed request
	 * takes. The status text is the enum's name, which is why the fallback reads 422
	 * UNPROCESSABLE_ENTITY.
	 */
	private static NetworkException failure(HttpStatus status, String body) {
		return new NetworkException("failed", new HttpClientErrorException(status, status.name(),
				body.getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8));
	}
}
