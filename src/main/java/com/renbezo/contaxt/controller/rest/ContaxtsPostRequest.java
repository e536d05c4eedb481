package com.renbezo.contaxt.controller.rest;

import com.renbezo.contaxt.model.Contaxt;
import com.renbezo.contaxt.model.wrapper.ContaxtWrapper;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * Rest api wrapper for <code>POST contaxts</code>
 */
public class ContaxtsPostRequest extends BaseRequest<Contaxt> {

    private ContaxtWrapper contaxtWrapper;

    /**
     * The new contaxt, with its logo already base64-encoded if it has one, is wrapped in a
     * ContaxtWrapper, which forms the POST body.
     */
    public ContaxtsPostRequest(Contaxt contaxt) {
        super(Contaxt.class);
        contaxtWrapper = new ContaxtWrapper();
        contaxtWrapper.setContaxt(contaxt);
    }

    /**
     * Returns the contaxt the server created, unwrapped.
     */
    @Override public Contaxt loadDataFromNetwork() throws Exception {
        HttpEntity<ContaxtWrapper> requestEntity = new HttpEntity<>(contaxtWrapper, getHttpHeaders());
        ResponseEntity<ContaxtWrapper> response =
                getRestTemplate().exchange(getResourceUrl(), HttpMethod.POST, requestEntity, ContaxtWrapper.class);
        return response.getBody().getContaxt();
    }

    @Override
    String getResourcePath() {
        return "contaxts";
    }
}
