/*
 * Holds a user record that Jackson maps from snake_case JSON keys. Fields marked JsonIgnore never
 * come from JSON and must be filled in locally: the full-name override, photo Uri, contact id,
 * extra email list and address-book flag. getFullName builds a display name from whatever name or
 * email fields are set. getAllEmails merges every email source into a single list.
 */
package com.renbezo.contaxt.model;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

public class User extends BaseResponseObject {
	
	private static final long serialVersionUID = 1L;
	
	private Integer id;
	
	private String email;
	
	@JsonProperty("unconfirmed_email")
	private String unconfirmedEmail;
	
	@JsonProperty("first_name")
	private String firstName;
	
	@JsonProperty("last_name")
	private String lastName;
	
	@JsonProperty("avatar_url")
	private String avatarUrl;
	
	@JsonProperty("avatar_with_alpha_mask_url")
	private String avatarWithAlphaMaskUrl;
	
	/**
	 * The primitive boolean and int fields read false or 0 when their keys are absent from the
	 * JSON, never null.
	 */
	@JsonProperty("is_my_profile")
	private boolean isMyProfile;
	
	@JsonProperty("common_contaxt_count")
	private int commonContaxtCount;
	
	@JsonProperty("xing_user_id")
	private String xingUserId;
	
	@JsonProperty("is_my_xing_contact")
	private boolean isMyXingContact;
	
	@JsonProperty("business_email")
	private String businessEmail;
	
	@JsonProperty("private_email")
	private String privateEmail;
	
	private Profile profile;
	
	/**
	 * Set only through setFullName. When it holds a value, getFullName returns it ahead of any
	 * name built from first and last name.
	 */
	@JsonIgnore
	private String fullName;
	
	@JsonIgnore
	private Uri photoUri;
	
	/**
	 * A primitive long, so it stays 0 until setContactId is called.
	 */
	@JsonIgnore
	private long contactId;
	
	/**
	 * Unlike the local-only fields, password and password_confirmation carry no JsonIgnore.
	 * Jackson therefore includes them when this object is serialized.
	 */
	private String password;
	
	@JsonProperty("password_confirmation")
	private String passwordConfirmation;
	
	@JsonProperty("accepted_tos")
	private boolean acceptedTos;
	
	/**
	 * An extra list of addresses added locally. getAllEmails appends it after the three single
	 * email fields.
	 */
	@JsonIgnore
	private List<String> emails;
	
	@JsonIgnore
	private boolean alsoInAddressBook;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}
	
	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getUnconfirmedEmail() {
		return unconfirmedEmail;
	}

	public void setUnconfirmedEmail(String unconfirmedEmail) {
		this.unconfirmedEmail = unconfirmedEmail;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}
	
	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getAvatarWithAlphaMaskUrl() {
		return avatarWithAlphaMaskUrl;
	}

	public void setAvatarWithAlphaMaskUrl(String avatarWithAlphaMaskUrl) {
		this.avatarWithAlphaMaskUrl = avatarWithAlphaMaskUrl;
	}

	public boolean isMyProfile() {
		return isMyProfile;
	}

	public void setMyProfile(boolean isMyProfile) {
		this.isMyProfile = isMyProfile;
	}

	public Profile getProfile() {
		return profile;
	}

	public void setProfile(Profile profile) {
		this.profile = profile;
	}

	public int getCommonContaxtCount() {
		return commonContaxtCount;
	}

	public void setCommonContaxtCount(int commonContaxtCount) {
		this.commonContaxtCount = commonContaxtCount;
	}

	public String getXingUserId() {
		return xingUserId;
	}

	public void setXingUserId(String xingUserId) {
		this.xingUserId = xingUserId;
	}

	public boolean isMyXingContact() {
		return isMyXingContact;
	}

	public void setMyXingContact(boolean isMyXingContact) {
		this.isMyXingContact = isMyXingContact;
	}
	
	public String getBusinessEmail() {
		return businessEmail;
	}

	public void setBusinessEmail(String businessEmail) {
		this.businessEmail = businessEmail;
	}

	public String getPrivateEmail() {
		return privateEmail;
	}

	public void setPrivateEmail(String privateEmail) {
		this.privateEmail = privateEmail;
	}

	@JsonIgnore
	public String getFullName() {
		// The fallback order is: the stored fullName, then "first last" when both names are set,
		// then firstName alone, then email. For example, firstName "Ann" with lastName null gives
		// "Ann". A null firstName gives the email even when lastName is set.
		return fullName != null?fullName:
				((firstName != null && lastName != null)?firstName + " " + lastName:(firstName != null?firstName:email));
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}
	
	@JsonIgnore
	public Uri getPhotoUri() {
		return photoUri;
	}

	public void setPhotoUri(Uri photoUri) {
		this.photoUri = photoUri;
	}

	@JsonIgnore
	public long getContactId() {
		return contactId;
	}

	public void setContactId(long contactId) {
		this.contactId = contactId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPasswordConfirmation() {
		return passwordConfirmation;
	}

	public void setPasswordConfirmation(String passwordConfirmation) {
		this.passwordConfirmation = passwordConfirmation;
	}

	public boolean isAcceptedTos() {
		return acceptedTos;
	}

	public void setAcceptedTos(boolean acceptedTos) {
		this.acceptedTos = acceptedTos;
	}

	public List<String> getEmails() {
		return emails;
	}

	public void setEmails(List<String> emails) {
		this.emails = emails;
	}

	public boolean isAlsoInAddressBook() {
		return alsoInAddressBook;
	}

	public void setAlsoInAddressBook(boolean alsoInAddressBook) {
		this.alsoInAddressBook = alsoInAddressBook;
	}
	
	public List<String> getAllEmails() {
		// Builds a new list on every call, so the result is never null and changing it leaves this
		// user unchanged.
		List<String> allEmails = new ArrayList<String>();
		// Null single addresses are skipped. Those that are present keep the order email,
		// business, private.
		if (email != null)
			allEmails.add(email);
		if (businessEmail != null)
			allEmails.add(businessEmail);
		if (privateEmail != null)
			allEmails.add(privateEmail);
		// Entries are appended as they are, so duplicates between the list and the single fields
		// are kept.
		if (emails != null)
			allEmails.addAll(emails);
		return allEmails;
	}
	
	
	
}
