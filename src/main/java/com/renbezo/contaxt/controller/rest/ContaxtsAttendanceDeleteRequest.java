/*
 * Leaves the contaxt named by its code with a bodyless DELETE carrying the access-token header;
 * the code goes into {code} in the path and nothing is returned.
 */
package com.renbezo.contaxt.controller.rest;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * Rest api wrapper for <code>DELETE contaxts/{code}/attendance</code>: leaves a contaxt.
 */
public class ContaxtsAttendanceDeleteRequest extends BaseRequest<Void> {

    private String contaxtCode;

    public ContaxtsAttendanceDeleteRequest(String contaxtCode) {
        super(null);
        this.contaxtCode = contaxtCode;
    }

    @Override public Void loadDataFromNetwork() throws Exception {
        HttpEntity<?> requestEntity = new HttpEntity<>(getHttpHeaders());
        ResponseEntity<Void> response =
                getRestTemplate().exchange(getResourceUrl(), HttpMethod.DELETE, requestEntity, Void.class, contaxtCode);
        return response.getBody();
    }

    @Override
    String getResourcePath() {
        return "contaxts/{code}/attendance";
    }
}
