/*
 * STAND-IN for the app's own server (REST on port 80, websocket on port 84), which can't be had.
 * Not part of the app; compiled with the tests. This file: a multipart/form-data reader.
 */
package com.renbezo.contaxt.standin;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

final class Multipart {

	static final class Part {
		String name;
		String filename;
		String contentType;
		byte[] data;

		String text() {
			Charset charset = StandardCharsets.UTF_8;
			if (contentType != null) {
				int i = contentType.toLowerCase(Locale.ROOT).indexOf("charset=");
				if (i >= 0) {
					String name = contentType.substring(i + 8).split("[;\\s]")[0].replace("\"", "");
					try {
						charset = Charset.forName(name);
					} catch (RuntimeException e) {
						charset = StandardCharsets.UTF_8;
					}
				}
			}
			return new String(data, charset);
		}
	}

	private Multipart() {
	}

	/** The parts by name; null when the content type is not multipart/form-data. */
	static Map<String, Part> parse(String contentType, byte[] body) {
		if (contentType == null || !contentType.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
			return null;
		}
		String boundary = null;
		for (String param : contentType.split(";")) {
			String p = param.trim();
			if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
				boundary = p.substring(9).replace("\"", "");
			}
		}
		if (boundary == null) {
			throw ApiException.error(400, "The multipart request has no boundary.");
		}
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		Map<String, Part> parts = new LinkedHashMap<>();
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start = skipLineEnd(body, start);
			int next = indexOf(body, delimiter, start);
			if (next < 0) {
				break;
			}
			int end = next;
			// The CRLF before the delimiter belongs to the delimiter.
			if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
				end -= 2;
			} else if (end >= 1 && body[end - 1] == '\n') {
				end -= 1;
			}
			Part part = readPart(Arrays.copyOfRange(body, start, Math.max(start, end)));
			if (part != null && part.name != null) {
				parts.put(part.name, part);
			}
			pos = next;
		}
		return parts;
	}

	private static Part readPart(byte[] raw) {
		int headerEnd = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
		int bodyStart = headerEnd + 4;
		if (headerEnd < 0) {
			headerEnd = indexOf(raw, "\n\n".getBytes(StandardCharsets.ISO_8859_1), 0);
			bodyStart = headerEnd + 2;
		}
		if (headerEnd < 0) {
			return null;
		}
		Part part = new Part();
		String headers = new String(raw, 0, headerEnd, StandardCharsets.UTF_8);
		for (String line : headers.split("\r?\n")) {
			int colon = line.indexOf(':');
			if (colon < 0) {
				continue;
			}
			String name = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
			String value = line.substring(colon + 1).trim();
			if (name.equals("content-type")) {
				part.contentType = value;
			} else if (name.equals("content-disposition")) {
				for (String param : value.split(";")) {
					String p = param.trim();
					int eq = p.indexOf('=');
					if (eq < 0) {
						continue;
					}
					String key = p.substring(0, eq).trim().toLowerCase(Locale.ROOT);
					String v = p.substring(eq + 1).trim();
					if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) {
						v = v.substring(1, v.length() - 1);
					}
					if (key.equals("name")) {
						part.name = v;
					} else if (key.equals("filename")) {
						part.filename = v;
					}
				}
			}
		}
		part.data = Arrays.copyOfRange(raw, bodyStart, raw.length);
		return part;
	}

	private static int skipLineEnd(byte[] body, int pos) {
		if (pos < body.length && body[pos] == '\r') {
			pos++;
		}
		if (pos < body.length && body[pos] == '\n') {
			pos++;
		}
		return pos;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
