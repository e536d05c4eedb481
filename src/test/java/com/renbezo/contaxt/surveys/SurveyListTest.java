package com.renbezo.contaxt.surveys;

import static com.renbezo.contaxt.surveys.SurveyTestSupport.await;
import static com.renbezo.contaxt.surveys.SurveyTestSupport.rows;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.renbezo.contaxt.R;
import com.renbezo.contaxt.standin.StandInServer;
import com.renbezo.contaxt.view.activity.ContaxtActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SurveyListTest {

	@Test
	public void surveysAreListedBySectionWithVotedMarks() throws Exception {
		SurveyTestSupport s = new SurveyTestSupport();
		ContaxtActivity contaxt = s.openSurveys();
		await(() -> contaxt.findViewById(R.id.no_surveys).getVisibility() == View.VISIBLE);

		s.survey(s.ann, "Agenda", "single", false, "Yes", "No");
		s.survey(s.bob, "Secret", "single", false, "Yes", "No");
		s.survey(s.bob, "Lunch", "single", true, "Yes", "No");
		int venue = s.survey(s.bob, "Venue", "single", true, "Yes", "No");
		Object yes = ((Map<?, ?>) ((List<?>) s.serverSurvey(s.bob, venue).get("survey_options")).get(0)).get("id");
		StandInServer.call(s.ann, "POST", "surveys/" + venue + "/votes", "{\"survey_option_ids\":[" + yes + "]}");
		int date = s.survey(s.bob, "Date", "single", true, "Yes", "No");
		StandInServer.call(s.bob, "POST", "surveys/" + date + "/finish", null);

		contaxt.findViewById(R.id.surveys_button).performClick();
		await(() -> rows(contaxt).equals(Arrays.asList("[Your prepared surveys]", "Agenda", "[Running surveys]", "Venue", "Lunch",
				"[Finished surveys]", "Date")));
		assertEquals(View.GONE, contaxt.findViewById(R.id.no_surveys).getVisibility());
		assertEquals("voted", mark(contaxt, 1));
		assertEquals("not voted", mark(contaxt, 2));
		assertEquals("", mark(contaxt, 3));
	}

	private static String mark(ContaxtActivity contaxt, int position) {
		ListView list = (ListView) contaxt.findViewById(R.id.survey_list_view);
		View row = list.getAdapter().getView(position, null, list);
		return (row.findViewById(R.id.checkmark).getVisibility() == View.VISIBLE ? "voted" : "")
				+ (row.findViewById(R.id.green_bar).getVisibility() == View.VISIBLE ? "not voted" : "");
	}
}
