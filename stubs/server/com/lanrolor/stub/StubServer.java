// Stands in for the app's backend (NOT the real one): a small HTTP/HTTPS server answering from in-memory state,
// for tests and manual runs of the app. Start, stop, routing, request parsing and reply helpers live here.
package com.lanrolor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class StubServer {
	/** getversion answers "up to date" for code >= versionCode, else offers versionName. */
	public static volatile int versionCode = 1;
	public static volatile String versionName = "1.1";
	public static String keyStore = "stubs/tls/server.jks";

	static final Object LOCK = new Object();
	static final Map<String, Handler> ROUTES = new HashMap<>();
	private static HttpServer http;
	private static HttpsServer https;

	interface Handler {
		Object handle(Req r) throws Exception;
	}

	/** Thrown by handlers and answered as {"Result":0,"Code":code}. */
	static class Fail extends RuntimeException {
		final int code;

		Fail(int code) {
			super("Code " + code, null, false, false);
			this.code = code;
		}
	}

	static {
		HomeApi.register();
		CustomerApi.register();
		CommodityApi.register();
		PointApi.register();
		SecondhandApi.register();
	}

	static void route(String path, Handler h) {
		ROUTES.put(path.toLowerCase(Locale.ROOT), h);
	}

	/** Binds http on 127.0.0.1:80 and https on 127.0.0.1:443; does nothing when already running. */
	public static synchronized void start() {
		if (http != null) return;
		System.setProperty("java.awt.headless", "true");
		Store.get();
		try {
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
			http.createContext("/", StubServer::serve);
			http.start();
			https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			https.createContext("/", StubServer::serve);
			https.start();
		} catch (Exception e) {
			stop();
			throw e instanceof IOException ? new UncheckedIOException((IOException) e) : new IllegalStateException(e);
		}
	}

	public static synchronized void stop() {
		if (http != null) http.stop(0);
		if (https != null) https.stop(0);
		http = null;
		https = null;
	}

	/** Drops all state and seeds it again from the data file. */
	public static void reset() {
		synchronized (LOCK) {
			Store.S = Store.load();
		}
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("Stub backend on http://127.0.0.1:80 and https://127.0.0.1:443");
		new CountDownLatch(1).await();
	}

	// ---- admin side (no screen in the app), for tests ----

	/** Ships the shop orders with this order number or id: status 4 with carrier, tracking number, time. */
	public static int shipOrder(String numberOrId) {
		synchronized (LOCK) {
			int n = 0;
			for (JSONObject o : Store.get().orders) {
				if (numberOrId.equals(o.optString("number")) || numberOrId.equals(o.optString("id"))) {
					Store.put(o, "status", 4);
					Store.put(o, "company", "顺丰速运");
					Store.put(o, "s_number", "SF" + (1000000000L + o.optInt("id")));
					Store.put(o, "time", Store.now("yyyy-MM-dd HH:mm"));
					n++;
				}
			}
			return n;
		}
	}

	/** Ships a point-mall order (status 2 "已发货") so the app can confirm it. */
	public static boolean shipPointOrder(String id) {
		synchronized (LOCK) {
			JSONObject o = Store.byId(Store.get().pointOrders, id);
			if (o != null) Store.put(o, "status", 2);
			return o != null;
		}
	}

	/** JSON text of the ad reservations stored by ad/reserve.ashx (id, name, tel, time), oldest first. */
	public static String reservations() {
		synchronized (LOCK) {
			return Store.arr(Store.get().reservations).toString();
		}
	}

	/** The last captcha getcaptcha.ashx sent to this phone (by SMS in the real service), or null. */
	public static String captcha(String tel) {
		synchronized (LOCK) {
			return Store.get().captchas.get(tel);
		}
	}

	/** Whether the app asked this endpoint ("customer/login.ashx") over plain http since the last reset. */
	public static boolean sentInClear(String path) {
		synchronized (LOCK) {
			return Store.get().clearPaths.contains(path.toLowerCase(Locale.ROOT));
		}
	}

	/** The user record (tel, pwd, point, token, ...) for a phone number, or null. */
	public static JSONObject user(String tel) {
		synchronized (LOCK) {
			return Store.get().userByTel(tel);
		}
	}

	// ---- HTTP ----

	private static SSLContext sslContext() throws Exception {
		KeyStore ks = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(keyStore)) {
			ks.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "changeit".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		return ssl;
	}

	private static void serve(HttpExchange ex) throws IOException {
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] out;
		try {
			String path = ex.getRequestURI().getPath().toLowerCase(Locale.ROOT);
			while (path.startsWith("/")) path = path.substring(1);
			byte[] body = ex.getRequestBody().readAllBytes();
			Handler h = ROUTES.get(path);
			if (!(ex instanceof HttpsExchange)) {
				synchronized (LOCK) {
					Store.get().clearPaths.add(path);
				}
			}
			if (path.endsWith(".png") || path.endsWith(".jpg") || path.endsWith(".jpeg")) {
				synchronized (LOCK) {
					out = Store.get().uploads.get(path);
				}
				type = out != null && !path.endsWith(".png") ? "image/jpeg" : "image/png";
				if (out == null) out = Store.image(path);
			} else if (h == null) {
				status = 404;
				type = "text/plain";
				out = ("no such endpoint: " + path).getBytes(StandardCharsets.US_ASCII);
			} else {
				Req r = new Req(path, ex.getRequestURI().getRawQuery(), ex.getRequestHeaders().getFirst("Content-Type"), body);
				Object reply;
				synchronized (LOCK) {
					try {
						reply = h.handle(r);
					} catch (Fail f) {
						reply = fail(f.code);
					}
				}
				out = ascii(reply.toString()).getBytes(StandardCharsets.US_ASCII);
			}
		} catch (Exception e) {
			e.printStackTrace();
			out = fail(1).toString().getBytes(StandardCharsets.US_ASCII);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	/** JSON with every non-ASCII char as a \\u escape, so the app's default charset never matters. */
	static String ascii(String s) {
		StringBuilder b = new StringBuilder(s.length() + 16);
		for (char c : s.toCharArray()) {
			if (c < 0x80) b.append(c);
			else b.append(String.format("\\u%04x", (int) c));
		}
		return b.toString();
	}

	static JSONObject ok(Object value) {
		return value == null ? Store.obj("Result", 1) : Store.obj("Result", 1, "Value", value);
	}

	static JSONObject ok() {
		return ok(null);
	}

	static JSONObject fail(int code) {
		return Store.obj("Result", 0, "Code", code);
	}

	// ---- requests ----

	static class Part {
		String filename, type;
		byte[] data;
	}

	/** One request: query and form fields in p (in the order received), multipart files in files. */
	static class Req {
		final String path;
		final Map<String, String> p = new LinkedHashMap<>();
		final Map<String, Part> files = new LinkedHashMap<>();

		Req(String path, String rawQuery, String contentType, byte[] body) {
			this.path = path;
			parseForm(rawQuery, null, p);
			String ct = contentType == null ? "" : contentType;
			Matcher m = Pattern.compile("(?i)charset=\"?([^;\"\\s]+)").matcher(ct);
			Charset cs = m.find() ? Charset.forName(m.group(1)) : null;
			if (ct.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
				Matcher b = Pattern.compile("(?i)boundary=\"?([^;\"]+)").matcher(ct);
				if (b.find()) parseMultipart(body, b.group(1));
			} else if (body.length > 0) {
				parseForm(new String(body, StandardCharsets.ISO_8859_1), cs, p);
			}
		}

		/** Field value, "" when absent. */
		String s(String k) {
			String v = p.get(k);
			return v == null ? "" : v.trim();
		}

		/** Field value; Code 2 when absent or empty. */
		String need(String k) {
			String v = s(k);
			if (v.isEmpty()) throw new Fail(2);
			return v;
		}

		int i(String k, int def) {
			try {
				return Integer.parseInt(s(k));
			} catch (NumberFormatException e) {
				return def;
			}
		}

		int needInt(String k) {
			try {
				return Integer.parseInt(need(k));
			} catch (NumberFormatException e) {
				throw new Fail(2);
			}
		}

		double d(String k, double def) {
			try {
				return Double.parseDouble(s(k));
			} catch (NumberFormatException e) {
				return def;
			}
		}

		/** 0-based page number: absent = 0. */
		int page() {
			return Math.max(0, i("page", 0));
		}

		private void parseMultipart(byte[] body, String boundary) {
			byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			int pos = indexOf(body, delim, 0);
			while (pos >= 0) {
				int start = pos + delim.length;
				if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
				start += 2;
				int next = indexOf(body, delim, start);
				int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
				if (next < 0 || headEnd < 0 || headEnd > next) break;
				String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
				Part part = new Part();
				part.data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
				part.filename = group(head, "(?i)filename=\"([^\"]*)\"");
				part.type = group(head, "(?i)content-type:\\s*([^\\r\\n]+)");
				String name = group(head, "(?i)[;\\s]name=\"([^\"]*)\"");
				if (name != null) {
					if (part.filename != null) files.put(name, part);
					else {
						String cs = part.type == null ? null : group(part.type, "(?i)charset=([^;\\s]+)");
						p.put(name, text(part.data, cs == null ? null : Charset.forName(cs)));
					}
				}
				pos = next;
			}
		}
	}

	static String group(String s, String regex) {
		Matcher m = Pattern.compile(regex).matcher(s);
		return m.find() ? m.group(1) : null;
	}

	static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}

	static void parseForm(String s, Charset cs, Map<String, String> into) {
		if (s == null || s.isEmpty()) return;
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = text(unescape(eq < 0 ? pair : pair.substring(0, eq)), cs);
			into.put(k, eq < 0 ? "" : text(unescape(pair.substring(eq + 1)), cs));
		}
	}

	/** Percent-decodes to bytes; '+' is a space; chars up to U+00FF are taken as ISO-8859-1 bytes. */
	static byte[] unescape(String s) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '+') b.write(' ');
			else if (c == '%' && isHex(s, i + 1) && isHex(s, i + 2)) {
				b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else if (c <= 0xFF) b.write(c);
			else b.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
		}
		return b.toByteArray();
	}

	private static boolean isHex(String s, int i) {
		return i < s.length() && Character.digit(s.charAt(i), 16) >= 0;
	}

	/**
	 * A declared charset wins. Without one (e.g. UrlEncodedFormEntity without "utf-8") the bytes are
	 * ISO-8859-1, reinterpreted as UTF-8 when they form valid UTF-8 (curl and browsers send UTF-8 bytes).
	 */
	static String text(byte[] b, Charset cs) {
		if (cs != null) return new String(b, cs);
		try {
			return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(b)).toString();
		} catch (CharacterCodingException e) {
			return new String(b, StandardCharsets.ISO_8859_1);
		}
	}
}
