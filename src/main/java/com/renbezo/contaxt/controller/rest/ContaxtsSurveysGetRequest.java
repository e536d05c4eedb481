/*
 * Loads the surveys of one contaxt through the RestTemplate that BaseRequest supplies, filling the
 * {id} of getResourcePath with contaxtId. The caller passes in the wrapper returned by the
 * previous load, so the request can skip a download of unchanged data. The wrapper this call
 * returns carries the server's ETag, and passing it to the next request closes the loop.
 */
package com.renbezo.contaxt.controller.rest;

import com.renbezo.contaxt.model.wrapper.SurveysWrapper;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * Rest api wrapper for <code>GET contaxts/{id}/surveys</code>
 */
public class ContaxtsSurveysGetRequest extends BaseRequest<SurveysWrapper> {

    private Integer contaxtId;
    /**
     * The previous result. It is null on a first load, and then no If-None-Match header is sent.
     * Each non-304 response replaces it.
     */
    private SurveysWrapper surveysWrapper;

    public ContaxtsSurveysGetRequest(Integer contaxtId, SurveysWrapper surveysWrapper) {
        super(SurveysWrapper.class);
        this.contaxtId = contaxtId;
        this.surveysWrapper = surveysWrapper;
    }

    /**
     * Conditional GET: If-None-Match is set only when the cached wrapper carries an ETag. A 304
     * returns that wrapper; any other status replaces it with the response body.
     */
    @Override public SurveysWrapper loadDataFromNetwork() throws Exception {
        HttpHeaders httpHeaders = getHttpHeaders();
        if (surveysWrapper != null && surveysWrapper.getETag() != null) {
            httpHeaders.setIfNoneMatch(surveysWrapper.getETag());
        }
        HttpEntity<?> requestEntity = new HttpEntity<>(httpHeaders);
        ResponseEntity<SurveysWrapper> response =
                getRestTemplate().exchange(getResourceUrl(), HttpMethod.GET, requestEntity, SurveysWrapper.class, contaxtId);
        if (response.getStatusCode().equals(HttpStatus.NOT_MODIFIED)) {
            return surveysWrapper;
        } else {
            surveysWrapper = response.getBody();
            // Storing the new ETag on the fresh wrapper lets the next request built with it ask
            // conditionally. Without an ETag header this is null, and the next load is
            // unconditional.
            surveysWrapper.setETag(response.getHeaders().getETag());
            return surveysWrapper;
        }
    }

    @Override
    String getResourcePath() {
        return "contaxts/{id}/surveys";
    }
}
