/*
 * Updates an existing survey option with a PUT. The option is sent unwrapped as the body, its own
 * id fills {id} in the path, and the updated option from the response is returned.
 */
package com.renbezo.contaxt.controller.rest;

import com.renbezo.contaxt.model.SurveyOption;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

public class SurveyOptionsPutRequest extends BaseRequest<SurveyOption> {

    SurveyOption surveyOption;

    public SurveyOptionsPutRequest(SurveyOption surveyOption) {
        super(SurveyOption.class);
        this.surveyOption = surveyOption;
    }

    @Override public SurveyOption loadDataFromNetwork() throws Exception {
        HttpEntity<SurveyOption> requestEntity = new HttpEntity<>(surveyOption, getHttpHeaders());
        // The id comes from surveyOption.getId(), so the option must already have been created and
        // hold its server id.
        ResponseEntity<SurveyOption> response =
                getRestTemplate().exchange(getResourceUrl(), HttpMethod.PUT, requestEntity, SurveyOption.class, surveyOption.getId());
        return response.getBody();
    }

    @Override
    String getResourcePath() {
        return "survey_options/{id}";
    }
}
