package com.renbezo.contaxt.model;

import java.util.Date;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The Contaxt object
 * A Contaxt is a group of Users with all associated data.
 * E.g. a title, access code, logo.
 */
public class Contaxt extends BaseResponseObject{

	private static final long serialVersionUID = 1L;
	/** server-side unique id of the Contaxt */
	private Integer id;
	/** number of attendees */
	@JsonProperty(value = "attendee_count")
	private Integer attendeeCount;
	/** The URL of the Contaxt logo.  */
	@JsonProperty(value = "logo_url")
	private String logoUrl;

	/**
	 * Fields without JsonProperty bind by their own names. The annotated ones map snake_case keys.
	 */
	private String title;
	private String code;
	@JsonProperty(value = "unread_message_count")
	private Integer unreadMessageCount;
	@JsonProperty(value = "created_at")
	private Date createdAt;
	@JsonProperty(value = "short_description")
	private String shortDescription;
	@JsonProperty(value = "initiator_id")
	private Integer initiatorId;
	/**
	 * Primitive boolean, so it is false when the key is absent. The Integer fields instead stay
	 * null.
	 */
	@JsonProperty(value = "published_additional_data")
	private boolean publishedAdditionalData;

	/** the attendees of the Contaxt */
	private List<User> attendees;
	/** The logo of the Contaxt. It may be null */
	private String logo;

	/** Is the Contaxt visible to outsiders, or is it an internal Contaxt? */
	@JsonProperty(value = "is_public")
	private boolean isPublic = true;
	
	/**
	 * Not renamed for JSON. It starts false until set.
	 */
	private boolean muted = false;

	/**
	 * the date when the last activity took place
	 */
	@JsonProperty(value = "last_activity_at")
	private Date lastActivityAt;
	
	/**
	 * the date when the object has last been updated on the server
	 */
	@JsonProperty(value = "updated_at")
	private Date updatedAt;


	/**
	 * Null until bound, since id is an Integer.
	 */
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public Integer getAttendeeCount() {
		return attendeeCount;
	}
	public void setAttendeeCount(Integer attendeeCount) {
		this.attendeeCount = attendeeCount;
	}
	public String getLogoUrl() {
		return logoUrl;
	}
	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	/** returns the real raw code without '-' in it*/
	public String getCode() {
		return code;
	}
	
	/** returns the formated code with hyphen*/
	@JsonIgnore
	public String getFormattedCode(){
		// Inserts a hyphen after the third character, so code ABCDEF gives ABC-DEF. A null code
		// returns null, and codes shorter than three characters throw
		// StringIndexOutOfBoundsException. JsonIgnore keeps this out of serialized output.
		return (code!=null)?code.substring(0,3)+"-"+code.substring(3):code;
	}
	
	public void setCode(String code) {
		this.code = code;
	}
	public Integer getUnreadMessageCount() {
		return unreadMessageCount;
	}
	public void setUnreadMessageCount(Integer unreadMessageCount) {
		this.unreadMessageCount = unreadMessageCount;
	}
	public Date getCreatedAt() {
		return createdAt;
	}
	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}
	public String getShortDescription() {
		return shortDescription;
	}
	public void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
	}
	public Integer getInitiatorId() {
		return initiatorId;
	}
	public void setInitiatorId(Integer initiatorId) {
		this.initiatorId = initiatorId;
	}
	public boolean isPublishedAdditionalData() {
		return publishedAdditionalData;
	}
	public void setPublishedAdditionalData(boolean publishedAdditionalData) {
		this.publishedAdditionalData = publishedAdditionalData;
	}
	public List<User> getAttendees() {
		return attendees;
	}
	public void setAttendees(List<User> attendees) {
		this.attendees = attendees;
	}
	public String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	/**
	 * Starts true, so a Contaxt is public unless is_public says otherwise.
	 */
	public boolean isPublic() {
		return isPublic;
	}
	public void setPublic(boolean isPublic) {
		this.isPublic = isPublic;
	}
	public boolean isMuted() {
		return muted;
	}
	public void setMuted(boolean muted) {
		this.muted = muted;
	}
	public Date getLastActivityAt() {
		return lastActivityAt;
	}
	public void setLastActivityAt(Date lastActivityAt) {
		this.lastActivityAt = lastActivityAt;
	}
	public Date getUpdatedAt() {
		return updatedAt;
	}
	public void setUpdatedAt(Date updatedAt) {
		this.updatedAt = updatedAt;
	}

}
