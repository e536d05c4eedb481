/*
 * Robolectric tests of a contaxt's settings tab: editing the contaxt as its initiator and being
 * refused when not the initiator, switching attendance to private, muting and unmuting, and saving
 * the attendee list as a PDF. Each test signs a person in through Stand, creates contaxts on the
 * server, opens one from Home with ContaxtTest.open and clicks the settings tab. Robolectric only
 * records the screens the contaxt starts for a result, so edit builds that screen from the
 * recorded intent and returnResult feeds its result back. Checks look at both the views, after
 * Stand.idle waits, and the server's copy from Stand.onServer.
 */
package com.renbezo.contaxt.contaxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.renbezo.contaxt.R;
import com.renbezo.contaxt.StandInTestSupport;
import com.renbezo.contaxt.view.activity.ContaxtActivity;
import com.renbezo.contaxt.view.activity.EditAttendanceSettingsActivity;
import com.renbezo.contaxt.view.activity.EditContaxtActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ContaxtSettingsTest {

	/**
	 * Runs after every test, whether it passed or failed.
	 */
	@After
	public void end() {
		StandInTestSupport.endTest();
	}

	/** Opens the contaxt from Home on its settings tab. */
	private static ContaxtActivity settings(String title) {
		// Stand.home waits until the board is loaded, because HomeTest.row returns null for a
		// title it cannot find yet.
		ContaxtActivity contaxt = ContaxtTest.open(Stand.home(), title);
		contaxt.findViewById(R.id.settings).performClick();
		return contaxt;
	}

	/** Taps the settings row that holds the view with this id. */
	private static void tapRow(Activity activity, int id) {
		((View) activity.findViewById(id).getParent()).performClick();
	}

	/** Builds the screen the contaxt started for a result. */
	private static <T extends Activity> T edit(ContaxtActivity contaxt, Class<T> cls) {
		// Stand.forResult first drops the plain started activity, then returns the last one
		// started for a result, or null when there is none, so this throws unless the contaxt has
		// just started a screen for a result.
		return Robolectric.buildActivity(cls, Stand.forResult(contaxt).intent).setup().get();
	}

	/** Waits until that screen is done and hands its result back to the contaxt. */
	private static void returnResult(ContaxtActivity contaxt, Activity from) {
		// The result code and intent are read only after the screen is finishing, so a result set
		// just before finish is not missed.
		assertTrue(Stand.idle(from::isFinishing));
		// The screen's own intent is the request intent, which lets Robolectric match the request
		// code when it calls the contaxt's onActivityResult.
		shadowOf(contaxt).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	@Test
	public void theInitiatorEditsTheContaxtAndOthersAreTold() throws Exception {
		// Uma is the initiator of Draft but only an attendee of Theirs, which Vic created, so one
		// contaxt can be edited and the other must be refused.
		String uma = Stand.signIn("Uma");
		Map<String, Object> draft = Stand.contaxt(uma, "Draft", true);
		Stand.join(uma, Stand.contaxt(Stand.person("Vic"), "Theirs", true));
		ContaxtActivity contaxt = settings("Draft");

		tapRow(contaxt, R.id.edit_contaxt);
		EditContaxtActivity editor = edit(contaxt, EditContaxtActivity.class);
		// The editor opens filled with the current title.
		assertEquals("Draft", ((EditText) editor.findViewById(R.id.title)).getText().toString());
		((EditText) editor.findViewById(R.id.title)).setText("Final");
		((EditText) editor.findViewById(R.id.description)).setText("Done");
		Stand.pickPhoto(editor);
		editor.save(null);
		returnResult(contaxt, editor);

		// The new title shows only after the result is handled and the server has answered, so the
		// check polls.
		assertTrue(Stand.idle(() -> "Final".equals(Stand.text(contaxt, R.id.title_text_view))));
		assertEquals("Done", Stand.text(contaxt, R.id.description));
		// The picked photo was uploaded, so the server now has a logo URL.
		assertTrue(Stand.onServer(uma, draft.get("id")).get("logo_url") != null);

		ContaxtActivity theirs = settings("Theirs");
		tapRow(theirs, R.id.edit_contaxt);
		// A non-initiator gets a dialog instead of the editor, and no activity is started.
		assertEquals(theirs.getString(R.string.only_initiator_can_edit_contaxt),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(null, shadowOf(theirs).getNextStartedActivity());
	}

	@Test
	public void attendanceTurnsPrivate() throws Exception {
		String wes = Stand.signIn("Wes");
		Map<String, Object> open = Stand.contaxt(wes, "Open", true);
		ContaxtActivity contaxt = settings("Open");
		assertEquals(contaxt.getString(R.string.code_or_invitation), Stand.text(contaxt, R.id.attendance_settings));

		tapRow(contaxt, R.id.attendance_settings);
		EditAttendanceSettingsActivity attendance = edit(contaxt, EditAttendanceSettingsActivity.class);
		// Open was created with isPublic true, so the box starts checked.
		assertTrue(((CheckBox) attendance.findViewById(R.id.public_checkbox)).isChecked());
		attendance.setPrivate(null);
		returnResult(contaxt, attendance);

		// The row's label changes from code_or_invitation to personal_invitation once the private
		// setting comes back.
		assertTrue(Stand.idle(() -> contaxt.getString(R.string.personal_invitation).equals(Stand.text(contaxt, R.id.attendance_settings))));
		assertEquals(false, Stand.onServer(wes, open.get("id")).get("is_public"));
	}

	@Test
	public void muteAndUnmute() throws Exception {
		String xia = Stand.signIn("Xia");
		Map<String, Object> loud = Stand.contaxt(xia, "Loud", true);
		ContaxtActivity contaxt = settings("Loud");
		View mute = contaxt.findViewById(R.id.switch_mute_contaxt);
		View icon = contaxt.findViewById(R.id.icon_mute);
		// The mute icon stays hidden while the contaxt is not muted.
		assertEquals(View.INVISIBLE, icon.getVisibility());

		mute.performClick();
		assertTrue(Stand.idle(() -> icon.getVisibility() == View.VISIBLE));
		// The server is read only after the icon has changed.
		assertEquals(true, Stand.onServer(xia, loud.get("id")).get("muted"));

		mute.performClick();
		assertTrue(Stand.idle(() -> icon.getVisibility() == View.INVISIBLE));
		assertEquals(false, Stand.onServer(xia, loud.get("id")).get("muted"));
	}

	@Test
	public void theAttendeeListIsSavedAsPdfAndOpened() throws Exception {
		String yan = Stand.signIn("Yan");
		Map<String, Object> listed = Stand.contaxt(yan, "Listed", true);
		ContaxtActivity contaxt = settings("Listed");

		contaxt.createAttendeeList(null);
		ShadowDialog.getLatestDialog().findViewById(R.id.private_button).performClick();

		// A one-element array lets the lambda store the intent it found, since a lambda can only
		// capture effectively final locals.
		Intent[] viewer = new Intent[1];
		assertTrue(Stand.idle(() -> (viewer[0] = shadowOf(contaxt).getNextStartedActivity()) != null));
		assertEquals(Intent.ACTION_VIEW, viewer[0].getAction());
		assertEquals("application/pdf", viewer[0].getType());
		String pdf = viewer[0].getData().getPath();
		// The file is named after the contaxt code, with _private for the private button.
		assertTrue(pdf.endsWith("/" + listed.get("code") + "_private.pdf"));
		// ISO-8859-1 maps each byte to one char, so the first four bytes can be compared with the
		// PDF header text.
		assertTrue(new String(Files.readAllBytes(Paths.get(pdf)), "ISO-8859-1").startsWith("%PDF"));
	}
}
