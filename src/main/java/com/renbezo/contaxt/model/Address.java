/*
 * Holds the contact fields of one address, as Jackson reads and writes them. Two-word fields use
 * snake_case JSON keys, and keys the class lacks are ignored. isEmpty treats a field that was
 * never set (null) and one left blank ("") alike, so callers can tell an address with nothing
 * filled in.
 */
package com.renbezo.contaxt.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A business or private address of a profile.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Address implements Serializable {

	private static final long serialVersionUID = 1L;

	private String email;

	/**
	 * The JSON key is mobile_phone, not the Java name, and the same holds for zip_code below.
	 */
	@JsonProperty("mobile_phone")
	private String mobilePhone;

	private String phone;

	private String street;

	@JsonProperty("zip_code")
	private String zipCode;

	private String city;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	/**
	 * True when every field is null or empty; the edit screen stores blank fields as "".
	 */
	@JsonIgnore
	public boolean isEmpty() {
		return isBlank(email) && isBlank(mobilePhone) && isBlank(phone) && isBlank(street)
				&& isBlank(zipCode) && isBlank(city);
	}

	/**
	 * Only null and "" count as blank. A value of " " counts as filled, so an address holding only
	 * a space is not empty.
	 */
	private static boolean isBlank(String value) {
		return value == null || value.isEmpty();
	}
}
