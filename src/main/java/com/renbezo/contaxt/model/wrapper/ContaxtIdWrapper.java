/*
 * Unwraps the contaxt_id integer from a JSON response. Other keys are ignored, and the value stays
 * null if the key is missing.
 */
package com.renbezo.contaxt.model.wrapper;

import com.renbezo.contaxt.model.BaseResponseObject;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ContaxtIdWrapper extends BaseResponseObject {

	private static final long serialVersionUID = 1L;
	
	@JsonProperty("contaxt_id")
	public Integer contaxtId;

	public Integer getContaxtId() {
		return contaxtId;
	}

	public void setContaxtId(Integer contaxtId) {
		this.contaxtId = contaxtId;
	}

	
}
