package com.renbezo.contaxt.controller.rest;

import com.renbezo.contaxt.model.wrapper.ContaxtIdWrapper;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * Rest api wrapper for <code>POST contaxts/{code}/attendances</code>: joins a contaxt by its
 * code.
 */
public class ContaxtsAttendancesPostRequest extends BaseRequest<Integer> {

    private String contaxtCode;

    public ContaxtsAttendancesPostRequest(String contaxtCode) {
        super(Integer.class);
        this.contaxtCode = contaxtCode;
    }

    /**
     * POST without a body; returns the id of the joined contaxt.
     */
    @Override public Integer loadDataFromNetwork() throws Exception {
        HttpEntity<?> requestEntity = new HttpEntity<>(getHttpHeaders());
        ResponseEntity<ContaxtIdWrapper> response =
                getRestTemplate().exchange(getResourceUrl(), HttpMethod.POST, requestEntity, ContaxtIdWrapper.class, contaxtCode);
        return response.getBody().getContaxtId();
    }

    @Override
    String getResourcePath() {
        return "contaxts/{code}/attendances";
    }
}
