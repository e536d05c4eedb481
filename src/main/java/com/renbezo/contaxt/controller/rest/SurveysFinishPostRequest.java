/*
 * Marks a survey as finished by POSTing to surveys/{id}/finish with headers only and no payload.
 */
package com.renbezo.contaxt.controller.rest;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * Rest api wrapper for <code>POST surveys/{id}/finish</code>
 */
public class SurveysFinishPostRequest extends BaseRequest<Void> {

    int surveyId;

    public SurveysFinishPostRequest(int surveyId) {
        super(Void.class);
        this.surveyId = surveyId;
    }

    @Override public Void loadDataFromNetwork() throws Exception {
        // Only headers are set; the String type parameter has no effect because the body is null.
        HttpEntity<String> requestEntity = new HttpEntity<>(getHttpHeaders());
        ResponseEntity<Void> response =
                getRestTemplate().exchange(getResourceUrl(), HttpMethod.POST, requestEntity, Void.class,surveyId);
        return response.getBody();
    }

    @Override
    String getResourcePath() {
        return "surveys/{id}/finish";
    }
}
