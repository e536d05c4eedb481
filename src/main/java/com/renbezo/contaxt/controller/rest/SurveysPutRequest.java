/*
 * Updates an existing survey with a PUT. The survey goes out inside a SurveyWrapper, its own id
 * fills {id} in the path, and the server's returned wrapper is passed back to the caller.
 */
package com.renbezo.contaxt.controller.rest;

import com.renbezo.contaxt.model.Survey;
import com.renbezo.contaxt.model.wrapper.SurveyWrapper;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * Rest api wrapper for <code>PUT surveys/{id}</code>
 */
public class SurveysPutRequest extends BaseRequest<SurveyWrapper> {

    private SurveyWrapper surveyWrapper;

    /**
     * The survey must already exist on the server, because its id is read when the request is
     * sent.
     */
    public SurveysPutRequest(Survey survey) {
        super(SurveyWrapper.class);
        surveyWrapper = new SurveyWrapper();
        surveyWrapper.setSurvey(survey);
    }

    @Override public SurveyWrapper loadDataFromNetwork() throws Exception {
        HttpEntity<SurveyWrapper> requestEntity = new HttpEntity<>(surveyWrapper, getHttpHeaders());
        // The id is read from the wrapped survey at send time, so changing the survey before
        // sending changes the target path.
        ResponseEntity<SurveyWrapper> response =
                getRestTemplate().exchange(getResourceUrl(), HttpMethod.PUT, requestEntity, SurveyWrapper.class, surveyWrapper.getSurvey().getId());
        return response.getBody();
    }

    @Override
    String getResourcePath() {
        return "surveys/{id}";
    }
}
