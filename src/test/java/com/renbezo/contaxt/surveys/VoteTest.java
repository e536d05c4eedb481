/*
 * Follows Ann voting in Bob's running multiple-choice survey from three places: its row in the
 * surveys list, the vote-again button of its chat message, and a push that opens the contaxt.
 * After each vote, the counts Bob reads from the server check what was sent. A push for a survey
 * still being prepared must open no screen.
 */
package com.renbezo.contaxt.surveys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.renbezo.contaxt.R;
import com.renbezo.contaxt.view.activity.BaseActivity;
import com.renbezo.contaxt.view.activity.ContaxtActivity;
import com.renbezo.contaxt.view.activity.SurveyVoteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VoteTest extends SurveyTestBase {

	@Test
	public void voteFromTheRowAgainFromTheChatAndFromAPush() throws Exception {
		meet();
		int id = survey(bob, "Lunch?", "multiple", true, "Pizza", "Pasta", "Salad");
		ContaxtActivity screen = openSurveys();

		SurveyVoteActivity vote = openRow(screen, "Lunch?", SurveyVoteActivity.class);
		assertEquals("0 of 2 attendees voted", text(vote, R.id.summary));
		// Ann ticks Pizza and Salad, so the server counts one vote for each of them.
		vote(vote, 0, 2);
		assertEquals("[1, 0, 1]", options(bob, id, "votes").toString());

		// The vote screen and the contaxt screen were built on their own, so the vote's result
		// code is delivered to the contaxt screen by hand.
		screen.onActivityResult(BaseActivity.REQUEST_CODE_SURVEY, shadowOf(vote).getResultCode(), null);
		screen.scrollToMessages(null);
		await(() -> chatSurveys(screen).size() == 1
				&& text(chatSurveys(screen).get(0), R.id.survey_text_view).endsWith("You voted Pizza, Salad"));
		chatSurveys(screen).get(0).findViewById(R.id.survey_vote_again).performClick();
		// Tapping Pizza, already checked, unticks it and tapping Pasta ticks it. The server then
		// counts the new pick in place of the old one, which gives 0, 1, 1.
		vote(next(screen, SurveyVoteActivity.class), 0, 1);
		assertEquals("[0, 1, 1]", options(bob, id, "votes").toString());

		int pushed = survey(bob, "Dinner?", "single", true, "Soup", "Stew");
		// The push extras name the event and the survey id; for a running survey, the contaxt
		// screen opens its vote screen by itself.
		ContaxtActivity fromPush = open(new Intent().putExtra("pushEvent", "surveys.new").putExtra("pushSurveyId", pushed));
		await(() -> shadowOf(fromPush).peekNextStartedActivity() != null);
		assertEquals("Dinner?", text(next(fromPush, SurveyVoteActivity.class), R.id.title));

		// A push for a survey still being prepared opens no screen.
		int prepared = survey(ann, "Breakfast?", "single", false, "Eggs", "Toast");
		ContaxtActivity preparedPush = open(new Intent().putExtra("pushEvent", "surveys.new").putExtra("pushSurveyId", prepared));
		// Waiting until the survey is in the device database means the screen has loaded it before
		// the check that nothing was started.
		await(() -> preparedPush.getDatabaseHelper().getSurveyRuntimeExceptionDao().idExists(prepared));
		assertNull(shadowOf(preparedPush).peekNextStartedActivity());
	}

	/** Taps the rows in turn, then vote; waits for the screen to close. */
	private static void vote(SurveyVoteActivity vote, int... positions) {
		ListView list = (ListView) vote.findViewById(R.id.vote_list_view);
		for (int position : positions) {
			// Each tap passes the row's view and its adapter id, as a real click on the list does.
			list.performItemClick(list.getChildAt(position), position, list.getAdapter().getItemId(position));
		}
		vote.vote(null);
		// The wait ends once the screen is finishing, so the counts read next include this vote.
		await(vote::isFinishing);
	}
}
