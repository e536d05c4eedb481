/*
 * Wraps a list of messages under the key "messages". Unknown response keys are ignored, and the
 * list stays null when the key is absent.
 */
package com.renbezo.contaxt.model.wrapper;

import com.renbezo.contaxt.model.BaseResponseObject;
import com.renbezo.contaxt.model.Message;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class V2MessagesWrapper extends BaseResponseObject {

	private static final long serialVersionUID = 1L;

	private List<Message> messages;

	public List<Message> getMessages() {
		return messages;
	}

	public void setMessages(List<Message> messages) {
		this.messages = messages;
	}
}
