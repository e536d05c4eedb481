/*
 * Creates the publish permissions of one contaxt by POSTing a PublishPermissions body. The body
 * holds the given list of permission strings. The contaxt id fills the {id} placeholder of the
 * permissions path.
 */
package com.renbezo.contaxt.controller.rest;

import com.renbezo.contaxt.model.PublishPermissions;

import java.util.List;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * Rest api wrapper for <code>POST permissions/{id}</code>
 */
public class PublishPermissionsPostRequest extends BaseRequest<Void> {


    private int contaxtId;
    private PublishPermissions publishPermissions;

    /**
     * The list is stored as given; its contents are sent when loadDataFromNetwork runs, not when
     * the request is built.
     */
    public PublishPermissionsPostRequest(int contaxtId, List<String> permissions) {
        super(null);
        this.contaxtId = contaxtId;
        publishPermissions = new PublishPermissions();
        publishPermissions.setPublishPermissions(permissions);
    }

    @Override public Void loadDataFromNetwork() throws Exception {
        HttpEntity<PublishPermissions> requestEntity = new HttpEntity<>(publishPermissions, getHttpHeaders());
        ResponseEntity<Void> response =
                getRestTemplate().exchange(getResourceUrl(), HttpMethod.POST, requestEntity, Void.class, contaxtId);
        return response.getBody();
    }

    @Override
    String getResourcePath() {
        return "permissions/{id}";
    }
}
