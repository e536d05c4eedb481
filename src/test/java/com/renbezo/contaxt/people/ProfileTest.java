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
import android.widget.TextView;

import com.renbezo.contaxt.R;
import com.renbezo.contaxt.controller.DataController;
import com.renbezo.contaxt.model.Address;
import com.renbezo.contaxt.model.Birthday;
import com.renbezo.contaxt.model.Board;
import com.renbezo.contaxt.model.Profile;
import com.renbezo.contaxt.model.User;
import com.renbezo.contaxt.model.XingProfile;
import com.renbezo.contaxt.standin.StandInServer;
import com.renbezo.contaxt.view.activity.ContaxtActivity;
import com.renbezo.contaxt.view.activity.ProfileActivity;
import com.renbezo.contaxt.view.activity.SharedContaxtsActivity;
import com.renbezo.contaxt.view.activity.XingContactRequestActivity;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/** Taps that attendee's row on the attendees tab and follows to the profile screen. */
	static ProfileActivity tap(ContaxtActivity activity, String firstName) {
		ListView list = People.attendees(activity);
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			if (((User) list.getAdapter().getItem(i)).getFirstName().equals(firstName)) {
				list.performItemClick(null, i, list.getAdapter().getItemId(i));
			}
		}
		return People.await(activity, ProfileActivity.class);
	}

	private static Intent click(ProfileActivity profile, int id) {
		assertTrue(profile.findViewById(id).performClick());
		return shadowOf(profile).getNextStartedActivity();
	}

	/** Job 2: an attendee's profile shows what Ben published in this contaxt; its rows open mail, dialer, map, calendar, XING. */
	@Test
	public void profileShowsPublishedDataAndOpensItsRows() throws Exception {
		String ann = People.person("Ann");
		String ben = People.xingPerson("Ben");
		int id = People.contaxt(ann, "Fair");
		People.join(ben, id);
		People.profile(ben, "{\"company_name\":\"Acme\",\"position\":\"Chief\",\"business_address\":{\"email\":\"ben@acme.example\","
				+ "\"phone\":\"0301\",\"street\":\"Main 1\",\"zip_code\":\"12345\",\"city\":\"Town\"},\"private_address\":{\"mobile_phone\":\"0171\","
				+ "\"email\":\"ben@home.example\"},\"birthday\":{\"day\":3,\"month\":5,\"year\":1980}}");
		People.publish(ben, id, "\"company\",\"business_email\",\"business_address\",\"home_mobile_phone\",\"birthday\",\"birthyear\"");
		People.signIn(ann);

		ProfileActivity profile = tap(People.open(ann, id), "Ben");

		assertEquals("Ben Tester", People.text(profile, R.id.user_name));
		assertEquals("Acme", People.text(profile, R.id.company));
		assertFalse(People.shown(profile, R.id.position));
		assertFalse(People.shown(profile, R.id.business_phone_row));
		assertFalse(People.shown(profile, R.id.home_email_row));
		assertEquals("Main 1\n12345 Town", People.text(profile, R.id.business_address));
		Intent mail = click(profile, R.id.business_email_row).getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "ben@acme.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		Intent dial = click(profile, R.id.home_mobile_phone_row);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0171", dial.getDataString());
		assertEquals("geo:0,0?q=Main 1\n12345 Town", click(profile, R.id.business_address_row).getData().toString());
		Calendar birthday = Calendar.getInstance();
		birthday.setTimeInMillis(click(profile, R.id.birthday_row).getLongExtra("beginTime", 0));
		assertEquals(Calendar.MAY, birthday.get(Calendar.MONTH));
		assertEquals(3, birthday.get(Calendar.DAY_OF_MONTH));
		assertTrue(click(profile, R.id.xing_profile_button).getDataString().contains("/xing/profiles/"));
	}

	/** Job 3: the profile's shared-contaxts row lists the contaxts Ann and Ben both attend, under a header. */
	@Test
	public void sharedContaxtsListsWhatBothAttend() throws Exception {
		String ann = People.person("Ann");
		String ben = People.person("Ben");
		int fair = People.contaxt(ann, "Fair");
		int expo = People.contaxt(ben, "Expo");
		People.contaxt(ben, "Ben only");
		People.join(ben, fair);
		People.join(ann, expo);
		People.signIn(ann);
		// Home has loaded the board before any contaxt opens.
		DataController.setBoard(new ObjectMapper().readValue(StandInServer.call(ann, "GET", "board", null).body, Board.class));

		ProfileActivity profile = tap(People.open(ann, fair), "Ben");
		assertEquals("2", People.text(profile, R.id.number_shared_contaxts));
		profile.findViewById(R.id.shared_contaxts).performClick();
		SharedContaxtsActivity shared = People.await(profile, SharedContaxtsActivity.class);

		ListView list = (ListView) shared.findViewById(R.id.contaxt_list_view);
		assertEquals(3, list.getAdapter().getCount());
		TextView count = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.number_shared_contaxts);
		assertEquals("2", count.getText().toString());
		String titles = "";
		for (int i = 1; i < 3; i++) {
			titles += ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title_text_view)).getText() + ";";
		}
		assertTrue(titles, titles.contains("Fair;") && titles.contains("Expo;"));
	}

	/** Job 4: a XING contact request without a message, then one with a message, both reach the server. */
	@Test
	@SuppressWarnings("unchecked")
	public void xingContactRequestWithAndWithoutMessage() throws Exception {
		String ann = People.xingPerson("Ann");
		String ben = People.xingPerson("Ben");
		int id = People.contaxt(ann, "Fair");
		People.join(ben, id);
		People.signIn(ann);
		ProfileActivity profile = tap(People.open(ann, id), "Ben");
		assertTrue(People.shown(profile, R.id.xing_add_contact_button));

		profile.findViewById(R.id.xing_add_contact_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.without_message_button).performClick();
		assertTrue(People.idle(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		assertEquals(profile.getString(R.string.contact_request_sent), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		profile.findViewById(R.id.xing_add_contact_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.with_message_button).performClick();
		XingContactRequestActivity request = People.await(profile, XingContactRequestActivity.class);
		assertFalse(request.findViewById(R.id.add_contact_button).isEnabled());
		EditText message = (EditText) request.findViewById(R.id.message);
		message.setText("Let's connect");
		message.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertTrue(request.findViewById(R.id.add_contact_button).performClick());
		assertTrue(People.idle(() -> ShadowAlertDialog.getLatestAlertDialog() != first));

		int annId = People.id(ann);
		int benId = People.id(ben);
		String messages = "";
		for (Map<String, Object> sent : (List<Map<String, Object>>) StandInServer.state().get("contact_requests")) {
			if (((Number) sent.get("from_id")).intValue() == annId && ((Number) sent.get("to_id")).intValue() == benId) {
				messages += sent.get("message") + ";";
			}
		}
		assertEquals("null;Let's connect;", messages);
		AlertDialog sent = ShadowAlertDialog.getLatestAlertDialog();
		sent.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(People.idle(request::isFinishing));
	}

	/** Rule: each profile row shows only when its data is there; the home block also shows for a birthday alone. */
	@Test
	public void profileRowsShowForTheirData() throws Exception {
		People.signIn(People.person("Ann"));
		Profile profile = new Profile();
		profile.setPosition("");
		profile.setCompanyName("Acme");
		Address business = new Address();
		business.setCity("Town");
		profile.setBusinessAddress(business);
		User ben = new User();
		ben.setId(1);
		ben.setFirstName("Ben");
		ben.setLastName("Tester");
		ben.setProfile(profile);

		ProfileActivity shown = Robolectric.buildActivity(ProfileActivity.class, new Intent().putExtra("user", ben)).setup().get();
		assertFalse(People.shown(shown, R.id.position));
		assertTrue(People.shown(shown, R.id.company));
		assertTrue(People.shown(shown, R.id.business_table));
		assertFalse(People.shown(shown, R.id.business_email_row));
		assertFalse(People.shown(shown, R.id.business_phone_row));
		assertFalse(People.shown(shown, R.id.business_mobile_phone_row));
		assertEquals("Town", People.text(shown, R.id.business_address));
		assertFalse(People.shown(shown, R.id.home_table));
		assertFalse(People.shown(shown, R.id.xing_title));

		Birthday birthday = new Birthday();
		birthday.setDay(3);
		birthday.setMonth(5);
		birthday.setYear(1980);
		profile.setBirthday(birthday);
		profile.setPrivateAddress(new Address());
		profile.setBusinessAddress(null);
		profile.setXing(new XingProfile());
		ben.setMyXingContact(true);
		shown = Robolectric.buildActivity(ProfileActivity.class, new Intent().putExtra("user", ben)).setup().get();
		assertFalse(People.shown(shown, R.id.business_table));
		assertTrue(People.shown(shown, R.id.home_table));
		assertFalse(People.shown(shown, R.id.home_email_row));
		assertFalse(People.shown(shown, R.id.home_address_row));
		assertTrue(People.shown(shown, R.id.birthday_row));
		assertTrue(People.shown(shown, R.id.xing_profile_button));
		assertFalse(People.shown(shown, R.id.xing_add_contact_button));
	}
}
