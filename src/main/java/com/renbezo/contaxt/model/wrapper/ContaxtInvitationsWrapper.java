/*
 * Unwraps the object under the contaxt_invitations key of a JSON response into a
 * ContaxtInvitations. Any other keys in the response are ignored, and the field stays null when
 * the key is absent.
 */
package com.renbezo.contaxt.model.wrapper;

import com.renbezo.contaxt.model.BaseResponseObject;
import com.renbezo.contaxt.model.ContaxtInvitations;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ContaxtInvitationsWrapper extends BaseResponseObject {

	private static final long serialVersionUID = 1L;
	
	@JsonProperty("contaxt_invitations")
	private ContaxtInvitations contaxtInvitations;

	public ContaxtInvitations getContaxtInvitations() {
		return contaxtInvitations;
	}

	public void setContaxtInvitations(ContaxtInvitations contaxtInvitations) {
		this.contaxtInvitations = contaxtInvitations;
	}

	
	
}
