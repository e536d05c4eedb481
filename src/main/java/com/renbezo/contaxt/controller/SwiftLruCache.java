/*
 * Picasso memory cache whose keys have their first-line URL replaced by the MD5 of its path, so
 * get and set agree.
 */
package com.renbezo.contaxt.controller;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.LruCache;

import java.net.MalformedURLException;
import java.net.URL;

public class SwiftLruCache extends LruCache {

	public SwiftLruCache(Context context) {
		super(context);
	}
	
	public SwiftLruCache(int maxSize) {
		super(maxSize);
	}
	
	@Override
	public Bitmap get(String key) {
		return super.get(swiftKey(key));
	}
	
	@Override
	public void set(String key, Bitmap bitmap) {
		super.set(swiftKey(key), bitmap);
	}
	
	// replaces the URL on the first line of the key with the MD5 of its path
	public static String swiftKey(String key) {
		String[] lines = key.split("\\r?\\n");
		try {
			
			// A URL that differs only in host, query or fragment maps to the same key. A malformed
			// URL keeps the line as it is.
			lines[0] = MD5Controller.md5(new URL(lines[0]).getPath());
			
		} catch (MalformedURLException e) { }
		
		String retVal = "";
		for (String s : lines) {
			// Every line, including the last, gets "\n", so keys always end with a newline.
			retVal += s + "\n";
		}
		
		
		return retVal;
	}

}
