package com.renbezo.contaxt.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonWriteNullProperties;

/**
 * The superclass of any object that is a response from the ContaxtServer.
 * Thus every class that extends this class may have a contaxtResponseField and an etag attribute.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
//null properties are not written
@JsonWriteNullProperties(false)
public abstract class BaseResponseObject implements Serializable {

    /**
     * Unknown JSON keys are skipped, and null fields are left out when written. The _contaxt key
     * maps to contaxtResponseField.
     */
    private static final long serialVersionUID = 1L;

	/** object that holds tos eam information */
    @JsonProperty(value = "_contaxt")
	private ContaxtResponseField contaxtResponseField;
	/** the eTag of the response */
	private String eTag;
    
	public ContaxtResponseField getContaxtResponseField() {
		return contaxtResponseField;
	}

	public void setContaxtResponseField(ContaxtResponseField contaxtResponseField) {
		this.contaxtResponseField = contaxtResponseField;
	}

	/**
	 * eTag has no explicit JSON name and binds through the getETag/setETag bean names.
	 */
	public String getETag() {
		return eTag;
	}

	public void setETag(String eTag) {
		this.eTag = eTag;
	}
}
