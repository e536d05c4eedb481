package com.renbezo.contaxt.model;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The access token the server hands out on sign in and sign up.
 */
public class AccessToken extends BaseResponseObject {

	private static final long serialVersionUID = 1L;

	@JsonProperty("access_token")
	private String accessToken;

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
}
