/*
 * Shows survey results as one row per option, with the option title, its share of all votes as a
 * whole percentage, a colored bar sized by that share, and a check mark on options the user voted
 * for. The constructor scans the options once to record whether the user voted for anything, and
 * that decides whether rows without a vote keep room for the check. Each getView call inflates a
 * fresh row and sets weights on the bar and a blank view that share one LinearLayout. Once the row
 * is laid out, the title is padded to sit either inside the bar or just past its end, depending on
 * the measured widths.
 */
package com.renbezo.contaxt.view.activity;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbezo.contaxt.R;
import com.renbezo.contaxt.model.Survey;
import com.renbezo.contaxt.model.SurveyOption;

import java.lang.ref.WeakReference;

public class SurveyResultsListAdapter extends BaseAdapter {

    /**
     * Count, item and id lookups all go through survey.get(), so they depend on the Survey still
     * being held strongly somewhere else while the list is shown.
     */
    WeakReference<BaseActivity> baseActivity;

    LayoutInflater inflater;

    /**
     * True when at least one option was marked voted at construction time; later changes to the
     * options do not update it.
     */
    boolean didUserVote;

    WeakReference<Survey> survey;

    /**
     * Pixel values for 5dp and 10dp, converted once by dp2px and used for the minimum bar width
     * and the title padding.
     */
    int dp5;
    int dp10;

    public SurveyResultsListAdapter(BaseActivity baseActivity, Survey survey) {
        this.baseActivity = new WeakReference<BaseActivity>(baseActivity);
        inflater = (LayoutInflater) baseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.survey = new WeakReference<Survey>(survey);
        for (SurveyOption surveyOption : survey.getSurveyOptions()) {
            if (surveyOption.isVoted()) {
                didUserVote = true;
                break;
            }
        }
        dp5 = baseActivity.dp2px(5);
        dp10 = baseActivity.dp2px(10);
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
        View bar;
        View blank;
        View check;
        TextView percentageTextView;
        TextView titleTextView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = inflater.inflate(R.layout.survey_result_list_item, parent, false);
        // configure view holder
        final ViewHolder viewHolder = new ViewHolder();
        viewHolder.bar = view.findViewById(R.id.bar);
        viewHolder.blank = view.findViewById(R.id.blank);
        viewHolder.check = view.findViewById(R.id.check);
        viewHolder.titleTextView = (TextView) view.findViewById(R.id.title);
        viewHolder.percentageTextView = (TextView) view.findViewById(R.id.percentage);
        view.setTag(viewHolder);

        // fill data
        final SurveyOption option = (SurveyOption) getItem(position);

        // The option's fraction of all votes; for example, 3 votes out of 12 gives 0.25 and shows
        // 25%. The int cast truncates, so 2 out of 3 shows 66%.
        float result = (float) option.getVotes().intValue() / survey.get().getTotalVotes().intValue();
        int percentage = (int) (result * 100);

        // Voted rows show the check. When the user voted for some other option, this row keeps the
        // check's space as INVISIBLE so titles line up; with no vote at all, GONE removes the
        // space.
        if (option.isVoted()) {
            viewHolder.check.setVisibility(View.VISIBLE);
        } else {
            if (didUserVote) {
                viewHolder.check.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.check.setVisibility(View.GONE);
            }
        }
        viewHolder.titleTextView.setText(option.getTitle());
        viewHolder.percentageTextView.setText(percentage + "%");

        // color bar
        try {
            // parseColor throws IllegalArgumentException on a string it cannot read, so the row
            // falls back to the palette by position modulo its length; for example, position 7
            // with 5 colors uses index 2.
            viewHolder.bar.setBackgroundColor(Color.parseColor(option.getColor()));
        } catch (IllegalArgumentException e) {
            viewHolder.bar.setBackgroundColor(Color.parseColor(SurveyOption.colors[position % SurveyOption.colors.length]));
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.bar.getLayoutParams();
        // A share above 1% gets a weight equal to that share and zero width, so LinearLayout
        // splits the space by weight; a smaller share gets a fixed 5dp sliver so the bar stays
        // visible.
        if (result > 0.01f) {
            params.weight = result;
            params.width = 0;
        } else {
            params.weight = 0;
            params.width = dp5;
        }
        viewHolder.bar.setLayoutParams(params);

        // blank fills the remaining width
        params = (LinearLayout.LayoutParams) viewHolder.blank.getLayoutParams();
        // The blank view takes the complementary weight, so for a 0.25 bar it gets 0.75 and the
        // two always add up to 1. For a sliver bar, which has weight 0, the blank gets weight 1
        // and fills everything after the 5dp.
        if (result > 0.01f) {
            params.weight = 1f - result;
        } else {
            params.weight = 1;
        }
        viewHolder.blank.setLayoutParams(params);

        view.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Runs once for this row, so listeners don't pile up with every getView.
                        viewHolder.titleTextView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // Widths are only known after layout. If the title plus 10dp on each side
                        // fits inside the bar, it sits over the bar; otherwise the left padding
                        // pushes it past the bar's end plus 5dp.
                        if (viewHolder.titleTextView.getWidth() + dp10 + dp10 < viewHolder.bar.getWidth()) {
                            viewHolder.titleTextView.setPadding(dp10, 0, dp10, 0);
                        } else {
                            viewHolder.titleTextView.setPadding(viewHolder.bar.getWidth() + dp5, 0, dp10, 0);
                        }
                    }
                });

        return view;
    }
}
