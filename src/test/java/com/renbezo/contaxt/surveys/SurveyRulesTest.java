/*
 * Tests the rules of the survey screens on surveys built in memory and written straight into the
 * device database, without the server. It covers single choice as radio buttons that keep at most
 * one pick, multiple choice as independent checkboxes, result shares and order, the section order
 * of sorted surveys, and the editor's default option texts and colours. Each screen is a real
 * activity, set up from an intent that carries a contaxt and, where needed, the survey id.
 */
package com.renbezo.contaxt.surveys;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.renbezo.contaxt.R;
import com.renbezo.contaxt.controller.db.DatabaseHelper;
import com.renbezo.contaxt.model.Contaxt;
import com.renbezo.contaxt.model.Survey;
import com.renbezo.contaxt.model.SurveyOption;
import com.renbezo.contaxt.model.list.SurveyOptionsList;
import com.renbezo.contaxt.view.activity.EditSurveyActivity;
import com.renbezo.contaxt.view.activity.SurveyResultsActivity;
import com.renbezo.contaxt.view.activity.SurveyVoteActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the survey screens rest on, over surveys stored on the device. */
@RunWith(RobolectricTestRunner.class)
public class SurveyRulesTest extends SurveyTestBase {

	/** A survey whose options have these vote counts; a negative count is an option I voted for. */
	private static Survey survey(int id, String type, String state, long createdAt, int... votes) {
		// Example: survey(3, "multiple", "finished", 0, 1, -2, 0) gives options A, B and C with
		// ids 30, 31 and 32 and with 1, 2 and 0 votes. B is marked as mine, and total votes and
		// voters are both 3. Given no counts, the option list stays empty.
		Survey survey = new Survey();
		survey.setId(id);
		survey.setSurveyType(type);
		survey.setState(state);
		survey.setCreatedAt(new Date(createdAt));
		survey.setSurveyOptions(new SurveyOptionsList());
		int total = 0;
		for (int i = 0; i < votes.length; i++) {
			SurveyOption option = new SurveyOption();
			option.setId(id * 10 + i);
			option.setTitle(String.valueOf((char) ('A' + i)));
			option.setVotes(Math.abs(votes[i]));
			option.setVoted(votes[i] < 0);
			survey.getSurveyOptions().add(option);
			total += Math.abs(votes[i]);
		}
		survey.setTotalVotes(total);
		survey.setUsersVoted(total);
		return survey;
	}

	/** Stores the survey and opens the screen on it. */
	private static <T extends Activity> T open(Class<T> cls, Survey survey) {
		// The screens look the survey up by the id in the intent, so it is written to the app's
		// database first; createOrUpdate overwrites a row already stored under that id.
		OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class).getSurveyRuntimeExceptionDao().createOrUpdate(survey);
		Contaxt contaxt = new Contaxt();
		contaxt.setId(1);
		// The four attendees are the denominator of the "N of 4 attendees voted" summary.
		contaxt.setAttendeeCount(4);
		return Robolectric.buildActivity(cls, new Intent().putExtra("contaxt", contaxt).putExtra("surveyId", survey.getId())).setup().get();
	}

	/** Taps the rows in turn; answers each row's check state and the art its selector shows. */
	private static List<String> tap(SurveyVoteActivity vote, int... positions) {
		ListView list = (ListView) vote.findViewById(R.id.vote_list_view);
		for (int position : positions) {
			list.performItemClick(list.getChildAt(position), position, position);
			// Idling after each tap lets the list rebind its rows before the next tap and before
			// the states are read.
			shadowOf(Looper.getMainLooper()).idle();
		}
		List<String> states = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			CheckBox box = (CheckBox) list.getChildAt(i).findViewById(R.id.checkbox);
			// The art is the drawable the checkbox's selector shows now, named by the resource it
			// came from, so each entry records both the check state and its image.
			int art = shadowOf(box.getButtonDrawable().getCurrent()).getCreatedFromResId();
			states.add(box.isChecked() + " " + vote.getResources().getResourceEntryName(art));
		}
		return states;
	}

	@Test
	public void singleChoiceKeepsOneOptionAndMultipleChoiceKeepsEach() {
		SurveyVoteActivity single = open(SurveyVoteActivity.class, survey(1, "single", "running", 0, 0, 0, 0));
		// Tapping 0 then 1 leaves only 1 checked: in single choice a new pick clears the old one.
		assertEquals(Arrays.asList("false radiobutton_inactive", "true radiobutton_active", "false radiobutton_inactive"), tap(single, 0, 1));
		// Tapping the checked option again clears it, so no option is left checked.
		assertEquals(Arrays.asList("false radiobutton_inactive", "false radiobutton_inactive", "false radiobutton_inactive"), tap(single, 1));

		SurveyVoteActivity multiple = open(SurveyVoteActivity.class, survey(2, "multiple", "running", 0, 0, 0, 0));
		// In multiple choice, taps on 0 and 2 both stay checked and use checkbox art instead of
		// radio buttons.
		assertEquals(Arrays.asList("true checkbox_active_vote", "false checkbox_inactive_vote", "true checkbox_active_vote"), tap(multiple, 0, 2));
	}

	@Test
	public void resultsShowEachOptionsShareOfAllVotesMostVotedFirst() {
		SurveyResultsActivity results = open(SurveyResultsActivity.class, survey(3, "multiple", "finished", 0, 1, -2, 0));
		assertEquals("3 of 4 attendees voted", text(results, R.id.summary));
		// The votes are 1, 2 and 0 of 3. B has 2/3, shown as 66%, so the share is cut rather than
		// rounded, and A has 33%; rows run most votes first. Only B, my pick, shows its check (0),
		// while the others keep the check's space invisible (4).
		assertEquals("[B 66% 0, A 33% 4, C 0% 4]", shown(results).toString());
		// With no votes at all, every share is 0%, the tie keeps option order, and the checks are
		// gone (8).
		assertEquals("[A 0% 8, B 0% 8]", shown(open(SurveyResultsActivity.class, survey(4, "single", "finished", 0, 0, 0))).toString());
	}

	/** Title, percentage and check visibility (0 shown, 4 invisible, 8 gone) of each row. */
	private static List<String> shown(Activity results) {
		List<String> rows = new ArrayList<String>();
		for (View row : rowViews(results, R.id.results_list_view)) {
			rows.add(text(row, R.id.title) + " " + text(row, R.id.percentage) + " " + row.findViewById(R.id.check).getVisibility());
		}
		return rows;
	}

	@Test
	public void surveysFallInPreparedRunningFinishedSectionsNewestFirst() {
		List<Survey> surveys = new ArrayList<Survey>(Arrays.asList(survey(5, "single", "finished", 100), survey(6, "single", "running", 100),
				survey(7, "single", "preparing", 100), survey(8, "single", "running", 300), survey(9, "single", "finished", 200),
				survey(10, "single", "preparing", 200)));
		// Survey's own ordering puts preparing before running before finished, and within a state
		// the later creation time first, as with 8 (300) before 6 (100).
		Collections.sort(surveys);
		List<String> order = new ArrayList<String>();
		for (Survey survey : surveys) {
			order.add(survey.getState() + " " + survey.getId());
		}
		assertEquals(Arrays.asList("preparing 10", "preparing 7", "running 8", "running 6", "finished 9", "finished 5"), order);
	}

	@Test
	public void newSurveysStartWithDefaultOptionTextsThatFollowTheSwitchUntilEdited() {
		EditSurveyActivity editor = newSurveyEditor();
		LinearLayout options = (LinearLayout) editor.findViewById(R.id.options);
		Switch multiple = (Switch) editor.findViewById(R.id.switch_allow_multiple_choices);
		editor.addOption(null);
		editor.addOption(null);
		// The editor opens with two options. In single choice the defaults run Yes, No, Maybe,
		// then Another option.
		assertEquals("[Yes, No, Maybe, Another option]", texts(options).toString());
		multiple.setChecked(true);
		// Switching to multiple choice renames the first two to Option 1 and Option 2 and the
		// third to Another option; switching back restores them.
		assertEquals("[Option 1, Option 2, Another option, Another option]", texts(options).toString());
		multiple.setChecked(false);
		assertEquals("[Yes, No, Maybe, Another option]", texts(options).toString());

		EditText first = (EditText) options.getChildAt(0).findViewById(R.id.text);
		first.requestFocus();
		first.setText("Sure");
		multiple.setChecked(true);
		// Once one option has been edited, the switch renames none of them: even the untouched No
		// and Maybe keep their single-choice texts.
		assertEquals("[Sure, No, Maybe, Another option]", texts(options).toString());
	}

	@Test
	public void defaultOptionColoursGoRoundAfterTheTwelfth() {
		EditSurveyActivity editor = newSurveyEditor();
		LinearLayout options = (LinearLayout) editor.findViewById(R.id.options);
		// The two starting options plus eleven more make thirteen, so index 12 is the thirteenth
		// option.
		for (int i = 2; i < 13; i++) {
			editor.addOption(null);
		}
		GradientDrawable colour = (GradientDrawable) options.getChildAt(12).findViewById(R.id.color).getBackground();
		// The thirteenth option takes the first palette colour again.
		assertEquals(Color.parseColor(SurveyOption.colors[0]), colour.getColor().getDefaultColor());
	}

	/** The editor for a new survey, as the add-content sheet opens it. */
	private static EditSurveyActivity newSurveyEditor() {
		Contaxt contaxt = new Contaxt();
		contaxt.setId(1);
		// The intent has no survey id, so the editor opens on a new survey.
		return Robolectric.buildActivity(EditSurveyActivity.class, new Intent().putExtra("contaxt", contaxt)).setup().get();
	}

	private static List<String> texts(LinearLayout options) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < options.getChildCount(); i++) {
			texts.add(text(options.getChildAt(i), R.id.text));
		}
		return texts;
	}
}
