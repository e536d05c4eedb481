/*
 * Fetches an AccessToken with a GET whose path embeds the token given to the constructor. The
 * response body is returned as it comes, with no ETag handling.
 */
package com.renbezo.contaxt.controller.rest;

import com.renbezo.contaxt.model.AccessToken;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

public class TemporaryTokenGetRequest extends BaseRequest<AccessToken> {

	private String xingToken;

	public TemporaryTokenGetRequest(String xingToken) {
		super(AccessToken.class);
		this.xingToken = xingToken;
	}

	@Override
	String getResourcePath() {
		// RestTemplate fills "{1}" by position, so xingToken, the only URI variable passed to
		// exchange, takes its place.
		return "temporary_tokens/{1}";
	}

	@Override
	public AccessToken loadDataFromNetwork() throws Exception {
		HttpEntity<?> entity = new HttpEntity<Object>(getHttpHeaders());

		ResponseEntity<AccessToken> response = getRestTemplate().exchange(
				getResourceUrl(), HttpMethod.GET, entity, AccessToken.class,
				xingToken);
		return response.getBody();
	}

}
