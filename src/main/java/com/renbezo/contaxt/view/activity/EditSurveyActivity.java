/*
 * Creates or edits a survey for the contaxt passed in the intent. onCreate looks up the survey by
 * id in the local database, and a missing row means a new survey seeded with two default options.
 * Each option is an inflated row in optionsView whose color is kept in viewColorString, keyed by
 * the row view. The color picker's result finds its row again by the row's tag. save shows an
 * action sheet that sets doStartSurvey before posting or putting the survey built by readFields;
 * on success the shared listener either finishes or chains a start request that finishes.
 */
package com.renbezo.contaxt.view.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.renbezo.contaxt.R;
import com.renbezo.contaxt.controller.rest.SurveysDeleteRequest;
import com.renbezo.contaxt.controller.rest.SurveysPostRequest;
import com.renbezo.contaxt.controller.rest.SurveysPutRequest;
import com.renbezo.contaxt.controller.rest.SurveysStartPostRequest;
import com.renbezo.contaxt.model.Contaxt;
import com.renbezo.contaxt.model.Survey;
import com.renbezo.contaxt.model.SurveyOption;
import com.renbezo.contaxt.model.wrapper.SurveyWrapper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditSurveyActivity extends BaseActivity {

	LinearLayout optionsView;
	LayoutInflater layoutInflater;

	Contaxt contaxt;
	Survey survey;

	boolean isNewSurvey;
	boolean doStartSurvey;

	View okButton;
	TextView createSurveyButton;
	
	TextView titleTextView;
	EditText titleEditText;
	Switch multipleChoicesSwitch;

	ProgressBar progressBar;

	/**
	 * Once true, toggling multiple choice no longer rewrites option titles. It is set up front for
	 * an existing survey, or when the user types into a focused option field.
	 */
	boolean didUserEditOptionTitles;

	/**
	 * Only ever increments, so a deleted row's tag is never handed out again.
	 */
	int nextOptionTag;

	SparseArray<String> colors = new SparseArray<String>();
	/**
	 * Color string per row view; readFields takes option colors only from here, and looks up only
	 * rows still in optionsView.
	 */
	Map<View, String> viewColorString = new HashMap<View, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_survey);

		contaxt = (Contaxt) getIntent().getSerializableExtra("contaxt");
		// A missing "surveyId" extra reads as 0 and is looked up like any other id.
		int surveyId = getIntent().getExtras().getInt("surveyId");

		List<Survey> surveys;
		try {
			QueryBuilder<Survey, Integer> queryBuilder = getDatabaseHelper().getSurveyRuntimeExceptionDao().queryBuilder();
			Where<Survey, Integer> where = queryBuilder.where();
			where.eq("id", surveyId);
			PreparedQuery<Survey> preparedQuery = queryBuilder.prepare();
			surveys = getDatabaseHelper().getSurveyRuntimeExceptionDao().query(preparedQuery);
		} catch (SQLException e1) {
			return;
		}
		// No matching row means a new survey; isNewSurvey is derived from this null below.
		survey = surveys.size() > 0 ? surveys.get(0) : null;

		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		okButton = findViewById(R.id.ok_button);
		final View deleteSurveyButton = findViewById(R.id.delete_survey_button);
		createSurveyButton = (TextView) findViewById(R.id.create_survey_button);
		titleTextView = (TextView) findViewById(R.id.title_text_view);
		titleEditText = (EditText) findViewById(R.id.title_edit_text);
		titleEditText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				activateButtons();
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// nothing
			}

			public void afterTextChanged(Editable s) {
				// nothing
			}
		});
		optionsView = (LinearLayout) findViewById(R.id.options);
		multipleChoicesSwitch = (Switch) findViewById(R.id.switch_allow_multiple_choices);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);

		isNewSurvey = survey == null;
		if (!isNewSurvey) {
			titleTextView.setText(getResources().getText(R.string.edit_survey));
			titleEditText.setText(survey.getTitle());
			multipleChoicesSwitch.setChecked("multiple".equalsIgnoreCase(survey.getSurveyType()));
			deleteSurveyButton.setVisibility(View.VISIBLE);
			createSurveyButton.setText(R.string.save_changes);

			// Options loaded from the server count as user-written, and the relabeling switch
			// listener is only attached for new surveys.
			didUserEditOptionTitles = true;

			for (SurveyOption surveyOption : survey.getSurveyOptions()) {
				addSurveyOption(surveyOption);
			}
		} else {
			// New surveys start with yes and no in the first two palette colors, matching
			// getOptionsText(0) and (1) in single mode.
			SurveyOption yesOption = new SurveyOption();
			yesOption.setTitle(getResources().getText(R.string.yes).toString());
			yesOption.setColor(SurveyOption.colors[0]);
			addSurveyOption(yesOption);
			
			SurveyOption noOption = new SurveyOption();
			noOption.setTitle(getResources().getText(R.string.no).toString());
			noOption.setColor(SurveyOption.colors[1]);
			addSurveyOption(noOption);

			multipleChoicesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (!didUserEditOptionTitles) {
						// Relabels every row by position, e.g. with the switch turned on, row 0
						// becomes option_1 and row 2 becomes another_option.
						for (int i = 0; i < optionsView.getChildCount(); i++) {							
							TextView textView = (TextView) optionsView.getChildAt(i).findViewById(R.id.text);
							textView.setText(getOptionsText(i));
						}
					}
				}
			});
		}

		// For a new survey nothing has touched the title yet, so this call disables both buttons
		// until a title is typed.
		activateButtons();

		final View activityRootView = findViewById(R.id.content_frame);
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				// The full window height minus the content frame height; a gap over 100 pixels is
				// treated as the soft keyboard being shown, and the bottom buttons are hidden.
				int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();

				if (heightDiff > 100) { // if more than 100 pixels, its probably a keyboard...
					deleteSurveyButton.setVisibility(View.GONE);
					createSurveyButton.setVisibility(View.GONE);
				} else {
					deleteSurveyButton.setVisibility(!isNewSurvey ? View.VISIBLE : View.GONE);
					createSurveyButton.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	private void activateButtons() {
		// Any non-empty title enables saving, including whitespace only.
		boolean activate = titleEditText.getText().length() > 0;
		okButton.setEnabled(activate);
		createSurveyButton.setEnabled(activate);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		setResult(RESULT_CANCELED);
		overridePendingTransition(R.anim.none, R.anim.slide_out_bottom);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (resultCode == RESULT_OK) {
			// Boxed as Integer because row tags are Integer objects and findViewWithTag compares
			// with equals. A missing extra falls back to 0, the first row's tag.
			Integer viewTag = intent.getIntExtra("viewTag", 0);
			View rowView = optionsView.findViewWithTag(viewTag);
			String color = intent.getStringExtra("color");
			View colorView = rowView.findViewById(R.id.color);
			((GradientDrawable) colorView.getBackground()).setColor(Color.parseColor(color));
			// Stored so readFields sends the picked color, not the one the row was created with.
			viewColorString.put(rowView, color);
		}
	}
	
	public void addOption(View view) {

		SurveyOption surveyOption = new SurveyOption();
		// Title follows the new row's index, e.g. with three rows in single mode the fourth gets
		// another_option.
		surveyOption.setTitle(getOptionsText(optionsView.getChildCount()));
		// The default color is picked by the new row's position, round from the first after the last.
		surveyOption.setColor(SurveyOption.colors[optionsView.getChildCount() % SurveyOption.colors.length]);

		addSurveyOption(surveyOption);

	}

	/**
	 * Default option title by position: option_1, option_2, then another_option in multiple mode;
	 * yes, no, maybe, then another_option in single mode.
	 */
	private String getOptionsText(int i) {
		String string;
		if (multipleChoicesSwitch.isChecked()) {
			switch (i) {
			case 0:
				string = getResources().getText(R.string.option_1).toString();
				break;
			case 1:
				string = getResources().getText(R.string.option_2).toString();
				break;
			default:
				string = getResources().getText(R.string.another_option).toString() ;
				break;
			}
		} else {
			switch (i) {
			case 0:
				string = getResources().getText(R.string.yes).toString();
				break;
			case 1:
				string = getResources().getText(R.string.no).toString();
				break;
			case 2:
				string = getResources().getText(R.string.maybe).toString();
				break;
			default:
				string = getResources().getText(R.string.another_option).toString() ;
				break;
			}
		}
		return string;
	}

	public void save(final View view) {

		final Dialog dialog = new Dialog(this, R.style.action_sheet_style);
		dialog.setContentView(R.layout.actionsheet_start_survey);
		dialog.getWindow().getAttributes().dimAmount = .8f;
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		dialog.findViewById(R.id.start_now).setOnClickListener(new OnClickListener() { public void onClick(View v) {

			dialog.dismiss();

			// Must be set before the request starts, since SurveysPostRequestListener reads it on
			// success to decide whether to chain the start request.
			doStartSurvey = true;

			// A null field survey means onCreate found no stored row, so the survey is created
			// rather than updated.
			if (survey == null) {
				createSurvey();
			} else {
				updateSurvey();
			}

		}});

		dialog.findViewById(R.id.save_and_start_later).setOnClickListener(new OnClickListener() { public void onClick(View v) {

			dialog.dismiss();

			doStartSurvey = false;

			if (survey == null) {
				createSurvey();
			} else {
				updateSurvey();
			}

		}});

		dialog.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() { public void onClick(View v) {

			dialog.dismiss();

		}});

		dialog.getWindow().getAttributes().width = screenWidth;
		dialog.getWindow().getAttributes().windowAnimations = R.style.action_sheet_animation;
		dialog.show();
		// Gravity is set after show, so the sheet sits at the bottom of the screen at full
		// screenWidth.
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		
	}

	private void createSurvey() {
		// Local variable shadowing the field; the field stays null while the post request runs.
		Survey survey = new Survey();

		readFields(survey);
		
		SurveysPostRequest surveysPostRequest = new SurveysPostRequest(survey);
		spiceManager.execute(surveysPostRequest, new SurveysPostRequestListener());

		progressBar.setVisibility(View.VISIBLE);
		// Input stays blocked until a listener clears this on failure or done() runs.
		stopUserInteractions = true;
		
		hideKeyboard();
	}

	private void done() {
		
		stopUserInteractions = false;

		setResult(RESULT_OK);
		finish();
		overridePendingTransition(R.anim.none, R.anim.slide_out_bottom);

	}

	private void updateSurvey() {

		readFields(survey);

		// Clears state, creation time, initiator, vote total and the loaded option list on the
		// stored survey before the put request; the edited options travel in
		// surveyOptionsAttributes filled by readFields.
		survey.setState(null);
		survey.setCreatedAt(null);
		survey.setInitiatorId(null);
		survey.setTotalVotes(null);
		survey.setSurveyOptions(null);

		SurveysPutRequest surveysPutRequest = new SurveysPutRequest(survey);
		// Shares the post listener, so "start now" also chains the start request after an update.
		spiceManager.execute(surveysPutRequest, new SurveysPostRequestListener());

		progressBar.setVisibility(View.VISIBLE);
		stopUserInteractions = true;
		
		hideKeyboard();

	}

	private void readFields(Survey survey) {

		survey.setContaxtId(contaxt.getId());
		survey.setTitle(titleEditText.getText().toString());
		// Written as "multiple" or "single"; onCreate compares it case-insensitively when loading.
		survey.setSurveyType(multipleChoicesSwitch.isChecked() ? "multiple" : "single");

		// A fresh option list built from the current rows in display order, so removed rows and
		// old option objects are not sent.
		survey.setSurveyOptionsAttributes(new ArrayList<SurveyOption>());
		for (int i = 0; i < optionsView.getChildCount(); i++) {
			View rowView = optionsView.getChildAt(i);
			TextView textView = (TextView) rowView.findViewById(R.id.text);
			SurveyOption surveyOption = new SurveyOption();
			survey.getSurveyOptionsAttributes().add(surveyOption);
			surveyOption.setTitle(textView.getText().toString());
			surveyOption.setColor(viewColorString.get(rowView));
		}

	}

	private void addSurveyOption(SurveyOption surveyOption) {
		final View rowView = layoutInflater.inflate(R.layout.survey_option_edit, null);
		// The tag is a number no other row of the editor has, counted from 0. The color picker sends
		// it back as "viewTag", and onActivityResult uses findViewWithTag to find the row again.
		rowView.setTag(nextOptionTag++);

		final TextView titleTextView = (TextView) rowView.findViewById(R.id.text);
		titleTextView.setText(surveyOption.getTitle());
		titleTextView.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only edits made while the field has focus count, so the programmatic setText
				// here and the switch relabeling leave the flag unchanged.
				if (titleTextView.hasFocus()) didUserEditOptionTitles = true;
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// nothing
			}

			public void afterTextChanged(Editable s) {
				// nothing
			}
		});

		View colorView = rowView.findViewById(R.id.color);
		// Color.parseColor needs a leading '#', so a six-character stored color gets one before
		// parsing and storing.
		if (surveyOption.getColor().length() == 6) surveyOption.setColor("#" + surveyOption.getColor());
		((GradientDrawable) colorView.getBackground()).setColor(Color.parseColor(surveyOption.getColor()));
		viewColorString.put(rowView, surveyOption.getColor());
		colors.put(optionsView.getChildCount(), surveyOption.getColor());
		colorView.setOnClickListener(new OnClickListener() { public void onClick(View v) {
			Intent intent = new Intent(EditSurveyActivity.this, ColorPickerActivity.class);
			// The row's tag goes to the picker so onActivityResult can find this row when the
			// result comes back.
			intent.putExtra("viewTag", (Integer) rowView.getTag());
			overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
			startActivityForResult(intent, REQUEST_CODE_COLOR_PICKER);
		}});

		optionsView.addView(rowView);
		
		showOptionDeleteButtons();
		
	}

	private void showOptionDeleteButtons() {
		// With two or fewer rows every delete button fades out, so a survey can't drop below two
		// options through this editor.
		if (optionsView.getChildCount() <= 2) {
			for (int i = 0; i < optionsView.getChildCount(); i++) {
				fadeOut(optionsView.getChildAt(i).findViewById(R.id.delete));
			}
		} else {
			for (int i = 0; i < optionsView.getChildCount(); i++) {
				final View rowView = optionsView.getChildAt(i);
				View deleteView = rowView.findViewById(R.id.delete);
				fadeIn(deleteView);
				// Listeners are reattached on every call. Removing a row reruns this method, so
				// going from three rows to two hides all the buttons again.
				deleteView.setOnClickListener(new OnClickListener() { public void onClick(View v) {
					optionsView.removeView(rowView);
					showOptionDeleteButtons();
				}});
			}
		}
	}

	public void delete(View view) {

		// Asks first; only OK deletes.
		new AlertDialog.Builder(this).setMessage(R.string.delete_survey)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {

						// The local row is deleted as soon as OK is pressed, before the server
						// answers.
						getDatabaseHelper().getSurveyRuntimeExceptionDao().delete(survey);

						SurveysDeleteRequest surveysDeleteRequest = new SurveysDeleteRequest(survey.getId());
						spiceManager.execute(surveysDeleteRequest, new SurveysDeleteRequestListener());
					}
				}).show();

		// Runs as soon as the dialog is shown, not after OK.
		hideKeyboard();

	}

	private class SurveysDeleteRequestListener implements RequestListener<Void> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {

			progressBar.setVisibility(View.GONE);

			checkRequestException(spiceException);

		}

		@Override
		public void onRequestSuccess(Void result) {

			setResult(RESULT_OK);
			finish();
			overridePendingTransition(R.anim.none, R.anim.slide_out_bottom);

		}

	}

	private class SurveysPostRequestListener implements RequestListener<SurveyWrapper> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {

			progressBar.setVisibility(View.GONE);
			
			stopUserInteractions = false;

			checkRequestException(spiceException);

		}

		@Override
		public void onRequestSuccess(SurveyWrapper surveyWrapper) {

			progressBar.setVisibility(View.GONE);

			if (!doStartSurvey) {

				done();

			} else {

				// Uses the id from the server's response, which a new survey does not have until
				// the post request succeeds.
				SurveysStartPostRequest surveysStartPostRequest = new SurveysStartPostRequest(surveyWrapper.getSurvey().getId());
				spiceManager.execute(surveysStartPostRequest, new SurveysStartPostRequestListener());

			}

		}

	}
	
	private class SurveysStartPostRequestListener implements RequestListener<Void> { 

		@Override
		public void onRequestFailure(SpiceException spiceException) {

			progressBar.setVisibility(View.GONE);
			
			stopUserInteractions = false;

			checkRequestException(spiceException);

		}

		@Override
		public void onRequestSuccess(Void result) {

			progressBar.setVisibility(View.GONE);

			// Input stays blocked from the original post or put until here, where done() clears
			// it.
			done();

		}

	}

}
