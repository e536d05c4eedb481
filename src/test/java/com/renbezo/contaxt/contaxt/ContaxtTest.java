/*
 * Tests of a contaxt opened from Home: its header, unread count and tabs, the reopening on the
 * last tab, leaving it, and showing its code from the invite screen. open is shared with
 * ContaxtSettingsTest: it clicks the Home row and then, through Stand.await, waits for Home to
 * start a ContaxtActivity and builds that activity from the recorded intent. Each test prepares
 * people, contaxts and messages on the server through Stand before any screen is built.
 */
package com.renbezo.contaxt.contaxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.renbezo.contaxt.R;
import com.renbezo.contaxt.StandInTestSupport;
import com.renbezo.contaxt.controller.DataController;
import com.renbezo.contaxt.model.Message;
import com.renbezo.contaxt.view.activity.ContaxtActivity;
import com.renbezo.contaxt.view.activity.ContaxtCodeActivity;
import com.renbezo.contaxt.view.activity.HomeActivity;
import com.renbezo.contaxt.view.activity.InviteActivity;

import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ContaxtTest {

	@After
	public void end() {
		StandInTestSupport.endTest();
	}

	/** Opens the contaxt from its row on Home. */
	static ContaxtActivity open(HomeActivity home, String title) {
		// row returns null when no title matches, so Home's board must already hold this contaxt
		// or this throws.
		HomeTest.row(home, title).performClick();
		return Stand.await(home, ContaxtActivity.class);
	}

	@Test
	public void aContaxtShowsItsHeaderAndTabsAndReopensOnTheLastTab() throws Exception {
		// Quin writes in Club after Pia joins, so Pia has exactly one unread message when she
		// opens it.
		String pia = Stand.signIn("Pia");
		String quin = Stand.person("Quin");
		Map<String, Object> club = Stand.contaxt(quin, "Club", true);
		Stand.join(pia, club);
		Stand.say(quin, club, "Hi");
		HomeActivity home = Stand.home();

		ContaxtActivity contaxt = open(home, "Club");
		assertEquals("Club", Stand.text(contaxt, R.id.title_text_view));
		assertEquals("About Club", Stand.text(contaxt, R.id.description));
		assertEquals("1", Stand.text(contaxt, R.id.unread_messages));
		// With an unread message, the contaxt opens on the messages tab.
		assertEquals(ContaxtActivity.messagesIndex, contaxt.getCurrentPageItem());
		assertEquals(contaxt.getString(R.string.messages), Stand.text(contaxt, R.id.subtitle));
		// Moves the main looper clock on by six seconds, after which the unread bubble is expected
		// to be hidden.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		View bubble = contaxt.findViewById(R.id.unread_messages_bubble);
		assertTrue(Stand.idle(() -> bubble.getVisibility() != View.VISIBLE));

		contaxt.findViewById(R.id.settings).performClick();
		assertEquals(contaxt.getString(R.string.settings_and_options), Stand.text(contaxt, R.id.subtitle));
		// Clicking the header collapses it; after half a second its text is hidden and its height
		// equals getHideHeaderHeight.
		contaxt.findViewById(R.id.header).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.INVISIBLE, contaxt.findViewById(R.id.header_text).getVisibility());
		assertEquals(contaxt.getHideHeaderHeight(), contaxt.findViewById(R.id.header).getLayoutParams().height);
		contaxt.finish();

		// My own message from another device: not unread, so the stored tab opens, and fetching it
		// must not need the messages page.
		Stand.say(pia, club, "From my laptop");
		// Reopened from the same Home, with the settings tab as the last one used.
		contaxt = open(home, "Club");
		assertEquals(ContaxtActivity.settingsIndex, contaxt.getCurrentPageItem());
		assertTrue(contaxt.findViewById(R.id.settings).isSelected());
		// The message reaches the local database even though the messages page is not the one
		// shown.
		RuntimeExceptionDao<Message, Integer> messages = contaxt.getDatabaseHelper().getMessageRuntimeExceptionDao();
		assertTrue(Stand.idle(() -> !messages.queryForEq("body", "From my laptop").isEmpty()));
	}

	@Test
	public void leavingAContaxtReturnsHomeWithoutIt() throws Exception {
		String rex = Stand.signIn("Rex");
		Map<String, Object> team = Stand.contaxt(Stand.person("Sue"), "Leavers", true);
		Stand.join(rex, team);
		// The controller is kept so Home can be stopped and later restarted, as when the contaxt
		// screen covers it.
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		// Rex joined through the server, so the row appears only once Home's board has loaded.
		assertTrue(Stand.idle(() -> HomeTest.row(home.get(), "Leavers") != null));
		ContaxtActivity contaxt = open(home.get(), "Leavers");
		home.pause().stop();

		contaxt.findViewById(R.id.settings).performClick();
		assertEquals(contaxt.getString(R.string.leave_contaxt), Stand.text(contaxt, R.id.leave_contaxt_button));
		contaxt.findViewById(R.id.leave_contaxt_button).performClick();
		assertEquals(contaxt.getString(R.string.really_leave_contaxt), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Confirms the dialog; the contaxt then finishes on its own.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Stand.idle(contaxt::isFinishing));

		// Restarting Home must drop the left contaxt both from its list and from the shared board.
		home.restart().resume();
		assertTrue(Stand.idle(() -> HomeTest.row(home.get(), "Leavers") == null && DataController.getBoard().getContaxtSummaries().isEmpty()));
		// The server agrees that Rex has no contaxts left.
		assertEquals("[]", Stand.call(rex, "GET", "board", null).get("contaxt_summaries").toString());
	}

	@Test
	public void theContaxtCodeIsShownFromTheInviteScreen() throws Exception {
		String tom = Stand.signIn("Tom");
		Map<String, Object> band = Stand.contaxt(tom, "Coded", true);
		ContaxtActivity contaxt = open(Stand.home(), "Coded");

		// inviteAttendee starts the invite screen for a result; the test builds it from the
		// recorded intent.
		contaxt.inviteAttendee(null);
		InviteActivity invite = Robolectric.buildActivity(InviteActivity.class, Stand.forResult(contaxt).intent).setup().get();
		invite.showContaxtCode(null);

		ContaxtCodeActivity code = Stand.next(invite, ContaxtCodeActivity.class);
		String digits = (String) band.get("code");
		// The code is shown split after its third digit, so "123456" becomes "123-456".
		assertEquals(digits.substring(0, 3) + "-" + digits.substring(3), Stand.text(code, R.id.contaxt_code));
	}
}
