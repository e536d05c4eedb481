/*
 * Fetches the signed-in user from the me endpoint with a conditional GET. The cached User's ETag
 * is sent as If-None-Match. On 304 that User is returned as is. Otherwise the response body
 * itself, not a wrapper, becomes the new cached User and is tagged with the response ETag.
 */
package com.renbezo.contaxt.controller.rest;

import com.renbezo.contaxt.model.User;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * Rest api wrapper for <code>GET me</code>
 */
public class MeGetRequest extends BaseRequest<User> {


    /**
     * Null on first load, in which case no If-None-Match header is added.
     */
    private User user;

    public MeGetRequest(User user) {
        super(User.class);
        this.user = user;
    }

    @Override public User loadDataFromNetwork() throws Exception {
        HttpHeaders httpHeaders = getHttpHeaders();
        if (user != null && user.getETag() != null) {
            httpHeaders.setIfNoneMatch(user.getETag());
        }
        HttpEntity<?> requestEntity = new HttpEntity<>(httpHeaders);
        ResponseEntity<User> response =
                getRestTemplate().exchange(getResourceUrl(), HttpMethod.GET, requestEntity, User.class);
        if (response.getStatusCode().equals(HttpStatus.NOT_MODIFIED)) {
            return user;
        } else {
            user = response.getBody();
            // The ETag is stored on the model so that a later MeGetRequest built from this User
            // can make a conditional request.
            user.setETag(response.getHeaders().getETag());
            return user;
        }
    }

    @Override
    String getResourcePath() {
        return "me";
    }
}
