/*
 * Drives a survey through its states from its row on Ann's device. Made unstarted, it sits under
 * the prepared section; the start button moves it to running and the finish button to finished.
 * After each tap the state that Bob reads from the server must match. The chat's second survey
 * message then shows the finished summary and a results button.
 */
package com.renbezo.contaxt.surveys;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.renbezo.contaxt.R;
import com.renbezo.contaxt.view.activity.ContaxtActivity;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartFinishTest extends SurveyTestBase {

	@Test
	public void theInitiatorStartsAndFinishesASurveyFromItsRow() throws Exception {
		meet();
		int id = survey(ann, "Lunch?", "single", false, "Pizza", "Pasta");
		ContaxtActivity screen = openSurveys();
		await(() -> rows(screen).equals(Arrays.asList("[Your prepared surveys]", "Lunch?")));

		// Row 0 is the survey itself, because the section header is drawn inside that row and is
		// not a row of its own.
		rowViews(screen, R.id.survey_list_view).get(0).findViewById(R.id.start_survey_button).performClick();
		await(() -> rows(screen).equals(Arrays.asList("[Running surveys]", "Lunch?")));
		// Reading the state with Bob's token shows that the change reached the server and not only
		// Ann's list.
		assertEquals("running", state(id));

		rowViews(screen, R.id.survey_list_view).get(0).findViewById(R.id.finish_survey_button).performClick();
		await(() -> rows(screen).equals(Arrays.asList("[Finished surveys]", "Lunch?")));
		assertEquals("finished", state(id));

		screen.scrollToMessages(null);
		await(() -> chatSurveys(screen).size() == 2);
		View finished = chatSurveys(screen).get(1);
		// Nobody voted, so the count is 0 of the 2 attendees, Ann and Bob.
		assertEquals("Lunch?\n\n0 of 2 attendees voted", text(finished, R.id.survey_text_view));
		assertEquals("View results", text(finished, R.id.survey_button));
	}

	/** The state Bob's device reads. */
	private Object state(int id) throws Exception {
		return ((Map<?, ?>) json(bob, "GET", "surveys/" + id, null).get("survey")).get("state");
	}
}
