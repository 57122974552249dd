// Stub: the admin server's push-credential calls (part of the admin stand-in, see AdminServer), which the PNS API's
// PnsEventDispatcher.dispatchToWMSAdmin sends to /wms/v1/pns/credential/<opr> with the inter-service signature
// (iscsignature). "upload" (POST, data = a JSON array holding the credentials) keeps the app's credentials under
// their pnsKey and answers them back with a status and the MD5 of the certificate; "delete" (PUT, body = [{pnsKey}])
// removes them. An unsigned call is refused (403; a PUT carries only its body, so it goes unsigned), an unknown
// pnsKey or operation gets 404. What is kept or removed is handed on to the PNS servers of the grid (the members of
// the cluster of api.PNSAPI, on its port): POST /pns/credential, opr and the credentials.
package stubs.admin;

import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.wms.common.HttpConnection;
import com.adventnet.wms.common.HttpDataWraper;
import com.sun.net.httpserver.HttpExchange;

import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushCredentials {

	private static final Logger LOGGER = Logger.getLogger(PushCredentials.class.getName());
	private final Map<String, Hashtable<String, Object>> credentials = new ConcurrentHashMap<String, Hashtable<String, Object>>();
	private final List<String> pnsServers;

	public PushCredentials(List<String> pnsServers) {
		this.pnsServers = pnsServers;
	}

	public void handle(HttpExchange exchange) throws java.io.IOException {
		int status = 200;
		String answer;
		Hashtable<String, Object> removed;
		try {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String query = exchange.getRequestURI().getRawQuery();
			Map<String, String> params = form(body + "&" + (query == null ? "" : query));
			String signature = params.get("iscsignature");
			String opr = exchange.getRequestURI().getPath().substring("/wms/v1/pns/credential/".length());
			if (!"PUT".equals(exchange.getRequestMethod()) && (signature == null || SecurityUtil.verifySignatureAndGetData(signature, null, null) == null)) {
				status = 403;
				answer = "unsigned call";
			} else if ("upload".equals(opr)) {
				JSONObject json = new JSONArray(params.get("data")).getJSONObject(0);
				Hashtable<String, Object> stored = new Hashtable<String, Object>();
				for (String key : json.keySet()) {
					stored.put(key, String.valueOf(json.get(key)));
				}
				stored.put("status", Integer.valueOf(1));
				String certificate = (String) stored.getOrDefault("certificate", "");
				stored.put("md5Hash", HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(certificate.getBytes(StandardCharsets.UTF_8))));
				credentials.put((String) stored.get("pnsKey"), stored);
				handOn(opr, stored);
				answer = HttpDataWraper.getString(stored);
			} else if ("delete".equals(opr) && (removed = credentials.remove(new JSONArray(body).getJSONObject(0).getString("pnsKey"))) != null) {
				handOn(opr, removed);
				answer = "true";
			} else {
				status = 404;
				answer = "unknown " + opr;
			}
		} catch (Exception e) {
			status = 400;
			answer = String.valueOf(e);
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private void handOn(String opr, Hashtable<String, Object> kept) {
		for (String server : pnsServers) {
			try {
				HttpConnection con = new HttpConnection("http://" + server + "/pns/credential");
				con.addParameter("opr", opr);
				con.addParameter("credentials", kept);
				con.doPost();
			} catch (Exception e) {
				LOGGER.log(Level.INFO, "PNS server " + server + " not told of " + opr + " " + kept.get("pnsKey"), e);
			}
		}
	}

	private static Map<String, String> form(String text) {
		Map<String, String> params = new Hashtable<String, String>();
		for (String pair : text.split("&")) {
			int index = pair.indexOf('=');
			if (index > 0) {
				params.put(URLDecoder.decode(pair.substring(0, index), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(index + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}
}
