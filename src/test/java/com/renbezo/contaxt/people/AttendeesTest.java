/*
 * Robolectric tests of the contaxt screen's attendees list. Each test creates accounts and a
 * contaxt through People, signs this device in and builds ContaxtActivity. The first test then
 * inspects rows built by the list adapter. The second feeds synthetic touch events to the list and
 * reads the header flag the activity keeps.
 */
package com.renbezo.contaxt.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.renbezo.contaxt.R;
import com.renbezo.contaxt.view.activity.ContaxtActivity;
import com.renbezo.contaxt.view.fragment.ProfileListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AttendeesTest {

	/** The attendees tab lists everyone; my own row is dimmed until I publish data there. */
	@Test
	public void attendeesTabShowsCountRowsAndMyDimmedRow() throws Exception {
		String ann = People.xingPerson("Ann");
		String ben = People.xingPerson("Ben");
		int id = People.contaxt(ann, "Fair");
		People.join(ben, id);
		People.join(People.person("Cid"), id);
		People.join(People.person("Dora"), id);
		People.profile(ben, "{\"company_name\":\"Acme\",\"position\":\"Chief\"}");
		People.publish(ben, id, "\"company\"");
		People.send(ann, "POST", "users/" + People.id(ben) + "/contact_requests", "{\"message\":\"Hi\"}");
		People.send(ben, "POST", "users/" + People.id(ann) + "/contact_requests", "{\"message\":\"Hi\"}");
		// Sign-in comes before open, so DataController already holds Ann's token and user record
		// when the activity builds its list.
		People.signIn(ann);

		ContaxtActivity activity = People.open(ann, id);
		ListView list = People.attendees(activity);

		// The count is the header at position 0 plus four attendee rows (Ann, Ben, Cid, Dora): 1 +
		// 4 = 5.
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("4 Attendees", People.text(list.getAdapter().getView(0, null, list), R.id.number_of_attendees));
		View row = People.row(list, "Ben");
		assertEquals("Ben Tester/Acme", People.text(row, R.id.name_text_view) + "/" + People.text(row, R.id.company_text_view));
		assertTrue(People.shown(row, R.id.xing_butterfly));
		assertFalse(People.shown(row, R.id.permissions_button));
		assertFalse(People.shown(People.row(list, "Cid"), R.id.xing_butterfly));
		View me = People.row(list, "Ann");
		// My own row is drawn at alpha 0.5, within 0.01, while Ann has published nothing here.
		assertEquals(0.5f, me.findViewById(R.id.name_text_view).getAlpha(), 0.01f);
		assertTrue(People.shown(me, R.id.permissions_button));
	}

	/**
	 * The finger's direction decides. Dragging toward the end hides the contaxt header; coming
	 * to rest at the top after dragging toward the first row shows it again; a sideways move keeps
	 * the direction.
	 */
	@Test
	public void scrollDirectionHidesAndShowsTheHeader() throws Exception {
		String ann = People.person("Ann");
		int id = People.contaxt(ann, "Walk");
		People.join(People.person("Ben"), id);
		People.signIn(ann);
		ContaxtActivity activity = People.open(ann, id);
		ProfileListView list = (ProfileListView) People.attendees(activity);
		// Ten pixels below the top of child 1, the first row under the header, so the press lands
		// inside an attendee row.
		int y = list.getChildAt(1).getTop() + 10;
		assertTrue(activity.isShowHeader());

		drag(list, y, y - 200, 0);
		assertEquals(ProfileListView.ScrollDirection.UP, list.getScrollDirection());
		assertFalse(activity.isShowHeader());

		// The reverse drag ends with a 40 px sideways step, yet the direction still reads DOWN
		// afterwards.
		drag(list, y, y + 200, 40);
		assertEquals(ProfileListView.ScrollDirection.DOWN, list.getScrollDirection());
		assertTrue(activity.isShowHeader());
	}

	/** Presses at y, moves to toY in steps (then dx sideways), lifts. */
	private static void drag(ProfileListView list, int y, int toY, int dx) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Each step moves a tenth of the distance, 100 ms apart. With y = 300 and toY = 100,
			// step 1 is 300 + (-200 * 1) / 10 = 280. Step 10 reaches 100 exactly, because the
			// product is formed before the integer division.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_MOVE, 50, y + (toY - y) * i / 10, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_MOVE, 50 + dx, toY, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, 50 + dx, toY, 0));
		// Runs whatever the list or activity posted to the main looper, so the header state is
		// settled before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
