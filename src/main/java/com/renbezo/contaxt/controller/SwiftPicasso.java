/*
 * Holds one shared Picasso built by init with a cache-directory downloader and SwiftLruCache;
 * getPicasso returns null before init.
 */
package com.renbezo.contaxt.controller;

import android.content.Context;

import com.squareup.picasso.Picasso;

public class SwiftPicasso {
	
	private static Picasso picasso;
	
	public static Picasso getPicasso() {
		return picasso;
	}
	
	public static void init(Context context) {
		picasso = new Picasso.Builder(context)
			.downloader(new SwiftDownloader(context.getCacheDir()))
			.memoryCache(new SwiftLruCache(context))
			.build();
	}

}
