/*
 * Wraps the survey list under the key "surveys". The setETag and getETag methods that
 * ContaxtsSurveysGetRequest calls on it are inherited from BaseResponseObject.
 */
package com.renbezo.contaxt.model.wrapper;

import com.renbezo.contaxt.model.BaseResponseObject;
import com.renbezo.contaxt.model.Survey;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SurveysWrapper extends BaseResponseObject {

	private static final long serialVersionUID = 1L;

	private List<Survey> surveys;

	public List<Survey> getSurveys() {
		return surveys;
	}

	public void setSurveys(List<Survey> surveys) {
		this.surveys = surveys;
	}
}
