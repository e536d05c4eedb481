/*
 * Response object for user settings. Notifications starts as an empty SettingsNotifications, so it
 * stays non-null unless null is set.
 */
package com.renbezo.contaxt.model;

public class Settings extends BaseResponseObject{
	private static final long serialVersionUID = 1L;
	
	private SettingsNotifications notifications = new SettingsNotifications();

	public SettingsNotifications getNotifications() {
		return notifications;
	}


	public void setNotifications(SettingsNotifications notifications) {
		this.notifications = notifications;
	}


}
