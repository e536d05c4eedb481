package com.renbezo.contaxt.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The images handed to the image viewer and the one it opens at.
 */
public class ImageDataListWrapper implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList<ImageData> imageDataList = new ArrayList<ImageData>();

	private int startPosition;

	public ArrayList<ImageData> getImageDataList() {
		return imageDataList;
	}

	public int getStartPosition() {
		return startPosition;
	}

	public void setStartPosition(int startPosition) {
		this.startPosition = startPosition;
	}
}
