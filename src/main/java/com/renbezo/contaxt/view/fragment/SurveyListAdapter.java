/*
 * Renders surveys as rows, each with an optional section header, a green bar and checkmark, an
 * initiator and date line, a title, and start or finish buttons. getView reuses rows through the
 * ViewHolder kept in the view's tag, then calls showSectionHeader, showGreenBar and showButton.
 * Those helpers set the visibility of their views on every call, so recycled rows do not keep
 * another survey's visibility. A header appears wherever a survey's state differs from the row
 * above, so the list is expected to be grouped by state.
 */
package com.renbezo.contaxt.view.fragment;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbezo.contaxt.R;
import com.renbezo.contaxt.controller.DataController;
import com.renbezo.contaxt.model.Survey;
import com.renbezo.contaxt.model.SurveyOption;
import com.renbezo.contaxt.view.activity.ContaxtActivity;

import java.lang.ref.WeakReference;
import java.util.List;

public class SurveyListAdapter extends BaseAdapter {

	WeakReference<ContaxtActivity> contaxtActivity;

	List<Survey> surveys;
	LayoutInflater inflater;
	
	public SurveyListAdapter(ContaxtActivity contaxtActivity, List<Survey> surveys) {
		this.contaxtActivity = new WeakReference<ContaxtActivity>(contaxtActivity);
		this.surveys = surveys;
		
		this.inflater = (LayoutInflater)contaxtActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		// A new row is inflated and its children looked up once. Recycled rows get them back from
		// the tag.
		if(convertView==null) {				
			convertView = inflater.inflate(R.layout.survey_list_item, parent, false);
			
			viewHolder = new ViewHolder();
			convertView.setTag(viewHolder);
			
			viewHolder.sectionHeader = convertView.findViewById(R.id.section_header);
			viewHolder.sectionHeaderIcon = (ImageView) convertView.findViewById(R.id.section_header_icon);
			viewHolder.sectionHeaderTextView = (TextView) convertView.findViewById(R.id.section_header_text_view);
			viewHolder.greenBar = convertView.findViewById(R.id.green_bar);
			viewHolder.checkmark = convertView.findViewById(R.id.checkmark);
			viewHolder.dateTextView = (TextView) convertView.findViewById(R.id.date_text_view);
			viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.title_text_view);
			viewHolder.startSurveyButton = convertView.findViewById(R.id.start_survey_button);
			viewHolder.finishSurveyButton = convertView.findViewById(R.id.finish_survey_button);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		final Survey survey = (Survey) getItem(position);
		
		showSectionHeader(position, viewHolder, survey);
		
		showGreenBar(viewHolder, survey);
		
		String dateString = "";
		// The initiator's name and a comma come first only when DataController knows that user.
		// Otherwise the line is just the day string and the time.
		if(DataController.getUsersMap().containsKey(survey.getInitiatorId())) {
			dateString += DataController.getUsersMap().get(survey.getInitiatorId()).getFullName() + ", ";
		}
		dateString = dateString + MessagesListAdapter.getDayString(contaxtActivity.get(), survey.getCreatedAt()) + " " + DateFormat.getTimeFormat(contaxtActivity.get()).format(survey.getCreatedAt());
	
		viewHolder.dateTextView.setText(dateString);
		viewHolder.titleTextView.setText(survey.getTitle());
		
		showButton(viewHolder, survey);
		
		return convertView;
	}

	@Override
	public int getCount() {
		return surveys.size();
	}

	@Override
	public Object getItem(int position) {
		return surveys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return surveys.get(position).getId();
	}
	
	public List<Survey> getSurveys() {
		return surveys;
	}
	
	/**
	 * Only replaces the list; notifyDataSetChanged must follow before rows update.
	 */
	public void setSurveys(List<Survey> surveys) {
		this.surveys = surveys;
	}
	
	/**
	 * A header shows on the first row and wherever the state changes. For example, states running,
	 * running, finished show headers on rows 0 and 2 only.
	 */
	private void showSectionHeader(int position, ViewHolder viewHolder, Survey survey) {
		Survey previousSurvey = null;
		if(position > 0) {
			previousSurvey = surveys.get(position - 1);
		}

		if(previousSurvey != null && previousSurvey.getState().equals(survey.getState())) {
			viewHolder.sectionHeader.setVisibility(View.GONE);
		} else {
			viewHolder.sectionHeader.setVisibility(View.VISIBLE);

			if("preparing".equals(survey.getState())) {
				viewHolder.sectionHeaderTextView.setText(R.string.your_prepared_surveys);
				viewHolder.sectionHeaderIcon.setImageResource(R.drawable.icon_survey_waiting);
			} else if("running".equals(survey.getState())) {
				viewHolder.sectionHeaderTextView.setText(R.string.running_surveys);
				viewHolder.sectionHeaderIcon.setImageResource(R.drawable.icon_survey_ongoing);
			}

			// This is a separate if, but the three state strings are distinct, so at most one
			// branch sets the text and icon.
			if("finished".equals(survey.getState())) {
				viewHolder.sectionHeaderTextView.setText(R.string.finished_surveys);
				viewHolder.sectionHeaderIcon.setImageResource(R.drawable.icon_survey_stats);
			}
		}
	}
	
	private void showGreenBar(ViewHolder viewHolder, Survey survey) {
		boolean showGreenBar = false;
		// isVoted can only turn true for a running survey with options, so the checkmark shows for
		// no other state. This check ignores case, unlike the exact equals used in the other
		// helpers.
		boolean isVoted = false;
		if(survey.getState().equalsIgnoreCase("running") && survey.getSurveyOptions() != null) {
			// A running survey shows the green bar until one of its options has been voted
			showGreenBar = true;
			for(SurveyOption surveyOption : survey.getSurveyOptions()) {
				if(surveyOption.isVoted()) {
					isVoted = true;
					showGreenBar = false;
					break;
				}
			}
		}
		viewHolder.greenBar.setVisibility(showGreenBar ? View.VISIBLE : View.GONE);
		viewHolder.checkmark.setVisibility(isVoted ? View.VISIBLE : View.GONE);
	}
	
	private void showButton(ViewHolder viewHolder, final Survey survey) {
		// Both buttons are hidden first, so a recycled row never keeps a button from another
		// survey.
		viewHolder.startSurveyButton.setVisibility(View.GONE);
		viewHolder.finishSurveyButton.setVisibility(View.GONE);
		
		// Only the initiator gets a button: start while preparing, finish while running. Each new
		// listener captures this row's survey and replaces the one left on a recycled view.
		if(survey.getInitiatorId().equals(DataController.getMe().getId())) {
			if("preparing".equals(survey.getState())) {
				viewHolder.startSurveyButton.setVisibility(View.VISIBLE);
				viewHolder.startSurveyButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						contaxtActivity.get().startSurvey(survey);
					}
				});
			} else if("running".equals(survey.getState())) {
				viewHolder.finishSurveyButton.setVisibility(View.VISIBLE);
				viewHolder.finishSurveyButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						contaxtActivity.get().finishSurvey(survey);
					}
				});
			}
		}
	}
	
	/**
	 * Holds a row's child views so findViewById runs once per inflated row.
	 */
	public static class ViewHolder {
		View root;
		
		View sectionHeader;
		ImageView sectionHeaderIcon;
		TextView sectionHeaderTextView;	
		View greenBar;
		View checkmark;
		TextView dateTextView;
		TextView titleTextView;
		View startSurveyButton;
		View finishSurveyButton;
	}
}
