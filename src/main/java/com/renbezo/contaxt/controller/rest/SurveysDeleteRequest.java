/*
 * Deletes a survey by id with a bodyless DELETE, passing the survey id as the {id} URI variable.
 */
package com.renbezo.contaxt.controller.rest;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * Rest api wrapper for <code>DELETE surveys/{id}</code>
 */
public class SurveysDeleteRequest extends BaseRequest<Void> {

    private int surveyId;

    public SurveysDeleteRequest(int surveyId) {
        super(Void.class);
        this.surveyId = surveyId;
    }

    @Override public Void loadDataFromNetwork() throws Exception {
        HttpEntity<?> requestEntity = new HttpEntity<>(getHttpHeaders());
        ResponseEntity<Void> response =
                getRestTemplate().exchange(getResourceUrl(), HttpMethod.DELETE, requestEntity, Void.class, surveyId);
        return response.getBody();
    }

    @Override
    String getResourcePath() {
        return "surveys/{id}";
    }
}
