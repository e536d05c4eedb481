/*
 * Robolectric test of publishing my own data in a contaxt. My row's permissions button starts
 * PermissionsActivity, and the publish helper drives that screen and returns its result to
 * ContaxtActivity. The test then checks my row, the field list held by the server and what another
 * attendee's profile screen shows.
 */
package com.renbezo.contaxt.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;

import com.renbezo.contaxt.R;
import com.renbezo.contaxt.controller.DataController;
import com.renbezo.contaxt.standin.StandInServer;
import com.renbezo.contaxt.view.activity.ContaxtActivity;
import com.renbezo.contaxt.view.activity.PermissionsActivity;
import com.renbezo.contaxt.view.activity.ProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {

	/** Turns these switches on in the started PermissionsActivity, saves, hands the result back. */
	private static void publish(ContaxtActivity contaxt, int... switches) {
		// The intent is peeked, not taken, because People.await below consumes the same started
		// intent. This copy is handed to receiveResult at the end, so the result answers that
		// request.
		Intent started = shadowOf(contaxt).peekNextStartedActivityForResult().intent;
		// Holds the cached permissions entry from before the screen loads. The wait below compares
		// by reference, so it ends on any new object the load stores.
		Object cached = DataController.getPermissionsMap().get(contaxt.getContaxt().getId());
		PermissionsActivity permissions = People.await(contaxt, PermissionsActivity.class);
		// The switches show what the server holds before any is changed.
		assertTrue(People.idle(() -> DataController.getPermissionsMap().get(contaxt.getContaxt().getId()) != cached));
		assertEquals("Permissions for Fair", People.text(permissions, R.id.title_text_view));
		// Ann's profile holds no business address and no home e-mail but does hold a mobile phone.
		// The screen hides the first two rows and shows the third.
		assertFalse(People.shown(permissions, R.id.business_table));
		assertFalse(People.shown(permissions, R.id.home_email_row));
		assertTrue(People.shown(permissions, R.id.home_mobile_phone_row));
		for (int id : switches) {
			((Switch) permissions.findViewById(id)).setChecked(true);
		}
		permissions.save(null);
		assertTrue(People.idle(permissions::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(permissions).getResultCode());
		// Delivers RESULT_OK to the contaxt screen as the answer to the peeked request.
		shadowOf(contaxt).receiveResult(started, Activity.RESULT_OK, null);
	}

	/**
	 * My dimmed row's permissions button → PermissionsActivity; the first save publishes and
	 * undims my row, a later save updates; Ben then sees exactly the published fields.
	 */
	@Test
	public void publishMyDataInAContaxt() throws Exception {
		String ann = People.person("Ann");
		String ben = People.person("Ben");
		int id = People.contaxt(ann, "Fair");
		People.join(ben, id);
		People.profile(ann, "{\"company_name\":\"Acme\",\"position\":\"Chief\",\"private_address\":{\"mobile_phone\":\"0171\"},"
				+ "\"birthday\":{\"day\":3,\"month\":5,\"year\":1980}}");
		People.signIn(ann);
		ContaxtActivity contaxt = People.open(ann, id);
		ListView list = People.attendees(contaxt);
		assertTrue(People.row(list, "Ann").findViewById(R.id.permissions_button).performClick());

		publish(contaxt, R.id.switch_company, R.id.switch_birthday, R.id.switch_birthyear);
		assertTrue(People.idle(() -> People.row(list, "Ann").findViewById(R.id.permissions_button).getVisibility() == View.GONE));
		assertEquals(1f, People.row(list, "Ann").findViewById(R.id.name_text_view).getAlpha(), 0.01f);

		contaxt.editPermissions(null);
		publish(contaxt, R.id.switch_position);
		// The second save switched on only position. The three fields from the first save were
		// still on because the switches load the server's state, so the server holds four.
		assertEquals("[company, position, birthday, birthyear]", StandInServer.call(ann, "GET", "permissions/" + id, null).json().toString());

		People.signIn(ben);
		ProfileActivity seen = People.tap(People.open(ben, id), "Ann");
		assertEquals("Acme", People.text(seen, R.id.company));
		assertEquals("Chief", People.text(seen, R.id.position));
		assertTrue(People.shown(seen, R.id.birthday_row));
		// home_mobile_phone was never published, so Ben does not see it even though Ann's profile
		// holds a number.
		assertFalse(People.shown(seen, R.id.home_mobile_phone_row));
	}
}
