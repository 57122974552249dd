// Stub: stands in for the stats upload servlet that the client-side stats uploader (common StatsDispatcher) posts to
// on its seeds, which no folder holds. A small working front end on loopback HTTP that hands the data to InfluxDB:
//   POST /api/stats   headers database, rp (retention policy, may be empty), stattype; body: line-protocol lines.
//                     The lines are written to InfluxDB's /write?db=<database>[&rp=<rp>] (the database is created
//                     first); the reply is InfluxDB's status (204 becomes 200).
// Start: java -cp 'target/home/lib/*' stubs.stats.StatsUploadServer <port> <influx url, e.g. http://127.0.0.1:8086>
// Its servlet form StatsUploadServer$Upload serves /api/stats on a node (the client APIs' stand-in node maps it in its
// conf/awsservlets.properties); InfluxDB is "influx" of the node's conf/statsupload.properties.
package stubs.stats;

import com.adventnet.wms.servercommon.ServerUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zoho.wms.asyncweb.server.http.HttpRequest;
import com.zoho.wms.asyncweb.server.http.HttpResponse;
import com.zoho.wms.asyncweb.server.http.HttpServlet;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class StatsUploadServer {

	private final HttpServer server;
	private final String influx;
	/** influx url and database of the databases created. */
	private static final Set<String> DATABASES = ConcurrentHashMap.newKeySet();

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
			ex.sendResponseHeaders(write(influx, ex.getRequestHeaders().getFirst("database"), ex.getRequestHeaders().getFirst("rp"), ex.getRequestBody().readAllBytes()), -1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The upload's lines written to InfluxDB: its status (204 becomes 200), 400 without a database. */
	static int write(String influx, String db, String rp, byte[] lines) throws Exception {
		int code = 400;
		if (db != null && !db.isEmpty()) {
			if (DATABASES.add(influx + " " + db)) {
				post(influx, "/query", ("q=" + URLEncoder.encode("CREATE DATABASE \"" + db.replace("\"", "") + "\"", "UTF-8")).getBytes(StandardCharsets.UTF_8), "application/x-www-form-urlencoded");
			}
			String query = "/write?db=" + URLEncoder.encode(db, "UTF-8") + (rp == null || rp.isEmpty() ? "" : "&rp=" + URLEncoder.encode(rp, "UTF-8"));
			code = post(influx, query, lines, "text/plain");
			code = code == 204 ? 200 : code;
		}
		return code;
	}

	private static int post(String influx, String path, byte[] body, String type) throws Exception {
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

	/** The node's servlet of /api/stats. */
	public static class Upload extends HttpServlet {
		private final String influx = Objects.requireNonNullElse(ServerUtil.getProperties(ServerUtil.serverHome + "/conf/statsupload.properties"), new Properties()).getProperty("influx", "http://127.0.0.1:8086");

		@Override
		public void service(HttpRequest request, HttpResponse response) throws Exception {
			response.setStatus(write(influx, request.getHeader("database"), request.getHeader("rp"), request.getBodyAsString().getBytes(StandardCharsets.UTF_8)));
		}
	}

	public static void main(String[] args) throws Exception {
		StatsUploadServer server = new StatsUploadServer(Integer.parseInt(args[0]), args[1]);
		System.out.println("stats upload server on 127.0.0.1:" + server.getPort() + " -> " + args[1]);
	}
}
