/*
 * Marks the messages of one contaxt as read by sending a PUT that has no body and only the common
 * headers.
 */
package com.renbezo.contaxt.controller.rest;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * Rest api wrapper for <code>PUT contaxts/{id}/messages/mark_as_read</code>
 */
public class MessagesMarkAsReadPutRequest extends BaseRequest<Void> {

    int contaxtId;

    public MessagesMarkAsReadPutRequest(int contaxtId) {
        super(null);
        this.contaxtId = contaxtId;
    }

    @Override public Void loadDataFromNetwork() throws Exception {
        // Only headers are sent; the endpoint needs no payload.
        HttpEntity<?> requestEntity = new HttpEntity<>(getHttpHeaders());
        // contaxtId is the URI variable that RestTemplate substitutes for {id}; with a Void
        // response type the returned body is null.
        ResponseEntity<Void> response =
                getRestTemplate().exchange(getResourceUrl(), HttpMethod.PUT, requestEntity, Void.class,
                        contaxtId);
        return response.getBody();
    }

    @Override
    String getResourcePath() {
        return "contaxts/{id}/messages/mark_as_read";
    }
}
