/*
 * Checks how Ann's surveys list groups surveys into prepared, running and finished sections, and
 * how it marks the running ones she did or did not vote in. The list starts empty. Then both users
 * make surveys in each state through the server, and Bob's unstarted survey must not appear for
 * Ann.
 */
package com.renbezo.contaxt.surveys;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.renbezo.contaxt.R;
import com.renbezo.contaxt.standin.StandInServer;
import com.renbezo.contaxt.view.activity.ContaxtActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SurveyListTest extends SurveyTestBase {

	@Test
	public void surveysAreListedBySectionWithVotedMarks() throws Exception {
		meet();
		ContaxtActivity screen = openSurveys();
		// Before any survey exists, the empty-list view is the one shown.
		await(() -> screen.findViewById(R.id.no_surveys).getVisibility() == View.VISIBLE);

		survey(ann, "Agenda", "single", false, "Yes", "No");
		survey(bob, "Secret", "single", false, "Yes", "No");
		survey(bob, "Lunch", "single", true, "Yes", "No");
		// Venue is made after Lunch, so it is newer and is listed above Lunch in the running
		// section.
		int venue = survey(bob, "Venue", "single", true, "Yes", "No");
		Object yes = options(bob, venue, "id").get(0);
		StandInServer.call(ann, "POST", "surveys/" + venue + "/votes", "{\"survey_option_ids\":[" + yes + "]}");
		int date = survey(bob, "Date", "single", true, "Yes", "No");
		StandInServer.call(bob, "POST", "surveys/" + date + "/finish", null);

		// Their chat messages (each with the survey as it was then) come by websocket first.
		await(() -> rows(screen).contains("[Finished surveys]"));
		// The surveys button is tapped again once those copies have arrived; the list must then
		// show Venue, voted after its message was sent, with Ann's mark.
		screen.findViewById(R.id.surveys_button).performClick();
		await(() -> rows(screen).equals(Arrays.asList("[Your prepared surveys]", "Agenda", "[Running surveys]", "Venue", "Lunch",
				"[Finished surveys]", "Date")) && mark(screen, 1).equals("voted"));
		assertEquals(View.GONE, screen.findViewById(R.id.no_surveys).getVisibility());
		// Position 2 is Lunch, running without Ann's vote, so it shows the green bar; position 3,
		// the finished Date, shows neither mark.
		assertEquals("not voted", mark(screen, 2));
		assertEquals("", mark(screen, 3));
	}

	private static String mark(ContaxtActivity screen, int position) {
		View row = rowViews(screen, R.id.survey_list_view).get(position);
		// A row showing both marks would read "votednot voted" and so match no expectation.
		return (row.findViewById(R.id.checkmark).getVisibility() == View.VISIBLE ? "voted" : "")
				+ (row.findViewById(R.id.green_bar).getVisibility() == View.VISIBLE ? "not voted" : "");
	}
}
