/*
 * Registers a user by POSTing it, wrapped in a UserWrapper, to the users collection, and returns
 * the AccessToken from the response body.
 */
package com.renbezo.contaxt.controller.rest;

import com.renbezo.contaxt.model.AccessToken;
import com.renbezo.contaxt.model.User;
import com.renbezo.contaxt.model.wrapper.UserWrapper;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

public class UsersPostRequest extends BaseRequest<AccessToken> {

	/**
	 * Each instance gets its own wrapper, so it only ever holds the user passed to its
	 * constructor.
	 */
	private UserWrapper userWrapper = new UserWrapper();

	public UsersPostRequest(User user) {
		super(null);
		userWrapper.setUser(user);
	}

	@Override
	String getResourcePath() {
		return "users";
	}

	@Override
	public AccessToken loadDataFromNetwork() throws Exception {
		HttpEntity<UserWrapper> entity = new HttpEntity<>(userWrapper,
				getHttpHeaders());

		// No URI variables are passed because the "users" path has no placeholders.
		ResponseEntity<AccessToken> response = getRestTemplate().exchange(
				getResourceUrl(), HttpMethod.POST, entity, AccessToken.class);

		return response.getBody();
	}

}
