/*
 * A serializable holder for a list of survey option ids. Jackson reads and writes it under the
 * JSON key survey_option_ids.
 */
package com.renbezo.contaxt.model;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class Votes implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	@JsonProperty("survey_option_ids")
	List<Integer> surveyOptionIds;

	public List<Integer> getSurveyOptionIds() {
		return surveyOptionIds;
	}

	public void setSurveyOptionIds(List<Integer> surveyOptionIds) {
		this.surveyOptionIds = surveyOptionIds;
	}
}
