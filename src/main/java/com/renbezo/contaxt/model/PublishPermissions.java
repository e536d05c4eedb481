package com.renbezo.contaxt.model;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The profile fields a user shows to the other attendees of a contaxt.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PublishPermissions {

	@JsonProperty("publish_permissions")
	private List<String> publishPermissions;

	public List<String> getPublishPermissions() {
		return publishPermissions;
	}

	public void setPublishPermissions(List<String> publishPermissions) {
		this.publishPermissions = publishPermissions;
	}
}
