/*
 * Stub: stands in for the device messaging server (DMS) that the client API keeps WebSockets to (awsserver in
 * wmsapi.properties), which no folder holds. HTTP on <host>:<port>: POST /getservers answers {"ips": [<host>:<port+1>]},
 * the WebSocket servers the API connects to at /wslistener (on port+1, one or more sockets per app server). What a
 * device sends, POST /device with the form parameters wmsid, opr (handledevicedata, handledisconnect,
 * handledevicereconnect, ...) and data or info (HttpDataWraper text), is pushed as an event on one of the app servers'
 * sockets (once per event); the answer is how many sockets it went out on (1, or 0 with none connected).
 * Start: java stubs.dms.DMSServer [host] [port].
 */
package stubs.dms;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.WmsEvent;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zoho.wms.wcp.common.connection.WCPWebSocketV13;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DMSServer
{
	private static final Logger LOGGER = Logger.getLogger(DMSServer.class.getName());

	private final HttpServer http;
	private final ServerSocket ws;
	/** The app servers' sockets, with the x-wsinfo each connected with. */
	public final List<WCPWebSocketV13> sockets = new CopyOnWriteArrayList<WCPWebSocketV13>();
	public final List<String> wsinfo = new CopyOnWriteArrayList<String>();

	public DMSServer(String host, int port) throws IOException
	{
		ws = new ServerSocket(port + 1, 50, InetAddress.getByName(host));
		Thread acceptor = new Thread(this::accept, "DMSServer/ws");
		acceptor.setDaemon(true);
		acceptor.start();
		http = HttpServer.create(new InetSocketAddress(host, port), 0);
		http.setExecutor(Executors.newCachedThreadPool());
		http.createContext("/getservers", exchange -> {
			Hashtable servers = new Hashtable();
			servers.put("ips", new ArrayList(List.of(host + ":" + (port + 1))));
			reply(exchange, HttpDataWraper.getString(servers));
		});
		http.createContext("/device", exchange -> reply(exchange, String.valueOf(push(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))))));
		http.start();
	}

	public void stop() throws IOException
	{
		http.stop(0);
		ws.close();
		for (WCPWebSocketV13 socket : sockets)
		{
			socket.close();
		}
	}

	/** Sends a device's event on the first socket that takes it; the number of sockets it went out on. */
	public int push(Hashtable<String, String> device)
	{
		WmsEvent event = new WmsEvent();
		event.setOpr(device.get("opr"));
		for (String key : new String[] { "wmsid", "data", "info", "status", "count" })
		{
			if (device.get(key) != null)
			{
				event.putData(key, device.get(key));
			}
		}
		byte[] data = HttpDataWraper.getString(event).getBytes(StandardCharsets.UTF_8);
		int sent = 0;
		for (WCPWebSocketV13 socket : sockets)
		{
			try
			{
				socket.send(data);
				sent++;
				break;
			}
			catch (IOException e)
			{
				sockets.remove(socket);
			}
		}
		return sent;
	}

	private void accept()
	{
		while (!ws.isClosed())
		{
			try
			{
				Socket socket = ws.accept();
				InputStream in = new BufferedInputStream(socket.getInputStream());
				String request = WCPWebSocketV13.readLine(in);
				Hashtable<String, String> headers = WCPWebSocketV13.readHeaders(in);
				if (request == null || !request.startsWith("GET /wslistener"))
				{
					WCPWebSocketV13.refuse(socket, 404, "Not Found");
					continue;
				}
				WCPWebSocketV13 session = WCPWebSocketV13.accept(socket, in, headers);
				sockets.add(session);
				wsinfo.add(headers.get("x-wsinfo"));
				Thread reader = new Thread(() -> read(session), "DMSServer/ws-session");
				reader.setDaemon(true);
				reader.start();
			}
			catch (IOException e)
			{
				LOGGER.log(Level.FINE, "DMSServer accept: {0}", e.getMessage());
			}
		}
	}

	/** Reads an app server's socket until it closes (the app server sends only pings). */
	private void read(WCPWebSocketV13 session)
	{
		try
		{
			while (session.read() != null)
			{
			}
		}
		catch (IOException e)
		{
			LOGGER.log(Level.FINE, "DMSServer socket closed: {0}", e.getMessage());
		}
		sockets.remove(session);
	}

	private static void reply(HttpExchange exchange, String answer) throws IOException
	{
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}

	private static Hashtable<String, String> form(String body)
	{
		Hashtable<String, String> form = new Hashtable<String, String>();
		for (String pair : body.split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq > 0)
			{
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	public static void main(String[] args) throws Exception
	{
		new DMSServer(args.length > 0 ? args[0] : "127.0.22.3", args.length > 1 ? Integer.parseInt(args[1]) : 8082);
	}
}
