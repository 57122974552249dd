// Stand-in for the suite dashboard's (directory's) internal API that the identity client's
// com.zoho.zohoone classes call (ZohoOneAPIUtil): a plain HTTP server on loopback answering
// GET /api/v1/internal/serviceinteg/systemproperties and .../allowedtocreate/{zuid} from a small
// directory (JSON). Calls must carry a valid inter-service signature (ZS-SystemAuthorization).
//
// Directory: {"systemproperties": {name: value}, "allowed_to_create": {zuid: {"is_allowed": bool, ..}}}
package stubs.dashboard;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

import stubs.identity.IdentityServer;

public class DashboardServer
{
	private static final String BASE = "/api/v1/internal/serviceinteg/";

	private final JSONObject directory;
	private final HttpServer server;

	private DashboardServer(JSONObject directory, int port) throws IOException
	{
		this.directory = directory;
		this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(BASE, this::serve);
		server.start();
	}

	/** Serves the directory on loopback at the port (0 picks a free one). */
	public static DashboardServer start(JSONObject directory, int port) throws IOException
	{
		return new DashboardServer(directory, port);
	}

	/** The URL to set as the accounts configuration zohoone.internal.server.url. */
	public String getURL()
	{
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop()
	{
		server.stop(0);
	}

	private void serve(HttpExchange ex) throws IOException
	{
		String path = ex.getRequestURI().getPath().substring(BASE.length());
		JSONObject answer;
		if (!IdentityServer.isSigned(ex))
		{
			answer = new JSONObject().put("status_code", 401);
		}
		else if (path.equals("systemproperties"))
		{
			JSONObject props = new JSONObject(directory.optJSONObject("systemproperties", new JSONObject()).toString());
			props.put("expire_time", System.currentTimeMillis() + 60000);
			answer = new JSONObject().put("status_code", 200).put("systemproperties", new JSONArray().put(props));
		}
		else if (path.startsWith("allowedtocreate/") && directory.optJSONObject("allowed_to_create", new JSONObject()).has(path.substring("allowedtocreate/".length())))
		{
			answer = new JSONObject().put("status_code", 200).put("allowedtocreate", directory.getJSONObject("allowed_to_create").getJSONObject(path.substring("allowedtocreate/".length())));
		}
		else
		{
			answer = new JSONObject().put("status_code", 404);
		}
		byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody())
		{
			out.write(body);
		}
		ex.close();
	}
}
