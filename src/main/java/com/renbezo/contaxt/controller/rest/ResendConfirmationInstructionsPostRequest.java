/*
 * Asks the server to resend confirmation instructions by POSTing a Login body whose only set field
 * is the email address.
 */
package com.renbezo.contaxt.controller.rest;

import com.renbezo.contaxt.model.Login;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * Rest api wrapper for <code>POST resend_confirmation_instructions</code>
 */
public class ResendConfirmationInstructionsPostRequest extends BaseRequest<Void> {

    private Login login;

    /**
     * Only the email is set; the other Login fields stay at their defaults.
     */
    public ResendConfirmationInstructionsPostRequest(String email) {
        super(null);
        login = new Login();
        login.setEmail(email);
    }

    @Override public Void loadDataFromNetwork() throws Exception {
        // The Login object is the request body; the Void response yields null.
        HttpEntity<Login> requestEntity = new HttpEntity<>(login, getHttpHeaders());
        ResponseEntity<Void> response =
                getRestTemplate().exchange(getResourceUrl(), HttpMethod.POST, requestEntity, Void.class);
        return response.getBody();
    }

    @Override
    String getResourcePath() {
        return "resend_confirmation_instructions";
    }
}
