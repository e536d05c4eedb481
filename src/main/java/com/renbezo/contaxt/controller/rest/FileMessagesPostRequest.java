package com.renbezo.contaxt.controller.rest;

import com.renbezo.contaxt.model.wrapper.MessageWrapper;

import java.nio.charset.Charset;

import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Rest api wrapper for <code>POST contaxts/{id}/file_messages</code>: uploads a photo with its
 * message text as multipart/form-data.
 */
public class FileMessagesPostRequest extends BaseRequest<MessageWrapper> {

    private Integer contaxtId;
    private String imageFilePath;
    private String body;

    /**
     * The result type must be MessageWrapper, so a listener can re-attach to a pending upload.
     */
    public FileMessagesPostRequest(Integer contaxtId, String imageFilePath, String body) {
        super(MessageWrapper.class);
        this.contaxtId = contaxtId;
        this.imageFilePath = imageFilePath;
        this.body = body;
    }

    /**
     * Sends the part "file" (the JPEG, with its file name) and the text part "body" (UTF-8). The
     * shared RestTemplate writes only JSON, so a form converter is added (once).
     */
    @Override public MessageWrapper loadDataFromNetwork() throws Exception {
        addMessageConverter(new FormHttpMessageConverter());
        HttpHeaders bodyHeaders = new HttpHeaders();
        bodyHeaders.setContentType(new MediaType("text", "plain", Charset.forName("UTF-8")));
        MultiValueMap<String, Object> parts = new LinkedMultiValueMap<String, Object>();
        parts.add("file", new FileSystemResource(imageFilePath));
        parts.add("body", new HttpEntity<String>(body, bodyHeaders));
        HttpHeaders httpHeaders = getHttpHeaders();
        httpHeaders.setContentType(MediaType.MULTIPART_FORM_DATA);
        HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<>(parts, httpHeaders);
        ResponseEntity<MessageWrapper> response =
                getRestTemplate().exchange(getResourceUrl(), HttpMethod.POST, requestEntity, MessageWrapper.class, contaxtId);
        return response.getBody();
    }

    @Override
    String getResourcePath() {
        return "contaxts/{id}/file_messages";
    }
}
