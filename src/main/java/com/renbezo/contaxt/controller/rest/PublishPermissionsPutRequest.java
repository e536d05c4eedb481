/*
 * Replaces the publish permissions of one contaxt with a PUT. The body is a PublishPermissions
 * object holding the given permission strings. The contaxt id fills {id} in the permissions path.
 */
package com.renbezo.contaxt.controller.rest;

import com.renbezo.contaxt.model.PublishPermissions;

import java.util.List;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * Rest api wrapper for <code>PUT permissions/{id}</code>
 */
public class PublishPermissionsPutRequest extends BaseRequest<Void> {


    private int contaxtId;
    private PublishPermissions publishPermissions;

    /**
     * The permission list is wrapped once, so every send carries the same list reference.
     */
    public PublishPermissionsPutRequest(int contaxtId, List<String> permissions) {
        super(null);
        this.contaxtId = contaxtId;
        publishPermissions = new PublishPermissions();
        publishPermissions.setPublishPermissions(permissions);
    }

    @Override public Void loadDataFromNetwork() throws Exception {
        HttpEntity<PublishPermissions> requestEntity = new HttpEntity<>(publishPermissions, getHttpHeaders());
        ResponseEntity<Void> response =
                getRestTemplate().exchange(getResourceUrl(), HttpMethod.PUT, requestEntity, Void.class, contaxtId);
        return response.getBody();
    }

    @Override
    String getResourcePath() {
        return "permissions/{id}";
    }
}
