/*
 * STAND-IN for the app's own server (REST on port 80, websocket on port 84), which can't be had.
 * Not part of the app; compiled with the tests. This file: one HTTP request as the handlers see it.
 */
package com.renbezo.contaxt.standin;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

final class Req {

	final String method;
	/** The path without the leading slash, e.g. "contaxts/3/messages". */
	final String path;
	final String[] segments;
	final Map<String, String> query;
	/** Header names in lower case. */
	final Map<String, String> headers;
	final byte[] body;

	Req(String method, String rawPath, String rawQuery, Map<String, String> headers, byte[] body) {
		this.method = method.toUpperCase();
		String p = rawPath == null ? "" : rawPath;
		while (p.startsWith("/")) {
			p = p.substring(1);
		}
		while (p.endsWith("/")) {
			p = p.substring(0, p.length() - 1);
		}
		// A ".json" suffix is accepted the way Rails servers accept it.
		if (p.endsWith(".json")) {
			p = p.substring(0, p.length() - 5);
		}
		this.path = p;
		String[] raw = p.isEmpty() ? new String[0] : p.split("/");
		segments = new String[raw.length];
		for (int i = 0; i < raw.length; i++) {
			segments[i] = decode(raw[i]);
		}
		query = parseForm(rawQuery);
		this.headers = headers;
		this.body = body == null ? new byte[0] : body;
	}

	String header(String name) {
		return headers.get(name.toLowerCase());
	}

	/** Matches e.g. "contaxts/*" + "/messages" against the segments; returns the values of the stars or null. */
	String[] match(String method, String pattern) {
		if (!this.method.equals(method)) {
			return null;
		}
		String[] parts = pattern.isEmpty() ? new String[0] : pattern.split("/");
		if (parts.length != segments.length) {
			return null;
		}
		int stars = 0;
		for (String part : parts) {
			if (part.equals("*")) {
				stars++;
			}
		}
		String[] values = new String[stars];
		int v = 0;
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].equals("*")) {
				values[v++] = segments[i];
			} else if (!parts[i].equals(segments[i])) {
				return null;
			}
		}
		return values;
	}

	static Map<String, String> parseForm(String text) {
		Map<String, String> map = new LinkedHashMap<>();
		if (text == null || text.isEmpty()) {
			return map;
		}
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = decodeForm(eq < 0 ? pair : pair.substring(0, eq));
			String value = eq < 0 ? "" : decodeForm(pair.substring(eq + 1));
			map.put(key, value);
		}
		return map;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private static String decodeForm(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}
}
