/*
 * Returns the MD5 of a string as 32 lowercase hex digits, or "" if MD5 is unavailable.
 */
package com.renbezo.contaxt.controller;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Controller {
	
	public static String md5(String path) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = path.getBytes();
			md.update(bytes, 0, bytes.length);
		    // Signum 1 keeps the number positive. toString(16) drops leading zeros, so a digest
		    // starting with byte 0x0a gives 31 digits and gets one "0" prepended.
		    String md5Value = new BigInteger(1,md.digest()).toString(16);
		    while (md5Value.length() < 32)
		    	md5Value = "0" + md5Value; 
		    
		    return md5Value;
		    
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		
		return "";
	}

}
