package com.renbezo.contaxt.surveys;

import static com.renbezo.contaxt.surveys.SurveyTestSupport.await;
import static com.renbezo.contaxt.surveys.SurveyTestSupport.chatSurveys;
import static com.renbezo.contaxt.surveys.SurveyTestSupport.next;
import static com.renbezo.contaxt.surveys.SurveyTestSupport.openRow;
import static com.renbezo.contaxt.surveys.SurveyTestSupport.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.renbezo.contaxt.R;
import com.renbezo.contaxt.standin.StandInServer;
import com.renbezo.contaxt.view.activity.ContaxtActivity;
import com.renbezo.contaxt.view.activity.SurveyResultsActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultsTest {

	@Test
	public void resultsOfAFinishedSurveyFromItsRowAndFromTheChat() throws Exception {
		SurveyTestSupport s = new SurveyTestSupport();
		int id = s.survey(s.bob, "Lunch?", "single", true, "Pizza", "Pasta");
		List<?> options = (List<?>) s.serverSurvey(s.bob, id).get("survey_options");
		StandInServer.call(s.ann, "POST", "surveys/" + id + "/votes", "{\"survey_option_ids\":[" + ((Map<?, ?>) options.get(1)).get("id") + "]}");
		StandInServer.call(s.bob, "POST", "surveys/" + id + "/finish", null);
		ContaxtActivity contaxt = s.openSurveys();

		SurveyResultsActivity results = openRow(contaxt, "Lunch?", SurveyResultsActivity.class);
		assertEquals("1 of 2 attendees voted", text(results.getWindow().getDecorView(), R.id.summary));
		assertEquals("[Pasta 100% checked, Pizza 0% unchecked]", shown(results).toString());

		contaxt.scrollToMessages(null);
		await(() -> chatSurveys(contaxt).size() == 2);
		chatSurveys(contaxt).get(1).findViewById(R.id.survey_button).performClick();
		assertEquals("[Pasta 100% checked, Pizza 0% unchecked]", shown(next(contaxt, SurveyResultsActivity.class)).toString());
	}

	private static List<String> shown(Activity results) {
		ListView list = (ListView) results.findViewById(R.id.results_list_view);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(text(row, R.id.title) + " " + text(row, R.id.percentage) + " "
					+ (row.findViewById(R.id.check).getVisibility() == View.VISIBLE ? "checked" : "unchecked"));
		}
		return rows;
	}
}
