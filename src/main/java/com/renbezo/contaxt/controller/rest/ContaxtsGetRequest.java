package com.renbezo.contaxt.controller.rest;

import com.renbezo.contaxt.model.Contaxt;
import com.renbezo.contaxt.model.wrapper.ContaxtWrapper;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * Rest api wrapper for <code>GET contaxts/{id}</code>
 */
public class ContaxtsGetRequest extends BaseRequest<Contaxt> {

    private Integer contaxtId;
    private Contaxt contaxt;

    /**
     * contaxt is the cached one, or null; it makes the request conditional.
     */
    public ContaxtsGetRequest(Integer contaxtId, Contaxt contaxt) {
        super(Contaxt.class);
        this.contaxtId = contaxtId;
        this.contaxt = contaxt;
    }

    /**
     * Conditional GET: If-None-Match is set only when the cached contaxt carries an ETag. A 304
     * returns that contaxt; otherwise the contaxt is unwrapped from the response.
     */
    @Override public Contaxt loadDataFromNetwork() throws Exception {
        HttpHeaders httpHeaders = getHttpHeaders();
        if (contaxt != null && contaxt.getETag() != null) {
            httpHeaders.setIfNoneMatch(contaxt.getETag());
        }
        HttpEntity<?> requestEntity = new HttpEntity<>(httpHeaders);
        ResponseEntity<ContaxtWrapper> response =
                getRestTemplate().exchange(getResourceUrl(), HttpMethod.GET, requestEntity, ContaxtWrapper.class, contaxtId);
        if (response.getStatusCode().equals(HttpStatus.NOT_MODIFIED)) {
            return contaxt;
        } else {
            contaxt = response.getBody().getContaxt();
            contaxt.setETag(response.getHeaders().getETag());
            return contaxt;
        }
    }

    @Override
    String getResourcePath() {
        return "contaxts/{id}";
    }
}
