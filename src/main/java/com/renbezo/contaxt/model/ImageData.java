/*
 * A serializable value holder for one image, with no JSON mapping. A list of these travels inside
 * ImageDataListWrapper.
 */
package com.renbezo.contaxt.model;

import java.io.Serializable;

/**
 * One image for the image viewer: its urls, description, time and sender.
 */
public class ImageData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String description;

	/**
	 * Two urls are kept because the viewer is given both a high-resolution url and a preview url
	 * for the same image.
	 */
	private String hiresImageUrl;

	private String previewImageUrl;

	/**
	 * Kept as text. Nothing here parses or formats it.
	 */
	private String time;

	private User user;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getHiresImageUrl() {
		return hiresImageUrl;
	}

	public void setHiresImageUrl(String hiresImageUrl) {
		this.hiresImageUrl = hiresImageUrl;
	}

	public String getPreviewImageUrl() {
		return previewImageUrl;
	}

	public void setPreviewImageUrl(String previewImageUrl) {
		this.previewImageUrl = previewImageUrl;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
}
