package com.adventnet.wms.servercommon.grid;

import static org.junit.jupiter.api.Assertions.*;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * Grid events over UDP between a cluster controller and a server (on 127.0.18.1 and .2): an RCV check
 * answered with the change, and the controller's broadcasts (its virtual multicast list) reaching the server.
 */
class GridEventTest
{
	static class Recorder extends GridEvent
	{
		final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<String>();

		protected String handleRCVCheck(String rcv)
		{
			// Anything but "v2" is answered with "v2"; null is returned when the value already
			// equals it.
			return "v2".equals(rcv) ? null : "v2";
		}

		protected void handleRCVChange(String rcv)
		{
			events.add("rcv " + rcv);
		}

		protected void handleServerUp(String wnet, String serverType)
		{
			events.add("up " + wnet + " " + serverType);
		}

		protected void handleGridSuspend(String msg)
		{
			events.add("suspend " + msg);
		}

		protected void handleServerFailure(String wnet)
		{
			events.add("failure " + wnet);
		}
	}

	@Test
	void eventsTravelBetweenControllerAndServer() throws Exception
	{
		int port;
		// Binding port 0 picks a free port, released at the end of the try so both init calls can
		// bind it on their own addresses.
		try(DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName("127.0.18.1")))
		{
			port = socket.getLocalPort();
		}
		Recorder controller = new Recorder();
		Recorder server = new Recorder();
		assertTrue(controller.init("127.0.18.1:7070", "127.0.18.1", null, port));
		assertTrue(server.init("127.0.18.1:7070", "127.0.18.2", null, port));

		server.doRCVCheck("v1");
		assertEquals("rcv v2", server.events.poll(5, TimeUnit.SECONDS));
		server.notifyServerFailure("127.0.18.3:7070");
		assertEquals("failure 127.0.18.3:7070", controller.events.poll(5, TimeUnit.SECONDS));

		// The broadcasts below are expected at the server only once its address and port are in
		// the controller's list.
		controller.updateVmcl("127.0.18.2:7070", String.valueOf(port));
		controller.broadcastServerUp("127.0.18.3:7070", "wmsa");
		assertEquals("up 127.0.18.3:7070 wmsa", server.events.poll(5, TimeUnit.SECONDS));
		controller.broadcastGridSuspend();
		assertEquals("suspend Grid Upgrade going on..", server.events.poll(5, TimeUnit.SECONDS));
		// a distribution longer than 512 bytes arrives whole
		String rcv = "<rcv>" + "127.0.18.9:7070,".repeat(60) + "</rcv>";
		// The string is 5 + 60 × 16 + 6 = 971 characters.
		controller.broadcastRCVChange(rcv);
		assertEquals("rcv " + rcv, server.events.poll(5, TimeUnit.SECONDS));
	}
}
