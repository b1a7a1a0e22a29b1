/*
 * Stand-in for the app's backend (no such server can be had): a small HTTP server on 127.0.0.1
 * (the JDK's com.sun.net.httpserver). /api takes every action the app sends (parameter m, GET query
 * or POST form body, signed with checksign) and answers through Backend; /static/<name>.png,
 * /page/, /apply/ and /article/ serve the pictures and pages its content links to.
 * Tests start it in-process (src/test/.../StubServerRule); main() runs it alone:
 *   mvn -q compile exec:java -Dexec.mainClass=backend.BackendServer [-Dexec.args=PORT]
 * Settings shared with the app: the sign key (system property wangcai.sign.key, as
 * DeviceInfo.getSignKey) and the address (the app's wangcai.server.url, default port 8765).
 */
package backend;

import com.android.wangcai.util.DeviceInfo;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class BackendServer implements HttpHandler {
	public static final int DEFAULT_PORT = 8765;
	public static final String DATA_DIR_PROPERTY = "wangcai.stub.data";

	private final HttpServer http;
	private final ExecutorService executor;
	private final Backend backend;
	// read once at start: the key the app signs with must be the same
	private final String signKey = signKey();

	private BackendServer(int port) throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		backend = new Backend(new File(System.getProperty(DATA_DIR_PROPERTY, "stubs/backend/data")),
				"http://127.0.0.1:" + http.getAddress().getPort());
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend-stand-in");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(executor);
		http.createContext("/", this);
	}

	/** Starts a server on 127.0.0.1; port 0 takes a free one. */
	public static BackendServer start(int port) throws Exception {
		BackendServer server = new BackendServer(port);
		server.http.start();
		return server;
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** The address the app's wangcai.server.url setting takes. */
	public String getApiUrl() {
		return "http://127.0.0.1:" + getPort() + "/api";
	}

	public Backend backend() {
		return backend;
	}

	public static void main(String[] args) throws Exception {
		BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
		System.out.println("backend stand-in at " + server.getApiUrl() + " (sign key: " + server.signKey + ")");
		Thread.currentThread().join();
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if ("/api".equals(path)) {
				Map<String, String> params = new HashMap<String, String>();
				parseForm(exchange.getRequestURI().getRawQuery(), params);
				parseForm(new String(readAll(exchange.getRequestBody()), "UTF-8"), params);
				String xml = backend.handle(exchange.getRequestMethod(), params, signKey);
				send(exchange, 200, "text/xml; charset=UTF-8", xml.getBytes("UTF-8"));
			} else if (path.startsWith("/static/") && path.endsWith(".png")) {
				send(exchange, 200, "image/png", png(path.hashCode()));
			} else {
				String page = backend.page(path);
				if (page == null) {
					send(exchange, 404, "text/plain; charset=UTF-8", "not found".getBytes("UTF-8"));
				} else {
					send(exchange, 200, "text/html; charset=UTF-8", page.getBytes("UTF-8"));
				}
			}
		} catch (RuntimeException e) {
			send(exchange, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes("UTF-8"));
		}
	}

	/**
	 * checksign must be the MD5 (hex) of the other parameters, decoded, sorted by name and joined as
	 * k=v with &, followed by "&" and the sign key: what TaskResult.buildQuery computes.
	 */
	static boolean verifySign(Map<String, String> params, String key) {
		List<String> names = new ArrayList<String>(params.keySet());
		names.remove("checksign");
		Collections.sort(names);
		StringBuilder text = new StringBuilder();
		for (String name : names) {
			text.append(name).append('=').append(params.get(name)).append('&');
		}
		text.append(key);
		try {
			StringBuilder sign = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"))) {
				sign.append(String.format("%02x", b & 0xff));
			}
			return sign.toString().equalsIgnoreCase(params.get("checksign"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String signKey() {
		return System.getProperty(DeviceInfo.SIGN_KEY_PROPERTY, DeviceInfo.DEFAULT_SIGN_KEY);
	}

	private static void parseForm(String form, Map<String, String> params) throws IOException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** A 120x80 PNG of one colour, chosen by the seed. */
	static byte[] png(int seed) throws IOException {
		int w = 120, h = 80;
		byte[] rgb = { (byte) (0x40 + (seed & 0x7f)), (byte) (0x40 + (seed >> 8 & 0x7f)), (byte) (0x40 + (seed >> 16 & 0x7f)) };
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				raw.write(rgb);
			}
		}
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		DeflaterOutputStream deflater = new DeflaterOutputStream(data);
		deflater.write(raw.toByteArray());
		deflater.close();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(png, "IHDR", new byte[] { 0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0 });
		chunk(png, "IDAT", data.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] typeBytes = type.getBytes("US-ASCII");
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(data);
		writeInt(out, data.length);
		out.write(typeBytes);
		out.write(data);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}
}
