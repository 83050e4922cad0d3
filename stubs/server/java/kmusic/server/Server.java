/*
 * Stands in for the app's server, which can't be had: a JDK HttpServer on 127.0.0.1:80 (the hosts
 * file stubs/hosts points client.musicservice.example there). It answers /client.php through the
 * Router, serves the files it hands out under /files/ (with Range), the gzip song lists of the
 * singer types, the APK of the version it offers, and a race's sign-up page. Tests call Server.start() (once per JVM, shared);
 * main() is the start command's entry.
 */
package kmusic.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public final class Server {
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final File DIR = new File("stubs/server");
	private static HttpServer server;
	private static volatile State state;

	private Server() {
	}

	/** Starts the server once per JVM; later calls find it running. */
	public static synchronized void start() throws IOException {
		if (server == null) {
			state = State.load(DIR);
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			server.createContext("/", Server::handle);
			server.start();
		}
	}

	/** Drops everything the server has been told and starts again from the seed. */
	public static synchronized void reset() throws IOException {
		if (server == null) {
			start();
		} else {
			state = State.load(DIR);
		}
	}

	/** A test's own call: the server now offers this version of the app, with a made-up APK for it. */
	public static void release(int code) {
		state.version.code = code;
	}

	/** The feedback texts the server has been sent, oldest first. */
	public static List<String> feedback() {
		return state.feedback;
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("Stand-in server on http://127.0.0.1:80 (client.musicservice.example), files from " + DIR.getAbsolutePath());
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> params = new HashMap<>();
			parse(ex.getRequestURI().getRawQuery(), params);
			if (path.equals("/client.php")) {
				api(ex, params);
			} else if (path.equals("/signup.html")) {
				signup(ex, params);
			} else if (path.matches("/files/list/\\w+\\.gz")) {
				State.Type type = state.type(path.substring(12, path.length() - 3));
				if (type == null || !type.singers) {
					send(ex, 404, "text/plain", new byte[0]);
				} else {
					ByteArrayOutputStream gz = new ByteArrayOutputStream();
					try (GZIPOutputStream out = new GZIPOutputStream(gz)) {
						out.write(GSON.toJson(new Router(state, params).typeList(type)).getBytes(StandardCharsets.UTF_8));
					}
					send(ex, 200, "application/gzip", gz.toByteArray());
				}
			} else if (path.equals("/files/kmusic-" + state.version.code + ".apk")) {
				send(ex, 200, "application/vnd.android.package-archive", ("kmusic " + state.version.code).getBytes(StandardCharsets.UTF_8));
			} else {
				file(ex, state.file(path));
			}
		} finally {
			ex.close();
		}
	}

	/**
	 * A form post carries its parameters in the body; an upload sends the file as the body and its
	 * parameters as headers, each name and value URL-encoded (util.StringUtil). The last of a
	 * repeated parameter counts.
	 */
	private static void api(HttpExchange ex, Map<String, String> params) throws IOException {
		byte[] body;
		try (InputStream in = ex.getRequestBody()) {
			body = in.readAllBytes();
		}
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			parse(new String(body, StandardCharsets.UTF_8), params);
		} else {
			for (Map.Entry<String, List<String>> header : ex.getRequestHeaders().entrySet()) {
				for (String value : header.getValue()) {
					params.put(decode(header.getKey()).toLowerCase(), decode(value));
				}
			}
		}
		Map<String, Object> reply = new Router(state, params).handle(params.getOrDefault("action", ""), body);
		send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
	}

	/** The race sign-up form that MatchWebActivity shows; its script answers through the page's "callback" bridge. */
	private static void signup(HttpExchange ex, Map<String, String> params) throws IOException {
		State.Race race = state.race(params.get("race_id"));
		State.User user = state.byIdentity(params.get("identity"));
		if (race == null) {
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>报名</title></head><body>"
				+ "<h3>" + race.name + " 报名</h3><form onsubmit=\"callback.result(this.nick.value ? '0' : '1'); return false;\">"
				+ "<p>昵称 <input name=\"nick\" value=\"" + (user == null ? "" : user.nick) + "\"></p><p>电话 <input name=\"tel\"></p>"
				+ "<p><button type=\"submit\">提交报名</button></p></form></body></html>";
		send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}

	/** Serves a file whole, or the part a "Range: bytes=from-[to]" header asks for (206). */
	private static void file(HttpExchange ex, File f) throws IOException {
		if (f == null) {
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		long length = f.length();
		long from = 0;
		long to = length - 1;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) {
			String[] bounds = range.substring(6).split("-", 2);
			from = Long.parseLong(bounds[0].trim());
			if (bounds.length > 1 && !bounds[1].trim().isEmpty()) {
				to = Math.min(to, Long.parseLong(bounds[1].trim()));
			}
			if (from > to) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
				send(ex, 416, "text/plain", new byte[0]);
				return;
			}
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
		}
		byte[] data = new byte[(int) (to - from + 1)];
		try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
			in.seek(from);
			in.readFully(data);
		}
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		String name = f.getName();
		String type = name.endsWith(".mp3") ? "audio/mpeg" : name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg"
				: name.endsWith(".lrc") ? "text/plain; charset=utf-8" : "application/octet-stream";
		send(ex, range == null ? 200 : 206, type, data);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		if (data.length > 0) {
			ex.getResponseBody().write(data);
		}
	}

	private static void parse(String form, Map<String, String> params) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
	}

	private static String decode(String text) {
		try {
			return URLDecoder.decode(text, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return text;
		}
	}
}
