package com.renbezo.contaxt.controller.rest;

import android.graphics.Bitmap;

import com.renbezo.contaxt.controller.ImageController;
import com.renbezo.contaxt.model.Contaxt;
import com.renbezo.contaxt.model.wrapper.ContaxtWrapper;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * Rest api wrapper for <code>PUT contaxts/{id}</code>
 */
public class ContaxtsPutRequest extends BaseRequest<Void> {

    private ContaxtWrapper contaxtWrapper;

    /**
     * The bitmap is optional. When given, it travels base64-encoded as the contaxt's logo.
     */
    public ContaxtsPutRequest(Contaxt contaxt, Bitmap bitmap) {
        super(null);
        if (bitmap != null) {
            contaxt.setLogo(ImageController.encodeTobase64(bitmap));
        }
        contaxtWrapper = new ContaxtWrapper();
        contaxtWrapper.setContaxt(contaxt);
    }

    /**
     * The contaxt's own id fills {id}. The response has no body.
     */
    @Override public Void loadDataFromNetwork() throws Exception {
        HttpEntity<ContaxtWrapper> requestEntity = new HttpEntity<>(contaxtWrapper, getHttpHeaders());
        ResponseEntity<Void> response =
                getRestTemplate().exchange(getResourceUrl(), HttpMethod.PUT, requestEntity, Void.class,
                        contaxtWrapper.getContaxt().getId());
        return response.getBody();
    }

    @Override
    String getResourcePath() {
        return "contaxts/{id}";
    }
}
