/*
 * Robolectric tests of ProfileActivity. Three tests reach it by tapping an attendee row on a
 * contaxt opened through People, and one builds it directly from a User parsed out of JSON. They
 * check which rows show for published or present data, the intents those rows start, the
 * shared-contaxts list and contact requests recorded on the server. The click helper asserts that
 * a handler ran and then takes the next started intent, so each call sees only what its own click
 * started.
 */
package com.renbezo.contaxt.people;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.renbezo.contaxt.R;
import com.renbezo.contaxt.controller.DataController;
import com.renbezo.contaxt.model.Board;
import com.renbezo.contaxt.model.User;
import com.renbezo.contaxt.standin.StandInServer;
import com.renbezo.contaxt.view.activity.ProfileActivity;
import com.renbezo.contaxt.view.activity.SharedContaxtsActivity;
import com.renbezo.contaxt.view.activity.XingContactRequestActivity;

import java.util.Calendar;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	private static Intent click(ProfileActivity profile, int id) {
		assertTrue(profile.findViewById(id).performClick());
		return shadowOf(profile).getNextStartedActivity();
	}

	/** Ann sees what Ben published in this contaxt; its rows open mail, dialer, map, calendar, XING. */
	@Test
	public void profileShowsPublishedDataAndOpensItsRows() throws Exception {
		String ann = People.person("Ann");
		String ben = People.xingPerson("Ben");
		int id = People.contaxt(ann, "Fair");
		People.join(ben, id);
		People.profile(ben, "{\"company_name\":\"Acme\",\"position\":\"Chief\",\"business_address\":{\"email\":\"ben@acme.example\","
				+ "\"phone\":\"0301\",\"street\":\"Main 1\",\"zip_code\":\"12345\",\"city\":\"Town\"},\"private_address\":{\"mobile_phone\":\"0171\","
				+ "\"email\":\"ben@home.example\"},\"birthday\":{\"day\":3,\"month\":5,\"year\":1980}}");
		// Position, business phone and home e-mail are in Ben's profile but not in this list; the
		// hidden-row assertions below rely on that.
		People.publish(ben, id, "\"company\",\"business_email\",\"business_address\",\"home_mobile_phone\",\"birthday\",\"birthyear\"");
		People.signIn(ann);

		ProfileActivity profile = People.tap(People.open(ann, id), "Ben");

		assertEquals("Acme", People.text(profile, R.id.company));
		assertFalse(People.shown(profile, R.id.position));
		assertFalse(People.shown(profile, R.id.business_phone_row));
		assertFalse(People.shown(profile, R.id.home_email_row));
		// The started intent carries the mail intent as its EXTRA_INTENT extra, so the address is
		// read from that inner intent.
		Intent mail = click(profile, R.id.business_email_row).getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "ben@acme.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		Intent dial = click(profile, R.id.home_mobile_phone_row);
		assertEquals(Intent.ACTION_DIAL + " tel:0171", dial.getAction() + " " + dial.getDataString());
		// Street and zip-plus-city are joined by a newline and URL-encoded: Main 1 becomes
		// Main%201, the newline %0A, and 12345 Town becomes 12345%20Town.
		assertEquals("geo:0,0?q=Main%201%0A12345%20Town", click(profile, R.id.business_address_row).getDataString());
		Calendar birthday = Calendar.getInstance();
		birthday.setTimeInMillis(click(profile, R.id.birthday_row).getLongExtra("beginTime", 0));
		// The profile's month 5 must land on Calendar.MAY, whose value is 4, because Calendar
		// counts months from 0. The year is not checked.
		assertEquals(Calendar.MAY + "/3", birthday.get(Calendar.MONTH) + "/" + birthday.get(Calendar.DAY_OF_MONTH));
		assertTrue(click(profile, R.id.xing_profile_button).getDataString().contains("/xing/profiles/"));
	}

	/** The profile's shared-contaxts row lists the contaxts Ann and Ben both attend, under a header. */
	@Test
	public void sharedContaxtsListsWhatBothAttend() throws Exception {
		String ann = People.person("Ann");
		String ben = People.person("Ben");
		int fair = People.contaxt(ann, "Fair");
		int expo = People.contaxt(ben, "Expo");
		// This contaxt only Ben attends, so it must not be counted; the two joins below make Fair
		// and Expo the shared pair.
		People.contaxt(ben, "Ben only");
		People.join(ben, fair);
		People.join(ann, expo);
		People.signIn(ann);
		// Home has loaded the board before a contaxt opens.
		DataController.setBoard(new ObjectMapper().readValue(StandInServer.call(ann, "GET", "board", null).body, Board.class));

		ProfileActivity profile = People.tap(People.open(ann, fair), "Ben");
		assertEquals("2", People.text(profile, R.id.number_shared_contaxts));
		profile.findViewById(R.id.shared_contaxts).performClick();
		ListView list = (ListView) People.await(profile, SharedContaxtsActivity.class).findViewById(R.id.contaxt_list_view);

		// Three adapter rows: a header at position 0 carrying the count, then the two shared
		// contaxts.
		assertEquals(3, list.getAdapter().getCount());
		String shown = "";
		for (int i = 0; i < 3; i++) {
			shown += People.text(list.getAdapter().getView(i, null, list), i == 0 ? R.id.number_shared_contaxts : R.id.title_text_view) + ";";
		}
		// The order of the contaxts is not fixed, so only the header prefix and each title between
		// separators is checked, e.g. 2;Fair;Expo;.
		assertTrue(shown, shown.startsWith("2;") && shown.contains(";Fair;") && shown.contains(";Expo;"));
	}

	/** A XING contact request without a message, then one with a message; both reach the server. */
	@Test
	public void xingContactRequestWithAndWithoutMessage() throws Exception {
		String ann = People.xingPerson("Ann");
		String ben = People.xingPerson("Ben");
		int id = People.contaxt(ann, "Fair");
		People.join(ben, id);
		People.signIn(ann);
		ProfileActivity profile = People.tap(People.open(ann, id), "Ben");

		assertTrue(profile.findViewById(R.id.xing_add_contact_button).performClick());
		ShadowDialog.getLatestDialog().findViewById(R.id.without_message_button).performClick();
		assertTrue(People.idle(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(profile.getString(R.string.contact_request_sent), shadowOf(first).getMessage());

		profile.findViewById(R.id.xing_add_contact_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.with_message_button).performClick();
		XingContactRequestActivity request = People.await(profile, XingContactRequestActivity.class);
		// The send button stays disabled while the message field is empty.
		assertFalse(request.findViewById(R.id.add_contact_button).isEnabled());
		EditText message = (EditText) request.findViewById(R.id.message);
		message.setText("Let's connect");
		message.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertTrue(request.findViewById(R.id.add_contact_button).performClick());
		// The first alert is kept, so this wait ends only on a new dialog, not the one already
		// shown.
		assertTrue(People.idle(() -> ShadowAlertDialog.getLatestAlertDialog() != first));
		// Pressing the confirmation's negative button finishes the request screen, which the next
		// line waits for.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(People.idle(request::isFinishing));

		String sent = "from_id=" + People.id(ann) + ", to_id=" + People.id(ben);
		// Map entries print as {from_id=…, to_id=…}. The adjacent pair checks that both requests
		// were stored in order, the second with its message.
		assertTrue(StandInServer.state().get("contact_requests").toString().contains(
				"{" + sent + "}, {" + sent + ", message=Let's connect}"));
	}

	/** Each profile row shows only with its data; the home block also shows for a birthday alone. */
	@Test
	public void profileRowsShowForTheirData() throws Exception {
		// A signed-in account is set up first; the profiles shown below are parsed locally, not
		// fetched.
		People.signIn(People.person("Ann"));
		// An empty position counts as no data. A city alone is enough to show the business table
		// and fill the address text with just Town.
		ProfileActivity shown = show("{\"position\":\"\",\"company_name\":\"Acme\",\"business_address\":{\"city\":\"Town\"}}", false);
		assertFalse(People.shown(shown, R.id.position));
		assertTrue(People.shown(shown, R.id.company));
		assertTrue(People.shown(shown, R.id.business_table));
		assertFalse(People.shown(shown, R.id.business_email_row));
		assertFalse(People.shown(shown, R.id.business_mobile_phone_row));
		assertEquals("Town", People.text(shown, R.id.business_address));
		// There is no private_address or birthday key, so the home block stays hidden, and with no
		// xing key xing_title is hidden too.
		assertFalse(People.shown(shown, R.id.home_table));
		assertFalse(People.shown(shown, R.id.xing_title));

		// An empty private_address object plus a birthday; the xing key is present but empty, and
		// the flag marks Ben as an existing contact.
		shown = show("{\"private_address\":{},\"birthday\":{\"day\":3,\"month\":5,\"year\":1980},\"xing\":{}}", true);
		assertFalse(People.shown(shown, R.id.business_table));
		assertFalse(People.shown(shown, R.id.home_email_row));
		assertTrue(People.shown(shown, R.id.birthday_row));
		assertTrue(People.shown(shown, R.id.xing_profile_button));
		assertFalse(People.shown(shown, R.id.xing_add_contact_button));
	}

	private static ProfileActivity show(String profile, boolean xingContact) throws Exception {
		// Parsing JSON with id 1 gives a User without any server call, and the activity reads it
		// from the user extra.
		User ben = new ObjectMapper().readValue("{\"id\":1,\"profile\":" + profile + "}", User.class);
		ben.setMyXingContact(xingContact);
		return Robolectric.buildActivity(ProfileActivity.class, new Intent().putExtra("user", ben)).setup().get();
	}
}
