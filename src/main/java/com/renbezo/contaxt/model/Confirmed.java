package com.renbezo.contaxt.model;

/**
 * Tells whether the user has confirmed the email address.
 */
public class Confirmed extends BaseResponseObject {

	private static final long serialVersionUID = 1L;

	private boolean confirmed;

	public boolean isConfirmed() {
		return confirmed;
	}

	public void setConfirmed(boolean confirmed) {
		this.confirmed = confirmed;
	}
}
