package com.renbezo.contaxt.messages;

import static com.renbezo.contaxt.messages.Chat.await;
import static com.renbezo.contaxt.messages.Chat.last;
import static com.renbezo.contaxt.messages.Chat.list;
import static com.renbezo.contaxt.messages.Chat.row;
import static com.renbezo.contaxt.messages.Chat.shows;
import static com.renbezo.contaxt.messages.Chat.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.renbezo.contaxt.R;
import com.renbezo.contaxt.StandInTestSupport;
import com.renbezo.contaxt.controller.DataController;
import com.renbezo.contaxt.controller.ws.WebSocketController;
import com.renbezo.contaxt.model.Message;
import com.renbezo.contaxt.model.UploadedFile;
import com.renbezo.contaxt.model.User;
import com.renbezo.contaxt.view.activity.ContaxtActivity;
import com.renbezo.contaxt.view.fragment.MessagesListAdapter;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	@After
	public void end() {
		Chat.end();
	}

	@Test
	public void readsTheMessagesWithHeadersNamesAndTheUnreadBar() {
		// Bob joins only after Ann's message is marked read, so his join and his two messages fall
		// after her read point and carry the unread mark.
		Chat chat = new Chat(false);
		chat.say(chat.ann, "Hello all");
		Chat.call(chat.ann, "PUT", "contaxts/" + chat.id + "/messages/mark_as_read", null);
		Chat.call(chat.bob, "POST", "contaxts/" + chat.code + "/attendances", null);
		chat.say(chat.bob, "Hi Ann");
		chat.say(chat.bob, "How are you?");
		ContaxtActivity activity = chat.open();
		await(() -> last(activity, "How are you?"));

		// Only the first row has a day header; Bob's second message has no name because it follows
		// his own, and the stars begin after Ann's read point.
		assertEquals(Arrays.asList("Today Ann Chat created the contaxt", "Ann Chat (me): Hello all", "Bob Chat joined the contaxt *",
				"Bob Chat: Hi Ann *", "How are you? *"), seen(list(activity)));
	}

	@Test
	public void liveMessagesComeByWebsocketAndByPollingWhileItIsDown() {
		Chat chat = new Chat(true);
		ContaxtActivity activity = chat.open();
		await(() -> list(activity).getCount() == 2);
		assertTrue(StandInTestSupport.idleUntilSocketAuthorized(chat.ann, 20000));
		chat.say(chat.bob, "By socket");
		await(() -> last(activity, "By socket"));

		// With the socket closed, the next message can only arrive by polling; moving the main
		// looper five seconds on lets the poll run.
		WebSocketController.close();
		chat.say(chat.bob, "By polling");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		await(() -> last(activity, "By polling"));
	}

	@Test
	public void scrollingToTheTopLoadsTheOlderPageKeepingThePosition() {
		ContaxtActivity activity = longChat(new Chat(true));
		ListView list = list(activity);
		// Dragging 3000 pixels takes the list to the top and starts the load of the older page: 20
		// rows plus the created and joined rows and m1 to m5 make 27.
		drag(list, 3000);
		assertEquals(0, list.getFirstVisiblePosition());
		await(() -> list.getCount() == 27);
		assertTrue(seen(list).get(0).startsWith("Today Ann Chat created the contaxt"));
		// The seven older rows are put in front, so m6 moves from position 0 to 7.
		assertEquals("m6", ((Message) list.getItemAtPosition(7)).getBody());
		// m6 stays in sight instead of the list jumping to the oldest message.
		await(() -> list.getFirstVisiblePosition() > 0 && list.getFirstVisiblePosition() <= 7 && list.getLastVisiblePosition() > 7);
	}

	@Test
	public void aPageHoldsTwentyIdsAndItsLowerBoundOutlivesPollsAndRestarts() {
		Chat chat = new Chat(true);
		ContaxtActivity activity = longChat(chat);
		ListView list = list(activity);
		// Calling getPastMessages directly loads the same older page without a drag.
		activity.getPastMessages();
		await(() -> list.getCount() == 27);
		int oldest = ((Message) list.getItemAtPosition(0)).getId();

		WebSocketController.close();
		chat.say(chat.bob, "m26");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		await(() -> last(activity, "m26"));
		assertEquals(28, list.getCount());
		// Emptying the in-memory map and calling init shows the lower bound was saved, and that
		// polling in m26 did not move it off the oldest id.
		DataController.getFirstMessageIdsMap().clear();
		DataController.init(activity);
		assertEquals(Integer.valueOf(oldest), DataController.getFirstMessageIdsMap().get(chat.id));
	}

	/** Bob sends m1 to m25; Ann opens the chat, which holds the newest page: m6 to m25. */
	static ContaxtActivity longChat(Chat chat) {
		// Twenty-five messages are more than one page of 20, so the oldest five start out
		// unloaded.
		for (int i = 1; i <= 25; i++) {
			chat.say(chat.bob, "m" + i);
		}
		ContaxtActivity activity = chat.open();
		await(() -> list(activity).getCount() == 20 && last(activity, "m25"));
		// m6 is the first loaded row, so it gets the Today header; it is unread, so it has the
		// star.
		assertEquals("Today Bob Chat: m6 *", seen(list(activity)).get(0));
		return activity;
	}

	@Test
	public void rowsShowDayHeadersGroupOneSendersMessagesAndBarTheUnread() {
		ContaxtActivity activity = new Chat(false).open();
		await(() -> list(activity).getCount() == 1);
		User bob = new User();
		// Id -1 keeps this sender apart from the signed-in Ann.
		bob.setId(-1);
		bob.setFirstName("Bob");
		bob.setLastName("Other");
		User me = DataController.getMe();
		List<Message> messages = Arrays.asList(message(bob, "Message", 10, 0), message(bob, "Message", 3, 0), message(bob, "Message", 1, 0),
				message(bob, "Message", 0, 0), message(bob, "Message", 0, 50), message(bob, "Message", 0, 120), message(me, "Message", 0, 130),
				message(me, "FileMessage", 0, 140), message(bob, "NotificationMessage", 0, 150), message(me, "NotificationMessage", 0, 160));
		messages.get(7).setUploadedFile(new UploadedFile());
		messages.get(7).getUploadedFile().setContentType("image/jpeg");
		activity.getContaxt().setUnreadMessageCount(1);
		activity.getMessageIdsWrapper().setLastMessageReadAt(messages.get(4).getSentAt());
		MessagesListAdapter adapter = new MessagesListAdapter(activity, messages);
		ListView list = list(activity);
		list.setAdapter(adapter);

		// Ten days ago gives the date, three days the weekday name; 50 seconds after the previous
		// row by the same sender there is no name, while 70 seconds later there is one again;
		// every row after the read time of row 4 is starred.
		assertEquals(Arrays.asList(DateFormat.getDateFormat(activity).format(messages.get(0).getSentAt()) + " Bob Other: Message",
				new SimpleDateFormat("EEEE").format(messages.get(1).getSentAt()) + " Bob Other: Message", "Yesterday Bob Other: Message",
				"Today Bob Other: Message", "Message", "Bob Other: Message *", "Ann Chat (me): Message *", "Ann Chat (me): FileMessage *",
				"Bob Other NotificationMessage *", "Ann Chat NotificationMessage *"), seen(list));
		activity.getContaxt().setUnreadMessageCount(0);
		assertEquals("Bob Other: Message", seen(list).get(5));
		// A recycled row of mine opens nobody's profile.
		View recycled = adapter.getView(8, adapter.getView(5, null, list), list);
		assertTrue(recycled.findViewById(R.id.notification_text_view).hasOnClickListeners());
		adapter.getView(9, recycled, list);
		assertFalse(recycled.findViewById(R.id.notification_text_view).hasOnClickListeners());
		adapter.getView(6, recycled, list);
		assertFalse(recycled.findViewById(R.id.message_user_full_name_text_view).hasOnClickListeners());
	}

	/** A message sent daysAgo at noon plus seconds. */
	static Message message(User sender, String type, int daysAgo, int seconds) {
		// Noon leaves room for the added seconds without crossing midnight, so each day's messages
		// keep their day.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 12);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, seconds);
		calendar.add(Calendar.DAY_OF_YEAR, -daysAgo);
		Message message = new Message();
		message.setSender(sender);
		message.setType(type);
		message.setBody(type);
		message.setSentAt(calendar.getTime());
		return message;
	}

	/** The rows as the user reads them: day header, sender when shown, text; * marks the unread. */
	static List<String> seen(ListView list) {
		// Each row is bound anew with no view to recycle, so leftovers from another row cannot mix
		// into the text read.
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			String line = shows(row, R.id.date_text_view) ? text(row, R.id.date_text_view) + " " : "";
			if (shows(row, R.id.notification_view)) {
				line += text(row, R.id.notification_text_view) + (shows(row, R.id.new_notification_icon) ? " *" : "");
			} else {
				line += (shows(row, R.id.message_header) ? text(row, R.id.message_user_full_name_text_view)
						+ (shows(row, R.id.me_image_view) ? " (me): " : ": ") : "") + text(row, R.id.message_text_view) + (shows(row, R.id.green_bar) ? " *" : "");
			}
			rows.add(line);
		}
		return rows;
	}

	/** A finger drags the list down by dy pixels, slowly (no fling). */
	static void drag(View view, int dy) {
		// Event times are spaced one millisecond per pixel and the release comes 500 ms after the
		// last move, so the drag is too slow to fling.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 0; y <= dy; y += 50) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, 10 + y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + dy + 500, MotionEvent.ACTION_UP, 100, 10 + dy, 0));
	}

	@Test
	public void marksTheMessagesAsReadOnTheServerAndOnHome() {
		Chat chat = new Chat(true);
		chat.say(chat.bob, "Unread");
		// Two unread: Bob's join notice and his message.
		assertEquals("2", text(chat.homeRow(), R.id.notifications_text_view));
		ContaxtActivity activity = chat.open();
		await(() -> last(activity, "Unread"));

		// Five seconds on the main looper let the screen mark the messages read; then the server's
		// count is 0 and the bubble is hidden.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		await(() -> chat.unread() == 0 && !shows(activity, R.id.unread_messages_bubble));
		chat.back();
		await(() -> !shows(chat.homeRow(), R.id.notifications_text_view));
	}

	@Test
	public void sendsATextThatShowsAsPreviewThenAsSentAndReachesTheOther() {
		Chat chat = new Chat(true);
		ContaxtActivity activity = chat.open();
		await(() -> list(activity).getCount() == 2);
		((EditText) activity.findViewById(R.id.new_message)).setText("See you at 8");
		activity.findViewById(R.id.send).performClick();
		assertTrue(last(activity, "See you at 8"));
		// Right after tapping send, the message shows at half opacity as a preview before the
		// server has answered.
		assertEquals(0.5f, row(activity, -1).findViewById(R.id.message_text_view).getAlpha(), 0);

		// A positive id means the server's answer has replaced the preview, which is then fully
		// opaque.
		await(() -> list(activity).getCount() == 3 && ((Message) list(activity).getItemAtPosition(2)).getId() > 0);
		assertEquals("Ann Chat (me): See you at 8 *", seen(list(activity)).get(2));
		assertEquals(1f, row(activity, -1).findViewById(R.id.message_text_view).getAlpha(), 0);
		assertTrue(chat.bobSees("See you at 8"));
	}

	@Test
	public void aFullChatFollowsMySentMessageAndOnePushedByTheSocket() {
		Chat chat = new Chat(true);
		ContaxtActivity activity = longChat(chat);
		ListView list = list(activity);
		// The last of the 20 rows is in view while the first is not, so the list is at the bottom
		// of a screen it overflows.
		await(() -> list.getLastVisiblePosition() == 19 && list.getFirstVisiblePosition() > 0);
		assertTrue(StandInTestSupport.idleUntilSocketAuthorized(chat.ann, 20000));
		((EditText) activity.findViewById(R.id.new_message)).setText("See you at the lake");
		activity.findViewById(R.id.send).performClick();
		// The list follows the preview to row 20 and stays there when the server's copy replaces
		// it.
		await(() -> last(activity, "See you at the lake") && list.getLastVisiblePosition() == 20);
		await(() -> ((Message) list.getItemAtPosition(20)).getId() > 0 && list.getLastVisiblePosition() == 20);

		chat.say(chat.bob, "On my way");
		// A message pushed by the socket also moves the view down one row, to 21.
		await(() -> last(activity, "On my way") && list.getLastVisiblePosition() == 21);
	}

	@Test
	public void copiesAMessageFromItsContextMenu() {
		Chat chat = new Chat(true);
		chat.say(chat.bob, "Copy me");
		ContaxtActivity activity = chat.open();
		// Three children: the created and joined rows and Bob's message at index 2.
		await(() -> last(activity, "Copy me") && list(activity).getChildCount() == 3);
		list(activity).getChildAt(2).findViewById(R.id.message_text_view).performLongClick();
		ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertEquals("Copy message", menu.getAdapter().getItem(0).toString());
		// The first menu item is the copy action checked above.
		menu.performItemClick(null, 0, 0);

		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Copy me", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("Message copied", ShadowToast.getTextOfLatestToast());
	}
}
