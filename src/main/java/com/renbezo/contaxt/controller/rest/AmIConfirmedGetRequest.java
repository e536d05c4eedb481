/*
 * Asks the server whether the current user is confirmed: a GET that carries only the access-token
 * header from BaseRequest, with the JSON body read as a Confirmed.
 */
package com.renbezo.contaxt.controller.rest;

import com.renbezo.contaxt.model.Confirmed;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * Rest api wrapper for <code>GET am_i_confirmed</code>
 */
public class AmIConfirmedGetRequest extends BaseRequest<Confirmed> {

    public AmIConfirmedGetRequest() {
        super(Confirmed.class);
    }

    @Override public Confirmed loadDataFromNetwork() throws Exception {
        HttpEntity<?> requestEntity = new HttpEntity<>(getHttpHeaders());
        ResponseEntity<Confirmed> response =
                getRestTemplate().exchange(getResourceUrl(), HttpMethod.GET, requestEntity, Confirmed.class);
        // Only the body is passed on; the response's status and headers are dropped.
        return response.getBody();
    }

    @Override
    String getResourcePath() {
        return "am_i_confirmed";
    }
}
