/*
 * Checks that a survey Bob started and finished, with Ann's one vote for Pasta, opens on the
 * results screen both from its row in the surveys list and from a chat survey message, and that
 * both ways show the same rows. The vote and the finish go to the server straight from each user's
 * token; only the screens run on Ann's device.
 */
package com.renbezo.contaxt.surveys;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.renbezo.contaxt.R;
import com.renbezo.contaxt.standin.StandInServer;
import com.renbezo.contaxt.view.activity.ContaxtActivity;
import com.renbezo.contaxt.view.activity.SurveyResultsActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultsTest extends SurveyTestBase {

	@Test
	public void resultsOfAFinishedSurveyFromItsRowAndFromTheChat() throws Exception {
		meet();
		int id = survey(bob, "Lunch?", "single", true, "Pizza", "Pasta");
		// The ids come back in the order the options were made, so index 1 is Pasta, as the result
		// rows below confirm.
		Object pasta = options(bob, id, "id").get(1);
		StandInServer.call(ann, "POST", "surveys/" + id + "/votes", "{\"survey_option_ids\":[" + pasta + "]}");
		StandInServer.call(bob, "POST", "surveys/" + id + "/finish", null);
		ContaxtActivity screen = openSurveys();

		SurveyResultsActivity results = openRow(screen, "Lunch?", SurveyResultsActivity.class);
		assertEquals("1 of 2 attendees voted", text(results, R.id.summary));
		// Pasta holds the one vote cast, so it leads at 100%; its check shows because Ann, the
		// signed-in user, chose it.
		assertEquals("[Pasta 100% checked, Pizza 0% unchecked]", shown(results).toString());

		screen.scrollToMessages(null);
		await(() -> chatSurveys(screen).size() == 2);
		chatSurveys(screen).get(1).findViewById(R.id.survey_button).performClick();
		assertEquals("[Pasta 100% checked, Pizza 0% unchecked]", shown(next(screen, SurveyResultsActivity.class)).toString());
	}

	private static List<String> shown(Activity results) {
		List<String> rows = new ArrayList<String>();
		for (View row : rowViews(results, R.id.results_list_view)) {
			// Each row becomes "title percentage checked" or "unchecked", so a whole screen
			// compares as one string.
			rows.add(text(row, R.id.title) + " " + text(row, R.id.percentage) + " "
					+ (row.findViewById(R.id.check).getVisibility() == View.VISIBLE ? "checked" : "unchecked"));
		}
		return rows;
	}
}
