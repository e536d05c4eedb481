/*
 * Fetches the user's settings with a conditional GET. The cached Settings' ETag is sent as
 * If-None-Match. A 304 returns those cached settings. Any other status unwraps the SettingsWrapper
 * body and tags the result with the response ETag.
 */
package com.renbezo.contaxt.controller.rest;

import com.renbezo.contaxt.model.Settings;
import com.renbezo.contaxt.model.wrapper.SettingsWrapper;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * Rest api wrapper for <code>GET settings</code>
 */
public class SettingsGetRequest extends BaseRequest<Settings> {

    /**
     * Cached settings, possibly null; replaced on every non-304 response.
     */
    private Settings settings;

    public SettingsGetRequest(Settings settings) {
        super(Settings.class);
        this.settings = settings;
    }

    @Override public Settings loadDataFromNetwork() throws Exception {
        HttpHeaders httpHeaders = getHttpHeaders();
        if (settings != null && settings.getETag() != null) {
            httpHeaders.setIfNoneMatch(settings.getETag());
        }
        HttpEntity<?> requestEntity = new HttpEntity<>(httpHeaders);
        ResponseEntity<SettingsWrapper> response =
                getRestTemplate().exchange(getResourceUrl(), HttpMethod.GET, requestEntity, SettingsWrapper.class);
        // On 304 no body is read; the cached instance, with its old ETag, is the result.
        if (response.getStatusCode().equals(HttpStatus.NOT_MODIFIED)) {
            return settings;
        } else {
            settings = response.getBody().getSettings();
            // Storing the ETag lets a later SettingsGetRequest built from these settings skip the
            // download when nothing changed.
            settings.setETag(response.getHeaders().getETag());
            return settings;
        }
    }

    @Override
    String getResourcePath() {
        return "settings";
    }
}
