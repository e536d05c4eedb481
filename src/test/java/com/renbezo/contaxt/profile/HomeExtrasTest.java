package com.renbezo.contaxt.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.VideoView;

import com.renbezo.contaxt.R;
import com.renbezo.contaxt.controller.DataController;
import com.renbezo.contaxt.standin.StandInServer;
import com.renbezo.contaxt.view.activity.HomeActivity;
import com.renbezo.contaxt.view.activity.IntroActivity;
import com.renbezo.contaxt.view.activity.WebViewActivity;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class HomeExtrasTest {

	@After
	public void withdrawEam() {
		StandInServer.withdrawEam();
	}

	/** Drawer "play intro" plays scene1 to scene5, then shows the close button. */
	@Test
	public void introPlaysTheFiveScenes() {
		SignedIn.user("Ida");
		HomeActivity home = SignedIn.home();
		home.findViewById(R.id.play_intro_button).performClick();
		IntroActivity intro = SignedIn.next(home, IntroActivity.class).get();
		ShadowVideoView video = shadowOf((VideoView) intro.findViewById(R.id.video_view));
		int[] scenes = { R.raw.scene1, R.raw.scene2, R.raw.scene3, R.raw.scene4, R.raw.scene5 };
		for (int scene : scenes) {
			assertEquals(View.INVISIBLE, intro.findViewById(R.id.buttons_layout).getVisibility());
			assertTrue(video.getVideoURIString().endsWith("/" + scene));
			video.getOnCompletionListener().onCompletion(null);
		}
		assertEquals(View.VISIBLE, intro.findViewById(R.id.buttons_layout).getVisibility());
	}

	/** Imprint, terms (the stand-in's page) and privacy from the drawer open in the web view. */
	@Test
	public void drawerPagesOpenInTheWebView() {
		SignedIn.user("Wes");
		HomeActivity home = SignedIn.home();
		home.imprint(null);
		assertEquals("https://touch.company.example/about/imprint/", loaded(home));
		home.terms(null);
		assertEquals("http://" + StandInServer.HOST + "/terms", loaded(home));
		home.privacy(null);
		assertEquals("https://api.service.example/text/dataprivacy.html", loaded(home));
	}

	private static String loaded(HomeActivity home) {
		WebViewActivity page = SignedIn.next(home, WebViewActivity.class).get();
		return shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
	}

	/** Starts Home again; answers the announcement dialog it showed, or null. */
	private static AlertDialog eamShownOnHomeStart() {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		DataController.setBoard(null);
		SignedIn.home();
		assertTrue(SignedIn.idle(() -> DataController.getEam() != null));
		AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
		return latest == before ? null : latest;
	}

	/** Presses a dialog button; the dialog hands the click to its listener through the main looper. */
	private static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The `me` answer names an announcement; Home fetches it and shows it with its two buttons; a button's link opens. */
	@Test
	public void homeShowsTheAnnouncement() {
		SignedIn.user("Eva");
		StandInServer.publishEam("News", "We have moved.", -1, "Later", null, false, "Read", "http://news.example/moved", true);
		AlertDialog dialog = eamShownOnHomeStart();
		assertEquals("We have moved.", shadowOf(dialog).getMessage().toString());
		assertEquals("News", shadowOf(dialog).getTitle().toString());
		assertEquals("Later", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("http://news.example/moved", link.getDataString());
	}

	/** The announcement shows at most showmax times; only a discard button counts a showing. */
	@Test
	public void announcementShowsAtMostShowmaxTimes() {
		SignedIn.user("Max");
		StandInServer.publishEam(null, "Try surveys!", 2, "Later", null, false, "OK", null, true);
		press(eamShownOnHomeStart(), DialogInterface.BUTTON_NEGATIVE);
		press(eamShownOnHomeStart(), DialogInterface.BUTTON_POSITIVE);
		press(eamShownOnHomeStart(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, DataController.getEam().getNumberOfTimesShown());
		assertNull(eamShownOnHomeStart());
	}

	/** With a stored registration id, Home posts it as this account's push device token. */
	@Test
	public void homePostsTheStoredPushDeviceToken() {
		SignedIn.user("Pia");
		DataController.setRegId("reg-" + System.nanoTime());
		SignedIn.home();
		String email = DataController.getMe().getEmail();
		assertTrue(SignedIn.idle(() -> {
			for (Object user : (List<?>) StandInServer.state().get("users")) {
				if (email.equals(((Map<?, ?>) user).get("email"))) {
					return ((List<?>) ((Map<?, ?>) user).get("device_tokens")).contains(DataController.getRegId());
				}
			}
			return false;
		}));
	}
}
