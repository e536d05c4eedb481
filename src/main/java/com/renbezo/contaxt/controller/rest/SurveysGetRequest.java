/*
 * Reloads one survey with a conditional GET. The survey given to the constructor provides both the
 * id for the path and the ETag for If-None-Match. A 304 returns that survey unchanged. Otherwise
 * the SurveyWrapper body is unwrapped and the result is tagged with the new ETag.
 */
package com.renbezo.contaxt.controller.rest;

import com.renbezo.contaxt.model.Survey;
import com.renbezo.contaxt.model.wrapper.SurveyWrapper;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * Rest api wrapper for <code>GET survey/{id}</code>
 */

public class SurveysGetRequest extends BaseRequest<Survey> {

    /**
     * Must be non-null: its id fills {id} in the request below.
     */
    private Survey survey;

    public SurveysGetRequest(Survey survey) {
        super(Survey.class);
        this.survey = survey;
    }

    @Override public Survey loadDataFromNetwork() throws Exception {
        HttpHeaders httpHeaders = getHttpHeaders();
        if (survey != null && survey.getETag() != null) {
            httpHeaders.setIfNoneMatch(survey.getETag());
        }
        HttpEntity<?> requestEntity = new HttpEntity<>(httpHeaders);
        // The survey id is the URI variable for the survey/{id} path.
        ResponseEntity<SurveyWrapper> response =
                getRestTemplate().exchange(getResourceUrl(), HttpMethod.GET, requestEntity, SurveyWrapper.class, survey.getId());

        // Example: survey 7 with ETag "x" unchanged on the server returns 304, and the same object
        // is returned.
        if (response.getStatusCode().equals(HttpStatus.NOT_MODIFIED)) {
            return survey;
        } else {
            survey = response.getBody().getSurvey();
            survey.setETag(response.getHeaders().getETag());
            return survey;
        }
    }

    @Override
    String getResourcePath() {
        return "survey/{id}";
    }
}
