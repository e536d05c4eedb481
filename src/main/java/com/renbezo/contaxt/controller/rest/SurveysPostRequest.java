/*
 * Creates a survey by POSTing it inside a SurveyWrapper and returns the wrapper the server
 * responds with, which holds the created survey.
 */
package com.renbezo.contaxt.controller.rest;

import com.renbezo.contaxt.model.Survey;
import com.renbezo.contaxt.model.wrapper.SurveyWrapper;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * Rest api wrapper for <code>POST surveys</code>
 */
public class SurveysPostRequest extends BaseRequest<SurveyWrapper> {

    private SurveyWrapper surveyWrapper;

    /**
     * The wrapper is built once here, so every call posts the same survey.
     */
    public SurveysPostRequest(Survey survey) {
        super(SurveyWrapper.class);
        surveyWrapper = new SurveyWrapper();
        surveyWrapper.setSurvey(survey);
    }

    @Override public SurveyWrapper loadDataFromNetwork() throws Exception {
        HttpEntity<SurveyWrapper> requestEntity = new HttpEntity<>(surveyWrapper, getHttpHeaders());
        // No URI variables are needed; the surveys path has no placeholder.
        ResponseEntity<SurveyWrapper> response = getRestTemplate().exchange(getResourceUrl(), HttpMethod.POST, requestEntity, SurveyWrapper.class);
        return response.getBody();
    }

    @Override
    String getResourcePath() {
        return "surveys";
    }
}
