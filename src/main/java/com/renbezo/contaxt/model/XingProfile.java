/*
 * Holds the two permalink strings of a profile. permalink uses its own name as the JSON key, and
 * touchPermalink maps from touch_permalink.
 */
package com.renbezo.contaxt.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Any JSON keys other than the two mapped ones are skipped instead of making deserialization fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class XingProfile implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String permalink;
	
	@JsonProperty("touch_permalink")
	private String touchPermalink;

	public String getPermalink() {
		return permalink;
	}

	public void setPermalink(String permalink) {
		this.permalink = permalink;
	}

	public String getTouchPermalink() {
		return touchPermalink;
	}

	public void setTouchPermalink(String touchPermalink) {
		this.touchPermalink = touchPermalink;
	}
}
