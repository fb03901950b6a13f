/*
 * Stand-in for the nurse app's remote API server (the real one can't be had).
 * A small com.sun.net.httpserver server on 127.0.0.1:80 (http) and :443 (https) that routes on the path only:
 *   /api/nurseinterface.aspx  JSON ops chosen by the "op" parameter, in the query or a form body (uploads: multipart POST)
 *   /api/webinterface.aspx    ServicePhone, GetPayLogo and the three HTML pages
 *   /files/<name>             the files it stores (uploaded images, the pay QR image)
 * Its state is a Gson tree in memory, loaded from the seed data file (system property
 * standin.seed, default stubs/server/seed.json); every op computes its answer from that state
 * and the request, and the ops that change things change that state.
 * Answers: {"status":"0","result":...}; errors carry a Chinese message in result.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.function.Function;

import javax.net.ssl.SSLContext;

public class ApiServer {
	private static ApiServer running;
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	static final String[] FULL = {"orderid", "orderno", "patientname", "patientphone", "sex", "age",
			"homeaddress", "curememo", "curedetail", "workcontent", "agreetime", "agreeaddress", "agreelongitude",
			"agreelatitude", "doctorphone", "centerphone", "centeraddress", "centerlongitude", "centerlatitude"};

	private final Map<String, Function<Req, JsonObject>> nurseOps = new HashMap<>(), webOps = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final Random rnd = new Random();
	private JsonObject st;
	private int seq;
	private volatile long requests;

	/** A refusal: answered as {"status":status,"result":message}. */
	static class Fail extends RuntimeException {
		final String status;

		Fail(String status, String msg) { super(msg); this.status = status; }
	}

	/** One request: its parameters and, for uploads, the first file part. */
	static class Req {
		final Map<String, String> p;
		final byte[] file;

		Req(Map<String, String> p, byte[] file) { this.p = p; this.file = file; }

		String get(String k) { return p.getOrDefault(k, ""); }

		String need(String k) {
			String v = get(k);
			if (v.isEmpty()) throw new Fail("1", "必填项不能为空！");
			return v;
		}
	}

	public static synchronized ApiServer start() {
		if (running == null) running = new ApiServer();
		return running;
	}

	public static ApiServer get() { return running; }

	/** How many requests have been answered so far. */
	public long requests() { return requests; }

	private ApiServer() {
		reset();
		Ops.register(this);
		try {
			// https on 443 with the JVM's default key store (-Djavax.net.ssl.keyStore, stubs/server/standin.p12)
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
			for (HttpServer http : new HttpServer[]{HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0), https}) {
				http.createContext("/api/nurseinterface.aspx", x -> answer(x, nurseOps));
				http.createContext("/api/webinterface.aspx", x -> answer(x, webOps));
				http.createContext("/files/", this::serveFile);
				http.setExecutor(Executors.newCachedThreadPool());
				http.start();
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Reloads the seed data: every test starts from the same state. */
	public synchronized void reset() {
		try {
			Path seed = Path.of(System.getProperty("standin.seed", "stubs/server/seed.json"));
			st = JsonParser.parseString(Files.readString(seed, StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		files.clear();
		seq = 0;
		for (Map.Entry<String, JsonElement> f : st.remove("files").getAsJsonObject().entrySet())
			files.put(f.getKey(), Base64.getDecoder().decode(f.getValue().getAsString()));
		// lists left out of the seed start empty; "+N HH:mm:ss" in the seed = N days from today at that time (agreed times stay ahead)
		for (JsonObject o : rows("orders")) {
			for (String k : new String[]{"items", "nursefees", "detaillist", "logoarry"}) if (!o.has(k)) o.add(k, new JsonArray());
			String t = s(o, "agreetime");
			if (t.startsWith("+")) {
				Calendar c = Calendar.getInstance();
				c.add(Calendar.DAY_OF_MONTH, Integer.parseInt(t.substring(1, t.indexOf(' '))));
				o.addProperty("agreetime", new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()) + t.substring(t.indexOf(' ')));
			}
		}
	}

	/** The live state (users, orders, withdrawals, ...), as loaded from the seed and changed by the ops. */
	public synchronized JsonObject state() {
		return st;
	}

	void op(String name, Function<Req, JsonObject> f) { nurseOps.put(name, f); }

	void webOp(String name, Function<Req, JsonObject> f) { webOps.put(name, f); }

	// ---- HTTP ----

	private void answer(HttpExchange x, Map<String, Function<Req, JsonObject>> ops) throws IOException {
		byte[] body = x.getRequestBody().readAllBytes();
		String ct = x.getRequestHeaders().getFirst("Content-Type");
		Map<String, String> p = new HashMap<>();
		parse(x.getRequestURI().getRawQuery(), p);
		if (ct != null && ct.startsWith("application/x-www-form-urlencoded"))
			parse(new String(body, StandardCharsets.UTF_8), p);
		String op = p.getOrDefault("op", ""), html = null;
		JsonObject r = null;
		synchronized (this) {
			JsonObject page = conf().getAsJsonObject("pages").getAsJsonObject(op);
			if (ops == webOps && page != null)
				html = "<html><head><meta charset=\"utf-8\"><title>" + s(page, "title") + "</title></head><body><h3>"
						+ s(page, "title") + "</h3><p>" + s(page, "text") + "</p></body></html>";
			else try {
				Function<Req, JsonObject> f = ops.get(op);
				if (f == null) throw new Fail("3", "不支持的操作：" + op);
				r = f.apply(new Req(p, ct != null && ct.startsWith("multipart/") ? firstFile(body, ct) : null));
			} catch (Fail e) {
				r = answer(e.status, e.getMessage());
			} catch (RuntimeException e) {
				e.printStackTrace();
				r = answer("3", "服务器错误：" + e);
			}
		}
		send(x, html != null ? "text/html; charset=utf-8" : "application/json; charset=utf-8",
				(html != null ? html : GSON.toJson(r)).getBytes(StandardCharsets.UTF_8));
	}

	private void serveFile(HttpExchange x) throws IOException {
		byte[] b;
		synchronized (this) {
			b = files.get(x.getRequestURI().getPath().substring("/files/".length()));
		}
		if (b == null) {
			x.sendResponseHeaders(404, -1);
			x.close();
		} else send(x, b.length > 0 && b[0] == (byte) 0x89 ? "image/png" : "image/jpeg", b);
	}

	private static void send(HttpExchange x, String type, byte[] b) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(200, b.length == 0 ? -1 : b.length);
		try (OutputStream o = x.getResponseBody()) {
			o.write(b);
		}
		running.requests++;
	}

	private static void parse(String q, Map<String, String> p) {
		if (q == null || q.isEmpty()) return;
		for (String kv : q.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
					URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	/** The content of the first multipart part that carries a file name, whatever its field name. */
	private static byte[] firstFile(byte[] body, String ct) {
		String b = new String(body, StandardCharsets.ISO_8859_1);
		int i = ct.indexOf("boundary=");
		if (i < 0) return null;
		String bd = "--" + ct.substring(i + 9).split(";")[0].replace("\"", "").trim();
		for (int p = b.indexOf(bd); p >= 0; ) {
			int h = b.indexOf("\r\n\r\n", p), n = h < 0 ? -1 : b.indexOf("\r\n" + bd, h);
			if (n < 0) break;
			if (b.substring(p, h).contains("filename=")) return b.substring(h + 4, n).getBytes(StandardCharsets.ISO_8859_1);
			p = n + 2;
		}
		return null;
	}

	// ---- helpers for the ops ----

	static JsonObject answer(String status, Object result) {
		JsonObject r = new JsonObject();
		r.addProperty("status", status);
		r.add("result", GSON.toJsonTree(result));
		return r;
	}

	static JsonObject ok(Object result) { return answer("0", result); }

	JsonObject conf() { return st.getAsJsonObject("config"); }

	static String s(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static double d(String v) {
		try {
			return Double.parseDouble(v);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String money(double v) { return String.format(Locale.ROOT, "%.2f", v); }

	static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

	static Date date(String t) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(t);
		} catch (java.text.ParseException e) {
			return new Date(0);
		}
	}

	/** A new object holding the given keys of src as strings ("" when missing). */
	static JsonObject pick(JsonObject src, String... keys) {
		JsonObject r = new JsonObject();
		for (String k : keys) r.addProperty(k, s(src, k));
		return r;
	}

	List<JsonObject> rows(String table) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : st.getAsJsonArray(table)) l.add(e.getAsJsonObject());
		return l;
	}

	JsonObject find(String table, String key, String value) {
		for (JsonObject o : rows(table)) if (s(o, key).equals(value)) return o;
		return null;
	}

	JsonObject user(Req q) {
		JsonObject u = find("users", "userid", q.need("userid"));
		if (u == null) throw new Fail("2", "用户不存在！");
		return u;
	}

	JsonObject order(Req q) {
		JsonObject o = find("orders", "orderid", q.need("orderid"));
		if (o == null) throw new Fail("3", "订单不存在！");
		return o;
	}

	/** The nurse's own order of the given type (type null = any). */
	JsonObject mine(Req q, String type) {
		JsonObject u = user(q), o = order(q);
		if (!s(o, "nurseid").equals(s(u, "userid"))) throw new Fail("3", "这不是您的订单！");
		if (type != null && !type.equals(s(o, "ordertype"))) throw new Fail("3", "订单类型不符！");
		return o;
	}

	/** The nurse's own order of that type, at status from. */
	JsonObject at(Req q, String type, String from) {
		JsonObject o = mine(q, type);
		if (!from.equals(s(o, "orderstatus"))) throw new Fail("3", "订单状态不符（当前：" + statusName(o) + "），无法执行此操作！");
		return o;
	}

	/** Moves the order to status to and adds the event {title, memo, createtime} in front of its detaillist. */
	static void move(JsonObject o, String to, String title, String memo) {
		o.addProperty("orderstatus", to);
		JsonObject ev = new JsonObject();
		ev.addProperty("title", title);
		ev.addProperty("memo", memo);
		ev.addProperty("createtime", now());
		JsonArray l = new JsonArray();
		l.add(ev);
		l.addAll(o.getAsJsonArray("detaillist"));
		o.add("detaillist", l);
	}

	String typeName(JsonObject o) { return s(conf().getAsJsonObject("typenames"), s(o, "ordertype")); }

	String statusName(JsonObject o) {
		JsonArray names = conf().getAsJsonObject("statusnames").getAsJsonArray(s(o, "ordertype"));
		int i = (int) d(s(o, "orderstatus"));
		return names != null && i >= 0 && i < names.size() ? names.get(i).getAsString() : s(o, "orderstatus");
	}

	/** Page n (param "page", from 1) of 10 rows. */
	static JsonArray page(List<JsonObject> l, Req q) {
		int n = Math.max(1, (int) d(q.get("page")));
		JsonArray a = new JsonArray();
		for (int i = (n - 1) * 10; i < Math.min(l.size(), n * 10); i++) a.add(l.get(i));
		return a;
	}

	/** Rows of table whose key equals value, newest createtime first (later rows first on a tie). */
	List<JsonObject> newest(String table, String key, String value) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject o : rows(table)) if (value == null || s(o, key).equals(value)) l.add(o);
		Collections.reverse(l);
		l.sort(Comparator.comparing((JsonObject o) -> s(o, "createtime")).reversed());
		return l;
	}

	/** Stores an uploaded file and answers its URL. */
	String store(Req q) {
		if (q.file == null || q.file.length == 0) throw new Fail("1", "没有收到上传的文件！");
		String name = "up" + (++seq) + (q.file[0] == (byte) 0x89 ? ".png" : ".jpg");
		files.put(name, q.file);
		return fileUrl(name);
	}

	String fileUrl(String name) { return s(conf(), "fileurl") + name; }

	int newId(String table, String key) {
		int max = 0;
		for (JsonObject o : rows(table)) max = Math.max(max, (int) d(s(o, key)));
		return max + 1;
	}

	String code() {
		int len = 4 + rnd.nextInt(3);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < len; i++) b.append(rnd.nextInt(10));
		return b.toString();
	}
}
