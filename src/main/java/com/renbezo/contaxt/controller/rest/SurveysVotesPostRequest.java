/*
 * Posts a Votes payload to a survey's votes endpoint and returns the SurveyWrapper parsed from the
 * response body. When the exchange runs, the {id} placeholder in the path is filled from surveyId.
 */
package com.renbezo.contaxt.controller.rest;

import com.renbezo.contaxt.model.Votes;
import com.renbezo.contaxt.model.wrapper.SurveyWrapper;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

public class SurveysVotesPostRequest extends BaseRequest<SurveyWrapper> {

	int surveyId;
	Votes votes;

	public SurveysVotesPostRequest(int surveyId, Votes votes) {
		super(SurveyWrapper.class);
		this.surveyId = surveyId;
		this.votes = votes;
	}

	@Override
	String getResourcePath() {
		return "surveys/{id}/votes";
	}

	@Override
	public SurveyWrapper loadDataFromNetwork() throws Exception {
		// The Votes object becomes the request body and is sent with the headers from
		// getHttpHeaders.
		HttpEntity<Votes> entity = new HttpEntity<Votes>(votes, getHttpHeaders());
		
		ResponseEntity<SurveyWrapper> responseEntity = getRestTemplate().exchange(getResourceUrl(),
				HttpMethod.POST, entity, SurveyWrapper.class, surveyId);
		return responseEntity.getBody();
	}
}
