package com.renbezo.contaxt.surveys;

import static com.renbezo.contaxt.surveys.SurveyTestSupport.await;
import static com.renbezo.contaxt.surveys.SurveyTestSupport.chatSurveys;
import static com.renbezo.contaxt.surveys.SurveyTestSupport.rows;
import static com.renbezo.contaxt.surveys.SurveyTestSupport.text;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.renbezo.contaxt.R;
import com.renbezo.contaxt.view.activity.ContaxtActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartFinishTest {

	@Test
	public void theInitiatorStartsAndFinishesASurveyFromItsRow() throws Exception {
		SurveyTestSupport s = new SurveyTestSupport();
		int id = s.survey(s.ann, "Lunch?", "single", false, "Pizza", "Pasta");
		ContaxtActivity contaxt = s.openSurveys();
		await(() -> rows(contaxt).equals(Arrays.asList("[Your prepared surveys]", "Lunch?")));

		row(contaxt).findViewById(R.id.start_survey_button).performClick();
		await(() -> rows(contaxt).equals(Arrays.asList("[Running surveys]", "Lunch?")));
		assertEquals("running", s.serverSurvey(s.bob, id).get("state"));
		assertEquals(View.VISIBLE, row(contaxt).findViewById(R.id.finish_survey_button).getVisibility());

		row(contaxt).findViewById(R.id.finish_survey_button).performClick();
		await(() -> rows(contaxt).equals(Arrays.asList("[Finished surveys]", "Lunch?")));
		assertEquals("finished", s.serverSurvey(s.bob, id).get("state"));

		contaxt.scrollToMessages(null);
		await(() -> chatSurveys(contaxt).size() == 2);
		View finished = chatSurveys(contaxt).get(1);
		assertEquals("Lunch?\n\n0 of 2 attendees voted", text(finished, R.id.survey_text_view));
		assertEquals("View results", text(finished, R.id.survey_button));
	}

	private static View row(ContaxtActivity contaxt) {
		ListView list = (ListView) contaxt.findViewById(R.id.survey_list_view);
		return list.getAdapter().getView(0, null, list);
	}
}
