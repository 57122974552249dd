// Stub: stands in for the stats upload servlet that the client-side stats uploader (common StatsDispatcher) posts to
// on its seeds, which no folder holds. A small working front end on loopback HTTP that hands the data to InfluxDB:
//   POST /api/stats   headers database, rp (retention policy, may be empty), stattype; body: line-protocol lines.
//                     The lines are written to InfluxDB's /write?db=<database>[&rp=<rp>] (the database is created
//                     first); the reply is InfluxDB's status (204 becomes 200).
// Start: java -cp 'target/home/lib/*' stubs.stats.StatsUploadServer <port> <influx url, e.g. http://127.0.0.1:8086>
package stubs.stats;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class StatsUploadServer {

	private final HttpServer server;
	private final String influx;
	private final Set<String> databases = ConcurrentHashMap.newKeySet();

	public StatsUploadServer(int port, String influx) throws Exception {
		this.influx = influx;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/api/stats", this::upload);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void upload(HttpExchange ex) {
		try (ex) {
			String db = ex.getRequestHeaders().getFirst("database");
			String rp = ex.getRequestHeaders().getFirst("rp");
			byte[] lines = ex.getRequestBody().readAllBytes();
			int code = 400;
			if (db != null && !db.isEmpty()) {
				if (databases.add(db)) {
					post("/query", ("q=" + URLEncoder.encode("CREATE DATABASE \"" + db.replace("\"", "") + "\"", "UTF-8")).getBytes(StandardCharsets.UTF_8), "application/x-www-form-urlencoded");
				}
				String query = "/write?db=" + URLEncoder.encode(db, "UTF-8") + (rp == null || rp.isEmpty() ? "" : "&rp=" + URLEncoder.encode(rp, "UTF-8"));
				code = post(query, lines, "text/plain");
				code = code == 204 ? 200 : code;
			}
			ex.sendResponseHeaders(code, -1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private int post(String path, byte[] body, String type) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(influx + path).openConnection();
		con.setRequestMethod("POST");
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", type);
		try (OutputStream os = con.getOutputStream()) {
			os.write(body);
		}
		int code = con.getResponseCode();
		con.disconnect();
		return code;
	}

	public static void main(String[] args) throws Exception {
		StatsUploadServer server = new StatsUploadServer(Integer.parseInt(args[0]), args[1]);
		System.out.println("stats upload server on 127.0.0.1:" + server.getPort() + " -> " + args[1]);
	}
}
