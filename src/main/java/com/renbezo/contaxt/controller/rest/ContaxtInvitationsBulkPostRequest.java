package com.renbezo.contaxt.controller.rest;

import com.renbezo.contaxt.model.ContaxtInvitations;
import com.renbezo.contaxt.model.wrapper.ContaxtInvitationsWrapper;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * Rest api wrapper for <code>POST contaxts/{id}/contaxt_invitations/bulk</code>: invites users
 * by id and others by email.
 */
public class ContaxtInvitationsBulkPostRequest extends BaseRequest<Void> {

    private Integer contaxtId;
    private ContaxtInvitationsWrapper contaxtInvitationsWrapper;

    /**
     * The invitations, holding invitee ids and emails, are wrapped in a
     * ContaxtInvitationsWrapper, which forms the POST body.
     */
    public ContaxtInvitationsBulkPostRequest(Integer contaxtId, ContaxtInvitations contaxtInvitations) {
        super(null);
        this.contaxtId = contaxtId;
        contaxtInvitationsWrapper = new ContaxtInvitationsWrapper();
        contaxtInvitationsWrapper.setContaxtInvitations(contaxtInvitations);
    }

    @Override public Void loadDataFromNetwork() throws Exception {
        HttpEntity<ContaxtInvitationsWrapper> requestEntity = new HttpEntity<>(contaxtInvitationsWrapper, getHttpHeaders());
        ResponseEntity<Void> response =
                getRestTemplate().exchange(getResourceUrl(), HttpMethod.POST, requestEntity, Void.class, contaxtId);
        return response.getBody();
    }

    @Override
    String getResourcePath() {
        return "contaxts/{id}/contaxt_invitations/bulk";
    }
}
