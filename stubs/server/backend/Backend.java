/*
 * Stand-in for the app's backend: one HTTP server on each port StringUrl names, answering each
 * endpoint the app calls from seed.json and what the app sends, in the app's wire format (the
 * JSON text DES/CBC encrypted under a fresh 8-character key, Base64, then the key). Users,
 * passengers, orders and the like are kept in memory. Started in-process by the tests, or on its
 * own with `mvn -q test-compile exec:java`.
 */
package backend;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class Backend {
	/** One endpoint: the decoded query in, the JSON document to send back out. */
	public interface Api {
		JsonObject answer(Map<String, String> q, String host) throws Exception;
	}

	static final int[] PORTS = { 300, 299, 298, 297, 801, 802, 80 };
	/** Where the hosts file points the app's host names: 127.0.0.1 unless told otherwise. */
	static final String ADDRESS = System.getProperty("backend.address", "127.0.0.1");
	static final File HOME = new File("stubs/server");
	/** A day as the app sends it (rq). */
	static final DateTimeFormatter RQ = DateTimeFormatter.ofPattern("yyyyMMdd");
	private static Backend running;

	final JsonObject seed;
	/** What a real backend would send by SMS or mail: the gateway's log, also printed to the server's output. */
	public final List<String> log = Collections.synchronizedList(new ArrayList<String>());
	private final Map<String, Api> apis = new HashMap<String, Api>();
	private final List<HttpServer> servers = new ArrayList<HttpServer>();
	private final SecureRandom random = new SecureRandom();

	private Backend() throws IOException {
		try (Reader r = new InputStreamReader(Files.newInputStream(new File(HOME, "seed.json").toPath()),
				StandardCharsets.UTF_8)) {
			seed = JsonParser.parseReader(r).getAsJsonObject();
		}
		on(300, "Splashscreen", (q, host) -> table(row("splashpic",
				"http://" + host + "/files/" + seed.get("splashpic").getAsString())));
		Accounts.register(this);
		Tickets.register(this);
		Dz.register(this);
		Cjkc.register(this);
		Mine.register(this);
	}

	public static synchronized Backend start() throws IOException {
		if (running == null) {
			Backend b = new Backend();
			for (int port : PORTS) {
				HttpServer s = HttpServer.create(new InetSocketAddress(ADDRESS, port), 0);
				s.createContext("/", ex -> b.serve(port, ex));
				s.start();
				b.servers.add(s);
			}
			running = b;
		}
		return running;
	}

	public static synchronized void stop() {
		if (running != null)
			for (HttpServer s : running.servers)
				s.stop(0);
		running = null;
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("backend stand-in listening on " + ADDRESS + " ports 300 299 298 297 801 802 80");
	}

	void on(int port, String name, Api api) {
		apis.put(port + "/" + name, api);
	}

	private void serve(int port, HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body;
		int status = 200;
		try {
			if (path.startsWith("/api/")) {
				Api api = apis.get(port + "/" + path.substring(5).replaceAll("/+$", ""));
				if (api == null)
					throw new IllegalArgumentException("no endpoint " + path);
				JsonObject doc = api.answer(query(ex.getRequestURI().getRawQuery()),
						ex.getRequestHeaders().getFirst("Host"));
				body = encode(doc.toString()).getBytes(StandardCharsets.UTF_8);
			} else {
				body = Files.readAllBytes(new File(HOME, path).toPath());
			}
		} catch (Exception e) {
			status = e instanceof IOException ? 404 : 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new LinkedHashMap<String, String>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		return q;
	}

	/** The wire format AnalyJson reads: Base64 of DES/CBC/PKCS5 (IV "qdxjowin"), then the key. */
	String encode(String json) throws Exception {
		String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
		StringBuilder key = new StringBuilder();
		for (int i = 0; i < 8; i++)
			key.append(alphabet.charAt(random.nextInt(alphabet.length())));
		Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
		c.init(Cipher.ENCRYPT_MODE,
				SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.toString().getBytes())),
				new IvParameterSpec("qdxjowin".getBytes()));
		return Base64.getEncoder().encodeToString(c.doFinal(json.getBytes(StandardCharsets.UTF_8))) + key;
	}

	/** A document whose "Table" array holds the given rows. */
	static JsonObject table(JsonElement... rows) {
		JsonArray a = new JsonArray();
		for (JsonElement r : rows)
			a.add(r);
		return doc("Table", a);
	}

	/** A row of string values from key, value pairs. */
	static JsonObject row(String... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2)
			o.addProperty(kv[i], kv[i + 1]);
		return o;
	}

	/**
	 * Seats that the orders of a run (cc) on a day (rq) whose fg holds the given word ("" for any)
	 * hold; cancelled and refunded orders hold none.
	 */
	static int seats(List<JsonObject> orders, String cc, String rq, String fg) {
		int n = 0;
		synchronized (orders) {
			for (JsonObject o : orders) {
				String f = str(o, "fg");
				if (cc.equals(str(o, "cc")) && rq.equals(str(o, "rq")) && f.contains(fg) && !f.contains("取消")
						&& !f.contains("退"))
					n += Integer.parseInt(str(o, "amount"));
			}
		}
		return n;
	}

	/** The first row of rows whose key holds the value, or null. */
	static JsonObject first(JsonArray rows, String key, String value) {
		for (JsonElement e : rows)
			if (str(e, key).equals(value))
				return e.getAsJsonObject();
		return null;
	}

	/** A document holding one value under key. */
	static JsonObject doc(String key, JsonElement value) {
		JsonObject o = new JsonObject();
		o.add(key, value);
		return o;
	}

	/** An answer of a Code and its Msg. */
	static JsonObject code(String code, String msg) {
		return row("Code", code, "Msg", msg);
	}

	/** A row's value as a string; "" when the row or the value is absent or null. */
	static String str(JsonElement o, String key) {
		JsonElement v = o == null ? null : o.getAsJsonObject().get(key);
		return v == null || v.isJsonNull() ? "" : v.getAsString();
	}
}
