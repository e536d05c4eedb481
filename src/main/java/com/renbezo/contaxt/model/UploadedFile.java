package com.renbezo.contaxt.model;

import android.graphics.Bitmap;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The file of a FileMessage. While a photo is still being uploaded it holds the local file and
 * a preview bitmap instead of the urls.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UploadedFile implements Serializable {

	private static final long serialVersionUID = 1L;

	@JsonProperty("content_type")
	private String contentType;

	@JsonProperty("file_url")
	private String fileUrl;

	@JsonProperty("thumb_file_url")
	private String thumbFileUrl;

	@JsonProperty("thumb_width")
	private int thumbWidth;

	@JsonProperty("thumb_height")
	private int thumbHeight;

	/** path of the local file being uploaded */
	@JsonProperty("upload_image_filename")
	private String uploadImageFilename;

	/** neither serialized nor written as JSON; rebuilt from the local file when missing */
	@JsonIgnore
	private transient Bitmap previewBitmap;

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public String getThumbFileUrl() {
		return thumbFileUrl;
	}

	public void setThumbFileUrl(String thumbFileUrl) {
		this.thumbFileUrl = thumbFileUrl;
	}

	public int getThumbWidth() {
		return thumbWidth;
	}

	public void setThumbWidth(int thumbWidth) {
		this.thumbWidth = thumbWidth;
	}

	public int getThumbHeight() {
		return thumbHeight;
	}

	public void setThumbHeight(int thumbHeight) {
		this.thumbHeight = thumbHeight;
	}

	public String getUploadImageFilename() {
		return uploadImageFilename;
	}

	public void setUploadImageFilename(String uploadImageFilename) {
		this.uploadImageFilename = uploadImageFilename;
	}

	@JsonIgnore
	public Bitmap getPreviewBitmap() {
		return previewBitmap;
	}

	public void setPreviewBitmap(Bitmap previewBitmap) {
		this.previewBitmap = previewBitmap;
	}
}
