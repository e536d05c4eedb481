/*
 * Checks MD5Controller.md5 output and SwiftLruCache.swiftKey, which puts the MD5 of the URL's path
 * alone in place of the text before the first newline and keeps the rest, ending with a newline.
 * Because the query string is dropped, two signed URLs that differ only in signature and expiry
 * give one cache key.
 */
package com.renbezo.contaxt.controller;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SwiftLruCacheTest {

	@Test
	public void md5IsThirtyTwoHexDigitsWithLeadingZeros() {
		// The expected values are 32 hex digits, so zeros at the front must be padded back in.
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5Controller.md5(""));
		// md5("jk8ssl") starts with zeros that BigInteger drops
		assertEquals("0000000018e6137ac2caab16074784a6", MD5Controller.md5("jk8ssl"));
	}

	@Test
	public void swiftKeyHashesOnlyTheUrlPath() {
		String signed = "https://swift.example/v1/photos/a.jpg?temp_url_sig=1&expires=2\nresize:40x40";
		String other = "https://swift.example/v1/photos/a.jpg?temp_url_sig=9&expires=8\nresize:40x40";
		assertEquals(MD5Controller.md5("/v1/photos/a.jpg") + "\nresize:40x40\n", SwiftLruCache.swiftKey(signed));
		assertEquals(SwiftLruCache.swiftKey(signed), SwiftLruCache.swiftKey(other));
	}

	@Test
	public void swiftKeyLeavesAKeyWithoutUrl() {
		// A first line that is not a URL is kept unhashed; only the trailing newline is added.
		assertEquals("avatar\nresize:40x40\n", SwiftLruCache.swiftKey("avatar\nresize:40x40"));
	}
}
