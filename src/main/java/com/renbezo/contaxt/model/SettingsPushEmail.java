package com.renbezo.contaxt.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Whether one kind of notification comes as a push notification and as an email.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SettingsPushEmail implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean push;

	private boolean email;

	public boolean isPush() {
		return push;
	}

	public void setPush(boolean push) {
		this.push = push;
	}

	public boolean isEmail() {
		return email;
	}

	public void setEmail(boolean email) {
		this.email = email;
	}
}
