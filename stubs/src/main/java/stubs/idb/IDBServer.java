// Stub: stands in for the inter-DC gateway (the cluster idbserver-main), which no folder holds. A
// node reaches it through its pool "idbconnpool" (WCPDispatcher.sendPacketToIDB: WCP streams on
// /idb, at the node's own WCP port) and sends type-9 packets: the packet for the other DC (a request
// or data) with the gateway headers x-req-dest-dc, x-req-dest-cluster, x-req-source-cluster,
// x-req-source-pn and x-idb-event-id. The gateway hands each to the first member of the
// destination cluster in the destination DC (a request with the id that a connection gives the
// requests it writes, cluster@ip@sid@reqid) on a stream of its own to that node's /idb (source
// idbserver-main, reqsource idb|<source cluster>|<source ip>|idbconnpool, a server access token of
// type idbserver made with the grid's "server2server" secret), and hands what the node answers there
// (a response, its x-req-source-ip "<source ip>:<event id>") back to the source node's pool on the
// stream the event came on, as a type-10 packet (x-req-source-pn, x-req-remote-ip). Every packet is
// acknowledged.
// The grid file is the admin stand-in's: dc.<dcid>.<cluster>=ip:wcpport,... (the members of a
// cluster in each DC) and conf._wmssecurityconf (the security conf the admin hands the nodes).
// FTS's file streams to another DC (FTUrlConnection to the DC conf's idburl, port 443, HTTPS) come on
// internal/ftsput|ftsget when the JVM has a key store (javax.net.ssl.keyStore): the gateway checks
// the sender's token (the one its DC makes, "<dc>-<dc>-<streamid>"), hands the stream on to the HTTPS
// port 7070 of the member whose IP is the rkey of the header remotefile (else the first member of its
// cluster and DC; a fetching node names itself so) with the token the
// destination DC makes for a stream from the sender's DC ("<dest dc>-<dc>-<streamid>"), and hands
// the node's answer back.
// Start: java [-Djavax.net.ssl.keyStore=<p12> -Djavax.net.ssl.keyStorePassword=<pw>] -cp 'target/home/lib/*' stubs.idb.IDBServer <ip> <port> <grid file>
package stubs.idb;

import com.adventnet.wms.common.HttpConnection;
import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.servercommon.components.security.AESAlgorithm;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.zoho.wms.security.common.certificate.TLSTrustManager;
import com.zoho.wms.wcp.common.connection.WCPWebSocketV13;
import com.zoho.wms.wcp.common.wcputil.WCPPacket;
import com.zoho.wms.wcp.common.wcputil.WCPPacketTypes;
import com.zoho.wms.wcp.common.wcputil.WCPPacketizer;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;

public class IDBServer {

	private static final Logger LOGGER = Logger.getLogger(IDBServer.class.getName());

	private interface Handler {
		void handle(WCPWebSocketV13 stream, WCPPacket packet) throws Exception;
	}

	private final ServerSocket serverSocket;
	private final Properties grid;
	private final String secret;
	private final Map<String, WCPWebSocketV13> nodeStreams = new ConcurrentHashMap<String, WCPWebSocketV13>();
	private final Map<String, Object[]> events = new ConcurrentHashMap<String, Object[]>();
	private final AtomicLong ids = new AtomicLong();
	private HttpsServer streams;

	public IDBServer(InetAddress ip, int port, Properties grid) throws Exception {
		this.grid = grid;
		secret = ((Hashtable<String, String>) HttpDataWraper.getObject(grid.getProperty("conf._wmssecurityconf"))).get("server2server");
		serverSocket = new ServerSocket(port, 50, ip);
		start(() -> {
			while (!serverSocket.isClosed()) {
				Socket socket = serverSocket.accept();
				start(() -> {
					InputStream in = new BufferedInputStream(socket.getInputStream());
					WCPWebSocketV13.readLine(in);
					read(WCPWebSocketV13.accept(socket, in, WCPWebSocketV13.readHeaders(in)), this::fromSource);
				});
			}
		});
		if (System.getProperty("javax.net.ssl.keyStore") != null) {
			streams = HttpsServer.create(new InetSocketAddress(ip, 443), 50);
			streams.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
			streams.createContext("/internal/", this::stream);
			streams.setExecutor(Executors.newCachedThreadPool());
			streams.start();
		}
	}

	public void stop() {
		try {
			if (streams != null) {
				streams.stop(0);
			}
			serverSocket.close();
		} catch (Exception e) {
			LOGGER.log(Level.FINE, "IDB--> close failed", e);
		}
	}

	private interface Task {
		void run() throws Exception;
	}

	private static void start(Task task) {
		Thread thread = new Thread(() -> {
			try {
				task.run();
			} catch (Exception e) {
				LOGGER.log(Level.FINE, "IDB--> stream ended", e);
			}
		}, "IDB");
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Reads the stream's packets, acknowledges each and hands it on.
	 */
	private static void read(WCPWebSocketV13 stream, Handler handler) throws Exception {
		byte[] data;
		while ((data = stream.read()) != null) {
			WCPPacket packet = WCPPacketizer.getDataFromPacket(data);
			if (packet != null && packet.getPacketType() != WCPPacketTypes.ACK) {
				stream.send(WCPPacketizer.getPacketFromData(packet.getPacketId(), WCPPacketTypes.ACK, packet.getPacketType()).getCompletePacketData());
				try {
					handler.handle(stream, packet);
				} catch (Exception e) {
					LOGGER.log(Level.WARNING, "IDB--> packet not handed on. headers=" + packet.getHeaderAsTable(), e);
				}
			}
		}
	}

	private void fromSource(WCPWebSocketV13 source, WCPPacket packet) throws Exception {
		String members = grid.getProperty("dc." + packet.getHeader("x-req-dest-dc") + "." + packet.getHeader("x-req-dest-cluster"));
		if (packet.getPacketType() != WCPPacketTypes.IDB || members == null) {
			LOGGER.log(Level.WARNING, "IDB--> no destination. type={0} headers={1}", new Object[]{packet.getPacketType(), packet.getHeaderAsTable()});
			return;
		}
		WCPPacket inner = WCPPacketizer.getDataFromPacket(packet.getPayLoadData());
		String sourceIp = inner.getHeader("x-req-source-ip");
		String sourceCluster = packet.getHeader("x-req-source-cluster");
		String eventId = packet.getHeader("x-idb-event-id");
		if (inner.getPacketType() == WCPPacketTypes.REQUEST) {
			// the id a request gets from the connection that writes it: cluster@ip@sid@reqid
			inner.addHeader("reqid", sourceCluster + "@" + sourceIp + "@" + eventId + "@" + inner.getHeader("reqid"));
		}
		events.put(eventId, new Object[]{source, packet.getHeader("x-req-source-pn")});
		WCPPacket handedOn = WCPPacketizer.getPacketFromData(packet.getPacketId(), WCPPacketTypes.IDB, 0, packet.getHeaderAsTable(), packet.getPayLoadType(), inner.getCompletePacketData());
		node(members.split(",")[0].trim(), packet.getHeader("x-req-dest-cluster"), "idb|" + sourceCluster + "|" + sourceIp + "|idbconnpool").send(handedOn.getCompletePacketData());
	}

	/**
	 * The stream to the node (ip:port) for one source node, opened on first use.
	 */
	private synchronized WCPWebSocketV13 node(String member, String cluster, String reqSource) throws Exception {
		WCPWebSocketV13 stream = nodeStreams.get(member + " " + reqSource);
		if (stream != null && stream.isOpen()) {
			return stream;
		}
		String host = member.substring(0, member.lastIndexOf(':'));
		String ownIp;
		try (DatagramSocket probe = new DatagramSocket()) {
			probe.connect(InetAddress.getByName(host), 9);
			ownIp = probe.getLocalAddress().getHostAddress();
		}
		String type = cluster.split("-")[0];
		Hashtable<String, String> headers = new Hashtable<String, String>();
		headers.put("x-wcp-access-token", new AESAlgorithm().encrypt(secret, type + "@idbserver", ownIp + "@idbserver@" + type + "@" + System.currentTimeMillis()));
		final WCPWebSocketV13 opened = WCPWebSocketV13.connect("ws://" + member + "/idb?source=idbserver-main&sid=" + ids.incrementAndGet() + "&poolname=idbconnpool&servertype=idbserver&context=intra_dc&reqsource=" + URLEncoder.encode(reqSource, StandardCharsets.UTF_8), headers, 10000);
		nodeStreams.put(member + " " + reqSource, opened);
		start(() -> read(opened, (node, packet) -> fromNode(host, packet)));
		return opened;
	}

	private void fromNode(String nodeIp, WCPPacket packet) throws Exception {
		String source = packet.getHeader("x-req-source-ip");
		Object[] event = source == null ? null : events.remove(source.substring(source.indexOf(':') + 1));
		if (event == null) {
			LOGGER.log(Level.WARNING, "IDB--> no source for the answer. headers={0}", packet.getHeaderAsTable());
			return;
		}
		Hashtable<String, String> headers = new Hashtable<String, String>();
		headers.put("x-req-source-pn", (String) event[1]);
		headers.put("x-req-remote-ip", nodeIp);
		((WCPWebSocketV13) event[0]).send(WCPPacketizer.getPacketFromData(ids.incrementAndGet(), WCPPacketTypes.IDB_CB_DATA, 0, headers, 0, packet.getCompletePacketData()).getCompletePacketData());
	}

	/**
	 * Hands an FTS stream on to the member of its remote file's cluster in that DC whose IP is its rkey (else the
	 * first member) and the answer back.
	 */
	private void stream(HttpExchange exchange) throws java.io.IOException {
		int code = 403;
		byte[] answer = new byte[0];
		try {
			String streamId = exchange.getRequestHeaders().getFirst("streamid"), dc = exchange.getRequestHeaders().getFirst("x-dcname");
			Hashtable<String, String> remoteFile = (Hashtable<String, String>) HttpDataWraper.getObject(((ArrayList<?>) HttpDataWraper.getObject("[" + exchange.getRequestHeaders().getFirst("remotefile") + "]")).get(0));
			if ((dc + "-" + dc + "-" + streamId).equals(new AESAlgorithm().decrypt(secret, "fts@" + dc, exchange.getRequestHeaders().getFirst("x-fts-accesstoken"), true))) {
				String[] members = grid.getProperty("dc." + remoteFile.get("dc") + "." + remoteFile.get("cluster")).split(",");
				String member = members[0].trim();
				for (String each : members) {
					member = each.trim().startsWith(remoteFile.get("rkey") + ":") ? each.trim() : member;
				}
				HttpConnection con = new HttpConnection("https://" + member.substring(0, member.lastIndexOf(':')) + ":7070" + exchange.getRequestURI(), 180000, 15000);
				con.setIpBasedHttpConnection(true);
				con.setSSLSocketFactory(new TLSTrustManager() {
					protected boolean verifyCertificate(String certDc, String cluster, String ip) {
						return true;
					}
				});
				for (String header : new String[]{"x-streammode", "streamid", "readtimeout", "connecttimeout", "remotefile", "x-dcname"}) {
					con.addHeader(header, exchange.getRequestHeaders().getFirst(header));
				}
				con.addHeader("x-fts-accesstoken", new AESAlgorithm().encrypt(secret, "fts@" + dc, remoteFile.get("dc") + "-" + dc + "-" + streamId));
				HttpURLConnection node = con.getChunkedStreamingConnection(true);
				try (OutputStream out = node.getOutputStream()) {
					exchange.getRequestBody().transferTo(out);
				}
				code = node.getResponseCode();
				InputStream in = code < 400 ? node.getInputStream() : node.getErrorStream();
				answer = in == null ? answer : in.readAllBytes();
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "IDB--> stream not handed on. uri=" + exchange.getRequestURI(), e);
			code = 502;
		}
		exchange.sendResponseHeaders(code, answer.length == 0 ? -1 : answer.length);
		exchange.getResponseBody().write(answer);
		exchange.close();
	}

	public static void main(String[] args) throws Exception {
		Properties grid = new Properties();
		try (FileInputStream in = new FileInputStream(args[2])) {
			grid.load(in);
		}
		new IDBServer(InetAddress.getByName(args[0]), Integer.parseInt(args[1]), grid);
		System.out.println("inter-DC gateway on " + args[0] + ":" + args[1]);
		Thread.sleep(Long.MAX_VALUE);
	}
}
