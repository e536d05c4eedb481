/*
 * Supplies the vote rows, one per survey option, each a checkbox and a title; the checkbox is
 * drawn as a radio button for "single" surveys. Rows are recycled through a ViewHolder stored in
 * the view's tag. Checking a box writes its state back to the option's voted flag, and in a
 * "single" survey it also clears every other option and redraws the list.
 */
package com.renbezo.contaxt.view.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.renbezo.contaxt.R;
import com.renbezo.contaxt.model.Survey;
import com.renbezo.contaxt.model.SurveyOption;

import java.lang.ref.WeakReference;

public class SurveyVotesListAdapter extends BaseAdapter {

    LayoutInflater inflater;

    WeakReference<Survey> survey;

    public SurveyVotesListAdapter(Context context, Survey survey) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.survey = new WeakReference<Survey>(survey);
    }

    @Override
    public int getCount() {
        return survey.get().getSurveyOptions().size();
    }

    @Override
    public Object getItem(int position) {
        return survey.get().getSurveyOptions().get(position);
    }

    @Override
    public long getItemId(int position) {
        return survey.get().getSurveyOptions().get(position).getId();
    }

    static class ViewHolder {
        CheckBox checkBox;
        TextView titleTextView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // reuse views
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.survey_vote_list_item, parent, false);
            // configure view holder
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            // The drawable is chosen only when a row is first inflated, and recycled rows keep it;
            // every row belongs to the same survey, so they all need the same drawable.
            if ("single".equalsIgnoreCase(survey.get().getSurveyType())) {
                viewHolder.checkBox.setButtonDrawable(R.drawable.radio_selector);
            } else {
                viewHolder.checkBox.setButtonDrawable(R.drawable.checkbox_selector_vote);
            }
            viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(viewHolder);
        }

        // fill data
        final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        final SurveyOption option = (SurveyOption) getItem(position);

        // make sure to remove previously set listener first
        viewHolder.checkBox.setOnCheckedChangeListener(null);
        viewHolder.checkBox.setChecked(option.isVoted());

        // The listener captures this position's option, and it is rebound on every getView call so
        // it always matches the row's current content.
        viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                option.setVoted(isChecked);
                // In "single" surveys the other options are cleared and the list is redrawn so
                // their boxes uncheck. In other surveys only this option changes, and the box
                // already shows that state.
                if ("single".equals(survey.get().getSurveyType())) {
                    for (SurveyOption deselectOption : survey.get().getSurveyOptions()) {
                        if (deselectOption != option) {
                            deselectOption.setVoted(false);
                        }
                    }
                    notifyDataSetChanged();
                }
            }
        });

        viewHolder.titleTextView.setText(option.getTitle());

        return convertView;
    }
}
