/*
 * Registers a push device token by sending a POST with no body. The token travels in the
 * X-Contaxt-Push-Device-Token header instead of a payload.
 */
package com.renbezo.contaxt.controller.rest;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * Rest api wrapper for <code>POST push_notification_device_tokens</code>
 */
public class PushNotificationDeviceTokensPostRequest extends BaseRequest<Void> {

    private String regId;

    public PushNotificationDeviceTokensPostRequest(String regId) {
        super(Void.class);
        this.regId = regId;
    }

    @Override public Void loadDataFromNetwork() throws Exception {
        HttpHeaders httpHeaders = getHttpHeaders();
        // add appends the header to those from getHttpHeaders rather than replacing a value; a
        // null regId is still added.
        httpHeaders.add("X-Contaxt-Push-Device-Token", regId);
        // The null body makes this a header-only POST.
        HttpEntity<Void> requestEntity = new HttpEntity<>(null, httpHeaders);
        ResponseEntity<Void> response =
                getRestTemplate().exchange(getResourceUrl(), HttpMethod.POST, requestEntity, Void.class);
        return response.getBody();
    }

    @Override String getResourcePath() {
        return "push_notification_device_tokens";
    }
}
