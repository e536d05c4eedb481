/*
 * Sends a contact request with a message to one user: the constructor builds a one-entry map that
 * goes out as the JSON body, and loadDataFromNetwork posts it with the access-token header,
 * putting the user id into {id} in the path.
 */
package com.renbezo.contaxt.controller.rest;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * Rest api wrapper for <code>POST users/{id}/contact_requests</code>: asks a user to become a
 * XING contact.
 */
public class ContactRequestPostRequest extends BaseRequest<Void> {

    private Integer userId;
    private Map<String, String> contactRequest = new HashMap<String, String>();

    /**
     * The message becomes the POST body <code>{"message": ...}</code>.
     */
    public ContactRequestPostRequest(Integer userId, String message) {
        // The request yields no typed result, so no result class is given.
        super(null);
        this.userId = userId;
        contactRequest.put("message", message);
    }

    @Override public Void loadDataFromNetwork() throws Exception {
        HttpEntity<Map<String, String>> requestEntity = new HttpEntity<>(contactRequest, getHttpHeaders());
        ResponseEntity<Void> response =
                getRestTemplate().exchange(getResourceUrl(), HttpMethod.POST, requestEntity, Void.class, userId);
        return response.getBody();
    }

    @Override
    String getResourcePath() {
        return "users/{id}/contact_requests";
    }
}
