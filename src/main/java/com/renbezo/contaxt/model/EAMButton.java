package com.renbezo.contaxt.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A button of an EAM dialog: its text, an optional link to open and whether pressing it counts
 * as one showing of the EAM.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EAMButton implements Serializable {

	private static final long serialVersionUID = 1L;

	private String text;

	private String link;

	private boolean discard;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public boolean isDiscard() {
		return discard;
	}

	public void setDiscard(boolean discard) {
		this.discard = discard;
	}
}
