/*
 * Validates a whole string against Android's standard email-address pattern; partial matches are
 * rejected.
 */
package com.renbezo.contaxt.controller;

import android.util.Patterns;

public class EmailController {
	
	/**
	 * null counts as not valid.
	 */
	public static boolean isEmailValid(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

}
