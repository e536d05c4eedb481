/*
 * Lets the user choose options in a locally stored survey and submit them. onCreate loads the
 * survey by the "surveyId" extra and shows its title and a summary of voters against the attendee
 * count of the "contaxt" extra. It then binds the options to SurveyVotesListAdapter, and row taps
 * toggle voted flags on the same Survey instance. vote sends the ids of the flagged options to the
 * server; on success the returned survey replaces the stored row and the activity finishes with
 * RESULT_OK.
 */
package com.renbezo.contaxt.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.renbezo.contaxt.R;
import com.renbezo.contaxt.controller.rest.SurveysVotesPostRequest;
import com.renbezo.contaxt.model.Contaxt;
import com.renbezo.contaxt.model.Survey;
import com.renbezo.contaxt.model.SurveyOption;
import com.renbezo.contaxt.model.Votes;
import com.renbezo.contaxt.model.wrapper.SurveyWrapper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SurveyVoteActivity extends BaseActivity {

    TextView createSurveyButton;

    boolean newSurvey;

    ProgressBar progressBar;

    /**
     * This Survey instance is shared with the list adapter, and both change the voted flags on its
     * options, so whatever is flagged here is what vote() submits.
     */
    Survey survey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey_vote);

        // get data
        int surveyId = getIntent().getExtras().getInt("surveyId");

        // If the query throws SQLException, onCreate returns early: the layout is set, but no
        // title, list or progress bar is wired up.
        List<Survey> surveys;
        try {
            QueryBuilder<Survey, Integer> queryBuilder = getDatabaseHelper().getSurveyRuntimeExceptionDao().queryBuilder();
            Where<Survey, Integer> where = queryBuilder.where();
            where.eq("id", surveyId);
            PreparedQuery<Survey> preparedQuery = queryBuilder.prepare();
            surveys = getDatabaseHelper().getSurveyRuntimeExceptionDao().query(preparedQuery);
        } catch (SQLException e) {
            return;
        }
        survey = surveys.get(0);

        final Contaxt contaxt = (Contaxt) getIntent().getSerializableExtra("contaxt");

        TextView titleTextView = (TextView) findViewById(R.id.title);
        titleTextView.setText(survey.getTitle());

        TextView summaryTextView = (TextView) findViewById(R.id.summary);
        // The format string receives the number of users who voted first and the attendee count
        // second.
        String summary = String.format(getResources().getString(R.string.survey_results_summary), survey.getUsersVoted(), contaxt.getAttendeeCount());
        summaryTextView.setText(summary);

        // initialize list view
        ListView listView = (ListView) findViewById(R.id.vote_list_view);
        final SurveyVotesListAdapter listAdapter = new SurveyVotesListAdapter(this, survey);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        SurveyOption option = survey.getSurveyOptions().get(position);
                        // A tap toggles the tapped option. Selecting one in a "single" survey
                        // clears every other option, compared by identity, while deselecting
                        // leaves the others untouched. notifyDataSetChanged then redraws the
                        // checkboxes.
                        if (!option.isVoted()) {
                            option.setVoted(true);
                            if ("single".equals(survey.getSurveyType())) {
                                for (SurveyOption deselectOption : survey.getSurveyOptions()) {
                                    if (deselectOption != option) {
                                        deselectOption.setVoted(false);
                                    }
                                }
                            }
                        } else {
                            option.setVoted(false);
                        }
                        listAdapter.notifyDataSetChanged();
                    }
                });

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reports a cancel to the caller and plays the slide-down exit animation.
        setResult(RESULT_CANCELED);
        overridePendingTransition(R.anim.none, R.anim.slide_out_bottom);
    }

    /**
     * Takes a View parameter so it can be bound as a click handler.
     */
    public void vote(View view) {
        // send votes to server
        Votes votes = new Votes();
        // Collects the ids of every option currently flagged as voted; if nothing is selected, an
        // empty list is sent.
        votes.setSurveyOptionIds(new ArrayList<>());
        for (SurveyOption surveyOption : survey.getSurveyOptions()) {
            if (surveyOption.isVoted()) {
                votes.getSurveyOptionIds().add(surveyOption.getId());
            }
        }
        SurveysVotesPostRequest request = new SurveysVotesPostRequest(survey.getId(), votes);
        spiceManager.execute(request, new SurveysVotesPostRequestListener());
        // Stays visible until one of the two listener callbacks hides it.
        progressBar.setVisibility(View.VISIBLE);
    }

    private class SurveysVotesPostRequestListener implements RequestListener<SurveyWrapper> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            progressBar.setVisibility(View.GONE);
            checkRequestException(spiceException);
        }

        @Override
        public void onRequestSuccess(SurveyWrapper surveyWrapper) {
            progressBar.setVisibility(View.GONE);
            // The survey returned by the server overwrites the stored row, so the local copy
            // matches the server's vote counts when the caller reloads it.
            getDatabaseHelper().getSurveyRuntimeExceptionDao().update(surveyWrapper.getSurvey());
            setResult(RESULT_OK);
            finish();
            overridePendingTransition(R.anim.none, R.anim.slide_out_bottom);
        }
    }
}
