/*
 * Drives the survey editor from a contaxt screen and checks both the rows shown and what the
 * server holds. The first test creates a survey from the add-content sheet, with a title-gated OK
 * button, options added and deleted, and a picked colour, and starts it at once. The second edits
 * a prepared survey's title, saves it for later, then deletes it. Each editor result is handed to
 * the screen by calling onActivityResult directly once the editor is finishing, and the test then
 * waits for the rows to change.
 */
package com.renbezo.contaxt.surveys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.renbezo.contaxt.R;
import com.renbezo.contaxt.standin.StandInServer;
import com.renbezo.contaxt.view.activity.ColorPickerActivity;
import com.renbezo.contaxt.view.activity.BaseActivity;
import com.renbezo.contaxt.view.activity.ContaxtActivity;
import com.renbezo.contaxt.view.activity.EditSurveyActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class EditSurveyTest extends SurveyTestBase {

	@Test
	public void createAndStartASurveyFromTheAddContentSheet() throws Exception {
		meet();
		ContaxtActivity screen = openSurveys();
		screen.addContent(null);
		clickInSheet(R.id.add_survey);
		EditSurveyActivity editor = next(screen, EditSurveyActivity.class);
		LinearLayout options = (LinearLayout) editor.findViewById(R.id.options);

		// OK stays disabled while the title is empty and enables as soon as text is typed.
		assertFalse(editor.findViewById(R.id.ok_button).isEnabled());
		((EditText) editor.findViewById(R.id.title_edit_text)).setText("Pizza or pasta?");
		assertTrue(editor.findViewById(R.id.ok_button).isEnabled());
		// An option is added, the second row is deleted, and another is added; the server is
		// expected to receive three options.
		editor.addOption(null);
		options.getChildAt(1).findViewById(R.id.delete).performClick();
		editor.addOption(null);
		((Switch) editor.findViewById(R.id.switch_allow_multiple_choices)).setChecked(true);
		// The row added after a delete gets the colour picked for it, not the row before it.
		options.getChildAt(2).findViewById(R.id.color).performClick();
		ColorPickerActivity picker = next(editor, ColorPickerActivity.class);
		picker.pickColor(picker.findViewById(R.id.color9));
		// The colour result is passed straight to the editor's onActivityResult under
		// REQUEST_CODE_COLOR_PICKER.
		editor.onActivityResult(BaseActivity.REQUEST_CODE_COLOR_PICKER, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

		editor.save(null);
		// Saving opens a sheet: start_now starts the survey, while save_and_start_later in the
		// second test leaves it prepared.
		clickInSheet(R.id.start_now);
		await(editor::isFinishing);
		screen.onActivityResult(BaseActivity.REQUEST_CODE_SURVEY, shadowOf(editor).getResultCode(), null);
		// The rows are expected to be the running-surveys header followed by the new title.
		await(() -> rows(screen).equals(Arrays.asList("[Running surveys]", "Pizza or pasta?")));

		Map<?, ?> survey = (Map<?, ?>) ((List<?>) json(ann, "GET", "contaxts/" + contaxt.getId() + "/surveys", null)
				.get("surveys")).get(0);
		// The state is running because of start_now, and the type is multiple because of the
		// switch set above.
		assertEquals("[running, multiple]", Arrays.asList(survey.get("state"), survey.get("survey_type")).toString());
		int id = (Integer) survey.get("id");
		assertEquals("[Option 1, Option 2, Another option]", options(ann, id, "title").toString());
		// The third colour is the one picked from color9 for the row added after the delete; the
		// first two keep their own.
		assertEquals("[#5CD027, #E8D926, #2A82CA]", options(ann, id, "color").toString());
	}

	@Test
	public void editThenDeleteAPreparedSurveyFromItsRow() throws Exception {
		meet();
		// The survey is created on the server before the screen opens, so it is listed as a
		// prepared row.
		int id = survey(ann, "Lunch?", "single", false, "Pizza", "Pasta");
		ContaxtActivity screen = openSurveys();
		EditSurveyActivity editor = openRow(screen, "Lunch?", EditSurveyActivity.class);
		// An existing survey opens with the heading "Edit survey", and its options are filled in,
		// so the second row shows "Pasta".
		assertEquals("Edit survey", text(editor, R.id.title_text_view));
		assertEquals("Pasta", text(((LinearLayout) editor.findViewById(R.id.options)).getChildAt(1), R.id.text));
		((EditText) editor.findViewById(R.id.title_edit_text)).setText("Dinner?");
		editor.save(null);
		clickInSheet(R.id.save_and_start_later);
		await(editor::isFinishing);
		// The new title is checked on the server before the result is handed to the screen.
		assertEquals("Dinner?", ((Map<?, ?>) json(ann, "GET", "surveys/" + id, null).get("survey")).get("title"));
		screen.onActivityResult(BaseActivity.REQUEST_CODE_SURVEY, shadowOf(editor).getResultCode(), null);

		editor = openRow(screen, "Dinner?", EditSurveyActivity.class);
		editor.findViewById(R.id.delete_survey_button).performClick();
		// Confirming the dialog deletes the survey, and the 404 that follows shows the server no
		// longer has it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(editor::isFinishing);
		assertEquals(404, StandInServer.call(ann, "GET", "surveys/" + id, null).status);
		screen.onActivityResult(BaseActivity.REQUEST_CODE_SURVEY, shadowOf(editor).getResultCode(), null);
		// With its only survey gone, the screen shows its empty-list view.
		await(() -> screen.findViewById(R.id.no_surveys).getVisibility() == View.VISIBLE);
	}
}
