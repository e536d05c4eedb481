/*
 * Shows the settings page of the contaxt held by the host ContaxtActivity, which is reached
 * through a WeakReference. onCreateView fills in the creation date, disables the edit entries when
 * the current user is not the initiator, and wraps the mute Switch in a SilentSwitch. onStart
 * syncs the switch, attaches its listener and sets the attendance and leave/delete texts; onStop
 * detaches the listener, so mute toggles reach the activity only while the fragment is started.
 * showHeader animates the scroll view's top padding to follow the activity's header.
 */
package com.renbezo.contaxt.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.renbezo.contaxt.R;
import com.renbezo.contaxt.controller.DataController;
import com.renbezo.contaxt.view.SilentSwitch;
import com.renbezo.contaxt.view.activity.ContaxtActivity;

import java.lang.ref.WeakReference;

public class ContaxtSettingsFragment extends Fragment {

    private WeakReference<ContaxtActivity> contaxtActivity;
    private SilentSwitch muteSwitch;
    private TextView attendanceSettings;
    private ScrollView scrollView;
    private TextView leaveContaxtButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contaxt_settings, container, false);

        contaxtActivity = new WeakReference<ContaxtActivity>((ContaxtActivity) getActivity());
        
        // views
        scrollView = (ScrollView) view.findViewById(R.id.scroll_view);
        TextView contaxtCreatedTextView = (TextView) view.findViewById(R.id.contaxt_created);
        // Formats the creation date in the device's medium date style for the current locale.
        String dateString = DateFormat.getMediumDateFormat(contaxtActivity.get()).format(contaxtActivity.get().getContaxt().getCreatedAt());
        contaxtCreatedTextView.setText(getResources().getString(R.string.contaxt_created_on) + " " + dateString);
        attendanceSettings = (TextView) view.findViewById(R.id.attendance_settings);

        // Only the contaxt's initiator keeps the edit-contaxt and edit-attendance entries enabled;
        // for everyone else both are disabled here.
        if (contaxtActivity.get().getContaxt().getInitiatorId().compareTo(DataController.getMe().getId()) != 0) {
            view.findViewById(R.id.edit_contaxt).setEnabled(false);
            view.findViewById(R.id.edit_attendance_settings).setEnabled(false);
        }

        muteSwitch = new SilentSwitch(contaxtActivity.get(), (Switch) view.findViewById(R.id.switch_mute_contaxt));
        leaveContaxtButton = (TextView) view.findViewById(R.id.leave_contaxt_button);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The switch is checked when the contaxt is not muted. It is set silently before the
        // listener is attached, so this initial sync does not call toggleMute.
        muteSwitch.silentlySetChecked(!contaxtActivity.get().getContaxt().isMuted());
        muteSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                contaxtActivity.get().toggleMute(buttonView);
            }
        });

        if (contaxtActivity.get().getContaxt().isPublic()) {
            attendanceSettings.setText(R.string.code_or_invitation);
        } else {
            attendanceSettings.setText(R.string.personal_invitation);
        }

        scrollView.setPadding(0, contaxtActivity.get().isShowHeader() ? contaxtActivity.get().getShowHeaderHeight() : contaxtActivity.get().getHideHeaderHeight(), 0, 0);

        // With more than one attendee the button offers leaving; with one or none it offers
        // deleting. For example, a contaxt with 1 attendee shows delete_contaxt.
        leaveContaxtButton.setText(contaxtActivity.get().getContaxt().getAttendeeCount() > 1 ? R.string.leave_contaxt : R.string.delete_contaxt);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Detached on stop and reattached in onStart, so a switch change made while the fragment
        // is stopped never calls toggleMute.
        muteSwitch.setOnCheckedChangeListener(null);
    }

    /**
     * Works like the scroll animation elsewhere in the activity. For example, moving from 50 to
     * 200, at interpolatedTime 0.5 the padding is 50 + (int)(150 * 0.5) = 125. The start value is
     * read at call time, so an interrupted animation resumes from its current padding.
     */
    public void showHeader(final boolean showHeader) {

        final int oldPadding = scrollView.getPaddingTop();
        final int newPadding = showHeader ? contaxtActivity.get().getShowHeaderHeight() : contaxtActivity.get().getHideHeaderHeight();

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                scrollView.setPadding(0, oldPadding + (int) ((newPadding - oldPadding) * interpolatedTime), 0, 0);
            }
        };
        animation.setDuration(ContaxtActivity.headerAnimationDuration);
        scrollView.startAnimation(animation);
    }
}
