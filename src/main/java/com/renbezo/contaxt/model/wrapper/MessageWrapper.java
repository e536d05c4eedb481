/*
 * Unwraps the object under the JSON key message into a Message. The field has package access, and
 * other keys are ignored.
 */
package com.renbezo.contaxt.model.wrapper;

import com.renbezo.contaxt.model.BaseResponseObject;
import com.renbezo.contaxt.model.Message;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageWrapper extends BaseResponseObject {
	
	private static final long serialVersionUID = 1L;

	Message message;

	public Message getMessage() {
		return message;
	}

	public void setMessage(Message message) {
		this.message = message;
	}
	
}
