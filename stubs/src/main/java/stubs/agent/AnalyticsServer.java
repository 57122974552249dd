/*
 * Stand-in for the analytics import API and its accounts (OAuth token) server, on loopback.
 * POST /oauth/v2/token gives an access token for a refresh token; POST /api/<email>/<db>/<table>
 * with ZOHO_ACTION=IMPORT takes a multipart batch (ZOHO_FILE, a zipped or plain CSV), chains the
 * batches of one import by ZOHO_IMPIDSTR and adds the rows to the table when ZOHO_CANCOMMIT is
 * true (TRUNCATEADD replaces the rows). Start: java stubs.agent.AnalyticsServer [port].
 */
package stubs.agent;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

public class AnalyticsServer {

	private final HttpServer server;
	private final Set<String> accessTokens = ConcurrentHashMap.newKeySet();
	private final Map<String, List<String>> pendingImports = new ConcurrentHashMap<>();
	private final Map<String, List<String>> tables = new ConcurrentHashMap<>();
	private final AtomicInteger batchCount = new AtomicInteger();

	public AnalyticsServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/oauth/v2/token", exchange -> {
			Map<String, String> form = parseQuery(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// Any non-empty refresh_token and client_id earn a fresh access token in this stub,
			// with no client_secret asked for; an OAuth 2.0 token endpoint normally gives a token
			// only for a refresh token it issued to an authenticated client and otherwise answers
			// invalid_grant or invalid_client.
			if (!"refresh_token".equals(form.get("grant_type")) || form.getOrDefault("refresh_token", "").isEmpty() || form.getOrDefault("client_id", "").isEmpty()) {
				reply(exchange, 400, new JSONObject().put("error", "invalid_client"));
				return;
			}
			String token = UUID.randomUUID().toString();
			accessTokens.add(token);
			// expires_in says 3600 seconds, but a token stays in accessTokens until the server
			// stops, so this stub never refuses a token as expired.
			reply(exchange, 200, new JSONObject().put("access_token", token).put("expires_in", 3600));
		});
		server.createContext("/api/", this::handleImport);
		server.start();
	}

	private void handleImport(HttpExchange exchange) throws IOException {
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		if (auth == null || !accessTokens.contains(auth.replace("Zoho-oauthtoken ", ""))) {
			reply(exchange, 401, error(8535, "Invalid OAuth token"));
			return;
		}
		String[] path = exchange.getRequestURI().getPath().split("/");
		if (path.length != 5 || !"IMPORT".equals(parseQuery(exchange.getRequestURI().getRawQuery()).get("ZOHO_ACTION"))) {
			reply(exchange, 400, error(7103, "Unknown action"));
			return;
		}
		String table = path[4];
		Map<String, byte[]> parts = parseMultipart(exchange);
		Map<String, String> params = new HashMap<>();
		parts.forEach((name, value) -> params.put(name, new String(value, StandardCharsets.UTF_8)));
		if (!parts.containsKey("ZOHO_FILE")) {
			reply(exchange, 400, error(7109, "ZOHO_FILE missing"));
			return;
		}
		List<String> lines = readLines(parts.get("ZOHO_FILE"));
		String impId = params.getOrDefault("ZOHO_IMPIDSTR", "start");
		if ("start".equals(impId)) {
			impId = UUID.randomUUID().toString();
			pendingImports.put(impId, new ArrayList<>(lines));
		} else if (pendingImports.containsKey(impId)) {
			List<String> rows = pendingImports.get(impId);
			rows.addAll(!lines.isEmpty() && !rows.isEmpty() && lines.get(0).equals(rows.get(0)) ? lines.subList(1, lines.size()) : lines);
		} else {
			reply(exchange, 400, error(7280, "Unknown import " + impId));
			return;
		}
		batchCount.incrementAndGet();
		int rowCount = Math.max(pendingImports.get(impId).size() - 1, 0);
		if ("true".equals(params.get("ZOHO_CANCOMMIT"))) {
			List<String> rows = pendingImports.remove(impId);
			List<String> existing = tables.get(table);
			if (existing == null || "TRUNCATEADD".equals(params.get("ZOHO_IMPORT_TYPE"))) {
				tables.put(table, Collections.synchronizedList(rows));
			} else {
				existing.addAll(rows.subList(Math.min(1, rows.size()), rows.size()));
			}
		}
		// successRowCount is always set equal to totalRowCount here: no row is checked against the
		// table's columns, so this stub never reports a failed row.
		JSONObject summary = new JSONObject().put("importType", params.get("ZOHO_IMPORT_TYPE")).put("totalRowCount", rowCount).put("successRowCount", rowCount);
		reply(exchange, 200, new JSONObject().put("response", new JSONObject().put("uri", exchange.getRequestURI().getPath()).put("action", "IMPORT")
				.put("result", new JSONObject().put("importSummary", summary).put("ZOHO_IMPIDSTR", impId))));
	}

	private static List<String> readLines(byte[] file) throws IOException {
		byte[] csv = file;
		if (file.length > 1 && file[0] == 'P' && file[1] == 'K') {
			try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(file))) {
				csv = zip.getNextEntry() != null ? zip.readAllBytes() : new byte[0];
			}
		}
		List<String> lines = new ArrayList<>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(csv), StandardCharsets.UTF_8));
		for (String line; (line = reader.readLine()) != null; ) {
			if (!line.isEmpty()) {
				lines.add(line);
			}
		}
		return lines;
	}

	/**
	 * The parts of a multipart/form-data body by name.
	 */
	private static Map<String, byte[]> parseMultipart(HttpExchange exchange) throws IOException {
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		byte[] body = exchange.getRequestBody().readAllBytes();
		Map<String, byte[]> parts = new HashMap<>();
		if (contentType == null || !contentType.contains("boundary=")) {
			return parts;
		}
		String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").split(";")[0];
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int headerStart = start + delimiter.length + 2;
			int next = indexOf(body, delimiter, headerStart);
			if (next < 0) {
				break;
			}
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
			String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.ISO_8859_1);
			int nameAt = headers.indexOf("name=\"");
			String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
			byte[] value = new byte[next - 2 - (headerEnd + 4)];
			System.arraycopy(body, headerEnd + 4, value, 0, value.length);
			parts.put(name, value);
			start = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static Map<String, String> parseQuery(String raw) {
		Map<String, String> query = new HashMap<>();
		if (raw != null && !raw.isEmpty()) {
			for (String pair : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return query;
	}

	private static JSONObject error(int code, String message) {
		return new JSONObject().put("response", new JSONObject().put("error", new JSONObject().put("code", code).put("message", message)));
	}

	private static void reply(HttpExchange exchange, int code, JSONObject body) throws IOException {
		byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/**
	 * The committed rows of a table, header first (null when nothing was committed).
	 */
	public List<String> getTable(String table) {
		return tables.get(table);
	}

	/**
	 * How many import batches were taken so far.
	 */
	public int getBatchCount() {
		return batchCount.get();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		AnalyticsServer analytics = new AnalyticsServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("Analytics stand-in on 127.0.0.1:" + analytics.getPort());
	}
}
