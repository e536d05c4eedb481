package com.renbezo.contaxt.controller.rest;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;

/**
 * Rest api wrapper for <code>GET contaxts/{id}/attendees?type={type}</code>: the attendance list
 * as a PDF.
 */
public class ContaxtsAttendeesGetRequest extends BaseRequest<byte[]> {

    private Integer contaxtId;
    private String type;

    /**
     * type is "private" or "business".
     */
    public ContaxtsAttendeesGetRequest(Integer contaxtId, String type) {
        super(byte[].class);
        this.contaxtId = contaxtId;
        this.type = type;
    }

    /**
     * The shared RestTemplate reads only JSON, so a converter for the raw bytes is added (once).
     */
    @Override public byte[] loadDataFromNetwork() throws Exception {
        addMessageConverter(new ByteArrayHttpMessageConverter());
        HttpEntity<?> requestEntity = new HttpEntity<>(getHttpHeaders());
        ResponseEntity<byte[]> response =
                getRestTemplate().exchange(getResourceUrl(), HttpMethod.GET, requestEntity, byte[].class, contaxtId, type);
        return response.getBody();
    }

    @Override
    String getResourcePath() {
        return "contaxts/{id}/attendees?type={type}";
    }
}
