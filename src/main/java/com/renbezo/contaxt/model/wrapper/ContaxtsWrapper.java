/*
 * Unwraps the array under the JSON key contaxts into a list of Contaxt. Unknown keys are ignored,
 * and the list stays null when the key is absent.
 */
package com.renbezo.contaxt.model.wrapper;

import com.renbezo.contaxt.model.BaseResponseObject;
import com.renbezo.contaxt.model.Contaxt;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ContaxtsWrapper extends BaseResponseObject {

	private static final long serialVersionUID = 1L;

	private List<Contaxt> contaxts;

	public List<Contaxt> getContaxts() {
		return contaxts;
	}

	public void setContaxts(List<Contaxt> contaxts) {
		this.contaxts = contaxts;
	}

	
}
