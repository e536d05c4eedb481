/*
 * Response object that groups Contaxt summaries and invitation summaries, read from the JSON keys
 * contaxt_summaries and contaxt_invitation_summaries. It inherits the _contaxt response field and
 * eTag from BaseResponseObject.
 */
package com.renbezo.contaxt.model;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A board summarizes Contaxt and ContaxtInvitations 
 * 
 */
public class Board extends BaseResponseObject{
	private static final long serialVersionUID = 1L;
	/**
	 * the list of Contaxt summaries
	 */
	@JsonProperty(value = "contaxt_summaries")
	List<Contaxt> contaxtSummaries;
	/**
	 * the list of ContaxtInvitation summaries
	 */
	@JsonProperty(value = "contaxt_invitation_summaries")
	List<ContaxtInvitations> contaxtInvitationSummaries;	


	/**
	 * Returns the stored list itself rather than a copy, so changes made by callers show in this
	 * board; it is null when the key was missing.
	 */
	public List<Contaxt> getContaxtSummaries() {
		return contaxtSummaries;
	}
	public void setContaxtSummaries(List<Contaxt> contaxtSummaries) {
		this.contaxtSummaries = contaxtSummaries;
	}
	public List<ContaxtInvitations> getContaxtInvitationSummaries() {
		return contaxtInvitationSummaries;
	}
	public void setContaxtInvitationSummaries(
			List<ContaxtInvitations> contaxtInvitationSummaries) {
		this.contaxtInvitationSummaries = contaxtInvitationSummaries;
	}

}
