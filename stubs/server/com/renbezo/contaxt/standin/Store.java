/*
 * STAND-IN for the app's own server (REST on port 80, websocket on port 84), which can't be had.
 * Not part of the app; compiled with the tests. This file: the state, kept in memory, and how it
 * is shown to each user. Every answer is computed from it; it only changes through requests (and
 * the admin hooks that play what a person does on the real server).
 */
package com.renbezo.contaxt.standin;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

final class Store {

	/** The base of every URL the stand-in hands out (the app's staging server). */
	static final String BASE = "http://staging.chatservice.example";
	/** Message ids per page of GET v2/contaxts/{id}/message_ids. */
	static final int PAGE_SIZE = 20;
	/** How long a temporary (XING) token can be turned into an access token. */
	static final long TEMPORARY_TOKEN_MILLIS = 10 * 60 * 1000L;

	static final String DEFAULT_TERMS = "These are the terms of use of the contaxt server stand-in. "
			+ "Accounts, contaxts, messages and photos live in memory only and are gone when the stand-in stops.";

	/**
	 * Permission names accepted by permissions/{id}, each mapped to the profile part it publishes.
	 * The canonical names are the suffixes of the app's switch_* views; the JSON field names are
	 * accepted as well.
	 */
	static final Map<String, String> PERMISSIONS = new LinkedHashMap<>();

	static {
		String[][] names = {
				{ "position", "position" },
				{ "company", "company" }, { "company_name", "company" },
				{ "business_email", "business_email" },
				{ "business_phone", "business_phone" },
				{ "business_mobile_phone", "business_mobile_phone" },
				{ "business_address", "business_address" },
				{ "home_email", "home_email" }, { "private_email", "home_email" },
				{ "home_phone", "home_phone" }, { "private_phone", "home_phone" },
				{ "home_mobile_phone", "home_mobile_phone" }, { "private_mobile_phone", "home_mobile_phone" },
				{ "home_address", "home_address" }, { "private_address", "home_address" },
				{ "birthday", "birthday" },
				{ "birthyear", "birthyear" }, { "birth_year", "birthyear" },
		};
		for (String[] name : names) {
			PERMISSIONS.put(name[0], name[1]);
		}
	}

	static final String[] ADDRESS_KEYS = { "email", "mobile_phone", "phone", "street", "zip_code", "city" };
	static final String[] SETTINGS_KEYS = { "new_message", "new_attendee", "contaxt_invitation", "new_survey" };
	static final String[] COLORS = { "#5CD027", "#DA3145", "#E8D926", "#E95E30", "#E8922D", "#E8B429", "#C7DE26",
			"#31C795", "#2A82CA", "#2F36CC", "#7527CB", "#CA27B4" };

	// ---------------------------------------------------------------------------------------------
	// Entities

	static final class User {
		int id;
		String email;
		String unconfirmedEmail;
		String firstName;
		String lastName;
		String password;
		boolean confirmed;
		String xingUserId;
		Map<String, Object> profile = new LinkedHashMap<>();
		byte[] avatar;
		byte[] avatarRound;
		int avatarVersion;
		int acceptedTermsVersion;
		Map<String, Map<String, Boolean>> settings = new LinkedHashMap<>();
		Set<String> deviceTokens = new LinkedHashSet<>();
		long createdAt;
	}

	static final class Attendance {
		int userId;
		long joinedAt;
		long lastReadAt;
		int lastReadMessageId;
		boolean muted;
		/** The permission names as published, or null while nothing has been published. */
		List<String> permissions;
	}

	static final class Contaxt {
		int id;
		String title;
		String shortDescription;
		String code;
		int initiatorId;
		boolean isPublic = true;
		long createdAt;
		long updatedAt;
		long lastActivityAt;
		byte[] logo;
		int logoVersion;
		Map<Integer, Attendance> attendances = new LinkedHashMap<>();
		Map<Integer, Message> messages = new LinkedHashMap<>();
		Map<Integer, Survey> surveys = new LinkedHashMap<>();
	}

	static final class Upload {
		byte[] original;
		String contentType;
		String extension;
		String filename;
		byte[] thumb;
		int thumbWidth;
		int thumbHeight;
	}

	static final class Message {
		int id;
		int contaxtId;
		int senderId;
		String body;
		String type;
		long sentAt;
		Integer surveyId;
		Upload upload;
	}

	static final class Option {
		int id;
		int surveyId;
		String title;
		String color;
	}

	static final class Survey {
		int id;
		int contaxtId;
		int initiatorId;
		String title;
		String type;
		String state = "preparing";
		long createdAt;
		List<Option> options = new ArrayList<>();
		/** user id to the option ids that user voted for */
		Map<Integer, Set<Integer>> votes = new LinkedHashMap<>();
	}

	static final class Invitation {
		int id;
		int contaxtId;
		int inviterId;
		Integer inviteeId;
		String email;
		long createdAt;
	}

	static final class ContactRequest {
		int fromId;
		int toId;
		String message;
		long at;
	}

	static final class TemporaryToken {
		int userId;
		long expiresAt;
	}

	// ---------------------------------------------------------------------------------------------
	// State

	final Map<Integer, User> users = new LinkedHashMap<>();
	final Map<String, Integer> accessTokens = new HashMap<>();
	final Map<String, TemporaryToken> temporaryTokens = new HashMap<>();
	final Map<String, Integer> confirmationTokens = new HashMap<>();
	final Map<String, Integer> resetTokens = new HashMap<>();
	final Map<Integer, Contaxt> contaxts = new LinkedHashMap<>();
	final Map<Integer, Message> messages = new TreeMap<>();
	final Map<Integer, Survey> surveys = new LinkedHashMap<>();
	final Map<Integer, Option> options = new HashMap<>();
	final Map<Integer, Invitation> invitations = new LinkedHashMap<>();
	final List<ContactRequest> contactRequests = new ArrayList<>();
	final List<Map<String, Object>> outbox = new ArrayList<>();
	int termsVersion = 1;
	String termsText = DEFAULT_TERMS;
	long termsPublishedAt = System.currentTimeMillis();
	Map<String, Object> eam;
	boolean autoConfirm;
	private int nextId = 1;
	private int nextXingId = 4711;
	private long lastTime;
	private final SecureRandom random = new SecureRandom();

	/** Set by the server: pushes new messages over the websocket. */
	Hub hub;

	synchronized void reset() {
		users.clear();
		accessTokens.clear();
		temporaryTokens.clear();
		confirmationTokens.clear();
		resetTokens.clear();
		contaxts.clear();
		messages.clear();
		surveys.clear();
		options.clear();
		invitations.clear();
		contactRequests.clear();
		outbox.clear();
		termsVersion = 1;
		termsText = DEFAULT_TERMS;
		termsPublishedAt = now();
		eam = null;
		nextId = 1;
		nextXingId = 4711;
	}

	int nextId() {
		return nextId++;
	}

	/** Milliseconds, strictly increasing, so that later events always have later times. */
	long now() {
		long t = System.currentTimeMillis();
		if (t <= lastTime) {
			t = lastTime + 1;
		}
		lastTime = t;
		return t;
	}

	String randomToken(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder s = new StringBuilder();
		for (byte x : b) {
			s.append(String.format("%02x", x & 0xff));
		}
		return s.toString();
	}

	String newAccessToken(User user) {
		String token = randomToken(20);
		accessTokens.put(token, user.id);
		return token;
	}

	/** A new six-digit contaxt code no contaxt has. */
	String newCode() {
		while (true) {
			String code = String.format("%06d", random.nextInt(1000000));
			if (contaxtByCode(code) == null) {
				return code;
			}
		}
	}

	String newXingUserId() {
		return (nextXingId++) + "_" + randomToken(3);
	}

	// ---------------------------------------------------------------------------------------------
	// Look-ups

	User userByToken(String token) {
		Integer id = token == null ? null : accessTokens.get(token.trim());
		return id == null ? null : users.get(id);
	}

	User userByEmail(String email) {
		if (email == null) {
			return null;
		}
		for (User user : users.values()) {
			if (user.email != null && user.email.equalsIgnoreCase(email.trim())) {
				return user;
			}
		}
		return null;
	}

	/** A user holding this address as account e-mail or as pending new e-mail. */
	User userByAnyEmail(String email) {
		User user = userByEmail(email);
		if (user == null && email != null) {
			for (User u : users.values()) {
				if (u.unconfirmedEmail != null && u.unconfirmedEmail.equalsIgnoreCase(email.trim())) {
					return u;
				}
			}
		}
		return user;
	}

	/** The contaxt with this code ("123456", "123-456" and "123 456" all work). */
	Contaxt contaxtByCode(String code) {
		if (code == null) {
			return null;
		}
		String normalized = code.replaceAll("[\\s-]", "").toUpperCase(Locale.ROOT);
		for (Contaxt contaxt : contaxts.values()) {
			if (contaxt.code.equals(normalized)) {
				return contaxt;
			}
		}
		return null;
	}

	boolean attends(Contaxt contaxt, User user) {
		return contaxt != null && user != null && contaxt.attendances.containsKey(user.id);
	}

	List<Contaxt> contaxtsOf(User user) {
		List<Contaxt> result = new ArrayList<>();
		for (Contaxt contaxt : contaxts.values()) {
			if (contaxt.attendances.containsKey(user.id)) {
				result.add(contaxt);
			}
		}
		return result;
	}

	int commonContaxtCount(User a, User b) {
		int count = 0;
		for (Contaxt contaxt : contaxts.values()) {
			if (contaxt.attendances.containsKey(a.id) && contaxt.attendances.containsKey(b.id)) {
				count++;
			}
		}
		return count;
	}

	boolean sentContactRequest(User from, User to) {
		for (ContactRequest request : contactRequests) {
			if (request.fromId == from.id && request.toId == to.id) {
				return true;
			}
		}
		return false;
	}

	/** XING contacts: both have sent each other a contact request. */
	boolean xingContacts(User a, User b) {
		return a.id != b.id && a.xingUserId != null && b.xingUserId != null && sentContactRequest(a, b)
				&& sentContactRequest(b, a);
	}

	/** Pending invitations of a user (by id or e-mail), skipping contaxts the user attends. */
	List<Invitation> invitationsOf(User user) {
		List<Invitation> result = new ArrayList<>();
		for (Invitation invitation : invitations.values()) {
			Contaxt contaxt = contaxts.get(invitation.contaxtId);
			if (contaxt == null || attends(contaxt, user)) {
				continue;
			}
			if ((invitation.inviteeId != null && invitation.inviteeId == user.id)
					|| (invitation.email != null && user.email != null && invitation.email.equalsIgnoreCase(user.email))) {
				result.add(invitation);
			}
		}
		return result;
	}

	Invitation invitationOf(User user, Contaxt contaxt) {
		for (Invitation invitation : invitationsOf(user)) {
			if (invitation.contaxtId == contaxt.id) {
				return invitation;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------------------------------------
	// Changes shared by several requests

	void sendMail(String to, String subject, String text, String link) {
		outbox.add(Json.obj("to", to, "subject", subject, "text", text, "link", link, "sent_at", now()));
	}

	void sendConfirmation(User user) {
		String address = user.unconfirmedEmail != null ? user.unconfirmedEmail : user.email;
		String token = randomToken(12);
		confirmationTokens.put(token, user.id);
		sendMail(address, "Confirm your e-mail address",
				"Hello " + user.firstName + ", please confirm your e-mail address.", BASE + "/confirmation/" + token);
	}

	/** Confirms the account and a pending e-mail change. False when there was nothing to confirm. */
	boolean confirm(User user) {
		boolean changed = !user.confirmed || user.unconfirmedEmail != null;
		if (user.unconfirmedEmail != null) {
			user.email = user.unconfirmedEmail;
			user.unconfirmedEmail = null;
		}
		user.confirmed = true;
		touchContaxtsOf(user);
		return changed;
	}

	void touchContaxtsOf(User user) {
		long t = now();
		for (Contaxt contaxt : contaxtsOf(user)) {
			contaxt.updatedAt = t;
		}
	}

	Map<String, Map<String, Boolean>> defaultSettings() {
		Map<String, Map<String, Boolean>> settings = new LinkedHashMap<>();
		for (String key : SETTINGS_KEYS) {
			Map<String, Boolean> pushEmail = new LinkedHashMap<>();
			pushEmail.put("push", Boolean.TRUE);
			pushEmail.put("email", key.equals("contaxt_invitation"));
			settings.put(key, pushEmail);
		}
		return settings;
	}

	User createUser(String firstName, String lastName, String email, String password) {
		User user = new User();
		user.id = nextId();
		user.firstName = firstName;
		user.lastName = lastName;
		user.email = email.trim();
		user.password = password;
		user.createdAt = now();
		user.settings = defaultSettings();
		users.put(user.id, user);
		return user;
	}

	/**
	 * Adds a message to the contaxt and pushes it to the attendees connected by websocket: to the
	 * others, or to all for a survey message, which the initiator gets in no other answer.
	 */
	Message postMessage(Contaxt contaxt, User sender, String type, String body, Integer surveyId, Upload upload) {
		Message message = new Message();
		message.id = nextId();
		message.contaxtId = contaxt.id;
		message.senderId = sender.id;
		message.type = type;
		message.body = body;
		message.sentAt = now();
		message.surveyId = surveyId;
		message.upload = upload;
		contaxt.messages.put(message.id, message);
		messages.put(message.id, message);
		contaxt.lastActivityAt = message.sentAt;
		if (hub != null) {
			hub.push(contaxt, message, surveyId != null ? -1 : sender.id);
		}
		return message;
	}

	void join(Contaxt contaxt, User user) {
		if (attends(contaxt, user)) {
			return;
		}
		Attendance attendance = new Attendance();
		attendance.userId = user.id;
		attendance.joinedAt = now();
		attendance.lastReadAt = attendance.joinedAt;
		attendance.lastReadMessageId = lastMessageId(contaxt);
		contaxt.attendances.put(user.id, attendance);
		contaxt.updatedAt = attendance.joinedAt;
		// Pending invitations to this contaxt are used up.
		invitations.values().removeIf(i -> i.contaxtId == contaxt.id
				&& ((i.inviteeId != null && i.inviteeId == user.id)
						|| (i.email != null && user.email != null && i.email.equalsIgnoreCase(user.email))));
		postMessage(contaxt, user, "NotificationMessage", "joined the contaxt", null, null);
	}

	/** Leaves; the last one out deletes the contaxt. */
	void leave(Contaxt contaxt, User user) {
		contaxt.attendances.remove(user.id);
		if (contaxt.attendances.isEmpty()) {
			deleteContaxt(contaxt);
			return;
		}
		if (contaxt.initiatorId == user.id) {
			// The longest-standing attendee takes over.
			contaxt.initiatorId = contaxt.attendances.keySet().iterator().next();
		}
		contaxt.updatedAt = now();
		postMessage(contaxt, user, "NotificationMessage", "left the contaxt", null, null);
	}

	void deleteContaxt(Contaxt contaxt) {
		contaxts.remove(contaxt.id);
		for (Integer id : contaxt.messages.keySet()) {
			messages.remove(id);
		}
		for (Survey survey : contaxt.surveys.values()) {
			surveys.remove(survey.id);
			for (Option option : survey.options) {
				options.remove(option.id);
			}
		}
		invitations.values().removeIf(i -> i.contaxtId == contaxt.id);
	}

	void deleteSurvey(Survey survey) {
		Contaxt contaxt = contaxts.get(survey.contaxtId);
		surveys.remove(survey.id);
		for (Option option : survey.options) {
			options.remove(option.id);
		}
		if (contaxt != null) {
			contaxt.surveys.remove(survey.id);
			contaxt.messages.values().removeIf(m -> m.surveyId != null && m.surveyId == survey.id);
		}
		messages.values().removeIf(m -> m.surveyId != null && m.surveyId == survey.id);
	}

	int lastMessageId(Contaxt contaxt) {
		int last = 0;
		for (Integer id : contaxt.messages.keySet()) {
			last = Math.max(last, id);
		}
		return last;
	}

	/** Messages of others after the user's last mark_as_read. */
	int unreadCount(Contaxt contaxt, User user) {
		Attendance attendance = contaxt.attendances.get(user.id);
		if (attendance == null) {
			return 0;
		}
		int count = 0;
		for (Message message : contaxt.messages.values()) {
			if (message.id > attendance.lastReadMessageId && message.senderId != user.id) {
				count++;
			}
		}
		return count;
	}

	// ---------------------------------------------------------------------------------------------
	// Views: what a user is shown

	String avatarUrl(User user) {
		return user.avatar == null ? null : BASE + "/avatars/" + user.id + "/" + user.avatarVersion + ".jpg";
	}

	String avatarRoundUrl(User user) {
		return user.avatarRound == null ? null : BASE + "/avatars/" + user.id + "/" + user.avatarVersion + "-round.png";
	}

	String logoUrl(Contaxt contaxt) {
		return contaxt.logo == null ? null : BASE + "/logos/" + contaxt.id + "/" + contaxt.logoVersion + ".jpg";
	}

	/**
	 * The canonical permissions the owner granted to the viewer: in one contaxt, or (without one)
	 * over all contaxts both attend. Null means everything (the owner looks at themself).
	 */
	Set<String> grants(User owner, User viewer, Contaxt in) {
		if (viewer != null && owner.id == viewer.id) {
			return null;
		}
		Set<String> grants = new HashSet<>();
		if (viewer == null) {
			return grants;
		}
		Collection<Contaxt> scope = in != null ? List.of(in) : contaxts.values();
		for (Contaxt contaxt : scope) {
			Attendance ownerAttendance = contaxt.attendances.get(owner.id);
			if (ownerAttendance != null && ownerAttendance.permissions != null
					&& contaxt.attendances.containsKey(viewer.id)) {
				for (String permission : ownerAttendance.permissions) {
					String canonical = PERMISSIONS.get(permission);
					if (canonical != null) {
						grants.add(canonical);
					}
				}
			}
		}
		return grants;
	}

	/** The profile as the grants allow it to be seen (null grants: all of it). */
	@SuppressWarnings("unchecked")
	Map<String, Object> profileView(User owner, Set<String> grants) {
		Map<String, Object> stored = owner.profile;
		Map<String, Object> view = new LinkedHashMap<>();
		if (grants == null || grants.contains("position")) {
			putIfSet(view, "position", stored.get("position"));
		}
		if (grants == null || grants.contains("company")) {
			putIfSet(view, "company_name", stored.get("company_name"));
		}
		Map<String, Object> business = addressView((Map<String, Object>) stored.get("business_address"), grants, "business_");
		if (business != null) {
			view.put("business_address", business);
		}
		Map<String, Object> home = addressView((Map<String, Object>) stored.get("private_address"), grants, "home_");
		if (home != null) {
			view.put("private_address", home);
		}
		Map<String, Object> birthday = (Map<String, Object>) stored.get("birthday");
		if (birthday != null && (grants == null || grants.contains("birthday"))) {
			Map<String, Object> b = new LinkedHashMap<>();
			putIfSet(b, "day", birthday.get("day"));
			putIfSet(b, "month", birthday.get("month"));
			if (grants == null || grants.contains("birthyear")) {
				putIfSet(b, "year", birthday.get("year"));
			}
			if (!b.isEmpty()) {
				view.put("birthday", b);
			}
		}
		// The app shows the birthday inside the home block, which it shows only with a private address.
		if (view.containsKey("birthday") && !view.containsKey("private_address")) {
			view.put("private_address", new LinkedHashMap<String, Object>());
		}
		if (owner.xingUserId != null) {
			String permalink = BASE + "/xing/profiles/" + owner.xingUserId;
			view.put("xing", Json.obj("permalink", permalink, "touch_permalink", permalink + "?touch=1"));
		}
		return view;
	}

	private Map<String, Object> addressView(Map<String, Object> address, Set<String> grants, String prefix) {
		if (address == null) {
			return null;
		}
		Map<String, Object> view = new LinkedHashMap<>();
		if (grants == null || grants.contains(prefix + "email")) {
			putIfSet(view, "email", address.get("email"));
		}
		if (grants == null || grants.contains(prefix + "mobile_phone")) {
			putIfSet(view, "mobile_phone", address.get("mobile_phone"));
		}
		if (grants == null || grants.contains(prefix + "phone")) {
			putIfSet(view, "phone", address.get("phone"));
		}
		if (grants == null || grants.contains(prefix + "address")) {
			putIfSet(view, "street", address.get("street"));
			putIfSet(view, "zip_code", address.get("zip_code"));
			putIfSet(view, "city", address.get("city"));
		}
		return view.isEmpty() ? null : view;
	}

	private static void putIfSet(Map<String, Object> map, String key, Object value) {
		if (value != null && !(value instanceof String && ((String) value).isEmpty())) {
			map.put(key, value);
		}
	}

	/** A user as the viewer sees them (in a contaxt, or across the contaxts both attend when in is null). */
	@SuppressWarnings("unchecked")
	Map<String, Object> userView(User user, User viewer, Contaxt in) {
		boolean me = viewer != null && viewer.id == user.id;
		Map<String, Object> profile = profileView(user, grants(user, viewer, in));
		Map<String, Object> business = (Map<String, Object>) profile.get("business_address");
		Map<String, Object> home = (Map<String, Object>) profile.get("private_address");
		Map<String, Object> view = Json.obj(
				"id", user.id,
				"email", me ? user.email : null,
				"unconfirmed_email", me ? user.unconfirmedEmail : null,
				"first_name", user.firstName,
				"last_name", user.lastName,
				"avatar_url", avatarUrl(user),
				"avatar_with_alpha_mask_url", avatarRoundUrl(user),
				"is_my_profile", me,
				"common_contaxt_count", viewer == null || me ? 0 : commonContaxtCount(user, viewer),
				"xing_user_id", user.xingUserId,
				"is_my_xing_contact", viewer != null && xingContacts(user, viewer),
				"business_email", business == null ? null : business.get("email"),
				"private_email", home == null ? null : home.get("email"),
				"profile", profile);
		if (me) {
			view.put("accepted_tos", user.acceptedTermsVersion >= termsVersion);
		}
		return view;
	}

	/** GET me: the user with _contaxt naming terms to accept and the current announcement. */
	Map<String, Object> meView(User user) {
		Map<String, Object> view = userView(user, user, null);
		Map<String, Object> contaxtField = Json.obj(
				"tos", user.acceptedTermsVersion < termsVersion ? BASE + "/terms" : null,
				"eam", eam == null ? null : eam.get("uid"));
		if (!contaxtField.isEmpty()) {
			view.put("_contaxt", contaxtField);
		}
		return view;
	}

	Map<String, Object> contaxtView(Contaxt contaxt, User viewer, boolean withAttendees) {
		Attendance attendance = viewer == null ? null : contaxt.attendances.get(viewer.id);
		Map<String, Object> view = Json.obj(
				"id", contaxt.id,
				"title", contaxt.title,
				"short_description", contaxt.shortDescription,
				"code", contaxt.code,
				"logo_url", logoUrl(contaxt),
				"attendee_count", contaxt.attendances.size(),
				"unread_message_count", attendance == null ? 0 : unreadCount(contaxt, viewer),
				"created_at", contaxt.createdAt,
				"updated_at", contaxt.updatedAt,
				"last_activity_at", contaxt.lastActivityAt,
				"initiator_id", contaxt.initiatorId,
				"is_public", contaxt.isPublic,
				"muted", attendance != null && attendance.muted,
				"published_additional_data", attendance != null && attendance.permissions != null);
		if (withAttendees) {
			List<Object> attendees = new ArrayList<>();
			for (Integer id : contaxt.attendances.keySet()) {
				attendees.add(userView(users.get(id), viewer, contaxt));
			}
			view.put("attendees", attendees);
		}
		return view;
	}

	Map<String, Object> messageView(Message message, User viewer) {
		Contaxt contaxt = contaxts.get(message.contaxtId);
		User sender = users.get(message.senderId);
		boolean senderLeft = contaxt == null || !contaxt.attendances.containsKey(message.senderId);
		Map<String, Object> view = Json.obj(
				"id", message.id,
				"type", message.type,
				"body", message.body,
				"contaxt_id", message.contaxtId,
				"sent_at", message.sentAt,
				"sender_left_contaxt", senderLeft,
				"sender", sender == null ? null : userView(sender, viewer, senderLeft ? null : contaxt));
		if (message.upload != null) {
			Upload upload = message.upload;
			view.put("uploaded_file", Json.obj(
					"content_type", upload.contentType == null ? "" : upload.contentType,
					"file_url", BASE + "/files/" + message.id + "/original." + upload.extension,
					"thumb_file_url", upload.thumb == null ? null : BASE + "/files/" + message.id + "/thumb.jpg",
					"thumb_width", upload.thumbWidth,
					"thumb_height", upload.thumbHeight));
		}
		if (message.surveyId != null && surveys.containsKey(message.surveyId)) {
			view.put("survey", surveyView(surveys.get(message.surveyId), viewer));
		}
		return view;
	}

	Map<String, Object> surveyView(Survey survey, User viewer) {
		Set<Integer> mine = viewer == null ? null : survey.votes.get(viewer.id);
		int total = 0;
		List<Object> optionViews = new ArrayList<>();
		for (Option option : survey.options) {
			int votes = 0;
			for (Set<Integer> chosen : survey.votes.values()) {
				if (chosen.contains(option.id)) {
					votes++;
				}
			}
			total += votes;
			optionViews.add(Json.obj(
					"id", option.id,
					"survey_option_id", option.id,
					"title", option.title,
					"color", option.color,
					"votes", votes,
					"voted", mine != null && mine.contains(option.id)));
		}
		return Json.obj(
				"id", survey.id,
				"contaxt_id", survey.contaxtId,
				"initiator_id", survey.initiatorId,
				"title", survey.title,
				"survey_type", survey.type,
				"state", survey.state,
				"created_at", survey.createdAt,
				"total_votes", total,
				"users_voted", survey.votes.size(),
				"survey_options", optionViews);
	}

	@SuppressWarnings("unchecked")
	Map<String, Object> optionView(Option option, User viewer) {
		Survey survey = surveys.get(option.surveyId);
		for (Object view : (List<?>) surveyView(survey, viewer).get("survey_options")) {
			Map<String, Object> map = (Map<String, Object>) view;
			if (Integer.valueOf(option.id).equals(map.get("id"))) {
				return map;
			}
		}
		return null;
	}

	Map<String, Object> invitationView(Invitation invitation, User viewer) {
		Contaxt contaxt = contaxts.get(invitation.contaxtId);
		User inviter = users.get(invitation.inviterId);
		return Json.obj(
				"id", invitation.id,
				"contaxt_id", invitation.contaxtId,
				"last_activity_at", invitation.createdAt,
				"inviter", inviter == null ? null : userView(inviter, viewer, null),
				"contaxt_summary", contaxtView(contaxt, viewer, false),
				"invitee_ids", invitation.inviteeId == null ? null : List.of(invitation.inviteeId),
				"emails", invitation.email == null ? null : List.of(invitation.email));
	}

	/** Who may see a survey: attendees; a preparing one only its initiator. */
	boolean canSee(Survey survey, User user) {
		Contaxt contaxt = contaxts.get(survey.contaxtId);
		return attends(contaxt, user) && (!"preparing".equals(survey.state) || survey.initiatorId == user.id);
	}

	/** An overview of the state for the admin path and tests (no passwords, no tokens). */
	Map<String, Object> stateView() {
		List<Object> userList = new ArrayList<>();
		for (User user : users.values()) {
			int tokens = 0;
			for (Integer id : accessTokens.values()) {
				if (id == user.id) {
					tokens++;
				}
			}
			userList.add(Json.obj("id", user.id, "email", user.email, "unconfirmed_email", user.unconfirmedEmail,
					"first_name", user.firstName, "last_name", user.lastName, "confirmed", user.confirmed,
					"xing_user_id", user.xingUserId, "accepted_terms_version", user.acceptedTermsVersion,
					"device_tokens", new ArrayList<>(user.deviceTokens), "access_tokens", tokens,
					"profile", user.profile, "settings", user.settings));
		}
		List<Object> contaxtList = new ArrayList<>();
		for (Contaxt contaxt : contaxts.values()) {
			Map<String, Object> permissions = new LinkedHashMap<>();
			Map<String, Object> muted = new LinkedHashMap<>();
			for (Attendance attendance : contaxt.attendances.values()) {
				permissions.put(String.valueOf(attendance.userId), attendance.permissions);
				muted.put(String.valueOf(attendance.userId), attendance.muted);
			}
			contaxtList.add(Json.obj("id", contaxt.id, "title", contaxt.title, "code", contaxt.code,
					"is_public", contaxt.isPublic, "initiator_id", contaxt.initiatorId,
					"attendee_ids", new ArrayList<>(contaxt.attendances.keySet()), "permissions", permissions,
					"muted", muted, "message_count", contaxt.messages.size(), "survey_count", contaxt.surveys.size()));
		}
		List<Object> invitationList = new ArrayList<>();
		for (Invitation invitation : invitations.values()) {
			invitationList.add(Json.obj("id", invitation.id, "contaxt_id", invitation.contaxtId,
					"inviter_id", invitation.inviterId, "invitee_id", invitation.inviteeId, "email", invitation.email));
		}
		List<Object> requests = new ArrayList<>();
		for (ContactRequest request : contactRequests) {
			requests.add(Json.obj("from_id", request.fromId, "to_id", request.toId, "message", request.message));
		}
		return Json.obj("users", userList, "contaxts", contaxtList, "invitations", invitationList,
				"contact_requests", requests, "terms_version", termsVersion, "eam", eam,
				"auto_confirm", autoConfirm, "websocket_users", hub == null ? List.of() : hub.sessionUsers());
	}
}
