/*
 * Retrieves messages in bulk by POSTing a V2MessageIdsWrapper of ids to a contaxt's bulk messages
 * endpoint. It returns the V2MessagesWrapper parsed from the response.
 */
package com.renbezo.contaxt.controller.rest;

import com.renbezo.contaxt.model.wrapper.V2MessageIdsWrapper;
import com.renbezo.contaxt.model.wrapper.V2MessagesWrapper;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

public class V2MessagesBulkPostRequest extends
		BaseRequest<V2MessagesWrapper> {

	int contaxtId;
	/**
	 * Sent as the request body; it is the same wrapper type that V2MessageIdsGetRequest returns.
	 */
	V2MessageIdsWrapper messageIdsWrapper;

	public V2MessagesBulkPostRequest(int contaxtId,
			V2MessageIdsWrapper messageIdsWrapper) {
		super(V2MessagesWrapper.class);
		this.contaxtId = contaxtId;
		this.messageIdsWrapper = messageIdsWrapper;
	}

	@Override
	String getResourcePath() {
		return "v2/contaxts/{id}/messages/bulk";
	}

	@Override
	public V2MessagesWrapper loadDataFromNetwork() throws Exception {
		HttpEntity<V2MessageIdsWrapper> entity = new HttpEntity<V2MessageIdsWrapper>(
				messageIdsWrapper, getHttpHeaders());

		// The {id} placeholder in the path is filled from contaxtId.
		ResponseEntity<V2MessagesWrapper> responseEntity = getRestTemplate()
				.exchange(getResourceUrl(), HttpMethod.POST, entity,
						V2MessagesWrapper.class, contaxtId);
		return responseEntity.getBody();
	}
}
