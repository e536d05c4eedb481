/*
 * Wraps a Profile and an optional base64 avatar for the profile endpoints, and ignores unknown
 * response keys.
 */
package com.renbezo.contaxt.model.wrapper;

import com.renbezo.contaxt.model.BaseResponseObject;
import com.renbezo.contaxt.model.Profile;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProfileWrapper extends BaseResponseObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Profile skips its own null fields when written, so only the fields that are set are sent.
	 */
	private Profile profile;

	/**
	 * The new avatar as base64; left out when null.
	 */
	private String avatar;

	public Profile getProfile() {
		return profile;
	}

	public void setProfile(Profile profile) {
		this.profile = profile;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
