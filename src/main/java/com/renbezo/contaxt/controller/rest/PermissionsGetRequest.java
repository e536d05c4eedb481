/*
 * Loads the permission list of one contaxt with a conditional GET. A previously loaded list, if
 * one is given, supplies its ETag as If-None-Match. On 304 Not Modified that list is returned
 * unchanged. Otherwise the response body becomes the new cached list and receives the response
 * ETag.
 */
package com.renbezo.contaxt.controller.rest;

import com.renbezo.contaxt.model.list.PermissionList;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * Rest api wrapper for <code>GET permissions/{id}</code>
 */
public class PermissionsGetRequest extends BaseRequest<PermissionList> {


    private int contaxtId;
    /**
     * May be null on first load; then no If-None-Match header is sent.
     */
    private PermissionList permissionList;

    public PermissionsGetRequest(int contaxtId, PermissionList permissionList) {
        super(PermissionList.class);
        this.contaxtId = contaxtId;
        this.permissionList = permissionList;
    }

    @Override public PermissionList loadDataFromNetwork() throws Exception {
        HttpHeaders httpHeaders = getHttpHeaders();
        if (permissionList != null && permissionList.getETag() != null) {
            httpHeaders.setIfNoneMatch(permissionList.getETag());
        }
        HttpEntity<?> requestEntity = new HttpEntity<>(httpHeaders);
        // contaxtId fills {id}; the list is deserialized directly, without a wrapper.
        ResponseEntity<PermissionList> response =
                getRestTemplate().exchange(getResourceUrl(), HttpMethod.GET, requestEntity, PermissionList.class, contaxtId);
        // Example: a cached list tagged "v1" that is unchanged on the server yields 304, so the
        // same instance is returned without reading a body.
        if (response.getStatusCode().equals(HttpStatus.NOT_MODIFIED)) {
            return permissionList;
        } else {
            permissionList = response.getBody();
            // The new ETag is kept on the list so that passing it to a later PermissionsGetRequest
            // enables the conditional path.
            permissionList.setETag(response.getHeaders().getETag());
            return permissionList;
        }
    }

    @Override
    String getResourcePath() {
        return "permissions/{id}";
    }
}
