/*
 * Fetches the EAM resource with a conditional GET so that an unchanged copy is not downloaded
 * again. The cached EAM given to the constructor supplies the If-None-Match ETag. A 304 Not
 * Modified returns that same object. Any other status unwraps the EAMWrapper body and stamps the
 * response ETag on the result.
 */
package com.renbezo.contaxt.controller.rest;

import com.renbezo.contaxt.model.EAM;
import com.renbezo.contaxt.model.wrapper.EAMWrapper;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * Rest api wrapper for <code>GET eam</code>
 */
public class EAMGetRequest extends BaseRequest<EAM> {


    /**
     * Cached copy, null on first load; each fresh response replaces it, so calling again on the
     * same request sends the newest ETag.
     */
    private EAM eam;

    public EAMGetRequest(EAM eam) {
        super(EAM.class);
        this.eam = eam;
    }

    @Override public EAM loadDataFromNetwork() throws Exception {
        HttpHeaders httpHeaders = getHttpHeaders();
        if (eam != null && eam.getETag() != null) {
            httpHeaders.setIfNoneMatch(eam.getETag());
        }
        HttpEntity<?> requestEntity = new HttpEntity<>(httpHeaders);
        ResponseEntity<EAMWrapper> response =
                getRestTemplate().exchange(getResourceUrl(), HttpMethod.GET, requestEntity, EAMWrapper.class);
        // Example: cached ETag "a1" and nothing changed on the server gives 304, so no body is
        // read and the old instance comes back.
        if (response.getStatusCode().equals(HttpStatus.NOT_MODIFIED)) {
            return eam;
        } else {
            eam = response.getBody().getEam();
            eam.setETag(response.getHeaders().getETag());
            return eam;
        }
    }

    @Override
    String getResourcePath() {
        return "eam";
    }
}
