/*
 * Signs in: the email and password are packed into a Login that is POSTed to access_tokens, with
 * the push device token as an optional header, and the server's AccessToken is returned.
 */
package com.renbezo.contaxt.controller.rest;

import com.renbezo.contaxt.model.AccessToken;
import com.renbezo.contaxt.model.Login;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * Rest api wrapper for <code>POST access_tokens</code>
 */
public class AccessTokenPostRequest extends BaseRequest<AccessToken> {

    private Login login;
    /**
     * Optional; when null, no X-Contaxt-Push-Device-Token header is sent.
     */
    private String regId;

    public AccessTokenPostRequest(String email, String password, String regId) {
        super(AccessToken.class);
        login = new Login();
        login.setEmail(email);
        login.setPassword(password);
        this.regId = regId;
    }

    /**
     * Posts the Login and returns the AccessToken the server sends back.
     */
    @Override public AccessToken loadDataFromNetwork() throws Exception {
        // A fresh header set from BaseRequest, holding the access token read when the request was
        // built, if there was one.
        HttpHeaders httpHeaders = getHttpHeaders();
        if (regId != null) {
            httpHeaders.add("X-Contaxt-Push-Device-Token", regId);
        }
        // The Login goes out as the JSON body, the only format the shared RestTemplate writes by
        // default.
        HttpEntity<Login> requestEntity = new HttpEntity<>(login, httpHeaders);
        ResponseEntity<AccessToken> response =
                getRestTemplate().exchange(getResourceUrl(), HttpMethod.POST, requestEntity, AccessToken.class);
        return response.getBody();
    }

    @Override
    String getResourcePath() {
        // Same path as AccessTokenDeleteRequest; the HTTP method tells creating a token from
        // dropping it.
        return "access_tokens";
    }
}
