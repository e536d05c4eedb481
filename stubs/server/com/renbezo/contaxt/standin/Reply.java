/*
 * STAND-IN for the app's own server (REST on port 80, websocket on port 84), which can't be had.
 * Not part of the app; compiled with the tests. This file: one HTTP answer.
 */
package com.renbezo.contaxt.standin;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** An answer of the stand-in: status, content type, body and extra headers. */
public final class Reply {

	public final int status;
	public final String contentType;
	public final byte[] body;
	public final Map<String, String> headers = new LinkedHashMap<>();

	Reply(int status, String contentType, byte[] body) {
		this.status = status;
		this.contentType = contentType;
		this.body = body == null ? new byte[0] : body;
	}

	static Reply json(int status, Object value) {
		return new Reply(status, "application/json; charset=utf-8", Json.bytes(value));
	}

	static Reply ok(Object value) {
		return json(200, value);
	}

	static Reply html(int status, String html) {
		return new Reply(status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	static Reply redirect(String location) {
		Reply reply = html(302, "<!DOCTYPE html><html><body><a href=\"" + Pages.esc(location) + "\">Continue</a></body></html>");
		reply.headers.put("Location", location);
		return reply;
	}

	public String text() {
		return new String(body, StandardCharsets.UTF_8);
	}

	/** The body read as JSON (maps, lists, strings, numbers), or null when it is empty. */
	public Object json() {
		return body.length == 0 ? null : Json.parse(body);
	}

	@Override
	public String toString() {
		return status + " " + (contentType == null ? "" : contentType) + " " + (contentType != null && contentType.startsWith("application/pdf") ? "<pdf " + body.length + " bytes>" : text());
	}
}
