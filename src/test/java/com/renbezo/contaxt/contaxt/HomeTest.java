/*
 * Robolectric tests of Home: the list of contaxts and invitations with unread bubbles and mute
 * icons, updates while it is open, a photo upload that fails after its contaxt was left, answering
 * invitations, creating a contaxt, joining by a six-field code and its error dialogs, the 99+
 * bubble, and push notifications that open the right screen. The row, text, shows and bubble
 * helpers read rows built straight from the list adapter, and ContaxtTest uses row too. type,
 * focus and code drive the code entry fields the way the keyboard does, and push starts Home with
 * the extras a notification carries.
 */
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

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.request.SpiceRequest;
import com.renbezo.contaxt.R;
import com.renbezo.contaxt.StandInTestSupport;
import com.renbezo.contaxt.controller.DataController;
import com.renbezo.contaxt.model.Board;
import com.renbezo.contaxt.model.Contaxt;
import com.renbezo.contaxt.model.ContaxtInvitations;
import com.renbezo.contaxt.model.Message;
import com.renbezo.contaxt.model.User;
import com.renbezo.contaxt.view.activity.AcceptInvitationActivity;
import com.renbezo.contaxt.view.activity.ContaxtActivity;
import com.renbezo.contaxt.view.activity.EditContaxtActivity;
import com.renbezo.contaxt.view.activity.HomeActivity;
import com.renbezo.contaxt.view.activity.ProfileActivity;
import com.renbezo.contaxt.view.activity.SurveyVoteActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@After
	public void end() {
		StandInTestSupport.endTest();
	}

	/** The row of the home list whose title is that text. */
	static View row(HomeActivity home, String title) {
		// Asks the adapter for a new view at each position rather than reading on-screen children,
		// so it works before layout; it returns the first row with that title, or null.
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

	/** The unread mark a row shows: "o" small bubble, "O" wide one, then the count; "" for none. */
	static String bubble(View row) {
		// Each visible part adds its mark: small bubble with "1" gives "o 1", wide bubble with
		// "99+" gives "O 99+", nothing visible gives "", and trim drops the leading space when
		// only the count shows.
		return ((shows(row, R.id.bg_messages_notification) ? "o" : "") + (shows(row, R.id.bg_messages_notification_99) ? "O" : "")
				+ (shows(row, R.id.notifications_text_view) ? " " + text(row, R.id.notifications_text_view) : "")).trim();
	}

	@Test
	public void homeListsContaxtsAndInvitationsAndFollowsNewMessages() throws Exception {
		String ann = Stand.signIn("Ann");
		HomeActivity home = Stand.home();
		// With no contaxts yet, Home shows the welcome view.
		assertTrue(home.findViewById(R.id.welcome_view).isShown());

		String bob = Stand.person("Bob");
		Map<String, Object> team = Stand.contaxt(bob, "Team", true);
		Stand.join(ann, team);
		// Sent while the socket is up, so it cannot arrive again after the board counted it.
		assertTrue(StandInTestSupport.idleUntilSocketAuthorized(ann, 60000));
		Stand.say(bob, team, "Hello");
		RuntimeExceptionDao<Message, Integer> messages = home.getDatabaseHelper().getMessageRuntimeExceptionDao();
		// Waits until the message has been stored locally, so the board counts it once.
		assertTrue(Stand.idle(() -> !messages.queryForEq("body", "Hello").isEmpty()));
		Map<String, Object> quiet = Stand.contaxt(ann, "Quiet", true);
		// Quiet is muted on the server, so its row should show the mute icon.
		Stand.call(ann, "PUT", "contaxts/" + quiet.get("id") + "/mute", null);
		// Bob invites the signed-in Ann to a private contaxt, which shows as an invitation row.
		invite(bob, Stand.contaxt(bob, "Club", false));

		SwipeRefreshLayout swipe = (SwipeRefreshLayout) home.findViewById(R.id.swipe_refresh);
		// The refresh listener is private, so reflection fetches it and calls onRefresh as a pull
		// gesture would; this depends on the library's private field name.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
		assertTrue(Stand.idle(() -> row(home, "Club") != null));

		assertEquals(View.GONE, home.findViewById(R.id.welcome_view).getVisibility());
		assertTrue(shows(row(home, "Club"), R.id.to_invitation));
		assertTrue(text(row(home, "Club"), R.id.description).contains("Bob Tester"));
		// One unread message in Team gives the small bubble with a count of one.
		assertEquals("o 1", bubble(row(home, "Team")));
		assertTrue(!shows(row(home, "Team"), R.id.icon_mute) && shows(row(home, "Quiet"), R.id.icon_mute));

		Stand.say(bob, team, "Again");
		// The socket's thread swaps the board in, so a look in between may miss the row.
		assertTrue(Stand.idle(() -> row(home, "Team") != null && "o 2".equals(bubble(row(home, "Team")))));
	}

	@Test
	public void aPhotoUploadFailingAfterLeavingTheContaxtIsReportedOnHome() throws Exception {
		String zed = Stand.signIn("Zed");
		Map<String, Object> photos = Stand.contaxt(zed, "Photos", true);
		// The controller is kept so Home can be stopped while the contaxt is open and restarted
		// after it is destroyed.
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		assertTrue(Stand.idle(() -> row(home.get(), "Photos") != null));
		row(home.get(), "Photos").performClick();
		assertTrue(Stand.idle(() -> shadowOf(home.get()).peekNextStartedActivity() != null));
		home.pause().stop();
		// The contaxt is built from the intent Home recorded when its row was clicked.
		ActivityController<ContaxtActivity> contaxt = Robolectric.buildActivity(ContaxtActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup();

		// A slow network: the upload waits behind a request that has not finished.
		CountDownLatch slow = new CountDownLatch(1);
		contaxt.get().getSpiceManager().execute(new SpiceRequest<Void>(Void.class) {
			@Override
			public Void loadDataFromNetwork() throws Exception {
				slow.await();
				return null;
			}
		}, null);
		Stand.pickPhoto(contaxt.get());
		// Sends the picked photo as a message; it cannot go out yet because of the waiting
		// request.
		contaxt.get().sendMessage(null);
		// Leaving drops what its SpiceManager has not yet handed to the service.
		assertTrue(Stand.idle(() -> contaxt.get().getSpiceManager().getRequestToLaunchCount() == 0));
		contaxt.pause().stop().destroy();
		// Meanwhile the system clears the cache, where the photo waits to be sent.
		assertTrue(new File(DataController.getUnsentMessagesMap().get(photos.get("id")).getUploadedFile().getUploadImageFilename()).delete());

		// Restarting Home must pick up the unsent photo; the check waits until nothing is left to
		// launch and two requests are pending.
		home.restart().resume();
		SpiceManager spiceManager = home.get().getSpiceManager();
		assertTrue(Stand.idle(() -> spiceManager.getRequestToLaunchCount() == 0 && spiceManager.getPendingRequestCount() == 2));
		// Releases the waiting request, after which the upload runs against the deleted file.
		slow.countDown();

		// The failure shows as an alert on the contaxt's row and as a dialog naming it.
		assertTrue(Stand.idle(() -> shows(row(home.get(), "Photos"), R.id.unsent_message_alert)));
		assertTrue(dialogSays(home.get().getString(R.string.image_could_not_be_uploaded_to, "Photos")));
	}

	@Test
	public void anInvitationIsAcceptedOrDeclined() throws Exception {
		String eve = Stand.signIn("Eve");
		String fay = Stand.person("Fay");
		// Fay invites the signed-in Eve to two private contaxts, one to accept and one to decline.
		invite(fay, Stand.contaxt(fay, "Party", false));
		invite(fay, Stand.contaxt(fay, "Dull", false));
		HomeActivity home = Stand.home();

		row(home, "Party").performClick();
		AcceptInvitationActivity invitation = Stand.next(home, AcceptInvitationActivity.class);
		assertEquals("Party", Stand.text(invitation, R.id.title_text_view));
		invitation.accept(null);
		// Accepting opens the contaxt from the invitation screen.
		assertEquals("Party", Stand.text(Stand.await(invitation, ContaxtActivity.class), R.id.title_text_view));

		row(home, "Dull").performClick();
		invitation = Stand.next(home, AcceptInvitationActivity.class);
		invitation.dontAccept(null);
		// Declining asks for confirmation first.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Stand.idle(invitation::isFinishing));
		// The server lists no invitations left, since one was accepted and the other declined.
		assertEquals("[]", Stand.call(eve, "GET", "board", null).get("contaxt_invitation_summaries").toString());
	}

	@Test
	public void aCreatedContaxtOpensFromHome() throws Exception {
		String gus = Stand.signIn("Gus");
		HomeActivity home = Stand.home();

		home.createContaxt(null);
		// The request intent is taken before the editor is built, because it is needed again to
		// hand the result back to Home.
		Intent request = Stand.forResult(home).intent;
		EditContaxtActivity edit = Robolectric.buildActivity(EditContaxtActivity.class, request).setup().get();
		((EditText) edit.findViewById(R.id.title)).setText("Picnic");
		((EditText) edit.findViewById(R.id.description)).setText("Sunday");
		Stand.pickPhoto(edit);
		edit.setPrivate(null);
		edit.save(null);
		assertTrue(Stand.idle(edit::isFinishing));
		// Once Home gets the editor's result, it opens the new contaxt on its own.
		shadowOf(home).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());

		ContaxtActivity contaxt = Stand.await(home, ContaxtActivity.class);
		assertEquals("Picnic", Stand.text(contaxt, R.id.title_text_view));
		assertEquals("Sunday", Stand.text(contaxt, R.id.description));
		// Gus has only this contaxt, so it is the first summary on the server's board.
		Map<?, ?> created = (Map<?, ?>) ((List<?>) Stand.call(gus, "GET", "board", null).get("contaxt_summaries")).get(0);
		assertEquals(false, created.get("is_public"));
		assertTrue(created.get("logo_url") != null);
	}

	@Test
	public void joiningByCodeMovesOnClearsWhatFollowsAndSendsWhenFull() throws Exception {
		Stand.signIn("Ida");
		Map<String, Object> gym = Stand.contaxt(Stand.person("Jon"), "Gym", true);
		HomeActivity home = Stand.home();
		home.showEnterContaxtCode(null);

		String code = (String) gym.get("code");
		// After each typed digit the focus moves on, so five digits leave the sixth field focused.
		type(home, code.substring(0, 5));
		assertEquals(R.id.contaxt_code_6, focus(home).getId());
		EditText second = (EditText) home.findViewById(R.id.contaxt_code_2);
		second.requestFocus();
		// Delete in the second field clears it and every field after it, leaving only the first
		// digit.
		second.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		assertEquals(code.substring(0, 1), code(home));
		shadowOf(Looper.getMainLooper()).idle();
		// An incomplete code starts nothing.
		assertEquals(null, shadowOf(home).peekNextStartedActivity());

		home.findViewById(R.id.contaxt_code_2).requestFocus();
		// Typing resumes in the second field; the sixth digit completes the code, which sends it
		// and opens Gym.
		type(home, code.substring(1));
		assertEquals("Gym", Stand.text(Stand.await(home, ContaxtActivity.class), R.id.title_text_view));
		assertEquals(View.GONE, home.findViewById(R.id.enter_contaxt_code).getVisibility());
	}

	@Test
	public void joinErrorsShowTheirMessages() throws Exception {
		Stand.signIn("Kim");
		Map<String, Object> secret = Stand.contaxt(Stand.person("Lea"), "Secret", false);
		HomeActivity home = Stand.home();
		home.showEnterContaxtCode(null);

		// Picks a six-digit code other than Secret's, so it cannot match that contaxt.
		String unknown = "000000".equals(secret.get("code")) ? "999999" : "000000";
		type(home, unknown);
		assertTrue(Stand.idle(() -> dialogSays(home.getString(R.string.contaxt_not_found))));
		// Dismisses the not-found dialog before the next try.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		home.hideEnterContaxtCode(null);
		home.showEnterContaxtCode(null);
		// Delete in the first field clears all six fields before the code is typed again.
		home.findViewById(R.id.contaxt_code_1).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		type(home, (String) secret.get("code"));
		// Secret is private, so joining by its code is refused.
		assertTrue(Stand.idle(() -> dialogSays(home.getString(R.string.cannot_join_contaxt))));
	}

	@Test
	public void unreadCountsShowAsBubbleOr99Plus() throws Exception {
		Stand.signIn("Max");
		HomeActivity home = Stand.home();
		// The board is set directly, with no server call, and with an empty invitation list.
		Board board = new Board();
		board.setContaxtInvitationSummaries(new ArrayList<ContaxtInvitations>());
		board.setContaxtSummaries(Arrays.asList(summary("None", 0), summary("Some", 99), summary("Many", 100)));
		DataController.setBoard(board);

		// Counts 0, 99 and 100 map to no bubble, a small bubble with 99, and a wide bubble with
		// 99+.
		assertEquals("", bubble(row(home, "None")));
		assertEquals("o 99", bubble(row(home, "Some")));
		assertEquals("O 99+", bubble(row(home, "Many")));
	}

	@Test
	public void pushNotificationsOpenTheContaxtTheAttendeeTheSurveyOrTheInvitation() throws Exception {
		String ned = Stand.signIn("Ned");
		String ola = Stand.person("Ola");
		Map<String, Object> choir = Stand.contaxt(ned, "Choir", true);
		Stand.join(ola, choir);
		// Ola creates a survey with two options in Choir and starts it, so Ned can be sent to its
		// vote screen.
		Map<?, ?> survey = (Map<?, ?>) Stand.call(ola, "POST", "surveys", "{\"survey\":{\"contaxt_id\":" + choir.get("id")
				+ ",\"title\":\"Songs\",\"survey_options_attributes\":[{\"title\":\"A\"},{\"title\":\"B\"}]}}").get("survey");
		Stand.call(ola, "POST", "surveys/" + survey.get("id") + "/start", null);
		invite(ola, Stand.contaxt(ola, "Gala", false));
		// The attendee and invitation ids are needed as push extras below.
		Object olaId = Stand.call(ola, "GET", "me", null).get("id");
		Object invitationId = ((Map<?, ?>) ((List<?>) Stand.call(ned, "GET", "board", null).get("contaxt_invitation_summaries")).get(0)).get("id");

		// A new-message push opens the contaxt on its messages tab.
		ContaxtActivity contaxt = Stand.await(push("messages.new", "contaxt_id", choir.get("id")), ContaxtActivity.class);
		assertEquals("Choir", Stand.text(contaxt, R.id.title_text_view));
		assertEquals(ContaxtActivity.messagesIndex, contaxt.getCurrentPageItem());

		// A new-attendee push opens the contaxt, which then opens that user's profile.
		contaxt = Stand.await(push("attendees.new", "contaxt_id", choir.get("id"), "user_id", olaId), ContaxtActivity.class);
		assertEquals("Ola", ((User) Stand.await(contaxt, ProfileActivity.class).getIntent().getSerializableExtra("user")).getFirstName());

		contaxt = Stand.await(push("surveys.new", "contaxt_id", choir.get("id"), "survey_id", survey.get("id")), ContaxtActivity.class);
		// The vote screen receives the survey id; -1 is returned when the extra is missing.
		assertEquals(survey.get("id"), Stand.await(contaxt, SurveyVoteActivity.class).getIntent().getIntExtra("surveyId", -1));

		AcceptInvitationActivity invitation = Stand.await(push("contaxt.invitation", "contaxt_invitation_id", invitationId), AcceptInvitationActivity.class);
		assertEquals("Gala", Stand.text(invitation, R.id.title_text_view));
	}

	private static HomeActivity push(String event, Object... extras) {
		// Extras come in name and value pairs, so an odd count throws at extras[i + 1], and every
		// value is passed as a string.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("event", event);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra((String) extras[i], extras[i + 1].toString());
		}
		return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
	}

	private static Contaxt summary(String title, int unread) {
		Contaxt contaxt = new Contaxt();
		// The id is taken from the title so each summary has one without a server.
		contaxt.setId(title.hashCode());
		contaxt.setTitle(title);
		contaxt.setUnreadMessageCount(unread);
		return contaxt;
	}

	private static void invite(String token, Map<String, Object> contaxt) {
		// The invitee is always DataController.getMe, the person signed in last through
		// Stand.signIn.
		Stand.call(token, "POST", "contaxts/" + contaxt.get("id") + "/contaxt_invitations/bulk",
				"{\"contaxt_invitations\":{\"invitee_ids\":[" + DataController.getMe().getId() + "]}}");
	}

	/** Types each character into the field that has the focus, as the keyboard does. */
	private static void type(HomeActivity home, String code) {
		// Each character goes into whichever field has the focus at that moment, relying on the
		// app to move the focus after each one.
		for (char c : code.toCharArray()) {
			((EditText) focus(home)).setText(String.valueOf(c));
		}
	}

	private static View focus(HomeActivity home) {
		// Returns null when no view has the focus, which makes type throw.
		return home.getWindow().getDecorView().findFocus();
	}

	private static String code(HomeActivity home) {
		int[] ids = { R.id.contaxt_code_1, R.id.contaxt_code_2, R.id.contaxt_code_3, R.id.contaxt_code_4, R.id.contaxt_code_5, R.id.contaxt_code_6 };
		StringBuilder code = new StringBuilder();
		for (int id : ids) {
			// Empty fields add nothing, so a first digit followed by five cleared fields reads as
			// that one digit.
			code.append(((EditText) home.findViewById(id)).getText());
		}
		return code.toString();
	}

	private static boolean dialogSays(String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// True only for the latest dialog while it is still showing and its message matches
		// exactly.
		return dialog != null && dialog.isShowing() && message.equals(shadowOf(dialog).getMessage().toString());
	}
}
