/*
 * Notification preferences, with one SettingsPushEmail for each kind of event, mapped from
 * snake_case JSON keys; unknown keys are ignored. Every field starts with a fresh default
 * instance, so the getters return non-null values until a null is set or read.
 */
package com.renbezo.contaxt.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SettingsNotifications implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * Because of these initializers, a JSON body that lacks a key leaves that setting at its
	 * default instead of null.
	 */
	@JsonProperty(value = "new_message")
	SettingsPushEmail newMessage = new SettingsPushEmail();
	@JsonProperty(value = "new_attendee")
	SettingsPushEmail newAttendee = new SettingsPushEmail();
	@JsonProperty(value = "contaxt_invitation")
	SettingsPushEmail contaxtInvitation = new SettingsPushEmail();
	@JsonProperty(value = "new_survey")
	SettingsPushEmail newSurvey = new SettingsPushEmail();
	
	public SettingsNotifications(){
		newMessage = new SettingsPushEmail();
		newAttendee = new SettingsPushEmail();
	}
	
	
	public SettingsPushEmail getNewMessage() {
		return newMessage;
	}
	public void setNewMessage(SettingsPushEmail newMessage) {
		this.newMessage = newMessage;
	}
	public SettingsPushEmail getNewAttendee() {
		return newAttendee;
	}
	public void setNewAttendee(SettingsPushEmail newAttendee) {
		this.newAttendee = newAttendee;
	}
	public SettingsPushEmail getContaxtInvitation() {
		return contaxtInvitation;
	}
	public void setContaxtInvitation(SettingsPushEmail contaxtInvitation) {
		this.contaxtInvitation = contaxtInvitation;
	}
	public SettingsPushEmail getNewSurvey() {
		return newSurvey;
	}
	public void setNewSurvey(SettingsPushEmail newSurvey) {
		this.newSurvey = newSurvey;
	}

	

}
