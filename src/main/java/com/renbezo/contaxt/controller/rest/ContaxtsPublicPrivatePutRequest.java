package com.renbezo.contaxt.controller.rest;

import com.renbezo.contaxt.model.Contaxt;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * Rest api wrapper for <code>PUT contaxts/{id}/public</code> and
 * <code>PUT contaxts/{id}/private</code>
 */
public class ContaxtsPublicPrivatePutRequest extends BaseRequest<Void> {

    private int contaxtId;
    private boolean isPublic;

    public ContaxtsPublicPrivatePutRequest(Contaxt contaxt, boolean isPublic) {
        super(null);
        this.contaxtId = contaxt.getId();
        this.isPublic = isPublic;
    }

    /**
     * PUT with headers only; the flag picks the path and contaxtId fills {id}.
     */
    @Override public Void loadDataFromNetwork() throws Exception {
        HttpEntity<?> requestEntity = new HttpEntity<>(getHttpHeaders());
        ResponseEntity<Void> response =
                getRestTemplate().exchange(getResourceUrl(), HttpMethod.PUT, requestEntity, Void.class, contaxtId);
        return response.getBody();
    }

    @Override
    String getResourcePath() {
        return isPublic ? "contaxts/{id}/public" : "contaxts/{id}/private";
    }
}
