package com.renbezo.contaxt.controller.rest;

import com.renbezo.contaxt.model.Contaxt;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * Rest api wrapper for <code>PUT contaxts/{id}/mute</code> and
 * <code>PUT contaxts/{id}/unmute</code>
 */
public class ContaxtsMutePutRequest extends BaseRequest<Void> {

    private int contaxtId;
    private boolean mute;

    /**
     * Toggles: a muted contaxt is unmuted, any other is muted. The contaxt itself is left as it
     * is.
     */
    public ContaxtsMutePutRequest(Contaxt contaxt) {
        super(null);
        this.contaxtId = contaxt.getId();
        this.mute = !contaxt.isMuted();
    }

    @Override public Void loadDataFromNetwork() throws Exception {
        HttpEntity<?> requestEntity = new HttpEntity<>(getHttpHeaders());
        ResponseEntity<Void> response =
                getRestTemplate().exchange(getResourceUrl(), HttpMethod.PUT, requestEntity, Void.class, contaxtId);
        return response.getBody();
    }

    @Override
    String getResourcePath() {
        return mute ? "contaxts/{id}/mute" : "contaxts/{id}/unmute";
    }
}
