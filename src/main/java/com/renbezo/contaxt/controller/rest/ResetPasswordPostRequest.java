/*
 * Requests a password reset by POSTing a Login body that carries only the email address to
 * reset_password.
 */
package com.renbezo.contaxt.controller.rest;

import com.renbezo.contaxt.model.Login;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * Rest api wrapper for <code>POST reset_password</code>
 */
public class ResetPasswordPostRequest extends BaseRequest<Void> {

    private Login login;

    public ResetPasswordPostRequest(String email) {
        super(null);
        // The Login here holds the email only; no password is sent.
        login = new Login();
        login.setEmail(email);
    }

    @Override public Void loadDataFromNetwork() throws Exception {
        HttpEntity<Login> requestEntity = new HttpEntity<>(login, getHttpHeaders());
        ResponseEntity<Void> response =
                getRestTemplate().exchange(getResourceUrl(), HttpMethod.POST, requestEntity, Void.class);
        return response.getBody();
    }

    @Override
    String getResourcePath() {
        return "reset_password";
    }
}
