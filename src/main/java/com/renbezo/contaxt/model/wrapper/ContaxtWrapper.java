/*
 * Unwraps the object under the JSON key contaxt, taken from the field name, into a Contaxt. All
 * other keys are ignored.
 */
package com.renbezo.contaxt.model.wrapper;

import com.renbezo.contaxt.model.BaseResponseObject;
import com.renbezo.contaxt.model.Contaxt;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ContaxtWrapper extends BaseResponseObject {
	
	private static final long serialVersionUID = 1L;

	private Contaxt contaxt;

	public Contaxt getContaxt() {
		return contaxt;
	}

	public void setContaxt(Contaxt contaxt) {
		this.contaxt = contaxt;
	}

}
