package com.renbezo.contaxt.model;

import java.util.Date;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The ContaxtInvitation is the representation of a Contaxt Invitation of a User.
 * 
 * Nested the whole Contaxt itself.
 */
public class ContaxtInvitations extends BaseResponseObject{
	
	private static final long serialVersionUID = 1L;
	/** server-side unique id of the ContaxtInvitations */
	Integer id;
	
	/** the last activity that has happened on these invitations */
	@JsonProperty(value = "last_activity_at")
	Date lastActivityAt;
	
	/**
	 * The person that is inviting the user
	 */
	User inviter;
	
	/** the summarized contaxt with the open invitation */
	@JsonProperty(value = "contaxt_summary")
	Contaxt contaxtSummary;
	
	/** the id of the contaxt that should be joined in with this invitation */
	@JsonProperty(value = "contaxt_id")
	Integer contaxtId;
	
	/** emails of users who can join the contaxt with this open invitation */
	List<String> emails;
	
	/** user ids who can join the contaxt with this open invitation */
	 @JsonProperty(value = "invitee_ids")
	List<Integer> inviteeIds;
	
	/**
	 * id, inviter and emails bind by field name. All reference fields stay null when their keys
	 * are absent.
	 */
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public Date getLastActivityAt() {
		return lastActivityAt;
	}
	public void setLastActivityAt(Date lastActivityAt) {
		this.lastActivityAt = lastActivityAt;
	}
	public User getInviter() {
		return inviter;
	}
	public void setInviter(User inviter) {
		this.inviter = inviter;
	}
	/**
	 * The nested Contaxt is itself a BaseResponseObject, so unknown keys inside it are skipped
	 * too.
	 */
	public Contaxt getContaxtSummary() {
		return contaxtSummary;
	}
	public void setContaxtSummary(Contaxt contaxtSummary) {
		this.contaxtSummary = contaxtSummary;
	}
	/**
	 * Kept separately from the nested summary's id. Nothing here keeps the two in step.
	 */
	public Integer getContaxtId() {
		return contaxtId;
	}
	public void setContaxtId(Integer contaxtId) {
		this.contaxtId = contaxtId;
	}
	public List<String> getEmails() {
		return emails;
	}
	public void setEmails(List<String> emails) {
		this.emails = emails;
	}
	public List<Integer> getInviteeIds() {
		return inviteeIds;
	}
	public void setInviteeIds(List<Integer> inviteeIds) {
		this.inviteeIds = inviteeIds;
	}
	
}
