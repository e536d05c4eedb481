/*
 * Wraps a User under the key "user". For changes that require it, the wrapper also carries the
 * current password under current_password. Unknown response keys are ignored.
 */
package com.renbezo.contaxt.model.wrapper;

import com.renbezo.contaxt.model.BaseResponseObject;
import com.renbezo.contaxt.model.User;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserWrapper extends BaseResponseObject {

	private static final long serialVersionUID = 1L;

	/**
	 * The only other content of the wrapper. Jackson leaves it null when a response has no "user"
	 * key.
	 */
	private User user;

	/**
	 * Sent only with changes that need the current password; left out when null.
	 */
	@JsonProperty("current_password")
	private String currentPassword;

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public String getCurrentPassword() {
		return currentPassword;
	}

	public void setCurrentPassword(String currentPassword) {
		this.currentPassword = currentPassword;
	}
}
