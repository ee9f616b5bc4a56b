// Stands in for the company's servers: the KIS sales server (/Kis/FlagSaler/*), the mCloud
// pre-auth (/3gol/preAuth.action) and feedback (/3gol/feedback.action), the K3 business server
// (<url>/AccountList) and the app-update files. Plain Java (JDK com.sun.net.httpserver), data in
// memory, seeded from stubs/standin/seed.json.
package com.dornemex.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves an in-memory HTTP imitation on the loopback address: handle routes each request by path
 * to login, to the session-checked action table, to the form-posted pre-auth and feedback lookups,
 * to a per-enterprise account list or to the update files, and answers 404 for any other path and
 * 500 with the exception text when a RuntimeException escapes. Login accepts a seed user whose ID
 * matches ignoring case and whose password matches exactly, then stores that user under a random
 * "KIS"-prefixed token, which it returns both in the body and as a cookie. An action request takes
 * its token from the body text before "*KD*", or from that cookie if the marker is absent.
 * K3Logout is answered before any other check; other requests must then have a known action, a
 * live session and parseable JSON, in that order, before the action runs. The methods that touch
 * the session map hold the instance lock, because the cached thread pool can run several exchanges
 * at once.
 */
public final class StandInServer {

	public static final int DEFAULT_PORT = 16808;
	public static final String SEED = "stubs/standin/seed.json";
	static final String KIS = "/Kis/FlagSaler/";
	static final String COOKIE = "KISSession";

	/** One KIS action: the session's user and the request's JSON give the reply. */
	interface Action {
		Map<String, Object> run(Map<String, Object> user, Map<String, Object> p);
	}

	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	final Map<String, Object> seed;
	final Catalog catalog;
	final Bills bills;
	private final Map<String, Action> actions = new HashMap<>();
	private final Map<String, Map<String, Object>> sessions = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	private final String latestVersion;
	private volatile String systemTime;

	private StandInServer(int port) throws IOException {
		seed = Json.parseObject(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8));
		latestVersion = Json.str(Json.obj(seed, "update"), "lastversion");
		catalog = new Catalog(seed);
		bills = new Bills(seed, catalog);
		actions.put("GetSystemTime", (u, p) -> reply(1, systemTime != null ? systemTime : now("yyyy-MM-dd HH:mm:ss"), null, null));
		actions.put("GetRights", (u, p) -> rights(u));
		actions.put("CurrencyList", (u, p) -> currencies());
		catalog.register(actions);
		bills.register(actions);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(pool);
		http.start();
	}

	/** Starts the server on 127.0.0.1; port 0 takes a free port. */
	public static StandInServer start(int port) {
		try {
			return new StandInServer(port);
		} catch (IOException e) {
			throw new IllegalStateException("stand-in server did not start: " + e, e);
		}
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** The base address, e.g. http://127.0.0.1:16808 */
	public String baseUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	/** The time GetSystemTime answers ("yyyy-MM-dd HH:mm:ss"); null: the clock's. */
	public void setSystemTime(String time) {
		systemTime = time;
	}

	/** The sales orders (BillType 1) or out-stock bills (2) the server holds, newest first. */
	public synchronized List<Map<String, Object>> bills(int billType) {
		return bills.listAll(billType);
	}

	public static void main(String[] args) throws Exception {
		StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
		System.out.println("stand-in server on " + s.baseUrl() + "  (KIS " + s.baseUrl() + KIS
				+ ", mCloud " + s.baseUrl() + "/3gol, update " + s.baseUrl() + "/download/KisQJSaler_Android.json)");
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			if (path.startsWith(KIS + "Login")) {
				send(ex, 200, "application/json", Json.write(login(ex, ex.getRequestURI().getRawQuery())));
			} else if (path.startsWith(KIS)) {
				send(ex, 200, "application/json", Json.write(kis(ex, path.substring(KIS.length()), body)));
			} else if (path.endsWith("/3gol/preAuth.action")) {
				send(ex, 200, "application/json", Json.write(preAuth(form(body))));
			} else if (path.endsWith("/3gol/feedback.action")) {
				send(ex, 200, "application/json", Json.write(feedback(form(body))));
			} else if (path.startsWith("/K3/") && path.endsWith("/AccountList")) {
				Map<String, Object> r = accountList(decode(path.substring(4, path.length() - 12), false));
				send(ex, r == null ? 404 : 200, "application/json", r == null ? "" : Json.write(r));
			} else if (path.equals("/download/KisQJSaler_Android.json")) {
				send(ex, 200, "application/json", Json.write(versionInfo()));
			} else if (path.equals("/download/KISQJSaler.apk")) {
				byte[] apk = Files.readAllBytes(Paths.get(Json.str(Json.obj(seed, "update"), "file")));
				send(ex, 200, "application/vnd.android.package-archive", apk);
			} else {
				send(ex, 404, "text/plain", "not found: " + path);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
		send(ex, code, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			try (OutputStream o = ex.getResponseBody()) {
				o.write(bytes);
			}
		}
	}

	/** Percent-decoding as UTF-8; '+' is a space only in forms (the app sends Login's query unencoded). */
	static String decode(String s, boolean form) {
		if (s == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int k = 0; k < s.length(); k++) {
			char c = s.charAt(k);
			if (c == '%' && k + 2 < s.length()) {
				out.write(Integer.parseInt(s.substring(k + 1, k + 3), 16));
				k += 2;
			} else if (c == '+' && form) {
				out.write(' ');
			} else {
				byte[] b = String.valueOf(c).getBytes(c < 0x100 ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
				out.write(b, 0, b.length);
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static Map<String, String> query(String raw, boolean form) {
		Map<String, String> m = new LinkedHashMap<>();
		if (raw == null) {
			return m;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				m.put(decode(pair.substring(0, eq), form), decode(pair.substring(eq + 1), form));
			}
		}
		return m;
	}

	private static Map<String, String> form(String body) {
		return query(body, true);
	}

	static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	// ---------------------------------------------------------------- KIS envelope

	static Map<String, Object> reply(int result, String message, Object data, Integer total) {
		Map<String, Object> r = Json.of("Result", result, "Message", message);
		if (total != null) {
			r.put("TotalCount", total);
		}
		r.put("Data", data);
		return r;
	}

	static Map<String, Object> ok(Object data) {
		return reply(1, "成功", data, data instanceof List ? ((List<?>) data).size() : null);
	}

	static Map<String, Object> fail(String message) {
		return reply(0, message, null, null);
	}

	private synchronized Map<String, Object> kis(HttpExchange ex, String action, String body) {
		String session;
		String json;
		int cut = body.indexOf("*KD*");
		if (cut >= 0) {
			session = body.substring(0, cut);
			json = body.substring(cut + 4);
		} else {
			session = cookie(ex);
			json = body;
		}
		if ("K3Logout".equals(action)) {
			return sessions.remove(session) != null ? reply(1, "已退出登录", null, null)
					: reply(10, "登录已超时,请重新登录", null, null);
		}
		Action a = actions.get(action);
		if (a == null) {
			return reply(2, "不支持的操作: " + action, null, null);
		}
		Map<String, Object> user = sessions.get(session);
		if (user == null) {
			return reply(10, "登录已超时,请重新登录", null, null);
		}
		Map<String, Object> p;
		try {
			p = json.trim().isEmpty() ? new LinkedHashMap<>() : Json.parseObject(json);
		} catch (IllegalArgumentException e) {
			return reply(2, "请求参数格式错误", null, null);
		}
		return a.run(user, p);
	}

	private static String cookie(HttpExchange ex) {
		List<String> all = ex.getRequestHeaders().get("Cookie");
		if (all != null) {
			for (String line : all) {
				for (String c : line.split(";")) {
					String t = c.trim();
					if (t.startsWith(COOKIE + "=")) {
						return t.substring(COOKIE.length() + 1);
					}
				}
			}
		}
		return "";
	}

	private synchronized Map<String, Object> login(HttpExchange ex, String rawQuery) {
		Map<String, String> q = query(rawQuery, false);
		String id = q.getOrDefault("UserID", "");
		String pwd = q.getOrDefault("Password", "");
		for (Map<String, Object> u : Json.list(seed, "users")) {
			if (Json.str(u, "UserID").equalsIgnoreCase(id) && Json.str(u, "Password").equals(pwd)) {
				byte[] b = new byte[12];
				random.nextBytes(b);
				StringBuilder s = new StringBuilder("KIS");
				for (byte x : b) {
					s.append(String.format("%02x", x));
				}
				sessions.put(s.toString(), u);
				ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + s + "; Path=/");
				return Json.of("success", true, "data", s.toString(), "error", "");
			}
		}
		return Json.of("success", false, "data", "", "error", id.isEmpty() ? "用户名不能为空" : "用户名或密码错误");
	}

	/** The logged-in sessions (for K3Logout and Result 10 checks). */
	public synchronized boolean isLoggedIn(String session) {
		return sessions.containsKey(session);
	}

	private Map<String, Object> rights(Map<String, Object> user) {
		Map<String, Object> data = new LinkedHashMap<>();
		@SuppressWarnings("unchecked")
		List<Object> granted = (List<Object>) user.getOrDefault("Rights", new ArrayList<>());
		@SuppressWarnings("unchecked")
		List<Object> all = (List<Object>) seed.get("rights");
		for (Object r : all) {
			data.put(String.valueOf(r), granted.contains(r) ? 1 : 0);
		}
		return reply(1, "成功", data, null);
	}

	private Map<String, Object> currencies() {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> c : Json.list(seed, "currencies")) {
			Map<String, Object> row = Json.of("CurrencyID", Json.integer(c, "CurrencyID"),
					"CurrencyNo", Json.str(c, "CurrencyNo"), "CurrencyName", Json.str(c, "CurrencyName"));
			out.add(row);
			if (Boolean.TRUE.equals(c.get("Home"))) {
				Map<String, Object> home = new LinkedHashMap<>(row);
				home.put("CurrencyID", -9999);
				out.add(0, home);
			}
		}
		return ok(out);
	}

	// ---------------------------------------------------------------- mCloud, K3, update

	private Map<String, Object> enterprise(String cust3gNo) {
		for (Map<String, Object> e : Json.list(seed, "enterprises")) {
			if (Json.str(e, "cust3gNo").equals(cust3gNo)) {
				return e;
			}
		}
		return null;
	}

	private synchronized Map<String, Object> preAuth(Map<String, String> form) {
		String no = form.getOrDefault("cust3gNo", "").trim();
		Map<String, Object> e = enterprise(no);
		if (e == null) {
			return Json.of("success", false, "errorCode", 1001, "error", "企业号" + no + "不存在", "data", null);
		}
		@SuppressWarnings("unchecked")
		List<Object> apps = (List<Object>) e.getOrDefault("appIds", new ArrayList<>());
		if (!apps.contains(form.getOrDefault("appId", ""))) {
			return Json.of("success", false, "errorCode", 1002, "error", "该企业未开通此应用", "data", null);
		}
		Map<String, Object> data = Json.of("url", baseUrl() + "/K3/" + no, "params", new LinkedHashMap<>());
		return Json.of("success", true, "errorCode", 0, "error", "", "data", data);
	}

	/** Whether the enterprise's user has unread feedback replies (the enterprise's "feedbackUnread" users; none of an unknown one). */
	private synchronized Map<String, Object> feedback(Map<String, String> form) {
		Map<String, Object> e = enterprise(form.getOrDefault("cust3gNo", "").trim());
		@SuppressWarnings("unchecked")
		List<Object> unread = e == null ? new ArrayList<>() : (List<Object>) e.getOrDefault("feedbackUnread", new ArrayList<>());
		String user = form.getOrDefault("userId", "");
		boolean has = unread.stream().anyMatch(u -> String.valueOf(u).equalsIgnoreCase(user));
		return Json.of("success", true, "errorCode", 0, "error", "", "data", Json.of("needUpdate", has));
	}

	private synchronized Map<String, Object> accountList(String cust3gNo) {
		Map<String, Object> e = enterprise(cust3gNo);
		if (e == null) {
			return null;
		}
		List<Object> out = new ArrayList<>(Json.list(e, "accounts"));
		return reply(1, "成功", out, out.size());
	}

	private synchronized Map<String, Object> versionInfo() {
		Map<String, Object> u = Json.obj(seed, "update");
		return Json.of("lastversion", latestVersion, "appurl", baseUrl() + "/download/KISQJSaler.apk",
				"appsize", Json.str(u, "appsize"), "msg", Json.str(u, "msg"));
	}
}
