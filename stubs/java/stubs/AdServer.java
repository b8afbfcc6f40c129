package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

/**
 * STAND-IN for the SDK's ad and points server (not the real one). Runs in-process on 127.0.0.1 and
 * becomes the JVM's HTTP proxy (http.proxyHost/http.proxyPort), so the app's encoded addresses reach
 * it without being read: the JDK sends the absolute URI to the proxy and this server answers by path
 * end and parameters. Points are real state per app id.
 */
public final class AdServer {
	/** Offers: ad id, app name, package, points. */
	static final String[][] OFFERS = {
			{ "ad100001", "Star Puzzle", "com.example.starpuzzle", "50" },
			{ "ad100002", "Rune Racer", "com.example.runeracer", "80" },
			{ "ad100003", "Sky Farm", "com.example.skyfarm", "30" } };
	/** App ids the server has closed: config answers code 9. */
	static final Set<String> CLOSED_APPS = Collections.singleton("closedapp");
	/** The apk every offer serves (any small file will do). */
	public static final byte[] APK = new byte[4096];

	private static HttpServer server;
	private static int sessions;
	private static final Map<String, Long> points = new HashMap<String, Long>();
	private static final Set<String> activated = new HashSet<String>();
	/** Every request URI received, in order. */
	public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	static {
		for (int i = 0; i < APK.length; i++) {
			APK[i] = (byte) (i * 31 + 7);
		}
	}

	/** Starts the server once and points the JVM's HTTP proxy at it; returns its port. */
	public static synchronized int start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			server.createContext("/", AdServer::handle);
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "AdServer");
				t.setDaemon(true);
				return t;
			}));
			server.start();
		}
		int port = server.getAddress().getPort();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		System.setProperty("http.nonProxyHosts", "");
		return port;
	}

	public static synchronized long balance(String appId) {
		Long p = points.get(appId);
		return p == null ? 0 : p;
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			requests.add(uri.toString());
			String path = uri.getPath() == null ? "" : uri.getPath();
			String host = uri.getHost() != null ? uri.getRawAuthority() : ex.getRequestHeaders().getFirst("Host");
			Map<String, String> q = query(uri.getRawQuery());
			String app = q.get("app_id");
			if (path.endsWith("/stub/wall.html")) {
				send(ex, 200, "text/html", wallPage(host, app, q.get("dev_mode")));
			} else if (path.endsWith("/stub/downloading.html")) {
				send(ex, 200, "text/html", listPage("Downloading"));
			} else if (path.endsWith("/stub/downloaded.html")) {
				send(ex, 200, "text/html", listPage("Downloaded"));
			} else if (path.endsWith(".apk")) {
				sendApk(ex);
			} else if (q.containsKey("ssn_id") && q.containsKey("mid")) {
				send(ex, 200, "text/xml", xml(activate(app, q.get("ad_id"), q.get("ssn_id")), null));
			} else if (q.containsKey("nid")) {
				send(ex, 200, "text/xml", xml(0, null));
			} else if (path.endsWith("/query")) {
				send(ex, 200, "text/xml", xml(0, String.valueOf(balance(app))));
			} else if (path.endsWith("/consume")) {
				send(ex, 200, "text/xml", consume(app));
			} else if (path.endsWith("/report")) {
				send(ex, 200, "text/xml", xml(0, null));
			} else if (CLOSED_APPS.contains(app)) {
				send(ex, 200, "text/xml", xml(9, null));
			} else {
				String base = "http://" + host + "/stub/";
				send(ex, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><code>0</code><wall>"
						+ base + "wall.html</wall><downloading>" + base + "downloading.html</downloading><downloaded>"
						+ base + "downloaded.html</downloaded></response>");
			}
		} catch (RuntimeException e) {
			send(ex, 500, "text/plain", String.valueOf(e));
		}
	}

	/** Credits the offer's points to the app once per session and offer; code 1 for an unknown offer. */
	private static synchronized int activate(String app, String adId, String session) {
		for (String[] offer : OFFERS) {
			if (offer[0].equals(adId) && app != null) {
				if (activated.add(session + "/" + adId)) {
					points.put(app, balance(app) + Long.parseLong(offer[3]));
				}
				return 0;
			}
		}
		return 1;
	}

	/** Spends the whole balance; code 10 when there is nothing to spend. */
	private static synchronized String consume(String app) {
		long p = balance(app);
		if (p <= 0) {
			return xml(10, null);
		}
		points.put(app, 0L);
		return xml(0, String.valueOf(p));
	}

	private static String xml(int code, String u) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><code>" + code + "</code>"
				+ (u == null ? "" : "<u>" + u + "</u>") + "</response>";
	}

	/** Offers with the data an amsg://download command carries; pos is the dev mode it reports with. */
	private static String wallPage(String host, String app, String mode) {
		String ssn;
		synchronized (AdServer.class) {
			ssn = "s" + (++sessions);
		}
		StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\">"
				+ "</head><body><h3>Offers</h3>");
		for (String[] o : OFFERS) {
			sb.append("<div class=\"offer\" id=\"").append(o[0]).append("\"><b>").append(o[1]).append("</b> +")
					.append(o[3]).append(" <a href=\"amsg://download?id=").append(o[0])
					.append("&url=").append(enc("http://" + host + "/stub/apk/" + o[0] + ".apk"))
					.append("&name=").append(enc(o[1])).append("&pkg=").append(o[2])
					.append("&ssn=").append(ssn).append("&appid=").append(enc(app)).append("&pos=").append(enc(mode))
					.append("\">Download</a> <a href=\"amsg://pause?id=").append(o[0])
					.append("\">Pause</a> <a href=\"amsg://open?pkg=").append(o[2]).append("\">Open</a></div>");
		}
		return sb.append("<p><a href=\"amsg://list\">My downloads</a> <a href=\"amsg://close\">Close</a></p></body></html>")
				.toString();
	}

	/**
	 * A download list; the SDK calls drawUI(status, adId[, {progress:n}]) on it and checks that it
	 * has AD_Notify (its status hook).
	 */
	private static String listPage(String title) {
		return "<html><head><meta charset=\"utf-8\"></head><body><h3>" + title
				+ "</h3><a href=\"amsg://back\">Back</a><ul id=\"list\"></ul><script>"
				+ "function drawUI(fn,id,c){var e=document.getElementById('d_'+id);if(!e){e=document.createElement('li');"
				+ "e.id='d_'+id;document.getElementById('list').appendChild(e);}"
				+ "e.textContent=id+': '+fn+(c&&c.progress!=null?' '+c.progress+'%':'');}var AD_Notify=drawUI;</script></body></html>";
	}

	/** The apk, honouring "Range: bytes=n-" so downloads can resume. */
	private static void sendApk(HttpExchange ex) throws IOException {
		String range = ex.getRequestHeaders().getFirst("Range");
		boolean partial = range != null && range.startsWith("bytes=");
		int from = 0;
		if (partial) {
			from = Math.min(APK.length, Integer.parseInt(range.substring(6, range.indexOf('-'))));
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (APK.length - 1) + "/" + APK.length);
		}
		ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
		ex.sendResponseHeaders(partial ? 206 : 200, APK.length - from);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(APK, from, APK.length - from);
		}
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> map = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) {
					map.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return map;
	}

	private static String enc(String s) {
		return s == null ? "" : URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
	}
}
