package com.renbezo.contaxt.controller.rest;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * Rest api wrapper for <code>DELETE access_tokens</code>
 */
public class AccessTokenDeleteRequest extends BaseRequest<Void> {

    private String regId;

    /**
     * regId is optional; when given, the server drops the device token along with the access
     * token.
     */
    public AccessTokenDeleteRequest(String regId) {
        super(Void.class);
        this.regId = regId;
    }

    @Override public Void loadDataFromNetwork() throws Exception {
        HttpHeaders httpHeaders = getHttpHeaders();
        if (regId != null) {
            httpHeaders.add("X-Contaxt-Push-Device-Token", regId);
        }
        HttpEntity<?> requestEntity = new HttpEntity<>(httpHeaders);
        ResponseEntity<Void> response =
                getRestTemplate().exchange(getResourceUrl(), HttpMethod.DELETE, requestEntity, Void.class);
        return response.getBody();
    }

    @Override
    String getResourcePath() {
        return "access_tokens";
    }
}
