/*
 * Stand-in for the ad SDK's ad server (http://adserver.example:9010), an ad service that can't be
 * had here. A small HTTP server on 127.0.0.1:9010: /auth and /report keep what arrives and answer
 * {"result":0}; /get answers one ad for the requested slot from stubs/inventory.json; it serves the
 * ads' images, the page a click opens and the app file a download fetches (HEAD and Range too), and
 * keeps the win notices. Bodies of /auth, /get and /report go through the SDK's ServiceCodec both
 * ways. Names in the ads' URLs resolve to this machine through stubs/hosts
 * (-Djdk.net.hosts.file=stubs/hosts).
 */
package adserver;

import com.fenberix.mobads.utils.ServiceCodec;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AdServer {
	public static final int PORT = 9010;
	public static final String BASE = "http://adserver.example:" + PORT;
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
	private static AdServer shared;

	/** What arrived, decoded: auth records, ad requests, reports; and the win notices' paths. */
	public final List<JsonObject> auths = Collections.synchronizedList(new ArrayList<JsonObject>());
	public final List<JsonObject> gets = Collections.synchronizedList(new ArrayList<JsonObject>());
	public final List<JsonObject> reports = Collections.synchronizedList(new ArrayList<JsonObject>());
	public final List<String> wins = Collections.synchronizedList(new ArrayList<String>());

	private final File dir;
	private final JsonArray inventory;
	private HttpServer server;
	private volatile String next;
	private volatile int failures;
	private volatile int plainStatus;

	public AdServer(File dir) throws IOException {
		this.dir = dir;
		inventory = JsonParser.parseString(read(new File(dir, "inventory.json"))).getAsJsonArray();
	}

	/** The one server of this JVM, started on first use from the folder stubs/. */
	public static synchronized AdServer shared() throws IOException {
		if (shared == null) {
			shared = new AdServer(new File(System.getProperty("adserver.dir", "stubs")));
			shared.start();
		}
		return shared;
	}

	public static void main(String[] args) throws IOException {
		shared();
		System.out.println("Stand-in ad server on 127.0.0.1:" + PORT + " (" + BASE + ")");
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", this::handle);
		server.start();
	}

	/** Forgets what arrived, the chosen entry and pending failures. */
	public void reset() {
		auths.clear();
		gets.clear();
		reports.clear();
		wins.clear();
		next = null;
		failures = 0;
		plainStatus = 0;
	}

	/** The next /get serves the inventory entry of this name, whatever slot it asks for. */
	public void serveNext(String name) {
		next = name;
	}

	/** The next n calls of /get answer HTTP 500, with an encoded failure body. */
	public void failNextGets(int n) {
		failures = n;
	}

	/** The next /get answers this HTTP status with a plain-text body that isn't codec-encoded. */
	public void answerNextGetPlain(int status) {
		plainStatus = status;
	}

	/** The reports that arrived with this status (SHOW, CLICK, DOWNLOAD). */
	public List<JsonObject> reports(String status) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		synchronized (reports) {
			for (JsonObject report : reports) {
				if (status.equals(report.get("status").getAsString())) {
					found.add(report);
				}
			}
		}
		return found;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.equals("/auth") || path.equals("/report")) {
				(path.equals("/auth") ? auths : reports).add(decode(ex));
				answer(ex, "{\"result\":0}");
			} else if (path.equals("/get")) {
				JsonObject request = decode(ex);
				gets.add(request);
				if (plainStatus > 0) {
					int status = plainStatus;
					plainStatus = 0;
					send(ex, status, "text/plain", "The ad service is busy".getBytes(StandardCharsets.UTF_8));
				} else if (failures > 0) {
					failures--;
					send(ex, 500, "application/json", ServiceCodec.encrypt("{\"result\":1,\"ads_msg\":\"server failure\"}")
							.getBytes(StandardCharsets.UTF_8));
				} else {
					answer(ex, adFor(request.getAsJsonObject("adslot").get("type").getAsString()).toString());
				}
			} else if (path.equals("/win")) {
				wins.add(ex.getRequestURI().toString());
				send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
			} else {
				serveFile(ex, path);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private JsonObject adFor(String slot) {
		String requestId = UUID.randomUUID().toString();
		JsonObject answer = new JsonObject();
		answer.addProperty("request_id", requestId);
		JsonObject entry = null;
		for (JsonElement element : inventory) {
			JsonObject candidate = element.getAsJsonObject();
			String name = candidate.get("name").getAsString();
			if (next != null ? name.equals(next) : slot.equals(candidate.get("slot").getAsString())) {
				entry = candidate;
				break;
			}
		}
		next = null;
		if (entry == null) {
			answer.addProperty("result", 1);
			answer.addProperty("ads_msg", "no ad for slot " + slot);
			return answer;
		}
		JsonObject meta = new JsonObject();
		meta.add("creative_type", entry.get("creative_type"));
		meta.add("interaction_type", entry.get("interaction_type"));
		for (String key : new String[] {"title", "description", "app_package"}) {
			if (entry.has(key)) {
				meta.add(key, entry.get(key));
			}
		}
		for (String[] url : new String[][] {{"image", "image_src"}, {"icon", "icon_src"}, {"click", "click_url"}}) {
			if (entry.has(url[0])) {
				meta.addProperty(url[1], BASE + entry.get(url[0]).getAsString());
			}
		}
		String name = entry.get("name").getAsString();
		meta.addProperty("win_notice_url", BASE + "/win?ad=" + name + "&request_id=" + requestId);
		if (entry.get("interaction_type").getAsInt() == 2) {
			meta.addProperty("app_size", String.valueOf(new File(dir, entry.get("click").getAsString()).length()));
		}
		JsonObject ad = new JsonObject();
		ad.addProperty("adslot_id", slot);
		ad.addProperty("ad_key", name);
		ad.add("material_meta", meta);
		answer.addProperty("result", 0);
		answer.add("ads", ad);
		return answer;
	}

	private void serveFile(HttpExchange ex, String path) throws IOException {
		File file = new File(dir, path).getCanonicalFile();
		if (!file.getPath().startsWith(dir.getCanonicalPath() + File.separator) || !file.isFile()
				|| path.endsWith(".json") || path.startsWith("/java/")) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String type = path.endsWith(".png") ? "image/png" : path.endsWith(".html") ? "text/html"
				: "application/vnd.android.package-archive";
		byte[] body = Files.readAllBytes(file.toPath());
		if (ex.getRequestMethod().equals("HEAD")) {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
			ex.getResponseHeaders().set("Accept-Ranges", "bytes");
			ex.sendResponseHeaders(200, -1);
			return;
		}
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : RANGE.matcher(range);
		if (m != null && m.matches()) {
			int start = Integer.parseInt(m.group(1));
			int end = m.group(2).isEmpty() ? body.length - 1 : Math.min(body.length - 1, Integer.parseInt(m.group(2)));
			if (start > end) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
				send(ex, 416, "text/plain", new byte[0]);
				return;
			}
			byte[] part = new byte[end - start + 1];
			System.arraycopy(body, start, part, 0, part.length);
			ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + body.length);
			send(ex, 206, type, part);
		} else {
			send(ex, 200, type, body);
		}
	}

	private static JsonObject decode(HttpExchange ex) throws Exception {
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		return JsonParser.parseString(ServiceCodec.decrypt(body)).getAsJsonObject();
	}

	private static void answer(HttpExchange ex, String json) throws Exception {
		send(ex, 200, "application/json", ServiceCodec.encrypt(json).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean empty = body.length == 0 || ex.getRequestMethod().equals("HEAD");
		ex.sendResponseHeaders(code, empty ? -1 : body.length);
		if (!empty) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
