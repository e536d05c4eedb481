/*
 * Checks that the settings screen mirrors the server's notification flags on its eight switches,
 * and that toggling a switch is saved back. shown() reduces the switches to a string of 0s and 1s
 * in SWITCHES order, so one string comparison checks all of them.
 */
package com.renbezo.contaxt.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Switch;

import com.renbezo.contaxt.R;
import com.renbezo.contaxt.standin.StandInServer;
import com.renbezo.contaxt.view.activity.HomeActivity;
import com.renbezo.contaxt.view.activity.SettingsActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Positions 1 to 4 are the push switches and 5 to 8 the e-mail switches, each group in the
	 * order message, attendee, invitation, survey.
	 */
	private static final int[] SWITCHES = { R.id.push_new_message, R.id.push_new_attendee, R.id.push_new_invitation, R.id.push_new_survey,
			R.id.email_new_message, R.id.email_new_attendee, R.id.email_new_invitation, R.id.email_new_survey };

	private static String shown(SettingsActivity settings) {
		String shown = "";
		for (int id : SWITCHES) {
			shown += ((Switch) settings.findViewById(id)).isChecked() ? "1" : "0";
		}
		return shown;
	}

	/** Drawer "settings" shows the server's eight switches; a change is saved on the server. */
	@Test
	public void settingsShowTheServersSwitchesAndSaveAChange() {
		String token = SignedIn.user("Sam");
		// new_attendee is left unset and contaxt_invitation feeds the invitation switches; the
		// expected "01011001" thus has attendee push on, attendee e-mail off, and both invitation
		// switches off.
		StandInServer.call(token, "PUT", "settings", "{\"settings\":{\"notifications\":{\"new_message\":{\"push\":false,\"email\":true},"
				+ "\"new_survey\":{\"push\":true,\"email\":true},\"contaxt_invitation\":{\"push\":false,\"email\":false}}}}");
		HomeActivity home = SignedIn.home();
		home.findViewById(R.id.settings_button).performClick();
		SettingsActivity settings = SignedIn.next(home, SettingsActivity.class).get();
		// The screen fills its switches asynchronously, so the string is polled instead of read
		// once.
		assertTrue(SignedIn.idle(() -> "01011001".equals(shown(settings))));

		// This is position 6, so the string goes from "01011001" to "01011101" once the server
		// reports the flag as true.
		settings.findViewById(R.id.email_new_attendee).performClick();
		assertTrue(SignedIn.idle(() -> {
			Map<?, ?> notifications = (Map<?, ?>) ((Map<?, ?>) ((Map<?, ?>) StandInServer.call(token, "GET", "settings", null).json()).get("settings")).get("notifications");
			return Boolean.TRUE.equals(((Map<?, ?>) notifications.get("new_attendee")).get("email"));
		}));
		assertEquals("01011101", shown(settings));
	}
}
