/*
 * Runs one node of WCPNodesTest in its own JVM, chosen by the first argument. main passes the last
 * argument through a grid operation along with the serverid from conf/dc.conf, then loads the conf
 * and starts the WCP dispatcher and session manager. As server it registers a data listener, opens
 * the stream endpoint, prints READY and sleeps; its servlets answer the client's requests. As
 * client it registers callback and meta listeners that feed the shared EVENTS queue, creates pools
 * to wmsb-main and runs each job in turn, printing one tagged line per result before exiting.
 */
package com.adventnet.wms.servercommon.components.net;

import com.adventnet.wms.servercommon.ServerUtil;
import com.adventnet.wms.servercommon.components.mdckms.OwnershipObject;
import com.adventnet.wms.servercommon.components.mdckms.RedisManager;
import com.adventnet.wms.servercommon.components.mdckms.WCPManager;
import com.adventnet.wms.servercommon.components.net.timeoutlistener.WCPReqTimeOutListener;
import com.adventnet.wms.servercommon.components.net.util.WCPSecurityUtil;
import com.adventnet.wms.servercommon.components.security.CryptoAlgorithm;
import com.adventnet.wms.servercommon.components.security.WMSSecurityUtil;
import com.adventnet.wms.servercommon.dc.DC;
import com.zoho.wms.wcp.common.callback.WCPCBListener;
import com.zoho.wms.wcp.common.connection.WCPWebSocketV13;
import com.zoho.wms.wcp.common.callback.WCPListener;
import com.zoho.wms.wcp.common.callback.WCPMetaListener;
import com.zoho.wms.wcp.common.callback.WCPResponseCBListener;
import com.zoho.wms.wcp.common.servlet.WCPFuture;
import com.zoho.wms.wcp.common.servlet.WCPRequest;
import com.zoho.wms.wcp.common.servlet.WCPResponse;
import com.zoho.wms.wcp.common.servlet.WCPServlet;

import java.net.InetAddress;
import java.util.Hashtable;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * One server node of WCPNodesTest, started in its own JVM on a home whose conf/dc.conf points at
 * the admin stand-in: it loads its conf from the admin (DC.loadConf), starts WCP (WCPDispatcher,
 * WCPSessionManager with the servlets of conf/wcp.xml) and, as "server", opens the stream
 * endpoint on its WCP port; as "client", it makes a pool to the server's cluster and runs the jobs,
 * printing one line per result.
 */
public class WCPTestNode
{
	/**
	 * Filled by the client's callback and meta listeners and drained by polls in client(), so
	 * events print in arrival order.
	 */
	static final LinkedBlockingQueue<String> EVENTS = new LinkedBlockingQueue<String>();

	/** Answers with the request's data and parameter "p". */
	public static class EchoServlet implements WCPServlet
	{
		@Override
		public void wcpService(WCPRequest req, WCPResponse res) throws Exception
		{
			// For data "hello" and p "v" the answer is "echo:hello:v".
			res.setResponseData("echo:" + req.getData() + ":" + req.getParam("p"));
			res.sendResponse();
		}
	}

	/** Never answers. */
	public static class SilentServlet implements WCPServlet
	{
		/**
		 * No response is sent, so the client's 1000 ms timeout produces the 408 the test expects.
		 */
		@Override
		public void wcpService(WCPRequest req, WCPResponse res)
		{
		}
	}

	/** Throws instead of answering. */
	public static class FailServlet implements WCPServlet
	{
		@Override
		public void wcpService(WCPRequest req, WCPResponse res) throws Exception
		{
			// The test expects the client to see this as "500 ServletException".
			throw new Exception("fail");
		}
	}

	/** Answers 307 to a node that is not among the pool's seeds, so the redirect cannot be sent. */
	public static class RedirectServlet implements WCPServlet
	{
		@Override
		public void wcpService(WCPRequest req, WCPResponse res) throws Exception
		{
			res.setResponseCode("307");
			res.addHeader("redirectip", "127.0.0.9");
			res.sendResponse();
		}
	}

	/**
	 * Pushes a notify to the requesting connection (ip:sid, the sid leads the response id) and a
	 * meta packet to the requester's pool (on parameter "ip", to that ip of it only), then answers.
	 */
	public static class PushServlet implements WCPServlet
	{
		@Override
		public void wcpService(WCPRequest req, WCPResponse res) throws Exception
		{
			String sid = res.getResponseId().split("&")[0];
			// Type 3 notify; the client's onNotify queues it as "NOTIFY notify:p1".
			WCPSessionManager.sendCBNotifyData(req.getRemoteIp() + ":" + sid, 3, "notify:" + req.getData());
			String ip = req.getParam("ip");
			// Without "ip" the meta goes to the whole pool, with it to that ip only; the send's
			// return value becomes the response data, "1" in both tests.
			res.setResponseData(String.valueOf(ip == null ? WCPSessionManager.sendMetaData(req.getParam("pool"), req.getParam("cluster"), 7, "meta:" + req.getData())
					: WCPSessionManager.sendMetaData(req.getParam("pool"), req.getParam("cluster"), ip, 7, "meta:" + req.getData())));
			res.sendResponse();
		}
	}

	/**
	 * Sends a callback request to the API client named by the parameters (on its /wcpapi stream)
	 * and answers with the client's response when it arrives (the stream that carries it is the
	 * one this request came on, so the servlet does not wait for it).
	 */
	public static class CallbackServlet implements WCPServlet
	{
		@Override
		public void wcpService(WCPRequest req, final WCPResponse res) throws Exception
		{
			// Carries over the request's data to the callback request sent to the named API and
			// product.
			WCPRequest cb = new WCPRequest(req.getParam("uri"));
			cb.setData(req.getData());
			// wcpService returns without answering; the captured res is answered later from the
			// listener.
			WCPDispatcher.sendCBRequest(req.getParam("api"), req.getParam("prd"), cb, new WCPResponseCBListener()
			{
				@Override
				public void onResponse(WCPRequest cbReq, WCPResponse cbRes)
				{
					answer(res, cbRes.getResponseCode() + " " + cbRes.getResponseData());
				}

				@Override
				public void onError(WCPRequest cbReq, WCPResponse cbRes)
				{
					// On error the trigger is answered "error <code>" instead of the client's
					// data.
					answer(res, "error " + cbRes.getResponseCode());
				}
			});
		}

		/**
		 * The listener methods declare no checked exceptions, so a send failure is caught and
		 * printed as a CALLBACKERROR line.
		 */
		private static void answer(WCPResponse res, String data)
		{
			try
			{
				res.setResponseData(data);
				res.sendResponse();
			}
			catch (Exception e)
			{
				System.out.println("CALLBACKERROR " + e);
			}
		}
	}

	/** Sends a control packet (RESUME) to the API sessions of the requester's ip, by the 3-argument form. */
	public static class ControlServlet implements WCPServlet
	{
		@Override
		public void wcpService(WCPRequest req, WCPResponse res) throws Exception
		{
			Hashtable<String, String> data = new Hashtable<String, String>();
			data.put("k", req.getData());
			// Type 2 is the meta type the API listener in WCPNodesTest checks for.
			WCPSessionManager.sendControlDataToApi(req.getRemoteIp(), 2, data);
			res.setResponseData("sent");
			res.sendResponse();
		}
	}

	/** Server side: data of the "test" context. */
	static class DataListener implements WCPListener
	{
		@Override
		public void onMessage(String source, int dataType, String data)
		{
			System.out.println("DATA " + dataType + " " + source + " " + data);
		}

		@Override
		public void onError(String poolName, int dataType, String data, String reason)
		{
			System.out.println("DATAERROR " + reason);
		}

		@Override
		public Hashtable handleForward(String source, Hashtable frwdinfo)
		{
			System.out.println("FORWARD " + source + " " + frwdinfo);
			return null;
		}
	}

	/**
	 * args: server | client serverPort, then the grid access key that the admin hands the node
	 * (grid operation 12, as the admin's push to the node's grid endpoint would carry it).
	 */
	public static void main(String[] args) throws Exception
	{
		// Operation 12 with this node's serverid and the access key runs before DC.loadConf.
		Hashtable<String, String> header = new Hashtable<String, String>();
		header.put("opr", "12");
		header.put("x-serverseckey", ServerUtil.getProperties(ServerUtil.serverHome + "/conf/dc.conf").getProperty("serverid"));
		Hashtable<String, String> params = new Hashtable<String, String>();
		// Taken from the end so it works for both "server key" and "client port key".
		params.put("x-gackey", args[args.length - 1]);
		DC.handleGridOperation(header, params);
		DC.loadConf();
		WCPDispatcher.initialize(false);
		WCPSessionManager.initialize();
		if ("server".equals(args[0]))
		{
			WCPDispatcher.registerListener("test", new DataListener());
			// Listens on loopback at the wcpport written into this home's wcp.properties.
			WCPStreamEndpoint endpoint = WCPStreamEndpoint.start(InetAddress.getLoopbackAddress(), WCPConfManager.getWCPPort());
			// WCPNodesTest waits for this word in the log before starting the client.
			System.out.println("READY " + endpoint.getPort());
			// Keeps the server alive until WCPNodesTest destroys it; client() is never reached.
			Thread.sleep(Long.MAX_VALUE);
		}
		client(Integer.parseInt(args[1]));
		// Exits explicitly so the parent's waitFor returns as soon as the jobs are done.
		System.exit(0);
	}

	static void client(int serverPort) throws Exception
	{
		// Listeners are registered before any pool exists so the notify and meta pushed by /push
		// have a receiver.
		WCPDispatcher.registerCBListener("test", new WCPCBListener()
		{
			@Override
			public void onError(String cluster, int dReason, String data, String reason)
			{
				EVENTS.add("CBERROR " + reason);
			}

			@Override
			public void onNotify(String source, String ip, String msg)
			{
				EVENTS.add("NOTIFY " + msg);
			}
		});
		WCPSessionManager.registerMetaListener("testpool", new WCPMetaListener()
		{
			@Override
			public void onNotification(String context, String poolName, int metaType, String data)
			{
				EVENTS.add("META " + metaType + " " + data);
			}
		});
		// Pool testpool runs from this node's server type to DC wmsb, cluster wmsb-main, on
		// context "test", the context node b's DataListener is registered under.
		WCPConnPoolConfig conf = new WCPConnPoolConfig("testpool", DC.getServertype(), "wmsb", "wmsb-main");
		conf.setContext("test").setPort(serverPort);
		System.out.println("POOL " + conf.create());

		WCPRequest req = new WCPRequest("/echo");
		req.setData("hello");
		req.addParam("p", "v");
		WCPFuture future = WCPDispatcher.sendRequest("testpool", req, null);
		WCPResponse res = future.get(10, TimeUnit.SECONDS);
		System.out.println("ECHO " + res.getResponseCode() + " " + res.getResponseData());

		WCPRequest dr = new WCPRequest("/echo");
		dr.setData("dr");
		dr.addParam("p", "d");
		// Goes to the DR DC dcb through the gateway, which hands it to node b, so the answer is
		// "echo:dr:d".
		WCPResponse drRes = WCPDispatcher.sendRequestToDR("testpool", dr, null).get(10, TimeUnit.SECONDS);
		System.out.println("DR " + drRes.getResponseCode() + " " + drRes.getResponseData());

		WCPFuture unknown = WCPDispatcher.sendRequest("testpool", new WCPRequest("/nosuchuri"), null);
		WCPResponse unknownRes = unknown.get(10, TimeUnit.SECONDS);
		// Error cases print getResponseStr, e.g. "404 ServletNotFound".
		System.out.println("UNKNOWN " + unknownRes.getResponseCode() + " " + unknownRes.getResponseStr());

		WCPRequest fail = new WCPRequest("/fail");
		// A 2 s timeout, yet the test expects 500 rather than 408, so the failure must come back
		// before it expires.
		fail.setTimeOutInMillis(2000);
		WCPResponse failRes = WCPDispatcher.sendRequest("testpool", fail, null).get(10, TimeUnit.SECONDS);
		System.out.println("FAIL " + failRes.getResponseCode() + " " + failRes.getResponseStr());

		WCPRequest slow = new WCPRequest("/silent");
		slow.setTimeOutInMillis(1000);
		WCPFuture slowFuture = WCPDispatcher.sendRequest("testpool", slow, null);
		// The tracker key is pool@reqId@expiry; it is checked right after sending, while the
		// request is pending, and again after the 408.
		String tracked = "testpool@" + slow.getReqId() + "@" + slow.getExpiryTime();
		boolean pendingInvalid = WCPReqTimeOutListener.TRACKER.isInvalidEntry(tracked, slow.getExpiryTime());
		WCPResponse slowRes = slowFuture.get(10, TimeUnit.SECONDS);
		System.out.println("TIMEOUT " + slowRes.getResponseCode() + " " + slowRes.getResponseStr());
		System.out.println("TRACKED " + pendingInvalid + " " + WCPReqTimeOutListener.TRACKER.isInvalidEntry(tracked, slow.getExpiryTime()));

		WCPRequest moved = new WCPRequest("/redirect");
		// Only the code is printed; the test expects 307.
		System.out.println("REDIRECT " + WCPDispatcher.sendRequest("testpool", moved, null).get(10, TimeUnit.SECONDS).getResponseCode());

		// Fire-and-forget sends with types 5 and 6; their effect is checked only in node b's log.
		WCPDispatcher.sendData("testpool", 5, "data-1");
		Hashtable<String, String> frwdinfo = new Hashtable<String, String>();
		frwdinfo.put("k", "v");
		WCPDispatcher.frwdData("testpool", 6, "fwd-1", frwdinfo);

		WCPRequest push = new WCPRequest("/push");
		push.setData("p1");
		push.addParam("pool", "testpool");
		push.addParam("cluster", DC.getCluster());
		WCPResponse pushRes = WCPDispatcher.sendRequest("testpool", push, null).get(10, TimeUnit.SECONDS);
		System.out.println("PUSH " + pushRes.getResponseCode() + " " + pushRes.getResponseData());
		// Expects two events, the notify and the meta; a poll that waits 10 s in vain prints
		// "null".
		for (int i = 0; i < 2; i++)
		{
			System.out.println(EVENTS.poll(10, TimeUnit.SECONDS));
		}

		WCPCLIRuntime cli = new WCPCLIRuntime();
		Hashtable<String, String> block = new Hashtable<String, String>();
		block.put("operation", "block");
		block.put("poolname", "testpool");
		block.put("ip", "127.0.0.1");
		System.out.println("CLIBLOCK " + cli.getInfo(block));
		push.setData("p2");
		WCPResponse blocked = WCPDispatcher.sendRequest("testpool", push, null).get(10, TimeUnit.SECONDS);
		// The response still returns 200, and the 2 s poll prints null because no event arrives.
		System.out.println("BLOCKED " + blocked.getResponseCode() + " " + EVENTS.poll(2, TimeUnit.SECONDS));
		// The same table with only the operation changed unblocks that ip.
		block.put("operation", "unblock");
		System.out.println("CLIUNBLOCK " + cli.getInfo(block));
		Hashtable<String, String> blockSrv = new Hashtable<String, String>();
		blockSrv.put("operation", "blocksrv");
		blockSrv.put("clustername", "wmsx-main");
		blockSrv.put("poolname", "xpool");
		blockSrv.put("ip", "127.0.0.9");
		// Blocks one ip of xpool in cluster wmsx-main, then the call without "ip" blocks the whole
		// pool.
		cli.getInfo(blockSrv);
		blockSrv.remove("ip");
		cli.getInfo(blockSrv);
		blockSrv.put("operation", "blockinfo");
		// blockinfo's "srv" entry shows xpool blocked with an empty ip list.
		System.out.println("BLOCKPOOL " + ((java.util.Map) cli.getInfo(blockSrv).get("BlockInfo")).get("srv"));
		blockSrv.put("operation", "unblocksrv");
		// Unblocks the cluster's entry by clustername alone.
		blockSrv.remove("poolname");
		cli.getInfo(blockSrv);

		// a second pool to the same cluster, over which the meta for the first pool's ip is asked for
		WCPConnPoolConfig conf2 = new WCPConnPoolConfig("testpool2", DC.getServertype(), "wmsb", "wmsb-main");
		conf2.setContext("test").setPort(serverPort);
		conf2.create();
		push.setData("p3");
		push.addParam("ip", "127.0.0.1");
		WCPResponse pushIp = WCPDispatcher.sendRequest("testpool2", push, null).get(10, TimeUnit.SECONDS);
		System.out.println("PUSHIP " + pushIp.getResponseCode() + " " + pushIp.getResponseData());

		String own = DC.getServertype();
		String serverToken = WCPSecurityUtil.getAccessToken(own);
		System.out.println("SERVERTOKEN " + WCPSecurityUtil.verifyServerAccessToken(serverToken, own, "127.0.0.1") + " " + WCPSecurityUtil.verifyServerAccessToken(serverToken, own, "127.0.0.9") + " " + WCPSecurityUtil.verifyServerAccessToken("garbage", own, "127.0.0.1"));
		// Encrypts "ip@product@api@now" for product CT and API chatapi, then verifies it with
		// matching values, another ip and product CR.
		String apiToken = WMSSecurityUtil.encrypt(CryptoAlgorithm.ALGORITHM.AES, "api2server", "CT", "chatapi", "127.0.0.1@CT@chatapi@" + System.currentTimeMillis());
		System.out.println("APITOKEN " + WCPSecurityUtil.verifyAPIAccessToken(apiToken, "chatapi", "CT", "127.0.0.1", new StringBuffer(), false) + " " + WCPSecurityUtil.verifyAPIAccessToken(apiToken, "chatapi", "CT", "127.0.0.9", new StringBuffer(), false) + " " + WCPSecurityUtil.verifyAPIAccessToken(apiToken, "chatapi", "CR", "127.0.0.1", new StringBuffer(), false));

		try
		{
			Hashtable<String, String> headers = new Hashtable<String, String>();
			headers.put("x-wcp-access-token", "not-a-token");
			// Connects to /wcpsrv with an access token that is not valid; the printed exception
			// message is the refusal the test expects.
			WCPWebSocketV13.connect("ws://127.0.0.1:" + serverPort + "/wcpsrv?source=" + DC.getCluster() + "&sid=1&poolname=rogue&servertype=" + DC.getServertype(), headers, 5000);
			System.out.println("BADTOKEN accepted");
		}
		catch (Exception e)
		{
			System.out.println("BADTOKEN " + e.getMessage());
		}

		// nanoTime keeps the key unique in the Redis store both nodes share.
		String key = "mdc:" + System.nanoTime();
		// The key is not yet stored, so register returns null.
		System.out.println("MDCNONE " + WCPManager.register(key, null));
		WCPManager.add(key, new OwnershipObject(3, 1000, 42, OwnershipObject.OwnershipState.OWNED, "dca", Set.of("dcb")));
		OwnershipObject owner = WCPManager.register(key, null);
		// Removes the key before printing so the shared store is left without it; a null owner
		// prints "null".
		RedisManager.remove(key);
		System.out.println("MDCKEY " + (owner == null ? null : owner.getOwnerDC() + " " + owner.getState() + " " + owner.getSequenceID() + " " + owner.getFollowerDC()));
	}
}
