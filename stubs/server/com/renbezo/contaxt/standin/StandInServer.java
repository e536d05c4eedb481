/*
 * STAND-IN for the app's own server (REST on port 80, websocket on port 84), which can't be had.
 * Not part of the app; compiled with the tests. This file: starting and stopping the stand-in
 * (a main for runs, a static idempotent start for tests), the HTTP plumbing, and the admin hooks
 * that play what a person does on the real server (confirming an account, publishing terms or an
 * announcement).
 *
 * It binds to the address that staging.chatservice.example resolves to in this JVM (the JVM gets
 * -Djdk.net.hosts.file=stubs/hosts), so parallel runs can use different loopback addresses.
 */
package com.renbezo.contaxt.standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * The server stand-in. Start it with {@link #main(String[])} or, in tests, {@link #start()}.
 */
public final class StandInServer {

	public static final String HOST = "staging.chatservice.example";
	public static final int HTTP_PORT = 80;
	public static final int WS_PORT = 84;

	/** The stand-in started by this class loader, if any. */
	private static StandInServer running;
	/** Set when another class loader of this JVM (e.g. another Robolectric sandbox) runs it: reached over HTTP. */
	private static InetAddress remote;
	private static volatile boolean logging = Boolean.getBoolean("standin.log");
	private static boolean autoConfirmDefault;

	private final InetAddress address;
	private final Store store = new Store();
	private final Api api = new Api(store);
	private HttpServer http;
	private Hub hub;
	private ExecutorService executor;

	private StandInServer(InetAddress address) {
		this.address = address;
	}

	// ---------------------------------------------------------------------------------------------
	// Start and stop

	public static void main(String[] args) throws Exception {
		String bind = null;
		boolean autoConfirm = false;
		boolean quiet = false;
		for (int i = 0; i < args.length; i++) {
			switch (args[i]) {
			case "--bind":
				bind = args[++i];
				break;
			case "--auto-confirm":
				autoConfirm = true;
				break;
			case "--quiet":
				quiet = true;
				break;
			default:
				System.err.println("Usage: StandInServer [--bind ADDRESS] [--auto-confirm] [--quiet]\n"
						+ "  --bind ADDRESS   bind there instead of where " + HOST + " resolves\n"
						+ "  --auto-confirm   new accounts and e-mail changes need no confirmation\n"
						+ "  --quiet          do not log requests");
				System.exit(args[i].equals("--help") ? 0 : 2);
			}
		}
		logging = !quiet;
		autoConfirmDefault = autoConfirm;
		InetAddress address = bind != null ? InetAddress.getByName(bind) : resolve();
		startAt(address);
		Runtime.getRuntime().addShutdownHook(new Thread(StandInServer::stop));
		System.out.println("contaxt server stand-in: REST http://" + HOST + "/ on " + address.getHostAddress() + ":" + HTTP_PORT
				+ ", websocket ws://" + HOST + ":" + WS_PORT + "/websocket on " + address.getHostAddress() + ":" + WS_PORT
				+ (autoConfirm ? ", accounts confirm themselves" : "") + ". Admin: POST http://" + HOST + "/admin/call/<hook>.");
		new CountDownLatch(1).await();
	}

	/**
	 * Starts the stand-in at the address staging.chatservice.example resolves to. Idempotent: when
	 * it already runs in this JVM it is reused. When another process holds the ports, it says so.
	 */
	public static synchronized void start() {
		if (running != null || remote != null) {
			return;
		}
		startAt(resolve());
	}

	private static synchronized void startAt(InetAddress address) {
		if (running != null || remote != null) {
			return;
		}
		StandInServer server = new StandInServer(address);
		try {
			server.open();
		} catch (BindException e) {
			Map<String, Object> ping = ping(address);
			if (ping != null && Long.valueOf(ProcessHandle.current().pid()).equals(toLong(ping.get("pid")))) {
				// Another class loader of this JVM started it: use that one.
				remote = address;
				return;
			}
			throw new IllegalStateException("The server stand-in can't start: " + e.getMessage() + " ("
					+ (ping != null ? "a server stand-in in another process, pid " + ping.get("pid")
							: "another program")
					+ " holds the port). Stop it, or map " + HOST + " to another loopback address in the hosts file.", e);
		} catch (Exception e) {
			throw new IllegalStateException("The server stand-in can't start on " + address.getHostAddress() + ": " + e, e);
		}
		running = server;
	}

	/** Stops the stand-in if this class loader started it. */
	public static synchronized void stop() {
		if (running != null) {
			running.close();
			running = null;
		}
		remote = null;
	}

	/** The address the stand-in listens on (starting it if needed). */
	public static InetAddress address() {
		start();
		return running != null ? running.address : remote;
	}

	private void open() throws Exception {
		store.autoConfirm = autoConfirmDefault;
		try {
			http = HttpServer.create(new InetSocketAddress(address, HTTP_PORT), 64);
		} catch (BindException e) {
			throw new BindException("port " + HTTP_PORT + " on " + address.getHostAddress() + " is in use");
		}
		hub = new Hub(new InetSocketAddress(address, WS_PORT), store, Long.getLong("standin.pingSeconds", 10L));
		store.hub = hub;
		hub.start();
		try {
			hub.awaitStart(10000);
		} catch (Exception e) {
			http.stop(0);
			hub.shutdown();
			if (e instanceof BindException) {
				throw new BindException("port " + WS_PORT + " on " + address.getHostAddress() + " is in use");
			}
			throw e;
		}
		AtomicInteger threads = new AtomicInteger();
		executor = Executors.newCachedThreadPool(r -> {
			Thread thread = new Thread(r, "stand-in http " + threads.incrementAndGet());
			thread.setDaemon(true);
			return thread;
		});
		http.setExecutor(executor);
		http.createContext("/", this::exchange);
		http.start();
		log("listening on " + address.getHostAddress() + ":" + HTTP_PORT + " and :" + WS_PORT);
	}

	private void close() {
		http.stop(0);
		hub.shutdown();
		executor.shutdownNow();
	}

	/**
	 * The address of staging.chatservice.example: as the JVM resolves it when it was given a hosts
	 * file (-Djdk.net.hosts.file); otherwise (e.g. inside Maven's own JVM) as stubs/hosts names it.
	 */
	static InetAddress resolve() {
		String hostsFile = System.getProperty("jdk.net.hosts.file");
		try {
			if (hostsFile == null) {
				File file = new File(System.getProperty("standin.hosts", "stubs/hosts"));
				if (file.isFile()) {
					for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
						String[] words = line.replaceAll("#.*", "").trim().split("\\s+");
						for (int i = 1; i < words.length; i++) {
							if (words[i].equalsIgnoreCase(HOST)) {
								return InetAddress.getByName(words[0]);
							}
						}
					}
				}
			}
			return InetAddress.getByName(HOST);
		} catch (UnknownHostException e) {
			throw new IllegalStateException(HOST + " does not resolve" + (hostsFile != null ? " with the hosts file " + hostsFile : "")
					+ "; give the JVM -Djdk.net.hosts.file=stubs/hosts", e);
		} catch (IOException e) {
			throw new IllegalStateException("Can't read the hosts file: " + e, e);
		}
	}

	static void log(String line) {
		if (logging) {
			System.out.println("[stand-in] " + line);
		}
	}

	// ---------------------------------------------------------------------------------------------
	// HTTP

	private void exchange(HttpExchange exchange) {
		Reply reply;
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getRawPath();
		try {
			byte[] body = readAll(exchange.getRequestBody());
			Map<String, String> headers = new LinkedHashMap<>();
			exchange.getRequestHeaders().forEach((name, values) -> headers.put(name.toLowerCase(), values.isEmpty() ? "" : values.get(0)));
			Req req = new Req(method, path, exchange.getRequestURI().getRawQuery(), headers, body);
			reply = req.path.startsWith("admin/") ? admin(req) : api.handle(req);
		} catch (RuntimeException | IOException | Error e) {
			e.printStackTrace();
			reply = Reply.json(500, Json.obj("error", "The stand-in failed: " + e));
		}
		log(method + " " + path + (exchange.getRequestURI().getRawQuery() == null ? "" : "?" + exchange.getRequestURI().getRawQuery())
				+ " -> " + reply.status);
		try {
			if (reply.contentType != null) {
				exchange.getResponseHeaders().set("Content-Type", reply.contentType);
			}
			reply.headers.forEach((name, value) -> exchange.getResponseHeaders().set(name, value));
			boolean noBody = reply.status == 304 || reply.status == 204 || method.equals("HEAD") || reply.body.length == 0;
			exchange.sendResponseHeaders(reply.status, noBody ? -1 : reply.body.length);
			if (!noBody) {
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(reply.body);
				}
			}
		} catch (IOException e) {
			log("could not answer " + method + " " + path + ": " + e);
		} finally {
			exchange.close();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	// ---------------------------------------------------------------------------------------------
	// Admin: what a person does on the real server, for runs (HTTP) and tests (static methods)

	private Reply admin(Req r) {
		String[] m;
		try {
			if (r.match("GET", "admin/ping") != null) {
				return Reply.ok(Json.obj("standin", true, "pid", ProcessHandle.current().pid()));
			}
			if (r.match("GET", "admin/state") != null) {
				return Reply.ok(adminLocal("state", List.of()));
			}
			if (r.match("GET", "admin/outbox") != null) {
				return Reply.ok(adminLocal("outbox", List.of()));
			}
			if ((m = r.match("POST", "admin/call/*")) != null) {
				Object args = Json.parse(r.body);
				List<?> list = args == null ? List.of() : args instanceof List ? (List<?>) args : List.of(args);
				Map<String, Object> result = new LinkedHashMap<>();
				result.put("result", adminLocal(m[0], list));
				return Reply.ok(result);
			}
			return Reply.json(404, Json.obj("error", "Unknown admin path. Hooks: POST /admin/call/{reset|confirm|publishTerms|"
					+ "publishEam|withdrawEam|setAutoConfirm|addUser|outbox|state} with a JSON array of arguments."));
		} catch (IllegalArgumentException | ClassCastException | IndexOutOfBoundsException e) {
			return Reply.json(422, Json.obj("error", e.getMessage() == null ? e.toString() : e.getMessage()));
		}
	}

	/** Runs one admin hook here; arguments and result are plain JSON values. */
	@SuppressWarnings("unchecked")
	private Object adminLocal(String op, List<?> args) {
		synchronized (store) {
			switch (op) {
			case "reset":
				store.reset();
				store.autoConfirm = autoConfirmDefault;
				hub.closeAll();
				return true;
			case "confirm": {
				Store.User user = store.userByAnyEmail((String) args.get(0));
				if (user == null) {
					throw new IllegalArgumentException("No account uses " + args.get(0) + ".");
				}
				return store.confirm(user);
			}
			case "publishTerms":
				store.termsVersion++;
				store.termsText = args.isEmpty() || args.get(0) == null ? Store.DEFAULT_TERMS : (String) args.get(0);
				store.termsPublishedAt = store.now();
				return store.termsVersion;
			case "publishEam": {
				Map<String, Object> given = (Map<String, Object>) args.get(0);
				Map<String, Object> eam = new LinkedHashMap<>(given);
				if (eam.get("uid") == null) {
					eam.put("uid", "eam-" + store.nextId());
				}
				if (eam.get("showmax") == null) {
					eam.put("showmax", -1);
				}
				if (Json.map(eam, "button1") == null) {
					eam.put("button1", Json.obj("text", "OK", "discard", true));
				}
				if (eam.get("text") == null) {
					throw new IllegalArgumentException("An announcement needs a text.");
				}
				store.eam = eam;
				return eam.get("uid");
			}
			case "withdrawEam":
				store.eam = null;
				return true;
			case "setAutoConfirm":
				store.autoConfirm = Boolean.TRUE.equals(args.get(0));
				return store.autoConfirm;
			case "addUser": {
				String email = (String) args.get(2);
				if (args.get(0) == null || args.get(1) == null || !Api.isEmail(email)) {
					throw new IllegalArgumentException("addUser needs a first name, a last name and a valid e-mail address.");
				}
				if (store.userByAnyEmail(email) != null) {
					throw new IllegalArgumentException(email + " is taken.");
				}
				Store.User user = store.createUser((String) args.get(0), (String) args.get(1), email, (String) args.get(3));
				user.confirmed = true;
				user.acceptedTermsVersion = store.termsVersion;
				return store.newAccessToken(user);
			}
			case "outbox":
				return new ArrayList<>(store.outbox);
			case "state":
				return store.stateView();
			default:
				throw new IllegalArgumentException("Unknown admin hook " + op + ".");
			}
		}
	}

	private static Object admin(String op, Object... args) {
		start();
		StandInServer server;
		synchronized (StandInServer.class) {
			server = running;
		}
		if (server != null) {
			return Json.parse(Json.bytes(server.adminLocal(op, Arrays.asList(args))));
		}
		Reply reply = request(null, "POST", "/admin/call/" + op, "application/json", Json.bytes(Arrays.asList(args)));
		if (reply.status != 200) {
			throw new IllegalArgumentException(reply.text());
		}
		return ((Map<?, ?>) reply.json()).get("result");
	}

	/** Forgets all accounts, contaxts, messages, surveys, mails; terms back to version 1; closes websockets. */
	public static void reset() {
		admin("reset");
	}

	/** Confirms the account (or the pending new e-mail address) that uses this address; false if nothing was pending. */
	public static boolean confirm(String email) {
		return (Boolean) admin("confirm", email);
	}

	/** Publishes new terms of use: every user must accept them again (me shows _contaxt.tos). Returns the version. */
	public static int publishTerms(String text) {
		return ((Number) admin("publishTerms", text)).intValue();
	}

	/**
	 * Publishes an announcement (EAM), shown by GET eam and named in me's _contaxt.eam. Button 2 is
	 * left out when its text is null. Returns its uid.
	 */
	public static String publishEam(String headline, String text, int showmax, String button1Text, String button1Link,
			boolean button1Discard, String button2Text, String button2Link, boolean button2Discard) {
		Map<String, Object> eam = Json.obj("headline", headline, "text", text, "showmax", showmax,
				"button1", Json.obj("text", button1Text, "link", button1Link, "discard", button1Discard),
				"button2", button2Text == null ? null : Json.obj("text", button2Text, "link", button2Link, "discard", button2Discard));
		return (String) admin("publishEam", eam);
	}

	/** Withdraws the announcement: GET eam answers {"eam":{}}. */
	public static void withdrawEam() {
		admin("withdrawEam");
	}

	/** Whether new accounts and e-mail changes confirm themselves (until the next reset). */
	public static void setAutoConfirm(boolean autoConfirm) {
		admin("setAutoConfirm", autoConfirm);
	}

	/** Creates a confirmed account that has accepted the terms; returns an access token for it. */
	public static String addUser(String firstName, String lastName, String email, String password) {
		return (String) admin("addUser", firstName, lastName, email, password);
	}

	/** The e-mails the stand-in "sent": maps with to, subject, text, link, sent_at. */
	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> outbox() {
		return (List<Map<String, Object>>) admin("outbox");
	}

	/** An overview of users, contaxts, invitations, contact requests and settings. */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> state() {
		return (Map<String, Object>) admin("state");
	}

	/**
	 * Sends one request to the stand-in over HTTP, as another user's device would (accessToken may
	 * be null; jsonBody may be null). E.g. call(token, "POST", "contaxts/3/messages", "{\"message\":{\"body\":\"Hi\"}}").
	 */
	public static Reply call(String accessToken, String method, String path, String jsonBody) {
		return request(accessToken, method, path, jsonBody == null ? null : "application/json",
				jsonBody == null ? null : jsonBody.getBytes(StandardCharsets.UTF_8));
	}

	/** Like {@link #call} with any content type (e.g. multipart/form-data; boundary=...). */
	public static Reply request(String accessToken, String method, String path, String contentType, byte[] body) {
		InetAddress address = address();
		try {
			URL url = new URL("http", address.getHostAddress(), HTTP_PORT, path.startsWith("/") ? path : "/" + path);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod(method);
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(30000);
			connection.setInstanceFollowRedirects(false);
			if (accessToken != null) {
				connection.setRequestProperty(Api.TOKEN_HEADER, accessToken);
			}
			if (body != null) {
				connection.setDoOutput(true);
				if (contentType != null) {
					connection.setRequestProperty("Content-Type", contentType);
				}
				try (OutputStream out = connection.getOutputStream()) {
					out.write(body);
				}
			}
			int status = connection.getResponseCode();
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			byte[] bytes = in == null ? new byte[0] : readAll(in);
			Reply reply = new Reply(status, connection.getContentType(), bytes);
			connection.getHeaderFields().forEach((name, values) -> {
				if (name != null && !values.isEmpty()) {
					reply.headers.put(name, values.get(0));
				}
			});
			connection.disconnect();
			return reply;
		} catch (IOException e) {
			throw new IllegalStateException("Request to the stand-in failed: " + method + " " + path + ": " + e, e);
		}
	}

	private static Map<String, Object> ping(InetAddress address) {
		try {
			URL url = new URL("http", address.getHostAddress(), HTTP_PORT, "/admin/ping");
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(2000);
			connection.setReadTimeout(2000);
			if (connection.getResponseCode() != 200) {
				return null;
			}
			Object json = Json.parse(readAll(connection.getInputStream()));
			@SuppressWarnings("unchecked")
			Map<String, Object> map = json instanceof Map ? (Map<String, Object>) json : null;
			return map != null && Boolean.TRUE.equals(map.get("standin")) ? map : null;
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}

	private static Long toLong(Object value) {
		return value instanceof Number ? ((Number) value).longValue() : null;
	}
}
