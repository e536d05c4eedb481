package com.renbezo.contaxt.contaxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renbezo.contaxt.R;
import com.renbezo.contaxt.controller.DataController;
import com.renbezo.contaxt.controller.ws.WebSocketController;
import com.renbezo.contaxt.model.Board;
import com.renbezo.contaxt.model.Contaxt;
import com.renbezo.contaxt.model.ContaxtInvitations;
import com.renbezo.contaxt.model.User;
import com.renbezo.contaxt.view.activity.AcceptInvitationActivity;
import com.renbezo.contaxt.view.activity.ContaxtActivity;
import com.renbezo.contaxt.view.activity.EditContaxtActivity;
import com.renbezo.contaxt.view.activity.HomeActivity;
import com.renbezo.contaxt.view.activity.ProfileActivity;
import com.renbezo.contaxt.view.activity.SurveyVoteActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@After
	public void closeSocket() {
		WebSocketController.close();
	}

	/** The row of the home list whose title is that text. */
	static View row(HomeActivity home, String title) {
		ListView list = (ListView) home.findViewById(R.id.home_list_view);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (title.equals(((TextView) row.findViewById(R.id.title_text_view)).getText().toString())) {
				return row;
			}
		}
		return null;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static boolean shows(View row, int id) {
		return row.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void homeListsContaxtsAndInvitationsAndFollowsNewMessages() throws Exception {
		String ann = Stand.signIn("Ann");
		HomeActivity home = Stand.home();
		assertTrue(home.findViewById(R.id.welcome_view).isShown());

		String bob = Stand.person("Bob");
		Map<String, Object> team = Stand.contaxt(bob, "Team", true);
		Stand.join(ann, team);
		Stand.say(bob, team, "Hello");
		Map<String, Object> quiet = Stand.contaxt(ann, "Quiet", true);
		Stand.call(ann, "PUT", "contaxts/" + quiet.get("id") + "/mute", null);
		Map<String, Object> club = Stand.contaxt(bob, "Club", false);
		Stand.call(bob, "POST", "contaxts/" + club.get("id") + "/contaxt_invitations/bulk",
				"{\"contaxt_invitations\":{\"invitee_ids\":[" + DataController.getMe().getId() + "]}}");

		SwipeRefreshLayout swipe = (SwipeRefreshLayout) home.findViewById(R.id.swipe_refresh);
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
		assertTrue(Stand.idle(() -> row(home, "Club") != null));

		assertEquals(View.GONE, home.findViewById(R.id.welcome_view).getVisibility());
		assertTrue(shows(row(home, "Club"), R.id.to_invitation));
		assertTrue(text(row(home, "Club"), R.id.description).contains("Bob Tester"));
		View teamRow = row(home, "Team");
		assertEquals("1", text(teamRow, R.id.notifications_text_view));
		assertTrue(shows(teamRow, R.id.bg_messages_notification));
		assertTrue(!shows(teamRow, R.id.icon_mute) && shows(row(home, "Quiet"), R.id.icon_mute));

		assertTrue(Stand.idle(WebSocketController::isConnected));
		Stand.say(bob, team, "Again");
		assertTrue(Stand.idle(() -> "2".equals(text(row(home, "Team"), R.id.notifications_text_view))));
	}

	@Test
	public void joiningByCodeOpensTheContaxt() throws Exception {
		Stand.signIn("Cid");
		Map<String, Object> crew = Stand.contaxt(Stand.person("Dan"), "Crew", true);
		HomeActivity home = Stand.home();

		home.showEnterContaxtCode(null);
		type(home, (String) crew.get("code"));

		ContaxtActivity contaxt = Stand.await(home, ContaxtActivity.class);
		assertEquals("Crew", Stand.text(contaxt, R.id.title_text_view));
		assertEquals(View.GONE, home.findViewById(R.id.enter_contaxt_code).getVisibility());
	}

	@Test
	public void anInvitationIsAcceptedOrDeclined() throws Exception {
		String eve = Stand.signIn("Eve");
		String fay = Stand.person("Fay");
		invite(fay, Stand.contaxt(fay, "Party", false));
		invite(fay, Stand.contaxt(fay, "Dull", false));
		HomeActivity home = Stand.home();

		row(home, "Party").performClick();
		AcceptInvitationActivity invitation = Stand.next(home, AcceptInvitationActivity.class);
		assertEquals("Party", Stand.text(invitation, R.id.title_text_view));
		invitation.accept(null);
		assertEquals("Party", Stand.text(Stand.await(invitation, ContaxtActivity.class), R.id.title_text_view));

		row(home, "Dull").performClick();
		invitation = Stand.next(home, AcceptInvitationActivity.class);
		invitation.dontAccept(null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Stand.idle(invitation::isFinishing));
		assertEquals("[]", Stand.call(eve, "GET", "board", null).get("contaxt_invitation_summaries").toString());
	}

	@Test
	public void aCreatedContaxtOpensFromHome() throws Exception {
		String gus = Stand.signIn("Gus");
		HomeActivity home = Stand.home();

		home.createContaxt(null);
		Intent request = Stand.forResult(home).intent;
		EditContaxtActivity edit = Robolectric.buildActivity(EditContaxtActivity.class, request).setup().get();
		((EditText) edit.findViewById(R.id.title)).setText("Picnic");
		((EditText) edit.findViewById(R.id.description)).setText("Sunday");
		Stand.pickLogo(edit);
		edit.setPrivate(null);
		edit.save(null);
		assertTrue(Stand.idle(edit::isFinishing));
		shadowOf(home).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());

		ContaxtActivity contaxt = Stand.await(home, ContaxtActivity.class);
		assertEquals("Picnic", Stand.text(contaxt, R.id.title_text_view));
		assertEquals("Sunday", Stand.text(contaxt, R.id.description));
		Map<?, ?> created = (Map<?, ?>) ((List<?>) Stand.call(gus, "GET", "board", null).get("contaxt_summaries")).get(0);
		assertEquals(false, created.get("is_public"));
		assertTrue(created.get("logo_url") != null);
	}

	@Test
	public void aPushNotificationOpensItsContaxt() throws Exception {
		String hal = Stand.signIn("Hal");
		Map<String, Object> band = Stand.contaxt(hal, "Band", true);
		Intent push = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
				.putExtra("event", "messages.new").putExtra("contaxt_id", band.get("id").toString());

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, push).setup().get();

		ContaxtActivity contaxt = Stand.await(home, ContaxtActivity.class);
		assertEquals("Band", Stand.text(contaxt, R.id.title_text_view));
		assertEquals(ContaxtActivity.messagesIndex, contaxt.getCurrentPageItem());
	}

	// Rules

	@Test
	public void codeEntryMovesOnClearsWhatFollowsAndSendsWhenFull() throws Exception {
		Stand.signIn("Ida");
		Map<String, Object> gym = Stand.contaxt(Stand.person("Jon"), "Gym", true);
		HomeActivity home = Stand.home();
		home.showEnterContaxtCode(null);

		String code = (String) gym.get("code");
		type(home, code.substring(0, 5));
		assertEquals(R.id.contaxt_code_6, focus(home).getId());
		EditText second = (EditText) home.findViewById(R.id.contaxt_code_2);
		second.requestFocus();
		second.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		assertEquals(code.substring(0, 1), code(home));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, shadowOf(home).peekNextStartedActivity());

		home.findViewById(R.id.contaxt_code_2).requestFocus();
		type(home, code.substring(1));
		assertEquals("Gym", Stand.text(Stand.await(home, ContaxtActivity.class), R.id.title_text_view));
	}

	@Test
	public void joinErrorsShowTheirMessages() throws Exception {
		Stand.signIn("Kim");
		Map<String, Object> secret = Stand.contaxt(Stand.person("Lea"), "Secret", false);
		HomeActivity home = Stand.home();
		home.showEnterContaxtCode(null);

		String unknown = "000000".equals(secret.get("code")) ? "999999" : "000000";
		type(home, unknown);
		assertTrue(Stand.idle(() -> dialogSays(home, R.string.contaxt_not_found)));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		home.hideEnterContaxtCode(null);
		home.showEnterContaxtCode(null);
		home.findViewById(R.id.contaxt_code_1).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		type(home, (String) secret.get("code"));
		assertTrue(Stand.idle(() -> dialogSays(home, R.string.cannot_join_contaxt)));
	}

	@Test
	public void unreadCountsShowAsBubbleOr99Plus() throws Exception {
		Stand.signIn("Max");
		HomeActivity home = Stand.home();
		Board board = new Board();
		board.setContaxtInvitationSummaries(new ArrayList<ContaxtInvitations>());
		board.setContaxtSummaries(Arrays.asList(summary("None", 0), summary("Some", 99), summary("Many", 100)));
		DataController.setBoard(board);

		View none = row(home, "None");
		assertTrue(!shows(none, R.id.bg_messages_notification) && !shows(none, R.id.bg_messages_notification_99)
				&& !shows(none, R.id.notifications_text_view));
		View some = row(home, "Some");
		assertTrue(shows(some, R.id.bg_messages_notification) && !shows(some, R.id.bg_messages_notification_99));
		assertEquals("99", text(some, R.id.notifications_text_view));
		View many = row(home, "Many");
		assertTrue(!shows(many, R.id.bg_messages_notification) && shows(many, R.id.bg_messages_notification_99));
		assertEquals("99+", text(many, R.id.notifications_text_view));
	}

	@Test
	public void pushExtrasOpenTheAttendeeTheSurveyOrTheInvitation() throws Exception {
		String ned = Stand.signIn("Ned");
		String ola = Stand.person("Ola");
		Map<String, Object> choir = Stand.contaxt(ned, "Choir", true);
		Stand.join(ola, choir);
		Map<?, ?> survey = (Map<?, ?>) Stand.call(ola, "POST", "surveys", "{\"survey\":{\"contaxt_id\":" + choir.get("id")
				+ ",\"title\":\"Songs\",\"survey_options_attributes\":[{\"title\":\"A\"},{\"title\":\"B\"}]}}").get("survey");
		Stand.call(ola, "POST", "surveys/" + survey.get("id") + "/start", null);
		invite(ola, Stand.contaxt(ola, "Gala", false));
		Object olaId = Stand.call(ola, "GET", "me", null).get("id");
		Object invitationId = ((Map<?, ?>) ((List<?>) Stand.call(ned, "GET", "board", null).get("contaxt_invitation_summaries")).get(0)).get("id");

		ContaxtActivity contaxt = Stand.await(push("attendees.new", "contaxt_id", choir.get("id"), "user_id", olaId), ContaxtActivity.class);
		assertEquals("Ola", ((User) Stand.await(contaxt, ProfileActivity.class).getIntent().getSerializableExtra("user")).getFirstName());

		contaxt = Stand.await(push("surveys.new", "contaxt_id", choir.get("id"), "survey_id", survey.get("id")), ContaxtActivity.class);
		assertEquals(survey.get("id"), Stand.await(contaxt, SurveyVoteActivity.class).getIntent().getIntExtra("surveyId", -1));

		AcceptInvitationActivity invitation = Stand.await(push("contaxt.invitation", "contaxt_invitation_id", invitationId), AcceptInvitationActivity.class);
		assertEquals("Gala", Stand.text(invitation, R.id.title_text_view));
	}

	private static HomeActivity push(String event, Object... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("event", event);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra((String) extras[i], extras[i + 1].toString());
		}
		return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
	}

	private static Contaxt summary(String title, int unread) {
		Contaxt contaxt = new Contaxt();
		contaxt.setId(title.hashCode());
		contaxt.setTitle(title);
		contaxt.setUnreadMessageCount(unread);
		return contaxt;
	}

	private static void invite(String token, Map<String, Object> contaxt) {
		Stand.call(token, "POST", "contaxts/" + contaxt.get("id") + "/contaxt_invitations/bulk",
				"{\"contaxt_invitations\":{\"invitee_ids\":[" + DataController.getMe().getId() + "]}}");
	}

	/** Types each character into the field that has the focus, as the keyboard does. */
	private static void type(HomeActivity home, String code) {
		for (char c : code.toCharArray()) {
			((EditText) focus(home)).setText(String.valueOf(c));
		}
	}

	private static View focus(HomeActivity home) {
		return home.getWindow().getDecorView().findFocus();
	}

	private static String code(HomeActivity home) {
		int[] ids = { R.id.contaxt_code_1, R.id.contaxt_code_2, R.id.contaxt_code_3, R.id.contaxt_code_4, R.id.contaxt_code_5, R.id.contaxt_code_6 };
		StringBuilder code = new StringBuilder();
		for (int id : ids) {
			code.append(((EditText) home.findViewById(id)).getText());
		}
		return code.toString();
	}

	private static boolean dialogSays(HomeActivity home, int message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing() && home.getString(message).equals(shadowOf(dialog).getMessage().toString());
	}
}
