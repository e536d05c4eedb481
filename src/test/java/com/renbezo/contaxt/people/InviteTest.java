package com.renbezo.contaxt.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;

import com.renbezo.contaxt.R;
import com.renbezo.contaxt.model.User;
import com.renbezo.contaxt.standin.StandInServer;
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

	private static String unique(String name) {
		return name + Long.toString(System.nanoTime(), 36).replaceAll("[0-9]", "x");
	}

	/**
	 * Opens the invite screen from the contaxt. A provider made here stands in for the phone's
	 * contacts: rows of contact id, name, e-mail (the columns the app asks for).
	 */
	private static InviteActivity invite(String token, int contaxtId, Object[]... contacts) throws Exception {
		People.signIn(token);
		ContaxtActivity contaxt = People.open(token, contaxtId);
		contaxt.inviteAttendee(null);
		InviteActivity invite = People.await(contaxt, InviteActivity.class);
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
				MatrixCursor addressBook = uri.equals(Email.CONTENT_URI) ? new MatrixCursor(p) : null;
				for (int i = 0; addressBook != null && i < contacts.length; i++) {
					addressBook.addRow(contacts[i]);
				}
				return addressBook;
			}
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues v) { return null; }
			public int delete(Uri uri, String s, String[] a) { return 0; }
			public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
		});
		invite.findViewById(R.id.names).requestFocus();
		return invite;
	}

	private static UserTokenCompleteTextView names(InviteActivity invite) {
		return (UserTokenCompleteTextView) invite.findViewById(R.id.names);
	}

	/** Types after the tokens and lets the search's half-second pause pass until the condition holds. */
	private static void type(InviteActivity invite, String text, BooleanSupplier until) throws Exception {
		names(invite).setSelection(names(invite).getText().length());
		names(invite).getText().append(text);
		for (long end = System.currentTimeMillis() + 20000; !until.getAsBoolean(); Thread.sleep(50)) {
			assertTrue("no search result for " + text, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** The position of the shown result with that name, or -1. */
	private static int result(InviteActivity invite, String name) {
		ListView results = (ListView) invite.findViewById(R.id.results);
		for (int i = 0; results.getVisibility() == View.VISIBLE && results.getAdapter() != null && i < results.getCount(); i++) {
			if (((User) results.getItemAtPosition(i)).getFullName().equals(name)) {
				return i;
			}
		}
		return -1;
	}

	private static void pick(InviteActivity invite, String name) {
		((ListView) invite.findViewById(R.id.results)).performItemClick(null, result(invite, name), 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The code tab shows the code and opens the code screen; on the personal tab Ann picks a
	 * user of the service and an address-book contact and adds a typed address, then sends. Quinn
	 * sees the invitation on Home; the server got all three.
	 */
	@Test
	public void inviteUserContactAndTypedAddress() throws Exception {
		String ann = People.person("Ann");
		String quinn = People.person(unique("Quinn"));
		String quinnName = People.call(quinn, "GET", "me", null).get("first_name") + " Tester";
		int id = People.contaxt(ann, "Fair");
		String maria = unique("maria") + "@home.example";
		InviteActivity invite = invite(ann, id, new Object[] { 7L, "Maria Gomez", maria });

		String code = People.load(ann, id).getFormattedCode();
		invite.showCode(null);
		assertTrue(People.shown(invite, R.id.code_body));
		invite.findViewById(R.id.code_text_view_2).performClick();
		assertEquals(code, People.text(People.await(invite, ContaxtCodeActivity.class), R.id.contaxt_code));
		invite.showPersonal(null);

		type(invite, quinnName.substring(0, 8).toLowerCase(), () -> result(invite, quinnName) >= 0);
		pick(invite, quinnName);
		type(invite, "maria g", () -> result(invite, "Maria Gomez") >= 0);
		pick(invite, "Maria Gomez");
		String typed = unique("new") + "@example.org";
		type(invite, typed, () -> People.shown(invite, R.id.no_results));
		names(invite).onEditorAction(EditorInfo.IME_ACTION_DONE);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, names(invite).getObjects().size());

		assertTrue(invite.findViewById(R.id.invite_button).performClick());
		assertTrue(People.idle(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		assertEquals(invite.getString(R.string.invitations_were_sent), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(0, names(invite).getObjects().size());
		String onHome = String.valueOf(People.call(quinn, "GET", "board", null).get("contaxt_invitation_summaries"));
		assertTrue(onHome, onHome.contains("Fair"));
		String all = String.valueOf(StandInServer.state().get("invitations"));
		assertTrue(all, all.contains(maria) && all.contains(typed));
	}

	/**
	 * Results merge the service's users with the contacts whose name, a word of it or an
	 * e-mail starts with the typed text; a contact sharing an address with a listed user shows as
	 * that user, marked as in the address book too; all sorted by name.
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
		InviteActivity invite = invite(ann, id, new Object[] { 1L, "Quinn at work", work },
				new Object[] { 2L, "Anna " + name + "-Smith", "anna@home.example" },
				new Object[] { 3L, "Zed Other", "zed@else.example" },
				new Object[] { 3L, "Zed Other", name.toLowerCase() + ".z@else.example" },
				new Object[] { 4L, "Nobody Else", "nobody@else.example" });

		type(invite, name.toLowerCase(), () -> result(invite, name + " Tester") >= 0 && result(invite, "Zed Other") >= 0);

		ListView results = (ListView) invite.findViewById(R.id.results);
		assertEquals(3, results.getCount());
		String[] order = { "Anna " + name + "-Smith", name + " Tester", "Zed Other" };
		for (int i = 0; i < 3; i++) {
			View row = results.getAdapter().getView(i, null, results);
			assertEquals(order[i], People.text(row, R.id.name_text_view));
			assertTrue(People.shown(row, R.id.phonebook_source_icon));
			assertEquals(i == 1, People.shown(row, R.id.contaxt_source_icon));
		}
	}

	/** Done turns typed text into a token only when nothing was found and it is an e-mail address. */
	@Test
	public void typedTextBecomesATokenOnlyAsAnEmail() throws Exception {
		String ann = People.person("Ann");
		InviteActivity invite = invite(ann, People.contaxt(ann, "Fair"));

		type(invite, unique("nobody"), () -> People.shown(invite, R.id.no_results));
		names(invite).onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(0, names(invite).getObjects().size());
		assertNull(ShadowToast.getTextOfLatestToast());

		names(invite).clearCurrentCompletionText();
		String typed = unique("x") + "@example.org";
		type(invite, typed, () -> People.shown(invite, R.id.no_results));
		names(invite).onEditorAction(EditorInfo.IME_ACTION_DONE);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(typed, ((User) names(invite).getObjects().get(0)).getEmail());
	}
}
