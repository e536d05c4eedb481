package com.renbezo.contaxt.model.list;

import java.util.ArrayList;

/**
 * The profile fields an attendee publishes in a contaxt. The server sends it as a bare JSON
 * array, so the ETag is kept beside the list and is not part of its JSON.
 */
public class PermissionList extends ArrayList<String> {

	private static final long serialVersionUID = 1L;

	private String eTag;

	public String getETag() {
		return eTag;
	}

	public void setETag(String eTag) {
		this.eTag = eTag;
	}
}
