/*
 * STAND-IN for the app's own server (REST on port 80, websocket on port 84), which can't be had.
 * Not part of the app; compiled with the tests. This file: the plain HTML pages the app opens in a
 * WebView (terms, imprint, privacy), the stand-in's XING sign-in page, and the pages an e-mail link
 * leads to (confirming an address, setting a new password).
 */
package com.renbezo.contaxt.standin;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

final class Pages {

	/** Where the XING sign-in page sends the browser; the app catches this scheme. */
	static final String XING_REDIRECT = "contaxt://xing?token=";

	private Pages() {
	}

	static String esc(String text) {
		if (text == null) {
			return "";
		}
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static Reply page(int status, String title, String body) {
		return Reply.html(status, "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + esc(title)
				+ "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>");
	}

	static Reply handle(Store store, Req r) {
		String[] m;
		if (r.match("GET", "terms") != null) {
			return page(200, "Terms of use", "<p>Version " + store.termsVersion + ", published "
					+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(store.termsPublishedAt)) + ".</p><p>"
					+ esc(store.termsText).replace("\n", "<br>") + "</p>");
		}
		if (r.match("GET", "imprint") != null) {
			return page(200, "Imprint", "<p>contaxt server stand-in, running on this machine for development and tests.</p>"
					+ "<p>It holds " + store.users.size() + " accounts and " + store.contaxts.size() + " contaxts in memory.</p>");
		}
		if (r.match("GET", "privacy") != null) {
			return page(200, "Privacy", "<p>This stand-in keeps everything in memory and forgets it when it stops. "
					+ "Other attendees see only the profile data you publish in a contaxt.</p>");
		}
		if (r.match("GET", "xing/sign_in") != null) {
			return xingForm(r.query, null);
		}
		if (r.match("POST", "xing/sign_in") != null) {
			return xingSignIn(store, Req.parseForm(new String(r.body, StandardCharsets.UTF_8)));
		}
		if ((m = r.match("GET", "xing/profiles/*")) != null) {
			for (Store.User user : store.users.values()) {
				if (m[0].equals(user.xingUserId)) {
					return page(200, user.firstName + " " + user.lastName, "<p>XING member " + esc(user.xingUserId) + "</p>");
				}
			}
			return page(404, "Not found", "<p>No such XING member.</p>");
		}
		if ((m = r.match("GET", "confirmation/*")) != null) {
			Integer userId = store.confirmationTokens.remove(m[0]);
			Store.User user = userId == null ? null : store.users.get(userId);
			if (user == null) {
				return page(404, "Not found", "<p>This confirmation link is not valid (any more).</p>");
			}
			store.confirm(user);
			return page(200, "Thank you", "<p>" + esc(user.email) + " is confirmed.</p>");
		}
		if ((m = r.match("GET", "password/reset/*")) != null) {
			if (!store.resetTokens.containsKey(m[0])) {
				return page(404, "Not found", "<p>This link is not valid (any more).</p>");
			}
			return passwordForm(m[0], null);
		}
		if ((m = r.match("POST", "password/reset/*")) != null) {
			Integer userId = store.resetTokens.get(m[0]);
			Store.User user = userId == null ? null : store.users.get(userId);
			if (user == null) {
				return page(404, "Not found", "<p>This link is not valid (any more).</p>");
			}
			String password = Req.parseForm(new String(r.body, StandardCharsets.UTF_8)).get("password");
			if (password == null || password.length() < 6) {
				return passwordForm(m[0], "The password needs at least 6 characters.");
			}
			user.password = password;
			store.resetTokens.remove(m[0]);
			return page(200, "Password changed", "<p>You can sign in with your new password now.</p>");
		}
		return null;
	}

	private static Reply passwordForm(String token, String error) {
		return page(error == null ? 200 : 422, "New password", (error == null ? "" : "<p><b>" + esc(error) + "</b></p>")
				+ "<form method=\"post\" action=\"/password/reset/" + esc(token) + "\">"
				+ "<p><label>New password <input type=\"password\" name=\"password\"></label></p>"
				+ "<p><input type=\"submit\" value=\"Save\"></p></form>");
	}

	private static Reply xingForm(Map<String, String> values, String error) {
		return page(error == null ? 200 : 422, "Sign in with XING",
				"<p>This page stands in for XING's sign-in.</p>"
						+ (error == null ? "" : "<p id=\"error\"><b>" + esc(error) + "</b></p>")
						+ "<form method=\"post\" action=\"/xing/sign_in\">"
						+ "<p><label>First name <input type=\"text\" name=\"first_name\" value=\"" + esc(values.get("first_name")) + "\"></label></p>"
						+ "<p><label>Last name <input type=\"text\" name=\"last_name\" value=\"" + esc(values.get("last_name")) + "\"></label></p>"
						+ "<p><label>E-mail <input type=\"email\" name=\"email\" value=\"" + esc(values.get("email")) + "\"></label></p>"
						+ "<p><label><input type=\"checkbox\" name=\"accept_tos\" value=\"1\" checked> I accept the "
						+ "<a href=\"/terms\">terms of use</a></label></p>"
						+ "<p><input type=\"submit\" value=\"Sign in\"></p></form>");
	}

	/** Finds or creates the XING user for the e-mail and redirects to the app with a temporary token. */
	private static Reply xingSignIn(Store store, Map<String, String> form) {
		String firstName = trim(form.get("first_name"));
		String lastName = trim(form.get("last_name"));
		String email = trim(form.get("email"));
		if (email == null || !Api.isEmail(email)) {
			return xingForm(form, "Please enter a valid e-mail address.");
		}
		Store.User user = store.userByEmail(email);
		if (user != null && user.xingUserId == null) {
			return xingForm(form, "This e-mail address belongs to a contaxt account; sign in with e-mail and password.");
		}
		if (user == null) {
			if (firstName == null || lastName == null) {
				return xingForm(form, "Please enter your first and last name.");
			}
			user = store.createUser(firstName, lastName, email, null);
			user.xingUserId = store.newXingUserId();
			// XING has checked the address already.
			user.confirmed = true;
		}
		if (form.containsKey("accept_tos")) {
			user.acceptedTermsVersion = store.termsVersion;
		}
		String token = store.randomToken(16);
		Store.TemporaryToken temporary = new Store.TemporaryToken();
		temporary.userId = user.id;
		temporary.expiresAt = System.currentTimeMillis() + Store.TEMPORARY_TOKEN_MILLIS;
		store.temporaryTokens.put(token, temporary);
		return Reply.redirect(XING_REDIRECT + URLEncoder.encode(token, StandardCharsets.UTF_8));
	}

	private static String trim(String s) {
		return s == null || s.trim().isEmpty() ? null : s.trim();
	}
}
