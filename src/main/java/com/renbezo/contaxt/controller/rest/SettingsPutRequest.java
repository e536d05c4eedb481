/*
 * Saves the user's settings with a PUT whose body is a SettingsWrapper. When a push registration
 * id is given, it is added as the X-Contaxt-Push-Device-Token header so the device token travels
 * with the same request.
 */
package com.renbezo.contaxt.controller.rest;

import com.renbezo.contaxt.model.Settings;
import com.renbezo.contaxt.model.wrapper.SettingsWrapper;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * Rest api wrapper for <code>PUT settings</code>
 */
public class SettingsPutRequest extends BaseRequest<Void> {


    private SettingsWrapper settingsWrapper;
    /**
     * Optional; null means the push token header is left out.
     */
    private String regId;

    public SettingsPutRequest(Settings settings, String regId) {
        super(null);
        settingsWrapper = new SettingsWrapper();
        settingsWrapper.setSettings(settings);
        this.regId = regId;
    }

    @Override
    public Void loadDataFromNetwork() throws Exception {
        HttpHeaders httpHeaders = getHttpHeaders();
        // The header is only added when an id exists, so a settings update without push
        // registration sends the plain headers.
        if (regId != null) {
            httpHeaders.add("X-Contaxt-Push-Device-Token", regId);
        }
        HttpEntity<SettingsWrapper> requestEntity = new HttpEntity<>(settingsWrapper, httpHeaders);
        ResponseEntity<Void> response =
                getRestTemplate().exchange(getResourceUrl(), HttpMethod.PUT, requestEntity, Void.class);
        return response.getBody();
    }

    @Override
    String getResourcePath() {
        return "settings";
    }
}
