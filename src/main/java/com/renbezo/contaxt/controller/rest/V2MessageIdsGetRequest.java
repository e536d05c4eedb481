/*
 * Fetches one page of message ids for a contaxt as a conditional GET, with an optional filter by
 * message type. The previous V2MessageIdsWrapper supplies an ETag sent as If-None-Match. On 304
 * that wrapper is returned unchanged; otherwise the new body is returned with the response ETag
 * stored on it. getResourcePath and loadDataFromNetwork both branch on messageType, which keeps
 * the path placeholders and the URI variables in step.
 */
package com.renbezo.contaxt.controller.rest;

import com.renbezo.contaxt.model.wrapper.V2MessageIdsWrapper;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public class V2MessageIdsGetRequest extends
		BaseRequest<V2MessageIdsWrapper> {

	int contaxtId;
	V2MessageIdsWrapper messageIdsWrapper;
	int page;
	/**
	 * This stays null unless the four-argument constructor is used, and null means no type filter.
	 */
	String messageType;

	public V2MessageIdsGetRequest(int contaxtId,
			V2MessageIdsWrapper messageIdsWrapper, int page) {
		super(V2MessageIdsWrapper.class);
		this.contaxtId = contaxtId;
		this.messageIdsWrapper = messageIdsWrapper;
		this.page = page;
	}
	
	public V2MessageIdsGetRequest(int contaxtId,
			V2MessageIdsWrapper messageIdsWrapper, int page, String messageType) {
		super(V2MessageIdsWrapper.class);
		this.contaxtId = contaxtId;
		this.messageIdsWrapper = messageIdsWrapper;
		this.page = page;
		this.messageType = messageType;
	}

	@Override
	String getResourcePath() {
		// There are two templates so that no type parameter is sent when messageType is null.
		return (messageType == null) ? "v2/contaxts/{contaxt_id}/message_ids?page={page}" : "v2/contaxts/{contaxt_id}/message_ids?page={page}&type={type}";
	}

	@Override
	public V2MessageIdsWrapper loadDataFromNetwork() throws Exception {
		HttpHeaders httpHeaders = getHttpHeaders();
		if (messageIdsWrapper != null
				&& messageIdsWrapper.getETag() != null) {
			httpHeaders.setIfNoneMatch(messageIdsWrapper.getETag());
		}
		HttpEntity<?> entity = new HttpEntity<Object>(httpHeaders);

		ResponseEntity<V2MessageIdsWrapper> response;
		// Variables fill the placeholders in order: contaxtId, then page, then messageType for the
		// typed path, so adding a placeholder means changing both branches.
		if (messageType == null) {
			response = getRestTemplate().exchange(getResourceUrl(),
					HttpMethod.GET, entity, V2MessageIdsWrapper.class,
					contaxtId, page);
		} else {
			response = getRestTemplate().exchange(getResourceUrl(),
					HttpMethod.GET, entity, V2MessageIdsWrapper.class,
					contaxtId, page, messageType);
		}

		if (response.getStatusCode().equals(HttpStatus.NOT_MODIFIED)) {
			return messageIdsWrapper;
		} else {
			messageIdsWrapper = response.getBody();
			messageIdsWrapper.setETag(response.getHeaders().getETag());
			return messageIdsWrapper;
		}
	}

}
