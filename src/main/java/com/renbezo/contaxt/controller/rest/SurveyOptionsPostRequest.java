/*
 * Adds an option to a survey by POSTing the given SurveyOption to surveys/{id}/survey_options. The
 * survey id fills the placeholder, and the created option is returned as the server sends it back.
 */
package com.renbezo.contaxt.controller.rest;

import com.renbezo.contaxt.model.SurveyOption;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * Rest api wrapper for <code>POST surveys/{id}/survey_options</code>
 */
public class SurveyOptionsPostRequest extends BaseRequest<SurveyOption> {

    /**
     * Identifies the parent survey in the path; the option itself does not carry it here.
     */
    int surveyId;
    SurveyOption surveyOption;

    public SurveyOptionsPostRequest(int surveyId,SurveyOption surveyOption) {
        super(SurveyOption.class);
        this.surveyId = surveyId;
        this.surveyOption = surveyOption;
    }

    @Override public SurveyOption loadDataFromNetwork() throws Exception {
        HttpEntity<SurveyOption> requestEntity = new HttpEntity<>(surveyOption, getHttpHeaders());
        // The option is sent unwrapped and the response body is deserialized straight into a
        // SurveyOption.
        ResponseEntity<SurveyOption> response = getRestTemplate().exchange(getResourceUrl(), HttpMethod.POST, requestEntity, SurveyOption.class,surveyId);
        return response.getBody();
    }

    @Override String getResourcePath() {
        return "surveys/{id}/survey_options";
    }
}
