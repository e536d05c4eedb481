package com.renbezo.contaxt.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.renbezo.contaxt.R;
import com.renbezo.contaxt.model.User;
import com.renbezo.contaxt.view.UserTokenCompleteTextView;
import com.renbezo.contaxt.view.activity.ContaxtActivity;
import com.renbezo.contaxt.view.activity.ContaxtCodeActivity;
import com.renbezo.contaxt.view.activity.InviteActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InviteTest {

	/** Stands in (in this test only) for the phone's contacts: rows of contact id, name, e-mail. */
	public static class Contacts extends ContentProvider {
		static Object[][] rows = {};

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(projection != null ? projection
					: new String[] { ContactsContract.Data.CONTACT_ID });
			if (uri.equals(ContactsContract.CommonDataKinds.Email.CONTENT_URI)) {
				for (Object[] row : rows) {
					cursor.addRow(row);
				}
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static String unique(String name) {
		return name + Long.toString(System.nanoTime(), 36).replaceAll("[0-9]", "x");
	}

	/** Opens the invite screen from the contaxt's attendee list, with these address-book rows. */
	private static InviteActivity invite(String token, int contaxtId, Object[]... contacts) throws Exception {
		Contacts.rows = contacts;
		Contacts provider = new Contacts();
		provider.onCreate();
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, provider);
		People.signIn(token);
		ContaxtActivity contaxt = People.open(token, contaxtId);
		contaxt.inviteAttendee(null);
		InviteActivity invite = People.await(contaxt, InviteActivity.class);
		invite.findViewById(R.id.names).requestFocus();
		return invite;
	}

	/** Types text after the tokens and lets the search's pause (half a second) pass until the condition holds. */
	private static void type(InviteActivity invite, String text, BooleanSupplier until) {
		UserTokenCompleteTextView names = (UserTokenCompleteTextView) invite.findViewById(R.id.names);
		names.setSelection(names.getText().length());
		names.getText().append(text);
		long end = System.currentTimeMillis() + 20000;
		while (!until.getAsBoolean()) {
			assertTrue("waited for the search after " + text, System.currentTimeMillis() < end);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	private static ListView results(InviteActivity invite) {
		return (ListView) invite.findViewById(R.id.results);
	}

	private static boolean showing(InviteActivity invite, String name) {
		ListView results = results(invite);
		for (int i = 0; results.getAdapter() != null && i < results.getAdapter().getCount(); i++) {
			if (((User) results.getAdapter().getItem(i)).getFullName().equals(name)) {
				return results.getVisibility() == View.VISIBLE;
			}
		}
		return false;
	}

	private static void pick(InviteActivity invite, String name) {
		ListView results = results(invite);
		for (int i = 0; i < results.getAdapter().getCount(); i++) {
			if (((User) results.getAdapter().getItem(i)).getFullName().equals(name)) {
				results.performItemClick(null, i, i);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int tokens(InviteActivity invite) {
		return ((UserTokenCompleteTextView) invite.findViewById(R.id.names)).getObjects().size();
	}

	/**
	 * Job 6: the invite screen shows the code (and opens the code screen); on the personal tab Ann
	 * picks a user of the service and an address-book contact and adds a typed address; Quinn sees
	 * the invitation on Home and the server got all three.
	 */
	@Test
	public void inviteUserContactAndTypedAddress() throws Exception {
		String ann = People.person("Ann");
		String quinn = People.person(unique("Quinn"));
		String quinnName = (String) People.call(quinn, "GET", "me", null).get("first_name") + " Tester";
		int id = People.contaxt(ann, "Fair");
		String maria = unique("maria") + "@home.example";
		InviteActivity invite = invite(ann, id, new Object[] { 7L, "Maria Gomez", maria });

		String code = People.load(ann, id).getFormattedCode();
		assertEquals(code, People.text(invite, R.id.code_text_view_2));
		invite.showCode(null);
		assertTrue(People.shown(invite, R.id.code_body));
		invite.findViewById(R.id.code_text_view_2).performClick();
		assertEquals(code, People.text(People.await(invite, ContaxtCodeActivity.class), R.id.contaxt_code));
		invite.showPersonal(null);

		type(invite, quinnName.substring(0, 8).toLowerCase(), () -> showing(invite, quinnName));
		pick(invite, quinnName);
		type(invite, "maria g", () -> showing(invite, "Maria Gomez"));
		pick(invite, "Maria Gomez");
		String typed = unique("new") + "@example.org";
		type(invite, typed, () -> People.shown(invite, R.id.no_results));
		((TextView) invite.findViewById(R.id.names)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, tokens(invite));
		assertTrue(People.shown(invite, R.id.invite_button));

		invite.findViewById(R.id.invite_button).performClick();
		assertTrue(People.idle(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		assertEquals(invite.getString(R.string.invitations_were_sent), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(0, tokens(invite));
		String invitations = String.valueOf(People.call(quinn, "GET", "board", null).get("contaxt_invitation_summaries"));
		assertTrue(invitations, invitations.contains("Fair"));
		String all = String.valueOf(com.renbezo.contaxt.standin.StandInServer.state().get("invitations"));
		assertTrue(all, all.contains(maria) && all.contains(typed));
	}

	/**
	 * Rule: results merge the service's users and address-book contacts matching the typed text by
	 * name, any word of it or an e-mail's start; a contact sharing an address with a listed user is
	 * shown as that user, marked as in the address book too; the rest are sorted by name.
	 */
	@Test
	public void searchMergesUsersAndContacts() throws Exception {
		String ann = People.person("Ann");
		String name = unique("Quinn");
		String quinn = People.person(name);
		int id = People.contaxt(ann, "Fair");
		People.join(quinn, id);
		String work = name.toLowerCase() + "@work.example";
		People.profile(quinn, "{\"business_address\":{\"email\":\"" + work + "\"}}");
		People.publish(quinn, id, "\"business_email\"");
		InviteActivity invite = invite(ann, id,
				new Object[] { 1L, "Quinn at work", work },
				new Object[] { 2L, "Anna " + name + "-Smith", "anna@home.example" },
				new Object[] { 3L, "Zed Other", name.toLowerCase() + ".z@else.example" },
				new Object[] { 3L, "Zed Other", "zed@else.example" },
				new Object[] { 4L, "Nobody Else", "nobody@else.example" });

		type(invite, name.toLowerCase(), () -> showing(invite, name + " Tester") && showing(invite, "Zed Other"));

		ListView results = results(invite);
		assertEquals(3, results.getAdapter().getCount());
		String[] order = { "Anna " + name + "-Smith", name + " Tester", "Zed Other" };
		for (int i = 0; i < 3; i++) {
			View row = results.getAdapter().getView(i, null, results);
			assertEquals(order[i], ((TextView) row.findViewById(R.id.name_text_view)).getText().toString());
			assertEquals(View.VISIBLE, row.findViewById(R.id.phonebook_source_icon).getVisibility());
			assertEquals(i == 1 ? View.VISIBLE : View.GONE, row.findViewById(R.id.contaxt_source_icon).getVisibility());
		}
	}

	/** Rule: Done turns typed text into a token only when nothing was found and it is an e-mail address. */
	@Test
	public void typedTextBecomesATokenOnlyAsAnEmail() throws Exception {
		String ann = People.person("Ann");
		InviteActivity invite = invite(ann, People.contaxt(ann, "Fair"));
		TextView names = (TextView) invite.findViewById(R.id.names);

		type(invite, unique("nobody"), () -> People.shown(invite, R.id.no_results));
		names.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(0, tokens(invite));
		assertEquals(null, ShadowToast.getTextOfLatestToast());

		((UserTokenCompleteTextView) names).clearCurrentCompletionText();
		String typed = unique("x") + "@example.org";
		type(invite, typed, () -> People.shown(invite, R.id.no_results));
		names.onEditorAction(EditorInfo.IME_ACTION_DONE);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, tokens(invite));
		assertEquals(typed, ((User) ((UserTokenCompleteTextView) names).getObjects().get(0)).getEmail());
	}
}
