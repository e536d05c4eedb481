package com.renbezo.contaxt.controller.rest;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * Rest api wrapper for <code>PUT contaxt_invitations/{id}/accept</code> and
 * <code>PUT contaxt_invitations/{id}/reject</code>
 */
public class ContaxtInvitationsPutRequest extends BaseRequest<Void> {

    private Integer contaxtInvitationId;
    private boolean accept;

    public ContaxtInvitationsPutRequest(Integer contaxtInvitationId, boolean accept) {
        super(null);
        this.contaxtInvitationId = contaxtInvitationId;
        this.accept = accept;
    }

    /**
     * PUT with headers only; the flag picks the path and the invitation id fills {id}.
     */
    @Override public Void loadDataFromNetwork() throws Exception {
        HttpEntity<?> requestEntity = new HttpEntity<>(getHttpHeaders());
        ResponseEntity<Void> response =
                getRestTemplate().exchange(getResourceUrl(), HttpMethod.PUT, requestEntity, Void.class, contaxtInvitationId);
        return response.getBody();
    }

    @Override
    String getResourcePath() {
        return accept ? "contaxt_invitations/{id}/accept" : "contaxt_invitations/{id}/reject";
    }
}
