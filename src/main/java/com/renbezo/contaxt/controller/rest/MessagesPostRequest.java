/*
 * Posts a new message into a contaxt. The constructor wraps the plain text in a Message inside a
 * MessageWrapper. loadDataFromNetwork sends that wrapper as the request body and returns the
 * MessageWrapper the server sends back.
 */
package com.renbezo.contaxt.controller.rest;

import com.renbezo.contaxt.model.Message;
import com.renbezo.contaxt.model.wrapper.MessageWrapper;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * Rest api wrapper for <code>POST contaxts/{id}/messages</code>
 */
public class MessagesPostRequest extends BaseRequest<MessageWrapper> {

    private int contaxtId;

    private MessageWrapper messageWrapper;

    /**
     * The body is built once here, so repeated calls post the same wrapper; only the Message body
     * text is set.
     */
    public MessagesPostRequest(int contaxtId,String message) {
        super(null);
        this.contaxtId = contaxtId;
        this.messageWrapper = new MessageWrapper();
        messageWrapper.setMessage(new Message());
        messageWrapper.getMessage().setBody(message);
    }

    @Override public MessageWrapper loadDataFromNetwork() throws Exception {
        HttpEntity<MessageWrapper> requestEntity = new HttpEntity<>(messageWrapper, getHttpHeaders());
        ResponseEntity<MessageWrapper> response =
                getRestTemplate().exchange(getResourceUrl(), HttpMethod.POST, requestEntity, MessageWrapper.class,contaxtId);
        return response.getBody();
    }

    @Override
    String getResourcePath() {
        return "contaxts/{id}/messages";
    }
}
