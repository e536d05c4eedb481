/*
 * Deletes one survey option by id with a DELETE request that has no body and reads no response.
 */
package com.renbezo.contaxt.controller.rest;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;

/**
 * Rest api wrapper for <code>DELETE survey_options/{id}</code>
 */
public class SurveyOptionsDeleteRequest extends BaseRequest<Void> {

    private int surveyOptionId;

    public SurveyOptionsDeleteRequest(int surveyOptionId) {
        super(null);
        this.surveyOptionId = surveyOptionId;
    }

    @Override public Void loadDataFromNetwork() throws Exception {
        HttpEntity<?> requestEntity = new HttpEntity<>(getHttpHeaders());
        // A null response type makes RestTemplate skip reading a body, so the method returns null
        // itself; surveyOptionId fills {id}.
        getRestTemplate().exchange(getResourceUrl(), HttpMethod.DELETE, requestEntity, null, surveyOptionId);
        return null;
    }

    @Override
    String getResourcePath() {
        return "survey_options/{id}";
    }
}
