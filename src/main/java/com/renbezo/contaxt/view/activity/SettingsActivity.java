/*
 * Shows the notification settings as eight switches, loads them from the cache or defaults on
 * create, and asks the server again on every start. Each toggle sends the whole Settings object
 * with a PUT. The switches are SilentSwitch wrappers, so values set by code through showSettings
 * do not fire the change listener and start another PUT. The settings field is both what the
 * screen shows and what gets sent: readSettings copies all switches into it, and showSettings
 * copies it back. When the device is offline or a PUT fails, the toggled switch is flipped back.
 */
package com.renbezo.contaxt.view.activity;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.renbezo.contaxt.R;
import com.renbezo.contaxt.controller.ConnectionChangeReceiver;
import com.renbezo.contaxt.controller.DataController;
import com.renbezo.contaxt.controller.rest.SettingsGetRequest;
import com.renbezo.contaxt.controller.rest.SettingsPutRequest;
import com.renbezo.contaxt.model.Settings;
import com.renbezo.contaxt.model.SettingsNotifications;
import com.renbezo.contaxt.view.SilentSwitch;

/**
 * Notification settings: push and e-mail for new messages, new attendees, invitations and new
 * surveys. Every change is sent at once.
 */
public class SettingsActivity extends BaseActivity {

	private Settings settings;

	/**
	 * There are eight switches, one for each event and channel; createSwitch gives each one its
	 * own change listener.
	 */
	private SilentSwitch pushNewMessage, pushNewAttendee, pushNewInvitation, pushNewSurvey;
	private SilentSwitch emailNewMessage, emailNewAttendee, emailNewInvitation, emailNewSurvey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		pushNewMessage = createSwitch(R.id.push_new_message);
		pushNewAttendee = createSwitch(R.id.push_new_attendee);
		pushNewInvitation = createSwitch(R.id.push_new_invitation);
		pushNewSurvey = createSwitch(R.id.push_new_survey);
		emailNewMessage = createSwitch(R.id.email_new_message);
		emailNewAttendee = createSwitch(R.id.email_new_attendee);
		emailNewInvitation = createSwitch(R.id.email_new_invitation);
		emailNewSurvey = createSwitch(R.id.email_new_survey);

		// The cache is empty after a logout; the defaults show until the server answers.
		settings = DataController.getSettings();
		if (settings == null) {
			settings = new Settings();
		}
		showSettings();
	}

	@Override
	public void onStart() {
		super.onStart();
		if (ConnectionChangeReceiver.isConnected()) {
			// This runs on every start, so the switches pick up server changes after the user
			// returns to this screen; offline, the cached or default values stay.
			SettingsGetRequest settingsGetRequest = new SettingsGetRequest(DataController.getSettings());
			spiceManager.execute(settingsGetRequest, new SettingsGetRequestListener());
		}
	}

	/**
	 * Wraps the layout's switch so that it can be set without firing its listener.
	 */
	private SilentSwitch createSwitch(int id) {
		SilentSwitch silentSwitch = new SilentSwitch(this, (Switch) findViewById(id));
		// Each listener holds its own switch, so a revert touches only the switch the user
		// flipped.
		silentSwitch.setOnCheckedChangeListener(new SettingsChangeListener(silentSwitch));
		return silentSwitch;
	}

	/**
	 * Copies settings into the switches without firing listeners; otherwise each refresh from the
	 * server would send one PUT per switch. It needs the notifications object and its four entries
	 * to be non-null, and this also holds for a new Settings().
	 */
	private void showSettings() {
		SettingsNotifications notifications = settings.getNotifications();
		pushNewMessage.silentlySetChecked(notifications.getNewMessage().isPush());
		pushNewAttendee.silentlySetChecked(notifications.getNewAttendee().isPush());
		pushNewInvitation.silentlySetChecked(notifications.getContaxtInvitation().isPush());
		pushNewSurvey.silentlySetChecked(notifications.getNewSurvey().isPush());
		emailNewMessage.silentlySetChecked(notifications.getNewMessage().isEmail());
		emailNewAttendee.silentlySetChecked(notifications.getNewAttendee().isEmail());
		emailNewInvitation.silentlySetChecked(notifications.getContaxtInvitation().isEmail());
		emailNewSurvey.silentlySetChecked(notifications.getNewSurvey().isEmail());
	}

	/**
	 * Does the reverse of showSettings: it writes all eight switch states into the shared settings
	 * object, so a PUT always carries the full state and not only the flipped switch.
	 */
	private void readSettings() {
		SettingsNotifications notifications = settings.getNotifications();
		notifications.getNewMessage().setPush(pushNewMessage.isChecked());
		notifications.getNewAttendee().setPush(pushNewAttendee.isChecked());
		notifications.getContaxtInvitation().setPush(pushNewInvitation.isChecked());
		notifications.getNewSurvey().setPush(pushNewSurvey.isChecked());
		notifications.getNewMessage().setEmail(emailNewMessage.isChecked());
		notifications.getNewAttendee().setEmail(emailNewAttendee.isChecked());
		notifications.getContaxtInvitation().setEmail(emailNewInvitation.isChecked());
		notifications.getNewSurvey().setEmail(emailNewSurvey.isChecked());
	}

	private class SettingsChangeListener implements CompoundButton.OnCheckedChangeListener {

		private SilentSwitch silentSwitch;

		public SettingsChangeListener(SilentSwitch silentSwitch) {
			this.silentSwitch = silentSwitch;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Offline, the switch is flipped back silently. For example, turning it on gives
			// isChecked true, it is set back to false, and nothing is sent.
			if (!ConnectionChangeReceiver.isConnected()) {
				showOffline();
				silentSwitch.silentlySetChecked(!isChecked);
			} else {
				readSettings();
				// The registration id from DataController goes along with the settings.
				SettingsPutRequest settingsPutRequest = new SettingsPutRequest(settings, DataController.getRegId());
				// The listener gets the new state, so that a failure can restore the old one.
				spiceManager.execute(settingsPutRequest, new SettingsPutRequestListener(silentSwitch, isChecked));
			}
		}

	}

	private class SettingsGetRequestListener implements RequestListener<Settings> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			checkRequestException(spiceException);
		}

		@Override
		public void onRequestSuccess(Settings result) {
			// The server's object replaces the local one, and later reads and PUTs go into it.
			settings = result;
			DataController.setSettings(settings);
			showSettings();
		}

	}

	private class SettingsPutRequestListener implements RequestListener<Void> {

		private SilentSwitch silentSwitch;
		private boolean isChecked;

		public SettingsPutRequestListener(SilentSwitch silentSwitch, boolean isChecked) {
			this.silentSwitch = silentSwitch;
			this.isChecked = isChecked;
		}

		/**
		 * The switch goes back to what the server still has.
		 */
		@Override
		public void onRequestFailure(SpiceException spiceException) {
			silentSwitch.silentlySetChecked(!isChecked);
			// readSettings follows the revert because settings was already changed before the PUT;
			// this call brings the object back in line with the switches.
			readSettings();
			checkRequestException(spiceException);
		}

		@Override
		public void onRequestSuccess(Void result) {
			// The cache is updated only after the server has accepted the change.
			DataController.setSettings(settings);
		}

	}

}
