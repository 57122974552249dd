/*
 * Keeps pools of outgoing WebSocket connections per server, keyed by a "host:port" string, and
 * hands them out to callers. update opens normal WebSocketRequest connections into wsmap up to the
 * configured count for the server type. For types other than AWSERVER it also opens query
 * WebSocket connections into wsquerymap, which are lent with getQueryWebSocket and given back with
 * addToFreeSet. doConnectionCheck prunes closed or inactive normal connections and can trigger
 * DMSMonitor reinitialization for AWSERVER. Normal connections are picked round-robin, either by
 * getWebSocketRequest or by SocketInteraction.getNextSocket, which also rotates across servers.
 */
package com.adventnet.wms.api.internal;

import com.adventnet.wms.api.ConfManager;
import com.adventnet.wms.api.dms.DMSConfManager;
import com.adventnet.wms.api.dms.DMSMonitor;
import com.adventnet.wms.api.dms.DMSWebSocketHandler;
import com.adventnet.wms.common.exception.WSNotExistException;
import com.adventnet.wms.common.websocket.WebSocket;
import com.adventnet.wms.common.websocket.WebSocketFactory;
import com.adventnet.wms.nioclient.http.EventDispatcher;
import com.adventnet.wms.nioclient.http.HttpRequestEventListener;
import com.adventnet.wms.nioclient.http.NIONetDataProcessor;
import com.adventnet.wms.nioclient.http.NetworkEventProcessor;
import com.adventnet.wms.nioclient.http.SelectorPoolFactory;
import com.adventnet.wms.nioclient.websocket.WebSocketRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WebSocketAdapter 
{
	private static Logger logger = Logger.getLogger(WebSocketAdapter.class.getName());
	/**
	 * Maps a server key "host:port" to its list of open WebSocketRequest connections; each list
	 * also serves as the lock for changes to its own contents.
	 */
	private static ConcurrentHashMap<String,ArrayList> wsmap = new ConcurrentHashMap<>();
	/**
	 * Maps a server key to its pooled query sockets; update fills it only for server types other
	 * than AWSERVER.
	 */
	private static Hashtable<String,WMSPreselectionList> wsquerymap = new Hashtable<>();
	/**
	 * Next position for getWebSocketRequest; a single counter shared by all servers and wrapped to
	 * the size of whichever list is being read.
	 */
	private static int wscounter = 0;
	/**
	 * Maps a host to the first port update saw for it; later ports for the same host are ignored.
	 */
	private static Hashtable<String,String> serverportmap = new Hashtable<>();
	private static boolean initialized = false;
	/**
	 * Initializes NIONetDataProcessor, EventDispatcher and NetworkEventProcessor once. The flag is
	 * set only after all three calls return, so if any of them throws, the error is logged and the
	 * next call starts over.
	 */
	public static void initializeNIOProcessor()
	{
		try
		{
			if(initialized)
			{
				//Already initialized, just return
				return;
			}
			
			NIONetDataProcessor.initialize(ConfManager.getWSNIODataProcessor(),ConfManager.getWSNIODataProcessor());
			EventDispatcher.initialize(ConfManager.getWSEventDispatcher());
			NetworkEventProcessor.initialize(ConfManager.getWSNetworkEventProcessor());
			
			initialized = true;
		}
		catch(Exception ex)
		{
			logger.warning("[WMS MP-NIO PROCESSING THREAD INITIALIZATION PROBLEM] "+ex.getMessage());
		}
	}

	private static WebSocket initWSConnection(String ip, int type) throws Exception
	{
		return WebSocketFactory.createSocket(ip, type);
	}
	/**
	 * Runs update for each server in the list; an exception from one server is logged and the loop
	 * goes on to the next.
	 */
	public static void update(ArrayList servers, String servertype)
	{
		Iterator itr = servers.iterator();
		while(itr.hasNext())
		{
			String server = (String)itr.next();
			try
			{
				update(server, servertype);
			}
			catch(Exception ex)
			{
				logger.warning("[UPDATE FAILURE]["+server+"]["+servertype+"]["+ex.getMessage()+"]");
			}
		}
	}
	public static void update(Set servers, String servertype)
	{
		Iterator itr = servers.iterator();
		while(itr.hasNext())
		{
			String server = (String)itr.next();
			try
			{
				update(server, servertype);
			}
			catch(Exception ex)
			{
				logger.warning("[UPDATE FAILURE]["+server+"]["+servertype+"]["+ex.getMessage()+"]");
			}
		}
	}

	/**
	 * Brings one server up to its configured connection counts. Stale normal connections are
	 * pruned first with reinit off, so this call never runs handleWSRemoval itself. The normal
	 * list is then topped up to getWSCount(servertype) and, for non-AWSERVER types, the query pool
	 * to getQueryWSCount.
	 */
	public static void update(String server, String servertype)
	{
		updateHostPortMap(server);
		doConnectionCheck(server, servertype, false);
		// Unlocked quick check; the shortfall is recomputed under the list's lock below, so a
		// racing caller cannot push the list past its target.
		if((wsmap.get(server) == null) || (wsmap.get(server).size() < ConfManager.getWSCount(servertype)))
		{
			ArrayList wslist = null;
			// The per-server list is created under the map lock so that two callers for a new
			// server end up sharing one list.
			synchronized (wsmap) {
				wslist = wsmap.get(server);
				if(wslist == null)
				{
					wslist = new ArrayList();
					wsmap.put( server,wslist);
				}
			}
			
			synchronized (wslist) {
				// Example: a target of 4 with 1 live connection gives 3 attempts; a failed attempt
				// is logged and not retried, so the list stays short until the next update.
				int diff = ConfManager.getWSCount(servertype) - wslist.size();
				for(int i=0;i<diff;i++)
				{
					//add a new WS request
					try
					{
						// Host and port are split from the key; getPort also creates a selector
						// pool for that port if none exists. The handler is non-null only for
						// AWSERVER.
						WebSocketRequest request = new WebSocketRequest("ws://"+getHostName(server), getPort(server), getHandler(servertype,server,1));
						request.setResponseChunkQueueLimit(ConfManager.getWSResponseQueueLimit());
						// wsinfo is productId-1, which becomes productId-1-cluster when
						// DMSConfManager reports an AWS cluster.
						String wsinfo =  ConfManager.getProductId()+"-1"; 
						// AWSERVER connections go to /wslistener with the X-AWSEngine header; all
						// other types go to /wsconnect.
						if(servertype.equalsIgnoreCase("AWSERVER"))
						{
							request.setRequestURI("/wslistener");
							request.addHeader("X-AWSEngine", "0");
						}
						else
						{
							request.setRequestURI("/wsconnect");
						}
						if(DMSConfManager.getAWSCluster() != null)
						{
							wsinfo =  ConfManager.getProductId()+"-1"+"-"+DMSConfManager.getAWSCluster(); 
						}
	
						if(ConfManager.getWmsListenerWnet() != null)
						{
							request.addHeader("x-wssrc", ConfManager.getWmsListenerWnet());
						}
						if(DMSConfManager.isWebSocketRequestFilterEnabled())
						{
							request.addHeader("x-dispatch", "yes");
						}

						if(ConfManager.isReadOnlyMode())
						{
							request.addHeader("x-romode",java.lang.Boolean.TRUE.toString());
						}
						else
						{
							request.addHeader("x-romode",java.lang.Boolean.FALSE.toString());
						}
						request.addHeader("x-wsinfo", wsinfo);
						request.setPingInterval(ConfManager.getWSPingInterval());
						request.setReadBufferSize(ConfManager.getReadBufferSize());
						request.setResponseChunkQueueLimit(ConfManager.getWSResponseQueueLimit());
						request.setSendBufferSize(ConfManager.getSendBufferSize());
						request.setReceiveBufferSize(ConfManager.getReceiveBufferSize());
						request.setMaxZeroReadCount(ConfManager.getMaxZeroReadCount());
						// connect runs before add, so a request whose connect throws never enters
						// the list.
						request.connect();
						logger.log(Level.INFO,"DMSWS CONNECTION Successfully opened with [{0}]",new Object[]{server});
						wslist.add(request);
					}
					catch(Exception ex)
					{
						logger.warning("[CONNECT FAILURE - NORMAL]["+server+"]["+servertype+"]["+ex.getMessage()+"]");
					}
				}
			}
		}
			// Query connections are not opened for AWSERVER
			if(!servertype.equalsIgnoreCase("AWSERVER"))
			{
				// Same two-step fill as above, but sockets go into a WMSPreselectionList, which
				// marks each one free as it is added.
				if((wsquerymap.get(server) == null) || (wsquerymap.get(server).size() < ConfManager.getQueryWSCount(servertype)))
				{
					WMSPreselectionList wslist = null;
					synchronized (wsquerymap) {
						wslist = wsquerymap.get(server);
						if(wslist == null)
						{
							wslist = new WMSPreselectionList();
							wsquerymap.put( server,wslist);
						}
					}
					
					synchronized (wslist) {
						int diff = ConfManager.getQueryWSCount(servertype) - wslist.size();
						for(int i=0;i<diff;i++)
						{
							//add a new WS request
							try
							{
								WebSocket wqsocket = initWSConnection(getWSConnectURL(server), 2);
								wqsocket.addHeader("x-wsinfo", ConfManager.getProductId()+"-2"); 
								wqsocket.setSendBufferSize(ConfManager.getSendBufferSize());
								wqsocket.connect();
								wslist.checkAndAdd(wqsocket);
							}
							catch(Exception ex)
							{
								logger.warning("[CONNECT FAILURE - QUERY]["+server+"]["+servertype+"]["+ex.getMessage()+"]");
							}
						}
					}
				}
			}
	}
	
	/**
	 * Checks if the wsmap list has the given ip-port mapping where 
	 * the ip-port mapping represents the websocket connection established towards the server.
	 * @param wnet
	 * @return
	 */
	
	public static boolean isWSExist(String wnet)
	{
		// True as soon as update has created a list for the key, even if pruning has since left
		// that list empty.
		return ((wsmap != null) && (wsmap.containsKey(wnet)));
	}

	public static void doConnectionCheck(String wnet, String servertype)
	{
		doConnectionCheck(wnet, servertype, true);
	}
	
	/**
	 * Closes and removes each normal connection for wnet that reports closed or inactive, holding
	 * the list's lock so update cannot add during the scan. All exceptions are swallowed. With
	 * reinit true, handleWSRemoval then runs, which for AWSERVER calls
	 * DMSMonitor.initializeDMSConnections.
	 */
	public static void doConnectionCheck(String wnet, String servertype, boolean reinit)
	{
		try
		{
			ArrayList al = wsmap.get(wnet);
			if(al != null)
			{
				synchronized (al) {
				Iterator itr = al.iterator();
				while(itr.hasNext())
				{
					WebSocketRequest ws = (WebSocketRequest)itr.next();
					try
					{					
						if(ws.isClosed() || ws.isInactive())
						{
							try
							{
								ws.close();
							}
							catch(Exception e){}//No Need to handle
							itr.remove();
						}
					}
					catch(Exception e){}//No Need to handle
				}
				wsmap.put(wnet, al);
				}
			}
		}
		catch(Exception e){}//No Need to handle
		
		if(!reinit)
		{
			return;
		}
		
		try
		{
			handleWSRemoval(servertype);
		}
		catch(Exception e){}//No Need to handle
	}
	
	/**
	 * Only AWSERVER connections get a DMSWebSocketHandler bound to the server key and type; other
	 * types pass a null listener.
	 */
	private static HttpRequestEventListener getHandler(String servertype,String server,int type)
	{
		if(servertype.equalsIgnoreCase("AWSERVER"))
		{
			return new DMSWebSocketHandler(server, type);
		}
		return null;
	}
	
	/**
	 * This method is used to get a free websocket
	 * @param ip
	 * @return
	 */
	public static WebSocket getQueryWebSocket(String ip) throws WSNotExistException
	{
		// Throws when the server has no query sockets at all. When sockets exist but none is free,
		// checkAndGet returns null instead, so callers must handle both cases. A socket taken here
		// stays out of the free set until addToFreeSet returns it.
		WMSPreselectionList wslist = wsquerymap.get(ip);
		if(wslist==null || wslist.size() == 0)
		{
			throw new WSNotExistException("WS connection unavailable");
		}
		return (WebSocket)wslist.checkAndGet();
	}
	
	/**
	 * This method is used to add a free websocket after use
	 * @param ip
	 * @param ws
	 */
	public static void addToFreeSet(String ip, WebSocket ws)
	{
		try
		{
			// Errors such as a missing pool for ip are ignored; a socket that is not in the pool
			// puts index -1 into the free set.
			WMSPreselectionList wslist = wsquerymap.get(ip);
			wslist.setFree(ws);
		}
		catch(Exception e){}//No need to Handle
	}
	
	public static WebSocketRequest getWebSocketRequest(String ip)
	{
		try
		{
			// Round-robins through the server's normal connections using the shared wscounter. The
			// loop body returns on its first pass, so an empty list yields null. Example: with
			// size 3 and counter 2, element 2 is returned and the counter resets to 0.
			ArrayList wslist = wsmap.get(ip);
			for(int i=0;i<wslist.size();)
			{
				WebSocketRequest ws = (WebSocketRequest)wslist.get(wscounter++);
				if(wscounter >= wslist.size())
				{
					wscounter = 0;
				}
				return ws;
			}
		}
		catch(Exception ex)
		{
			// Reached when the list is missing or the shared counter is past this list's size; the
			// counter restarts and element 0 is returned, or null if that also fails.
			wscounter = 0;
			try
			{
				ArrayList wslist = wsmap.get(ip);
				return (WebSocketRequest)wslist.get(0);
			}
			catch(Exception e){}//No Need to Handle
		}
		return null;
	}

	private static void handleWSRemoval(String servertype) throws Exception
	{
		if(servertype.equalsIgnoreCase("AWSERVER"))
		{
			DMSMonitor.initializeDMSConnections();
		}
	}
		
	/**
	 * Drops a query socket from its server's pool along with its free index, then runs
	 * handleWSRemoval; errors from either step are ignored.
	 */
	public static void removeQueryWS(String servertype, String ip, WebSocket ws)
	{
		try
		{
			wsquerymap.get(ip).checkAndRemove(ws);
		}
		catch(Exception e){}//No Need to Handle
		try
		{
			handleWSRemoval(servertype);
		}
		catch(Exception e){}//No Need to Handle
	}
	
	/**
	 * Removes a normal connection by equality from its server's list, then runs handleWSRemoval; a
	 * missing list is ignored.
	 */
	public static void removeWSRequest(String servertype, String ip, WebSocketRequest ws)
	{
		try
		{
			wsmap.get(ip).remove(ws);
		}
		catch(Exception e){}//No Need to Handle
		try
		{
			handleWSRemoval(servertype);
		}
		catch(Exception e){}//No Need to Handle
	}
	
	private static String getWSConnectURL(String ip)
	{
		return "ws://"+ip+"/wsconnect";
	}
	
	private static String getHostName(String ip)
	{
		// Example: "host:8443" gives "host"; a key without a colon is returned whole.
		return ip.split(":")[0];
	}
	
	private static int getPort(String ip) throws IOException
	{
		int port = -1;
		try
		{
			// Example: "host:8443" gives 8443; a missing or non-numeric port part falls back to
			// 80.
			port = Integer.parseInt(ip.split(":")[1]);
		}
		catch(Exception ex)
		{
			port = 80;//No I18N
		}
		// Each port gets a selector pool, sized from ConfManager, the first time it is used here.
		if((SelectorPoolFactory.getInstance(port)) == null)
		{
			SelectorPoolFactory.init(port, ConfManager.getInternalSelectorPoolSize(), -1, 1);
		}
		return port;
	}
	
	private static void updateHostPortMap(String server)
	{
		try
		{
			// A key without a colon throws here and is skipped, so no port is recorded for it.
			String ip = server.split(":")[0];
			String port = server.split(":")[1];
			if(!serverportmap.containsKey(ip))
			{
				serverportmap.put(ip, port);
			}
		}
		catch(Exception e){}
	}
	
	public static String getServerPort(String ip)
	{
		if(serverportmap.containsKey(ip))
		{
			return serverportmap.get(ip);
		}
		else
		{
			// Hosts never recorded by update fall back to 8080.
			return "8080";//No I18N
		}
	}

	/**
	 * An ArrayList of pooled sockets plus freeset, the indices of elements not currently lent out.
	 * Because these are positions in the list, a removal must shift the stored indices. All four
	 * methods are synchronized on the list.
	 */
	static class WMSPreselectionList extends ArrayList{
		private ArrayList freeset = new ArrayList();
		public synchronized void checkAndAdd(Object o)
		{
			add(o);
			// indexOf finds the first equal element, so adding an object already present marks
			// that earlier slot rather than the new one.
			int idx = indexOf(o);
			if(!freeset.contains(new Integer(idx)))
			{
				freeset.add(new Integer(idx));
			}
		}
		
		public synchronized void checkAndRemove(Object o)
		{
			// Example: elements [A,B,C] with free indices [0,2]; removing B (index 1) removes
			// nothing from freeset and shifts 2 down to 1, giving [0,1], which still points at A
			// and C.
			int idx = indexOf(o);
			remove(o);
			if(freeset.contains(idx))
			{
				freeset.remove(new Integer(idx));
			}
			if(idx != -1)
			{
				for(int i=0;i<freeset.size();i++)
				{
					int f = ((Integer)freeset.get(i)).intValue();
					if(f > idx)
					{
						freeset.set(i, new Integer(f-1));
					}
				}
			}
		}
		
		public synchronized Object checkAndGet()
		{
			if(freeset.size() > 0)
			{
				// Hands out the oldest free index first; an index of -1, left by setFree for an
				// unknown object, is consumed and null is returned.
				int idx = ((Integer)freeset.remove(0)).intValue();
				if(idx != -1)
				{
					return get(idx);
				}
			}
			return null;
		}
		
		public synchronized void setFree(Object o)
		{
			int idx = indexOf(o);
			// Marking a socket that is already free has no effect.
			if(!freeset.contains(new Integer(idx)))
			{
				freeset.add(new Integer(idx));
			}
		}
	}

	public static ConcurrentHashMap<String,ArrayList> getWsMap()
	{
		return wsmap;
	}

	/**
	 * Spreads work across servers and across each server's connections: getIP rotates over server
	 * keys, and roundRobinCounters keeps one position per server.
	 */
	public static class SocketInteraction {
	    private static ConcurrentHashMap<String, Integer> roundRobinCounters = new ConcurrentHashMap<>();
	    private static ArrayList<String> ipList = new ArrayList<>();
	    private static int index = 0;
	    static {
	    	// This is a snapshot of the wsmap keys taken when the class loads. Keys added later
	    	// show up only when getNextSocket refreshes the list.
	    	ipList.addAll(getWsMap().keySet());
	    }
	    public static synchronized String getIP() {
	    	if (ipList.isEmpty()) {
                throw new IllegalStateException("No WebSocket available List empty: " + ipList);
            }
	    	String value = ipList.get(index);
	        // Example: with keys [a,b,c] and index 2, c is returned and index becomes 0.
	        index = (index + 1) % ipList.size(); 
	        return value;
	    }
	    
	    /**
	     * Drops keys no longer in wsmap, appends new ones at the end, and resets the index if the
	     * list has shrunk below it.
	     */
	    private static synchronized void refreshIPList() {
	    	Set<String> keys = getWsMap().keySet();
	    	ipList.retainAll(keys);
	    	for (String key : keys) {
	    		if (!ipList.contains(key)) {
	    			ipList.add(key);
	    		}
	    	}
	    	if (index >= ipList.size()) {
	    		index = 0;
	    	}
	    }

	    /**
	     * A server's counter starts at 0 the first time it is requested.
	     */
	    public static int getCounter(String ip) {
	    	roundRobinCounters.putIfAbsent(ip, 0);
	        return roundRobinCounters.get(ip);
	    }

	    // Method to get multiple WebSocketRequests
	    public static WebSocketRequest getNextSocket() {
	    	String ip = getIP();
	        ArrayList<WebSocketRequest> socketList = (ArrayList<WebSocketRequest>) wsmap.get(ip);
	        // Check if socketList is null or empty
	        if (socketList == null || socketList.isEmpty()) {
	            // With reinit on, this prunes dead connections and, for AWSERVER, runs
	            // DMSMonitor.initializeDMSConnections before the list is read again.
	            doConnectionCheck( ip, "AWSERVER");
	            socketList = (ArrayList<WebSocketRequest>) wsmap.get(ip);
	            refreshIPList();
	            if (socketList == null || socketList.isEmpty()) {
	                // The address is dropped from wsmap and from ipList before an alternate is
	                // picked.
	                wsmap.remove(ip);
	                refreshIPList();
	                logger.info("DMS - Dispatching to alternate IP");
	                ip = getIP();
	                socketList = (ArrayList<WebSocketRequest>) wsmap.get(ip);
	                if (socketList == null || socketList.isEmpty()) {
	                    // Only one alternate server is tried; if it also has no connections, the
	                    // caller gets an exception.
	                    throw new IllegalStateException("No WebSocket available for IP: " + ip);
	                }
	            }
	        }
	        // Get the current counter for the IP, kept within the current list size
	        int currentIndex = getCounter(ip) % socketList.size();
	        // Select one WebSocketRequest based on the current counter
	        WebSocketRequest socket = socketList.get(currentIndex);
	        // Increment counter, cycling back to 0 if it reaches the end of the list
	        currentIndex = (currentIndex + 1) % socketList.size(); 
	        // Update the counter in the map
	        roundRobinCounters.put(ip, currentIndex);
	        // Example: with 3 connections and a stored counter of 5, index 2 is chosen and 0 is
	        // stored; the modulo keeps a counter left over from a once-larger list in range.
	        return socket;
	    }
	
	}
}
