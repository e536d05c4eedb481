package com.renbezo.contaxt.controller;

import android.net.Uri;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.NetworkPolicy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Picasso downloader with a disk cache in cacheDir. A file is named like the keys of
 * SwiftLruCache: the MD5 of the URL's path, so the changing query string of a Swift URL still
 * hits the same file. The ".jpg" ending lets DataController.clearCaches delete it.
 */
public class SwiftDownloader implements Downloader {
	
	private final File cacheDir;
	
	public SwiftDownloader(File cacheDir) {
		this.cacheDir = cacheDir;
	}
	
	@Override
	public Response load(Uri uri, int networkPolicy) throws IOException {
		File cachedFile = new File(cacheDir, MD5Controller.md5(new URL(uri.toString()).getPath()) + ".jpg");
		
		if (NetworkPolicy.shouldReadFromDiskCache(networkPolicy) && cachedFile.exists()) {
			return new Response(new FileInputStream(cachedFile), true, cachedFile.length());
		}
		if (NetworkPolicy.isOfflineOnly(networkPolicy)) {
			throw new ResponseException("not in the disk cache: " + uri, networkPolicy, HttpURLConnection.HTTP_GATEWAY_TIMEOUT);
		}
		
		HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(20000);
		int responseCode = connection.getResponseCode();
		if (responseCode >= 300) {
			connection.disconnect();
			throw new ResponseException(responseCode + " " + connection.getResponseMessage(), networkPolicy, responseCode);
		}
		
		if (!NetworkPolicy.shouldWriteToDiskCache(networkPolicy)) {
			return new Response(connection.getInputStream(), false, connection.getHeaderFieldInt("Content-Length", -1));
		}
		
		// Written to a temporary file first, so a reader never sees a half-written image.
		File tempFile = File.createTempFile("download", ".tmp", cacheDir);
		try {
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(tempFile);
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
			} finally {
				out.close();
				in.close();
			}
			if (!tempFile.renameTo(cachedFile)) {
				throw new IOException("cannot write " + cachedFile);
			}
		} finally {
			tempFile.delete();
			connection.disconnect();
		}
		return new Response(new FileInputStream(cachedFile), false, cachedFile.length());
	}
	
	/**
	 * Nothing to release: each load opens and closes its own connection.
	 */
	@Override
	public void shutdown() {
	}

}
