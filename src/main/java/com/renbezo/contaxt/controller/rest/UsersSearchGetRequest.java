/*
 * Searches users by a query string with a conditional GET. The ETag held on the previous
 * UsersWrapper goes out as If-None-Match. A 304 returns that previous wrapper unchanged; otherwise
 * the new wrapper is returned with the response's ETag stored on it.
 */
package com.renbezo.contaxt.controller.rest;

import com.renbezo.contaxt.model.wrapper.UsersWrapper;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public class UsersSearchGetRequest extends BaseRequest<UsersWrapper> {

	private UsersWrapper usersWrapper;
	private String query;

	public UsersSearchGetRequest(UsersWrapper usersWrapper, String query) {
		super(null);
		this.usersWrapper = usersWrapper;
		this.query = query;
	}

	@Override
	String getResourcePath() {
		// The {query} placeholder is filled from the query field, the single URI variable passed
		// to exchange.
		return "users/search?query={query}";
	}

	@Override
	public UsersWrapper loadDataFromNetwork() throws Exception {
		HttpHeaders httpHeaders = getHttpHeaders();
		// usersWrapper may be null, for example on a first search, and then the request is
		// unconditional.
		if (usersWrapper != null && usersWrapper.getETag() != null) {
			httpHeaders.setIfNoneMatch(usersWrapper.getETag());
		}
		HttpEntity<?> entity = new HttpEntity<Object>(httpHeaders);

		ResponseEntity<UsersWrapper> response = getRestTemplate().exchange(
				getResourceUrl(), HttpMethod.GET, entity, UsersWrapper.class,
				query);

		if (response.getStatusCode().equals(HttpStatus.NOT_MODIFIED)) {
			return usersWrapper;
		} else {
			// The fresh wrapper replaces the field, so a later call on this instance would
			// revalidate with the new ETag.
			usersWrapper = response.getBody();
			usersWrapper.setETag(response.getHeaders().getETag());
			return usersWrapper;
		}
	}

}
