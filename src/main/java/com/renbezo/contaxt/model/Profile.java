/*
 * Holds the profile of a user, read and written by Jackson under snake_case keys for the
 * multi-word fields. It nests two Address objects, a Birthday and a XingProfile, and each of them
 * is omitted from written JSON while null. The class is Serializable, so its nested types must be
 * too.
 */
package com.renbezo.contaxt.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonWriteNullProperties;

/**
 * The profile of a user. Null fields are left out when written, so an empty profile sent with a
 * new avatar changes nothing else.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonWriteNullProperties(false)
public class Profile implements Serializable {

	private static final long serialVersionUID = 1L;

	@JsonProperty("company_name")
	private String companyName;

	private String position;

	/**
	 * Business and private addresses are separate objects. Either one may be null, and is then
	 * left out of the written JSON.
	 */
	@JsonProperty("business_address")
	private Address businessAddress;

	@JsonProperty("private_address")
	private Address privateAddress;

	/**
	 * The month is 1-based. Birthday.getDate gives null until day, month and year are all set.
	 */
	private Birthday birthday;

	private XingProfile xing;

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public Address getBusinessAddress() {
		return businessAddress;
	}

	public void setBusinessAddress(Address businessAddress) {
		this.businessAddress = businessAddress;
	}

	public Address getPrivateAddress() {
		return privateAddress;
	}

	public void setPrivateAddress(Address privateAddress) {
		this.privateAddress = privateAddress;
	}

	public Birthday getBirthday() {
		return birthday;
	}

	public void setBirthday(Birthday birthday) {
		this.birthday = birthday;
	}

	public XingProfile getXing() {
		return xing;
	}

	public void setXing(XingProfile xing) {
		this.xing = xing;
	}
}
