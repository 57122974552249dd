// Stub: stands in for the monitoring server that the RUM agent reports to, which can't be had.
// A small working replacement on loopback HTTPS, answering the agent's calls as its code expects:
//   POST /rum/apikey          form field token: a one-time token (issueToken) is exchanged for an API key
//   GET  /rum/getmonitorconfig  the configs of every monitor, and the agent's id
//   POST /rum/pushrumdata     multipart DataMetrics, TraceMetrics, UNMANAGED_MONITORS, UNDER_MAINTENANCE: kept;
//                             the reply carries the monitor changes made since the last push
//   POST /rum/metrackdata     form field METRACKDATA: kept
// Start: java -cp 'target/home/lib/*' stubs.apm.MonitoringServer <port> <key store> <store password> [monitor key ...]
package stubs.apm;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class MonitoringServer {

	private final HttpsServer server;
	private final SecureRandom random = new SecureRandom();
	private final Set<String> tokens = ConcurrentHashMap.newKeySet();
	private final Set<String> apiKeys = ConcurrentHashMap.newKeySet();
	private final Map<String, String> agentIds = new ConcurrentHashMap<String, String>();
	private final Map<String, JSONObject> monitors = new ConcurrentHashMap<String, JSONObject>();
	private final List<Map<String, String>> pushes = new CopyOnWriteArrayList<Map<String, String>>();
	private final List<String> trackingData = new CopyOnWriteArrayList<String>();
	private JSONObject changes = noChanges();
	private volatile boolean collectTracking = false;

	public MonitoringServer(int port, String keyStore, String password) throws Exception {
		KeyStore ks = KeyStore.getInstance(new File(keyStore), password.toCharArray());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(context));
		server.createContext("/rum/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** A token that the agent can exchange once for an API key. */
	public String issueToken() {
		String token = hex(8);
		tokens.add(token);
		return token;
	}

	private String hex(int length) {
		byte[] bytes = new byte[length];
		random.nextBytes(bytes);
		return HexFormat.of().formatHex(bytes);
	}

	public Set<String> getApiKeys() {
		return apiKeys;
	}

	public synchronized void addOrUpdateMonitor(String key, JSONObject config) {
		monitors.put(key, config);
		changes.getJSONObject("ADDUPDATE").put(key, config);
	}

	public synchronized void deleteMonitor(String key) {
		monitors.remove(key);
		changes.getJSONArray("DELETE").put(key);
	}

	public synchronized void unmanage(String key) {
		changes.getJSONArray("UNMANAGE").put(key);
	}

	public synchronized void manage(String key) {
		changes.getJSONArray("MANAGE").put(key);
	}

	public synchronized void startMaintenance(String key) {
		changes.getJSONArray("UNDERMAINTENANCE").put(key);
	}

	public synchronized void endMaintenance(String key) {
		changes.getJSONArray("STARTDC").put(key);
	}

	public void setCollectTracking(boolean collect) {
		collectTracking = collect;
	}

	/** Each push: its form parts by name, plus the query parameters agentId and fetchall. */
	public List<Map<String, String>> getPushes() {
		return pushes;
	}

	public List<String> getTrackingData() {
		return trackingData;
	}

	private void handle(HttpExchange exchange) {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
			Map<String, String> form = parseMultipart(exchange);
			JSONObject reply;
			if ("/rum/apikey".equals(path)) {
				reply = new JSONObject();
				if (tokens.remove(form.getOrDefault("token", ""))) {
					String apiKey = hex(16);
					apiKeys.add(apiKey);
					reply.put("status", "success").put("apiKey", apiKey);
				} else {
					reply.put("status", "failure").put("message", "INVALID TOKEN");
				}
			} else if (!apiKeys.contains(query.getOrDefault("apikey", ""))) {
				reply = new JSONObject().put("RESULT", "FAILED").put("MESSAGE", "KEY NOT FOUND");
			} else if ("/rum/getmonitorconfig".equals(path)) {
				String agent = query.get("agentName") + ":" + query.get("agentPort");
				reply = result().put("AGENTID", agentIds.computeIfAbsent(agent, a -> String.valueOf(agentIds.size() + 1)))
						.put("DATA", new JSONObject(monitors));
			} else if ("/rum/pushrumdata".equals(path)) {
				form.put("agentId", query.get("agentId"));
				form.put("fetchall", query.get("fetchall"));
				pushes.add(form);
				JSONObject data = takeChanges();
				if (Boolean.parseBoolean(query.get("fetchall"))) {
					data.put("ADDUPDATE", new JSONObject(monitors));
				}
				reply = result().put("DATA", data);
			} else if ("/rum/metrackdata".equals(path)) {
				trackingData.add(form.get("METRACKDATA"));
				reply = result();
			} else {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(body);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			exchange.close();
		}
	}

	private JSONObject result() {
		return new JSONObject().put("RESULT", "SUCCESSFUL").put("MESSAGE", "").put("COLLECTMETRACKDATA", String.valueOf(collectTracking));
	}

	private synchronized JSONObject takeChanges() {
		JSONObject taken = changes;
		changes = noChanges();
		return taken;
	}

	private static JSONObject noChanges() {
		JSONObject data = new JSONObject();
		for (String key : new String[] {"DELETE", "UNMANAGE", "MANAGE", "UNDERMAINTENANCE", "STARTDC"}) {
			data.put(key, new JSONArray());
		}
		return data.put("ADDUPDATE", new JSONObject());
	}

	private static Map<String, String> parseQuery(String query) {
		Map<String, String> params = new HashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				String[] kv = pair.split("=", 2);
				params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return params;
	}

	/** The parts of a multipart/form-data body by name. */
	private static Map<String, String> parseMultipart(HttpExchange exchange) throws Exception {
		Map<String, String> parts = new HashMap<String, String>();
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		int at = type.indexOf("boundary=");
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		if (!type.startsWith("multipart/form-data") || at < 0) {
			return parts;
		}
		String boundary = type.substring(at + 9).split(";")[0].replace("\"", "");
		for (String part : body.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int headersEnd = part.indexOf("\r\n\r\n");
			int nameAt = part.indexOf("name=\"");
			if (headersEnd < 0 || nameAt < 0 || nameAt > headersEnd) {
				continue;
			}
			String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
			String content = part.substring(headersEnd + 4, part.length() - 2);
			parts.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
		return parts;
	}

	public static void main(String[] args) throws Exception {
		MonitoringServer apm = new MonitoringServer(Integer.parseInt(args[0]), args[1], args[2]);
		for (int i = 3; i < args.length; i++) {
			apm.addOrUpdateMonitor(args[i], new JSONObject().put("monitorKey", args[i]));
		}
		System.out.println("Monitoring server on https://localhost:" + apm.getPort() + " :: one-time token :: " + apm.issueToken());
	}
}
