/*
 * Updates a user with a PUT of a UserWrapper to that user's path, and can also carry the current
 * password in the body. The {id} placeholder is taken from the wrapped user's id, and nothing is
 * returned.
 */
package com.renbezo.contaxt.controller.rest;

import com.renbezo.contaxt.model.User;
import com.renbezo.contaxt.model.wrapper.UserWrapper;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

public class UsersPutRequest extends BaseRequest<Void> {

	private UserWrapper userWrapper = new UserWrapper();

	public UsersPutRequest(User user) {
		super(null);
		userWrapper.setUser(user);
	}

	/**
	 * Works like the one-argument constructor but also puts currentPassword into the wrapper sent
	 * as the body.
	 */
	public UsersPutRequest(User user, String currentPassword) {
		super(null);
		userWrapper.setUser(user);
		userWrapper.setCurrentPassword(currentPassword);
	}

	@Override
	String getResourcePath() {
		return "users/{id}";
	}

	@Override
	public Void loadDataFromNetwork() throws Exception {
		HttpEntity<UserWrapper> entity = new HttpEntity<>(userWrapper,
				getHttpHeaders());

		ResponseEntity<Void> response = getRestTemplate().exchange(
				getResourceUrl(), HttpMethod.PUT, entity, Void.class,
				userWrapper.getUser().getId());

		// With Void as the response type, the body returned here is null.
		return response.getBody();
	}

}
