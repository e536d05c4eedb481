/*
 * Sends a POST with only headers and no body to a survey's start endpoint, and returns nothing
 * because the response type is Void.
 */
package com.renbezo.contaxt.controller.rest;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

public class SurveysStartPostRequest extends BaseRequest<Void> {

	int surveyId;

	public SurveysStartPostRequest(int surveyId) {
		super(Void.class);
		this.surveyId = surveyId;
	}

	@Override
	String getResourcePath() {
		// RestTemplate fills the {id} placeholder from surveyId, the trailing URI variable passed
		// to exchange.
		return "surveys/{id}/start";
	}

	@Override
	public Void loadDataFromNetwork() throws Exception {
		// This entity carries headers only, so the POST has no payload.
		HttpEntity<String> entity = new HttpEntity<String>(getHttpHeaders());
		
		ResponseEntity<Void> responseEntity = getRestTemplate().exchange(getResourceUrl(),
				HttpMethod.POST, entity, Void.class, surveyId);
		return responseEntity.getBody();
	}
}
