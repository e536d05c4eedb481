/*
 * Unwraps the object under the JSON key eam into an EAM. All other keys in the response are
 * ignored.
 */
package com.renbezo.contaxt.model.wrapper;

import com.renbezo.contaxt.model.BaseResponseObject;
import com.renbezo.contaxt.model.EAM;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EAMWrapper extends BaseResponseObject {

	private static final long serialVersionUID = 1L;
	
	private EAM eam;

	public EAM getEam() {
		return eam;
	}

	public void setEam(EAM eam) {
		this.eam = eam;
	}
	
	

}
