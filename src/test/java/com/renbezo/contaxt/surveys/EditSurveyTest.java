package com.renbezo.contaxt.surveys;

import static com.renbezo.contaxt.surveys.SurveyTestSupport.await;
import static com.renbezo.contaxt.surveys.SurveyTestSupport.clickInSheet;
import static com.renbezo.contaxt.surveys.SurveyTestSupport.next;
import static com.renbezo.contaxt.surveys.SurveyTestSupport.openRow;
import static com.renbezo.contaxt.surveys.SurveyTestSupport.rows;
import static com.renbezo.contaxt.surveys.SurveyTestSupport.text;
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
public class EditSurveyTest {

	@Test
	public void createSurveyFromTheAddContentSheet() throws Exception {
		SurveyTestSupport s = new SurveyTestSupport();
		ContaxtActivity contaxt = s.openSurveys();
		contaxt.addContent(null);
		clickInSheet(R.id.add_survey);
		EditSurveyActivity editor = next(contaxt, EditSurveyActivity.class);
		LinearLayout options = (LinearLayout) editor.findViewById(R.id.options);

		assertEquals("Yes", text(options.getChildAt(0), R.id.text));
		assertEquals("No", text(options.getChildAt(1), R.id.text));
		assertFalse(editor.findViewById(R.id.ok_button).isEnabled());
		((EditText) editor.findViewById(R.id.title_edit_text)).setText("Pizza or pasta?");
		assertTrue(editor.findViewById(R.id.ok_button).isEnabled());

		editor.addOption(null);
		editor.addOption(null);
		assertEquals("Maybe", text(options.getChildAt(2), R.id.text));
		options.getChildAt(3).findViewById(R.id.delete).performClick();
		assertEquals(3, options.getChildCount());
		((Switch) editor.findViewById(R.id.switch_allow_multiple_choices)).setChecked(true);

		options.getChildAt(1).findViewById(R.id.color).performClick();
		ColorPickerActivity picker = next(editor, ColorPickerActivity.class);
		picker.pickColor(picker.findViewById(R.id.color9));
		editor.onActivityResult(6001, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

		editor.save(null);
		clickInSheet(R.id.save_and_start_later);
		await(editor::isFinishing);
		contaxt.onActivityResult(2007, shadowOf(editor).getResultCode(), null);
		await(() -> rows(contaxt).contains("Pizza or pasta?"));

		List<?> onServer = (List<?>) SurveyTestSupport.json(StandInServer.call(s.ann, "GET",
				"contaxts/" + s.contaxt.getId() + "/surveys", null).text()).get("surveys");
		Map<?, ?> survey = (Map<?, ?>) onServer.get(0);
		assertEquals(Arrays.asList("preparing", "multiple"), Arrays.asList(survey.get("state"), survey.get("survey_type")));
		List<?> saved = (List<?>) survey.get("survey_options");
		assertEquals(Arrays.asList("Option 1", "Option 2", "Another option"), Arrays.asList(
				((Map<?, ?>) saved.get(0)).get("title"), ((Map<?, ?>) saved.get(1)).get("title"), ((Map<?, ?>) saved.get(2)).get("title")));
		assertEquals("#2A82CA", ((Map<?, ?>) saved.get(1)).get("color"));
	}

	@Test
	public void editThenDeleteAPreparedSurveyFromItsRow() throws Exception {
		SurveyTestSupport s = new SurveyTestSupport();
		int id = s.survey(s.ann, "Lunch?", "single", false, "Pizza", "Pasta");
		ContaxtActivity contaxt = s.openSurveys();
		EditSurveyActivity editor = openRow(contaxt, "Lunch?", EditSurveyActivity.class);
		assertEquals("Edit survey", text(editor.getWindow().getDecorView(), R.id.title_text_view));
		LinearLayout options = (LinearLayout) editor.findViewById(R.id.options);
		assertEquals("Pasta", text(options.getChildAt(1), R.id.text));
		((EditText) editor.findViewById(R.id.title_edit_text)).setText("Dinner?");
		editor.save(null);
		clickInSheet(R.id.save_and_start_later);
		await(editor::isFinishing);
		assertEquals("Dinner?", s.serverSurvey(s.ann, id).get("title"));
		contaxt.onActivityResult(2007, shadowOf(editor).getResultCode(), null);
		await(() -> rows(contaxt).contains("Dinner?"));

		editor = openRow(contaxt, "Dinner?", EditSurveyActivity.class);
		editor.findViewById(R.id.delete_survey_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(editor::isFinishing);
		assertEquals(404, StandInServer.call(s.ann, "GET", "surveys/" + id, null).status);
		contaxt.onActivityResult(2007, shadowOf(editor).getResultCode(), null);
		await(() -> contaxt.findViewById(R.id.no_surveys).getVisibility() == View.VISIBLE);
	}
}
