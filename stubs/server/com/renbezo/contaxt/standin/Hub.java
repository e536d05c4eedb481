/*
 * STAND-IN for the app's own server (REST on port 80, websocket on port 84), which can't be had.
 * Not part of the app; compiled with the tests. This file: the websocket at
 * ws://staging.chatservice.example:84/websocket, speaking the websocket-rails protocol that the
 * app's controller/ws/WebSocketController expects: every frame is a JSON array of events, each
 * event [name, {"data": {...}}]. On open the server sends client_connected with a string
 * connection_id; the client sends session.authorize with its access token; the server pings
 * (websocket_rails.ping) and the client pongs; new messages of a contaxt go to its other attendees
 * as message.new.
 */
package com.renbezo.contaxt.standin;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

final class Hub extends WebSocketServer {

	static final class Session {
		final String connectionId;
		volatile Integer userId;
		volatile long lastPongAt;

		Session(String connectionId) {
			this.connectionId = connectionId;
		}
	}

	private final Store store;
	private final Map<WebSocket, Session> sessions = new ConcurrentHashMap<>();
	private final CountDownLatch started = new CountDownLatch(1);
	private final AtomicLong eventIds = new AtomicLong();
	private volatile Exception startError;
	private final ScheduledExecutorService pinger;

	Hub(InetSocketAddress address, Store store, long pingSeconds) {
		super(address);
		this.store = store;
		setReuseAddr(true);
		pinger = Executors.newSingleThreadScheduledExecutor(r -> {
			Thread thread = new Thread(r, "stand-in websocket ping");
			thread.setDaemon(true);
			return thread;
		});
		pinger.scheduleAtFixedRate(this::pingAll, pingSeconds, pingSeconds, TimeUnit.SECONDS);
	}

	/** Waits until the socket is bound; throws what binding threw. */
	void awaitStart(long millis) throws Exception {
		if (!started.await(millis, TimeUnit.MILLISECONDS)) {
			throw new IllegalStateException("The websocket server did not start within " + millis + " ms.");
		}
		if (startError != null) {
			throw startError;
		}
	}

	int sessionCount() {
		return sessions.size();
	}

	/** The user ids of the authorized sessions (for tests and the admin state). */
	List<Integer> sessionUsers() {
		List<Integer> ids = new ArrayList<>();
		for (Session session : sessions.values()) {
			if (session.userId != null) {
				ids.add(session.userId);
			}
		}
		return ids;
	}

	void shutdown() {
		pinger.shutdownNow();
		try {
			stop(1000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Closes every connection (after a reset the sessions belong to users that are gone). */
	void closeAll() {
		for (WebSocket connection : new ArrayList<>(sessions.keySet())) {
			connection.close(CloseFrame.GOING_AWAY, "The server was reset.");
		}
	}

	@Override
	public void onStart() {
		started.countDown();
	}

	@Override
	public void onOpen(WebSocket connection, ClientHandshake handshake) {
		String path = handshake.getResourceDescriptor();
		if (path == null || !path.split("\\?")[0].equals("/websocket")) {
			connection.close(CloseFrame.POLICY_VALIDATION, "Unknown path " + path);
			return;
		}
		Session session = new Session(store.randomToken(8));
		sessions.put(connection, session);
		StandInServer.log("ws open " + session.connectionId);
		send(connection, "client_connected", Json.obj("connection_id", session.connectionId), null);
	}

	@Override
	public void onClose(WebSocket connection, int code, String reason, boolean remote) {
		Session session = sessions.remove(connection);
		if (session != null) {
			StandInServer.log("ws close " + session.connectionId + " " + code);
		}
	}

	@Override
	public void onError(WebSocket connection, Exception ex) {
		if (connection == null) {
			startError = ex;
			started.countDown();
		} else {
			StandInServer.log("ws error " + ex);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onMessage(WebSocket connection, String text) {
		Session session = sessions.get(connection);
		if (session == null) {
			return;
		}
		Object frame;
		try {
			frame = Json.parse(text);
		} catch (ApiException e) {
			return;
		}
		if (!(frame instanceof List) || ((List<?>) frame).isEmpty()) {
			return;
		}
		List<Object> events = new ArrayList<>();
		// The client sends single events; a frame may also be an array of events.
		if (((List<?>) frame).get(0) instanceof String) {
			events.add(frame);
		} else {
			events.addAll((List<?>) frame);
		}
		for (Object event : events) {
			if (!(event instanceof List) || ((List<?>) event).isEmpty() || !(((List<?>) event).get(0) instanceof String)) {
				continue;
			}
			List<Object> list = (List<Object>) event;
			String name = (String) list.get(0);
			Map<String, Object> payload = list.size() > 1 && list.get(1) instanceof Map ? (Map<String, Object>) list.get(1) : null;
			Map<String, Object> data = Json.map(payload, "data");
			if ("session.authorize".equals(name)) {
				String token = Json.str(data, "user_access_token");
				Store.User user;
				synchronized (store) {
					user = store.userByToken(token);
				}
				session.userId = user == null ? null : user.id;
				StandInServer.log("ws authorize " + session.connectionId + " -> " + (user == null ? "rejected" : "user " + user.id));
				send(connection, "session.authorize", Json.obj("authorized", user != null), user != null);
			} else if ("websocket_rails.pong".equals(name)) {
				session.lastPongAt = System.currentTimeMillis();
			}
		}
	}

	/** Sends a new message to the contaxt's attendees connected here, except the one who caused it. */
	void push(Store.Contaxt contaxt, Store.Message message, int exceptUserId) {
		for (Map.Entry<WebSocket, Session> entry : sessions.entrySet()) {
			Integer userId = entry.getValue().userId;
			if (userId == null || userId == exceptUserId || !contaxt.attendances.containsKey(userId)) {
				continue;
			}
			Store.User user = store.users.get(userId);
			if (user != null) {
				send(entry.getKey(), "message.new", Json.obj("message", store.messageView(message, user)), null);
			}
		}
	}

	private void pingAll() {
		for (WebSocket connection : sessions.keySet()) {
			send(connection, "websocket_rails.ping", Json.obj(), null);
		}
	}

	private void send(WebSocket connection, String name, Map<String, Object> data, Boolean success) {
		Map<String, Object> payload = Json.obj("id", eventIds.incrementAndGet(), "data", data, "success", success);
		List<Object> event = List.of(name, payload);
		try {
			connection.send(Json.string(List.of(event)));
		} catch (RuntimeException e) {
			// The connection closed meanwhile.
		}
	}
}
