package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stub of the app's backend (stands in for the real server): a JDK HTTP server on 127.0.0.1, port 0, started in
 * process by the tests. Replies are computed from the state (seeded from stubs/server/seed.json) and the request.
 * Paths are registered by the area files (AuthApi, ShopApi, OrderApi, UserApi, CircleApi, DiyApi, ShellApi);
 * built in: img/ (computed solid-colour PNGs) and files/ (stored uploads).
 * Reply shapes: REST {code,msg,data} (ok/fail), for volleyPost callers the data DES-encrypted in "message"
 * (desOk/desFail), the old API system/Interface?InterfaceCode=N {success,message,data} (old).
 */
public class StubServer {

	/** Answers one request: a JSONObject/JSONArray/String (JSON text) or byte[] (file, type from the path). */
	public interface Route {
		Object handle(Req req) throws Exception;
	}

	public static final String DES_KEY = "CHANGEME";

	/** The server address, ends with "/"; what MData.url is set to. */
	public final String url;
	/** The state: seed.json with "{url}" replaced by the address; the areas change it in place. */
	public JSONObject seed;

	private final HttpServer server;
	private final Map<String, Route> routes = new HashMap<>();
	private final Map<Integer, Route> codes = new HashMap<>();
	private final Map<String, String> tokens = new HashMap<>();
	private final Map<String, byte[]> files = new LinkedHashMap<>();
	private long nextId;

	public StubServer() throws IOException, JSONException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		}));
		server.createContext("/", this::serve);
		reset();
		server.start();
	}

	/** Back to the seed: reloads seed.json, forgets tokens and uploads, registers every area's paths anew. */
	public synchronized void reset() throws IOException, JSONException {
		File file = new File(System.getProperty("basedir", "."), "stubs/server/seed.json");
		String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		seed = new JSONObject(text.replace("{url}", url));
		routes.clear();
		codes.clear();
		tokens.clear();
		files.clear();
		nextId = 1000;
		route("img/", req -> png(req.path));
		route("files/", req -> files.get(req.path));
		AuthApi.register(this);
		ShopApi.register(this);
		OrderApi.register(this);
		UserApi.register(this);
		CircleApi.register(this);
		DiyApi.register(this);
		ShellApi.register(this);
	}

	/** A path without the leading "/", e.g. "user/login"; one ending with "/" answers every path below it. */
	public void route(String path, Route route) {
		routes.put(path, route);
	}

	/** The route for a logged-in user only; without one the answer is 401 请先登录. */
	public static Route loggedIn(Route route) {
		return req -> req.user == null ? fail(401, "请先登录") : route.handle(req);
	}

	/** loggedIn for a volleyPost caller: the 401 comes in the DES shape. */
	public static Route loggedInDes(Route route) {
		return req -> req.user == null ? desFail(401, "请先登录") : route.handle(req);
	}

	/** An InterfaceCode of the old API system/Interface. */
	public void code(int interfaceCode, Route route) {
		codes.put(interfaceCode, route);
	}

	// ---- replies ----

	public static JSONObject ok(Object data) throws JSONException {
		return new JSONObject().put("code", 200).put("msg", "success").put("data", data == null ? JSONObject.NULL : data);
	}

	public static JSONObject fail(int code, String msg) throws JSONException {
		return new JSONObject().put("code", code).put("msg", msg);
	}

	/** A reply for a volleyPost caller: the data goes DES-encrypted in "message". */
	public static JSONObject desOk(Object data) throws JSONException {
		return new JSONObject().put("code", 200).put("msg", "success").put("message", des(String.valueOf(data)));
	}

	public static JSONObject desFail(int code, String msg) throws JSONException {
		return fail(code, msg).put("message", des(""));
	}

	/** A reply of the old API. */
	public static JSONObject old(boolean success, String message, Object data) throws JSONException {
		return new JSONObject().put("success", success).put("message", message)
				.put("data", data == null ? JSONObject.NULL : data);
	}

	public static String des(String plain) {
		try {
			byte[] key = DES_KEY.getBytes(StandardCharsets.UTF_8);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"), new IvParameterSpec(key));
			return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- state helpers ----

	public synchronized long newId() {
		return ++nextId;
	}

	/** The array under a seed key, created empty when missing. */
	public JSONArray list(String key) throws JSONException {
		if (!seed.has(key))
			seed.put(key, new JSONArray());
		return seed.getJSONArray(key);
	}

	/** The first object of seed[key] whose field equals value (compared as text), or null. */
	public JSONObject find(String key, String field, Object value) throws JSONException {
		return find(list(key), field, value);
	}

	/** Every object of seed[key] whose field equals value (compared as text). */
	public JSONArray findAll(String key, String field, Object value) throws JSONException {
		JSONArray found = new JSONArray();
		for (JSONObject o : rows(list(key)))
			if (o.has(field) && o.get(field).toString().equals(String.valueOf(value)))
				found.put(o);
		return found;
	}

	/** The first object of the array whose field equals value (compared as text), or null. */
	public static JSONObject find(JSONArray array, String field, Object value) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			if (o.has(field) && o.get(field).toString().equals(String.valueOf(value)))
				return o;
		}
		return null;
	}

	/** The objects of the array, in order; none for null. */
	public static List<JSONObject> rows(JSONArray array) throws JSONException {
		List<JSONObject> rows = new ArrayList<>();
		for (int i = 0; array != null && i < array.length(); i++)
			rows.add(array.getJSONObject(i));
		return rows;
	}

	/** Takes the row (the same object) out of the array. */
	public static void remove(JSONArray array, JSONObject row) {
		for (int i = 0; i < array.length(); i++)
			if (array.opt(i) == row) {
				array.remove(i);
				return;
			}
	}

	public static boolean empty(String text) {
		return text == null || text.trim().isEmpty();
	}

	/** The time as the app shows it, yyyy-MM-dd HH:mm:ss. */
	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** MD5 of the UTF-8 text, upper-case hex. */
	public static String md5(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
			hex.append(String.format("%02X", b));
		return hex.toString();
	}

	/** Page pageNo (from 1) of size pageSize; an empty page past the end. */
	public static JSONArray page(JSONArray all, int pageNo, int pageSize) throws JSONException {
		JSONArray page = new JSONArray();
		for (int i = Math.max(0, (pageNo - 1) * pageSize); i < all.length() && i < pageNo * pageSize; i++)
			page.put(all.get(i));
		return page;
	}

	/** A user as the app gets it: the seed row without its password hash. */
	public static JSONObject publicUser(JSONObject user) throws JSONException {
		JSONObject copy = new JSONObject(user.toString());
		copy.remove("usin_password");
		return copy;
	}

	/** The user of the phone whose password hash (MD5 hex, either case) is the given one, or null. */
	public JSONObject user(String phone, String password) throws JSONException {
		JSONObject user = find("users", "usin_phone", phone);
		return user == null || !user.getString("usin_password").equalsIgnoreCase(String.valueOf(password)) ? null : user;
	}

	/** The user as a login answers it: without the password hash, with a new session token as sessionid. */
	public synchronized JSONObject login(JSONObject user) throws JSONException {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, user.get("usin_id").toString());
		return publicUser(user).put("sessionid", token);
	}

	/** The URL of a computed solid-colour PNG, colour RRGGBB. */
	public String imageUrl(String colour) {
		return url + "img/" + colour + ".png";
	}

	/** Stores an uploaded file and answers the URL it is served at. */
	public synchronized String store(Req.Part file) {
		String path = "files/" + newId() + "_" + file.fileName;
		files.put(path, file.data);
		return url + path;
	}

	public synchronized byte[] stored(String fileUrl) {
		return files.get(fileUrl.substring(url.length()));
	}

	/**
	 * Checks the sign of an open-API call (com.alibaba.demo.common.AndroidSecretUtil on the app side): MD5 (upper-case
	 * hex) of secret + every name and value sorted by name + secret, over the given query parameters.
	 */
	public static boolean signOk(Req req, String secret, String... names) throws Exception {
		TreeMap<String, String> sorted = new TreeMap<>();
		for (String name : names)
			sorted.put(name, req.param(name));
		StringBuilder text = new StringBuilder(secret);
		for (Map.Entry<String, String> e : sorted.entrySet())
			text.append(e.getKey()).append(e.getValue() == null ? "" : e.getValue());
		text.append(secret);
		return md5(text.toString()).equals(req.param("sign"));
	}

	// ---- serving ----

	private void serve(HttpExchange ex) throws IOException {
		int status = 200;
		byte[] body;
		String type = "application/json; charset=utf-8";
		Req req = null;
		try {
			req = new Req(this, ex);
			Object reply;
			synchronized (this) {
				Route route = route(req);
				if (route == null) {
					System.err.println("stub: no route for " + req.path + " " + req.params);
					reply = null;
				} else {
					reply = route.handle(req);
				}
			}
			if (reply == null) {
				status = 404;
				body = fail(404, "no such path " + req.path).toString().getBytes(StandardCharsets.UTF_8);
			} else if (reply instanceof byte[]) {
				body = (byte[]) reply;
				type = req.path.endsWith(".png") ? "image/png"
						: req.path.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
			} else {
				body = reply.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = ("{\"code\":500,\"msg\":" + JSONObject.quote("stub: " + e) + "}").getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private Route route(Req req) {
		if (req.path.equals("system/Interface")) {
			String code = req.param("InterfaceCode");
			return code == null ? null : codes.get(Integer.valueOf(code.trim()));
		}
		Route route = routes.get(req.path);
		String best = null;
		if (route == null) {
			for (String path : routes.keySet()) {
				if (path.endsWith("/") && req.path.startsWith(path) && (best == null || path.length() > best.length()))
					best = path;
			}
			route = best == null ? null : routes.get(best);
		}
		return route;
	}

	/** A solid-colour PNG for img/RRGGBB[_WxH].png (another name gets a colour from its hash), 120x120 by default. */
	private static byte[] png(String path) throws IOException {
		String name = path.substring(path.lastIndexOf('/') + 1).replaceAll("\\.png$", "");
		int w = 120, h = 120;
		int rgb;
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("^([0-9a-fA-F]{6})?(?:_(\\d+)x(\\d+))?$").matcher(name);
		if (m.matches() && m.group(1) != null) {
			rgb = Integer.parseInt(m.group(1), 16);
		} else {
			rgb = (name.hashCode() & 0x7f7f7f) + 0x404040;
		}
		if (m.matches() && m.group(2) != null) {
			w = Integer.parseInt(m.group(2));
			h = Integer.parseInt(m.group(3));
		}
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
			byte[] row = new byte[1 + 3 * w];
			for (int x = 0; x < w; x++) {
				row[1 + 3 * x] = (byte) (rgb >> 16);
				row[2 + 3 * x] = (byte) (rgb >> 8);
				row[3 + 3 * x] = (byte) rgb;
			}
			for (int y = 0; y < h; y++)
				z.write(row);
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		byte[] ihdr = new byte[13];
		putInt(ihdr, 0, w);
		putInt(ihdr, 4, h);
		ihdr[8] = 8;
		ihdr[9] = 2;
		chunk(png, "IHDR", ihdr);
		chunk(png, "IDAT", raw.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void putInt(byte[] b, int at, int v) {
		b[at] = (byte) (v >> 24);
		b[at + 1] = (byte) (v >> 16);
		b[at + 2] = (byte) (v >> 8);
		b[at + 3] = (byte) v;
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] head = new byte[8];
		putInt(head, 0, data.length);
		System.arraycopy(type.getBytes(StandardCharsets.US_ASCII), 0, head, 4, 4);
		out.write(head);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(head, 4, 4);
		crc.update(data);
		byte[] c = new byte[4];
		putInt(c, 0, (int) crc.getValue());
		out.write(c);
	}

	/** One request: path, every parameter (query, form, JSON body, multipart text parts), files and user. */
	public static class Req {
		public final String path;
		public final String method;
		public final Map<String, String> params = new LinkedHashMap<>();
		public final List<Part> files = new ArrayList<>();
		public final Map<String, String> headers = new HashMap<>();
		/** The logged-in user by the token headers (sessionid, Cookie JSESSIONID), or null. */
		public final JSONObject user;

		public static class Part {
			public final String name, fileName;
			public final byte[] data;

			Part(String name, String fileName, byte[] data) {
				this.name = name;
				this.fileName = fileName;
				this.data = data;
			}
		}

		Req(StubServer stub, HttpExchange ex) throws IOException, JSONException {
			method = ex.getRequestMethod();
			path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
			for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet())
				headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
			form(ex.getRequestURI().getRawQuery());
			byte[] body = readAll(ex.getRequestBody());
			String type = headers.getOrDefault("content-type", "");
			if (type.startsWith("multipart/")) {
				multipart(body, type.replaceFirst(".*boundary=", "").replace("\"", ""));
			} else if (type.startsWith("application/json")) {
				String text = new String(body, StandardCharsets.UTF_8).trim();
				if (text.startsWith("{")) {
					JSONObject json = new JSONObject(text);
					for (java.util.Iterator<String> keys = json.keys(); keys.hasNext();) {
						String key = keys.next();
						params.put(key, json.isNull(key) ? null : json.get(key).toString());
					}
				}
			} else {
				form(new String(body, StandardCharsets.UTF_8));
			}
			String token = headers.get("sessionid");
			String cookie = headers.get("cookie");
			if (token == null && cookie != null && cookie.contains("JSESSIONID="))
				token = cookie.replaceFirst(".*JSESSIONID=", "").replaceFirst(";.*", "");
			String userId = token == null ? null : stub.tokens.get(token);
			user = userId == null ? null : stub.find("users", "usin_id", userId);
		}

		/** The logged-in user's usin_id as text, or null. */
		public String userId() throws JSONException {
			return user == null ? null : user.get("usin_id").toString();
		}

		public String param(String name) {
			return params.get(name);
		}

		public int intParam(String name, int otherwise) {
			String v = params.get(name);
			try {
				return v == null || v.isEmpty() ? otherwise : Integer.parseInt(v.trim());
			} catch (NumberFormatException e) {
				return otherwise;
			}
		}

		private void form(String text) throws IOException {
			if (text == null || text.isEmpty())
				return;
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}

		private void multipart(byte[] body, String boundary) {
			byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			int at = indexOf(body, delimiter, 0);
			while (at >= 0) {
				int start = at + delimiter.length;
				if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
					break;
				int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
				int next = indexOf(body, delimiter, headEnd);
				if (headEnd < 0 || next < 0)
					break;
				String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
				byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
				String name = attribute(head, "name");
				String fileName = attribute(head, "filename");
				if (fileName != null)
					files.add(new Part(name, fileName, data));
				else if (name != null)
					params.put(name, new String(data, StandardCharsets.UTF_8));
				at = next;
			}
		}

		private static String attribute(String head, String name) {
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
			return m.find() ? m.group(1) : null;
		}

		private static int indexOf(byte[] data, byte[] what, int from) {
			outer: for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
				for (int j = 0; j < what.length; j++)
					if (data[i + j] != what[j])
						continue outer;
				return i;
			}
			return -1;
		}

		private static byte[] readAll(InputStream in) throws IOException {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			return out.toByteArray();
		}
	}
}
