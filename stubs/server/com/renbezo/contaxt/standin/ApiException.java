/*
 * STAND-IN for the app's own server (REST on port 80, websocket on port 84), which can't be had.
 * Not part of the app; compiled with the tests. This file: an error answer (4xx with a JSON body).
 */
package com.renbezo.contaxt.standin;

import java.util.Map;

final class ApiException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	final int status;
	final Map<String, Object> body;

	private ApiException(int status, Map<String, Object> body) {
		super(status + " " + Json.string(body));
		this.status = status;
		this.body = body;
	}

	/** {"error": text} */
	static ApiException error(int status, String text) {
		return new ApiException(status, Json.obj("error", text));
	}

	/** {"status_message": code} */
	static ApiException statusMessage(int status, String code) {
		return new ApiException(status, Json.obj("status_message", code));
	}

	/** {"errors": {field: text, ...}} */
	static ApiException errors(Map<String, Object> fieldErrors) {
		return new ApiException(422, Json.obj("errors", fieldErrors));
	}

	static ApiException field(String field, String text) {
		return errors(Json.obj(field, text));
	}

	static ApiException unauthorized() {
		return error(401, "You need to sign in first.");
	}

	static ApiException notFound(String what) {
		return error(404, what + " was not found.");
	}

	static ApiException forbidden(String text) {
		return error(403, text);
	}
}
