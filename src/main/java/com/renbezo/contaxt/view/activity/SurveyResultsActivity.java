/*
 * Shows the results of one survey. onCreate loads the survey whose id comes in the "surveyId"
 * extra through an ORMLite query, sorts its options, and fills the title and a summary of votes
 * against the attendee count of the contaxt passed as a serialized extra. The options are listed
 * through SurveyResultsListAdapter. Back closes the screen with a slide-out-to-bottom animation.
 */
package com.renbezo.contaxt.view.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.renbezo.contaxt.R;
import com.renbezo.contaxt.model.Contaxt;
import com.renbezo.contaxt.model.Survey;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

public class SurveyResultsActivity extends BaseActivity {

    // Held here, since the list adapter keeps only a weak reference to it.
    Survey survey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey_results);

        // The extras bundle must exist and carry "surveyId".
        final int surveyId = getIntent().getExtras().getInt("surveyId");

        List<Survey> surveys;
        try {
            QueryBuilder<Survey, Integer> queryBuilder = getDatabaseHelper().getSurveyRuntimeExceptionDao().queryBuilder();

            Where<Survey, Integer> where = queryBuilder.where();

            where.eq("id", surveyId);

            // Prepared query filtering the survey table on its "id" column.
            PreparedQuery<Survey> preparedQuery = queryBuilder.prepare();

            surveys = getDatabaseHelper().getSurveyRuntimeExceptionDao().query(preparedQuery);

        } catch (SQLException e) {
            // On a database error the screen keeps the inflated layout but no content is filled.
            return;
        }

        // The query filters on id, so the first row is the survey asked for.
        survey = surveys.get(0);
        // Sorts the options in place by their natural order before the adapter reads them.
        Collections.sort(survey.getSurveyOptions());

        Contaxt contaxt = (Contaxt) getIntent().getSerializableExtra("contaxt");

        TextView titleTextView = (TextView) findViewById(R.id.title);

        titleTextView.setText(survey.getTitle());

        TextView summaryTextView = (TextView) findViewById(R.id.summary);

        // Format arguments go in order: number of users who voted, then the contaxt's attendee
        // count.
        String summary = String.format(getResources().getString(R.string.survey_results_summary),
                survey.getUsersVoted(),
                contaxt.getAttendeeCount());

        summaryTextView.setText(summary);

        ListView resultsListView = (ListView) findViewById(R.id.results_list_view);

        resultsListView.setAdapter(new SurveyResultsListAdapter(this, survey));

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Called after super.onBackPressed() so the transition applies to the closing activity.
        overridePendingTransition(R.anim.none, R.anim.slide_out_bottom);
    }
}
