package com.renbezo.contaxt.model;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A message the server wants shown to the user in a dialog, with one or two buttons.
 * The server sends an empty object when there is none.
 */
public class EAM extends BaseResponseObject {

	private static final long serialVersionUID = 1L;

	private String uid;

	private String headline;

	private String text;

	/** how often the dialog may be shown; -1 means without limit */
	private int showmax;

	private EAMButton button1;

	private EAMButton button2;

	/** kept on the device only: how often a discard button was pressed */
	@JsonProperty("number_of_times_shown")
	private int numberOfTimesShown;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getHeadline() {
		return headline;
	}

	public void setHeadline(String headline) {
		this.headline = headline;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getShowmax() {
		return showmax;
	}

	public void setShowmax(int showmax) {
		this.showmax = showmax;
	}

	public EAMButton getButton1() {
		return button1;
	}

	public void setButton1(EAMButton button1) {
		this.button1 = button1;
	}

	public EAMButton getButton2() {
		return button2;
	}

	public void setButton2(EAMButton button2) {
		this.button2 = button2;
	}

	public int getNumberOfTimesShown() {
		return numberOfTimesShown;
	}

	public void setNumberOfTimesShown(int numberOfTimesShown) {
		this.numberOfTimesShown = numberOfTimesShown;
	}

	/**
	 * An EAM without uid is the empty one the server sends when there is nothing to show.
	 */
	@JsonIgnore
	public boolean isEmpty() {
		return uid == null;
	}
}
