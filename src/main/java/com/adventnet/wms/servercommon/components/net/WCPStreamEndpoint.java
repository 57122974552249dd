package com.adventnet.wms.servercommon.components.net;

import com.adventnet.wms.servercommon.components.net.connection.WCPServerStream;
import com.adventnet.wms.servercommon.components.net.util.WCPSecurityUtil;
import com.zoho.wms.asyncweb.server.AsyncWebServerAdapter;
import com.zoho.wms.wcp.common.connection.WCPWebSocketV13;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Where inbound WCP streams arrive: a WebSocket upgrade on /wcpsrv (server pools), /wcpapi (API
 * clients) or /idb (the inter-DC gateway). With WCP security on, the x-wcp-access-token header
 * must verify (WCPSecurityUtil) or the upgrade is refused with 403. Each accepted stream becomes a
 * WCPServerStream registered with WCPSessionManager. It runs on its own listening socket; a web
 * server hosting the node hands it upgrade requests through handleUpgrade.
 */
public class WCPStreamEndpoint
{
	private static final Logger LOGGER = Logger.getLogger(WCPStreamEndpoint.class.getName());

	private final ServerSocket serverSocket;
	private volatile boolean running = true;

	private WCPStreamEndpoint(ServerSocket serverSocket)
	{
		this.serverSocket = serverSocket;
	}

	/**
	 * Listens on the address and port (port 0 picks a free one) and accepts streams on a daemon
	 * thread.
	 */
	public static WCPStreamEndpoint start(InetAddress address, int port) throws Exception
	{
		ServerSocket serverSocket = new ServerSocket();
		serverSocket.setReuseAddress(true);
		serverSocket.bind(new InetSocketAddress(address, port));
		final WCPStreamEndpoint endpoint = new WCPStreamEndpoint(serverSocket);
		Thread acceptor = new Thread(endpoint::accept, "WCP/StreamEndpoint-" + serverSocket.getLocalPort());
		acceptor.setDaemon(true);
		acceptor.start();
		LOGGER.log(Level.INFO, "WCP--> stream endpoint listening on {0}", serverSocket.getLocalSocketAddress());
		return endpoint;
	}

	public int getPort()
	{
		return serverSocket.getLocalPort();
	}

	public void stop()
	{
		running = false;
		try
		{
			serverSocket.close();
		}
		catch (Exception e)
		{
		}
	}

	private void accept()
	{
		while (running)
		{
			try
			{
				final Socket socket = serverSocket.accept();
				Thread handshake = new Thread(() -> {
					try
					{
						InputStream in = new BufferedInputStream(socket.getInputStream());
						String requestLine = WCPWebSocketV13.readLine(in);
						Hashtable<String, String> headers = WCPWebSocketV13.readHeaders(in);
						handleUpgrade(socket, in, requestLine, headers);
					}
					catch (Exception e)
					{
						LOGGER.log(Level.INFO, "WCPERR--> stream upgrade failed from " + socket.getInetAddress() + ": " + e.getMessage());
						try
						{
							socket.close();
						}
						catch (Exception ex)
						{
						}
					}
				}, "WCP/StreamHandshake");
				handshake.setDaemon(true);
				handshake.start();
			}
			catch (Exception e)
			{
				if (running)
				{
					LOGGER.log(Level.WARNING, "WCPERR--> accept failed", e);
				}
			}
		}
	}

	/**
	 * Takes an upgrade request (its request line and lower-cased headers already read from in):
	 * checks the path and the access token, answers the upgrade and opens the stream; a request on no WCP path is
	 * relayed to the node's web server when one runs (null).
	 */
	public static WCPServerStream handleUpgrade(Socket socket, InputStream in, String requestLine, Hashtable<String, String> headers) throws Exception
	{
		String target = requestLine == null ? "" : requestLine.split(" ")[1];
		int q = target.indexOf('?');
		String path = q < 0 ? target : target.substring(0, q);
		Hashtable<String, String> params = WCPWebSocketV13.parseQuery(q < 0 ? null : target.substring(q + 1));
		String uri = getURI(path);
		String remoteIp = socket.getInetAddress().getHostAddress();
		if (uri == null && relay(socket, in, requestLine, headers))
		{
			return null;
		}
		if (uri == null || params.get("sid") == null || params.get("source") == null)
		{
			WCPWebSocketV13.refuse(socket, 404, "Not Found");
			throw new Exception("Not a WCP stream. path=" + path + " params=" + params);
		}
		String token = headers.get("x-wcp-access-token");
		int status = 0;
		if ("api".equals(uri))
		{
			if (WCPConfManager.isWCPSecurityEnabledForAPI())
			{
				status = WCPSecurityUtil.verifyAPIAccessToken(token, params.get("apiname"), params.get("prd"), remoteIp);
			}
		}
		else if (WCPConfManager.isWCPSecurityEnabled())
		{
			status = WCPSecurityUtil.verifyServerAccessToken(token, params.get("servertype"), remoteIp);
		}
		if (status != 0)
		{
			WCPWebSocketV13.refuse(socket, 403, "Forbidden");
			throw new Exception("Access token refused. status=" + status + " uri=" + uri + " source=" + params.get("source") + " ip=" + remoteIp);
		}
		WCPServerStream stream = new WCPServerStream(WCPWebSocketV13.accept(socket, in, headers), uri, params, remoteIp);
		stream.open();
		return stream;
	}

	/**
	 * A plain HTTP request (no WCP path) goes on to the node's web server, as where the web server hosts WCP one port
	 * serves both (e.g. the client APIs' stats upload to their seeds' /api/stats on the WCP port): the request and its
	 * reply are relayed until either side closes. False when no web server runs here.
	 */
	private static boolean relay(Socket socket, InputStream in, String requestLine, Hashtable<String, String> headers) throws Exception
	{
		InetSocketAddress web = AsyncWebServerAdapter.getAddress();
		if (web == null || requestLine == null)
		{
			return false;
		}
		Socket server = new Socket(web.getAddress().isAnyLocalAddress() ? InetAddress.getLoopbackAddress() : web.getAddress(), web.getPort());
		StringBuilder head = new StringBuilder(requestLine).append("\r\n");
		headers.forEach((name, value) -> head.append(name).append(": ").append(value).append("\r\n"));
		server.getOutputStream().write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
		Thread reply = new Thread(() -> {
			try (socket; server)
			{
				server.getInputStream().transferTo(socket.getOutputStream());
			}
			catch (Exception e)
			{
			}
		}, "WCP/HttpRelay");
		reply.setDaemon(true);
		reply.start();
		try (server)
		{
			in.transferTo(server.getOutputStream());
		}
		catch (Exception e)
		{
		}
		return true;
	}

	/**
	 * "srv" for the server path, "api" for the API path, "idb" for the gateway; null otherwise.
	 */
	static String getURI(String path)
	{
		if (path.equals(WCPConfManager.getWCPURI()) || path.equals("/wcpsrv"))
		{
			return "srv";
		}
		if (path.equals("/wcpapi"))
		{
			return "api";
		}
		if (path.equals("/idb"))
		{
			return "idb";
		}
		return null;
	}
}
