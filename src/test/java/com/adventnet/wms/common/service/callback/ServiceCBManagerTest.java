package com.adventnet.wms.common.service.callback;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.WmsService;
import com.sun.net.httpserver.HttpServer;
import com.zoho.wms.wcp.common.connection.WCPWebSocketV13;
import com.zoho.wms.wcp.common.servlet.WCPRequest;
import com.zoho.wms.wcp.common.wcputil.WCPPacket;
import com.zoho.wms.wcp.common.wcputil.WCPPacketTypes;
import com.zoho.wms.wcp.common.wcputil.WCPPacketizer;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A listener registers with the callback service over WCP and is renewed; the
 * callback service (a WCP peer on 127.0.0.3:7070, the API side's default port) then calls it back
 * through scn/sendservicecb. The admin server that names the seed is a loopback HTTP stand-in.
 */
class ServiceCBManagerTest
{
	private static final WMSServiceCBConstants.Category CATEGORY = WMSServiceCBConstants.Category.CDA_ANALYTICS_API;
	private static HttpServer admin;
	private static ServerSocket wcpServer;
	/**
	 * Last accepted WebSocket. It is volatile because the peer thread sets it while callback sends
	 * on it from the test thread. It is set only once a client has connected, so callback must run
	 * after a request has been seen.
	 */
	private static volatile WCPWebSocketV13 stream;
	/**
	 * REQUEST payloads received by the peer, drained by nextRequest.
	 */
	private static final LinkedBlockingQueue<Hashtable> requests = new LinkedBlockingQueue<>();
	/**
	 * CB_RESPONSE payloads received by the peer, drained by callback.
	 */
	private static final LinkedBlockingQueue<Hashtable> cbResponses = new LinkedBlockingQueue<>();

	@BeforeAll
	static void start() throws Exception
	{
		// Port 0 lets the system pick a free port, which is published in scbn.adminurl below. Any
		// path other than getserverips.do gets an empty JSON object.
		admin = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		admin.createContext("/", ex -> {
			byte[] body = (ex.getRequestURI().getPath().endsWith("/getserverips.do") ? "[\"127.0.0.3\"]" : "{}").getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		admin.start();
		// The admin address is given as host:port, with no scheme.
		System.setProperty("scbn.adminurl", "127.0.0.1:" + admin.getAddress().getPort());

		wcpServer = new ServerSocket(7070, 5, InetAddress.getByName("127.0.0.3"));
		Thread peer = new Thread(ServiceCBManagerTest::serve, "g5-wcp-peer");
		// Daemon, so the endlessly looping peer does not keep the JVM alive after the tests.
		peer.setDaemon(true);
		peer.start();
	}

	@AfterAll
	static void stop() throws Exception
	{
		admin.stop(0);
		// Closing the server socket makes accept throw, which ends serve through its catch.
		wcpServer.close();
	}

	/**
	 * The callback service: answers each request with 200 and keeps it, and keeps the answers to
	 * its callbacks.
	 */
	private static void serve()
	{
		try
		{
			while(true)
			{
				Socket socket = wcpServer.accept();
				InputStream in = socket.getInputStream();
				// Reads and drops the upgrade request's first line, so that readHeaders starts at
				// the headers.
				WCPWebSocketV13.readLine(in);
				WCPWebSocketV13 ws = WCPWebSocketV13.accept(socket, in, WCPWebSocketV13.readHeaders(in));
				stream = ws;
				byte[] data;
				// A null read ends this connection, and the outer loop waits for the next one.
				while((data = ws.read()) != null)
				{
					WCPPacket packet = WCPPacketizer.getDataFromPacket(data);
					Hashtable payload = (Hashtable) HttpDataWraper.getObject(packet.getPayLoadData());
					if(packet.getPacketType() == WCPPacketTypes.REQUEST)
					{
						requests.add(payload);
						Hashtable<String, String> res = new Hashtable<>();
						res.put("code", "200");
						res.put("res_str", "OK");
						res.put("header", "{}");
						res.put("data", "done");
						Hashtable<String, String> header = new Hashtable<>();
						// The reply carries the request's reqid header so the client can match the
						// answer to its request.
						header.put("reqid", packet.getHeader("reqid"));
						ws.send(WCPPacketizer.getPacketFromData(-1L, WCPPacketTypes.RESPONSE, 0L, header, 0, HttpDataWraper.getString(res)).getCompletePacketData());
					}
					else if(packet.getPacketType() == WCPPacketTypes.CB_RESPONSE)
					{
						cbResponses.add(payload);
					}
				}
			}
		}
		catch(Exception e)
		{
			// closed at the end of the test
		}
	}

	private static Hashtable nextRequest() throws Exception
	{
		// Waits up to 15 seconds, so a manager that never sends fails with a message instead of
		// hanging. The request's param field is itself encoded and is decoded again into a table.
		Hashtable request = requests.poll(15, TimeUnit.SECONDS);
		assertNotNull(request, "no request reached the callback service");
		return (Hashtable) HttpDataWraper.getObject(request.get("param"));
	}

	private static Hashtable callback(String listener, String q) throws Exception
	{
		// Wraps an event for the named listener in an scn/sendservicecb request and sends it as a
		// CB_REQUEST on the shared stream. The answer taken is simply the next CB_RESPONSE the
		// peer queued, so callbacks must run one at a time.
		WMSServiceCBEvent event = new WMSServiceCBEvent("CT", CATEGORY.getCategory(), listener);
		event.putData("q", q);
		WCPRequest req = new WCPRequest("scn/sendservicecb");
		req.setData(HttpDataWraper.getString(event));
		Hashtable<String, String> header = new Hashtable<>();
		header.put("reqid", "cb" + q);
		stream.send(WCPPacketizer.getPacketFromData(-1L, WCPPacketTypes.CB_REQUEST, 0L, header, 0, req.getReqAsData()).getCompletePacketData());
		Hashtable response = cbResponses.poll(15, TimeUnit.SECONDS);
		assertNotNull(response, "no answer to the callback");
		return response;
	}

	@Test
	void listenerIsRegisteredRenewedAndCalledBack() throws Exception
	{
		// The listener throws when q is "fail" and otherwise echoes q back in its response data.
		AbsServiceCBListener listener = new AbsServiceCBListener(WmsService.CHAT, CATEGORY, "g5listener", 2)
		{
			@Override
			public void handle(WMSServiceCBEvent event, ServiceCBResponse response)
			{
				if("fail".equals(event.getData("q")))
				{
					throw new IllegalStateException("listener failure");
				}
				Hashtable<String, String> data = new Hashtable<>();
				data.put("echo", event.getData("q"));
				response.setResponseData(data);
			}
		};
		assertTrue(ServiceCBManager.registerListener(listener.getCategory(), listener, "build1"));

		Hashtable param = nextRequest();
		assertEquals("register", param.get("opr"));
		ArrayList subscribers = (ArrayList) HttpDataWraper.getObject(param.get("cbsubscriber"));
		// Subscribers arrive as an encoded list of strings; the first one is parsed back to check
		// the listener and API names.
		CallBackSubscriber subscriber = new CallBackSubscriber((String) subscribers.get(0));
		assertEquals("g5listener", subscriber.getListener());
		assertEquals(CATEGORY.getAPIName(), subscriber.getAPIName());

		// The renewal thread wakes (its two-minute sleep cut short) and registers the idle
		// listener again
		for(Thread thread : Thread.getAllStackTraces().keySet())
		{
			// Matched by class-name suffix, so every AutoRenewal thread in the JVM gets
			// interrupted.
			if(thread.getClass().getName().endsWith("ServiceCBManager$AutoRenewal"))
			{
				thread.interrupt();
			}
		}
		assertEquals("register", nextRequest().get("opr"));

		// Expected codes: 200 with the echo for a handled call, 500 when handle throws, and 501
		// when no listener has that name.
		Hashtable answer = callback("g5listener", "hi");
		assertEquals("200", answer.get("code"));
		assertEquals("hi", ((Hashtable) HttpDataWraper.getObject(answer.get("data"))).get("echo"));
		assertEquals("500", callback("g5listener", "fail").get("code"));
		assertEquals("501", callback("nolistener", "x").get("code"));
	}
}
