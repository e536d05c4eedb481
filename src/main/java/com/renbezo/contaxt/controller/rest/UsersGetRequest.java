/*
 * Loads one user by id with a conditional GET. The ETag held on the passed User is sent as
 * If-None-Match. A 304 answer returns that same object, while a full answer unwraps the
 * UserWrapper and stores the new ETag on the User it returns.
 */
package com.renbezo.contaxt.controller.rest;

import com.renbezo.contaxt.model.User;
import com.renbezo.contaxt.model.wrapper.UserWrapper;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public class UsersGetRequest extends BaseRequest<User> {

	private User user;

	public UsersGetRequest(User user) {
		super(User.class);
		this.user = user;
	}

	@Override
	String getResourcePath() {
		return "users/{id}";
	}

	@Override
	public User loadDataFromNetwork() throws Exception {
		HttpHeaders httpHeaders = getHttpHeaders();
		// If no ETag is stored, the request is unconditional and the server sends the full user.
		if (user != null && user.getETag() != null) {
			httpHeaders.setIfNoneMatch(user.getETag());
		}
		HttpEntity<?> entity = new HttpEntity<Object>(httpHeaders);

		ResponseEntity<UserWrapper> response = getRestTemplate().exchange(
				getResourceUrl(), HttpMethod.GET, entity, UserWrapper.class,
				user.getId());

		if (response.getStatusCode().equals(HttpStatus.NOT_MODIFIED)) {
			return user;
		} else {
			user = response.getBody().getUser();
			// Storing the ETag on the user lets a later request built from this object revalidate
			// it.
			user.setETag(response.getHeaders().getETag());
			return user;
		}
	}

}
