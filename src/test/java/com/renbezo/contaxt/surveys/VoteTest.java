package com.renbezo.contaxt.surveys;

import static com.renbezo.contaxt.surveys.SurveyTestSupport.await;
import static com.renbezo.contaxt.surveys.SurveyTestSupport.chatSurveys;
import static com.renbezo.contaxt.surveys.SurveyTestSupport.next;
import static com.renbezo.contaxt.surveys.SurveyTestSupport.openRow;
import static com.renbezo.contaxt.surveys.SurveyTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.renbezo.contaxt.R;
import com.renbezo.contaxt.view.activity.ContaxtActivity;
import com.renbezo.contaxt.view.activity.SurveyVoteActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VoteTest {

	@Test
	public void voteOnAnotherUsersSurveyThenVoteAgainFromTheChat() throws Exception {
		SurveyTestSupport s = new SurveyTestSupport();
		int id = s.survey(s.bob, "Lunch?", "multiple", true, "Pizza", "Pasta", "Salad");
		ContaxtActivity contaxt = s.openSurveys();

		SurveyVoteActivity vote = openRow(contaxt, "Lunch?", SurveyVoteActivity.class);
		assertEquals("0 of 2 attendees voted", text(vote.getWindow().getDecorView(), R.id.summary));
		tap(vote, 0);
		tap(vote, 2);
		vote.vote(null);
		await(vote::isFinishing);
		assertEquals("[1, 0, 1]", votes(s.serverSurvey(s.bob, id)).toString());

		contaxt.onActivityResult(2007, shadowOf(vote).getResultCode(), null);
		contaxt.scrollToMessages(null);
		await(() -> chatSurveys(contaxt).size() == 1
				&& text(chatSurveys(contaxt).get(0), R.id.survey_text_view).endsWith("You voted Pizza, Salad"));
		chatSurveys(contaxt).get(0).findViewById(R.id.survey_vote_again).performClick();
		vote = next(contaxt, SurveyVoteActivity.class);
		tap(vote, 0);
		tap(vote, 1);
		vote.vote(null);
		await(vote::isFinishing);
		assertEquals("[0, 1, 1]", votes(s.serverSurvey(s.bob, id)).toString());
	}

	private static void tap(SurveyVoteActivity vote, int position) {
		ListView list = (ListView) vote.findViewById(R.id.vote_list_view);
		list.performItemClick(list.getChildAt(position), position, list.getAdapter().getItemId(position));
	}

	private static List<Object> votes(Map<?, ?> survey) {
		List<Object> votes = new ArrayList<Object>();
		for (Object option : (List<?>) survey.get("survey_options")) {
			votes.add(((Map<?, ?>) option).get("votes"));
		}
		return votes;
	}
}
