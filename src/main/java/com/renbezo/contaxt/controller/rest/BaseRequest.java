package com.renbezo.contaxt.controller.rest;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.renbezo.contaxt.controller.DataController;

import org.springframework.http.HttpHeaders;
import org.springframework.http.converter.HttpMessageConverter;

/**
 * Base of the rest api wrappers: picks the server, builds the url and the headers.
 */
public abstract class BaseRequest<T> extends SpringAndroidSpiceRequest<T> {

    /**
     * static url to access the production contaxt server
     */
    final static String productionUrl = "https://api.chatservice.example/";
    /**
     * static url to access the staging contaxt server
     */
    final static String stagingUrl = "http://staging.chatservice.example/";

    private static boolean staging;

    /**
     * Taken when the request is built: a logout right after execute clears the stored token
     * before the request goes out.
     */
    private String accessToken;

    public BaseRequest(Class<T> clazz) {
        super(clazz);
        accessToken = DataController.getAccessToken();
    }

    public static void setStaging(boolean staging) {
        BaseRequest.staging = staging;
    }

    /**
     * Server url plus resource path, with its placeholders left for the RestTemplate to fill.
     */
    String getResourceUrl() {
        return (staging ? stagingUrl : productionUrl) + getResourcePath();
    }

    /**
     * A new header set on each call, carrying the access token when there is one.
     */
    HttpHeaders getHttpHeaders() {
        HttpHeaders httpHeaders = new HttpHeaders();
        if (accessToken != null) {
            httpHeaders.add("X-Contaxt-Access-Token", accessToken);
        }
        return httpHeaders;
    }

    /**
     * The shared RestTemplate reads and writes only JSON. A request that needs another converter
     * adds it here; it is added once and kept for later requests.
     */
    void addMessageConverter(HttpMessageConverter<?> converter) {
        for (HttpMessageConverter<?> added : getRestTemplate().getMessageConverters()) {
            if (added.getClass() == converter.getClass()) {
                return;
            }
        }
        getRestTemplate().getMessageConverters().add(converter);
    }

    abstract String getResourcePath();
}
