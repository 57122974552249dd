/*
 * Static entry point that sets up the WCP layer once, keeps named server connection pools in a
 * shared map, and routes plain data, forwarded data and requests to them. initialize must run
 * before the other methods, because it creates the pool map and sets the flag that the send
 * methods check. Every string and forwarding overload ends in the byte-array sendData, which
 * checks the data, adds forwarding headers, builds a packet and hands it to the pool. Failures go
 * back through WCPSessionManager.returnErrorMsg. Seed lists come from DC cluster lookups, and
 * request ids of the form pool@request@expiry are split on "@" for expiry and validity checks.
 */
package com.adventnet.wms.servercommon.components.net;

import com.adventnet.wms.servercommon.WmsUIDGenerator;
import com.adventnet.wms.servercommon.components.net.callback.WCPCBEvent;
import com.adventnet.wms.servercommon.components.net.callback.WCPCBListener;
import com.adventnet.wms.servercommon.components.net.callback.WCPResponseCBListener;
import com.adventnet.wms.servercommon.components.net.servlet.WCPFuture;
import com.adventnet.wms.servercommon.components.net.servlet.WCPRequest;
import com.adventnet.wms.servercommon.components.net.timeoutlistener.WCPReqTimeOutListener;
import com.adventnet.wms.servercommon.components.net.util.Util;
import com.adventnet.wms.servercommon.components.net.util.WCPPacket;
import com.adventnet.wms.servercommon.components.net.util.WCPPacketizer;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import com.adventnet.wms.servercommon.stats.influx.conf.StatsConf;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;

/**
 * WCP exposed class to be used from other components - Initialize
 *
 */
public class WCPDispatcher
{
	private static Logger logger = Logger.getLogger(WCPDispatcher.class.getName());
	/**
	 * Set only at the end of initialize, so the send and request methods reject calls until the
	 * whole setup has finished.
	 */
	private static boolean initialized = false;
	
	/**
	 * Stays null until initialize runs. Most methods below call it directly, so they need
	 * initialize to have happened first.
	 */
	private static Hashtable<String, WCPServerConnPool> connPoolMap=null;
	
	/**
	 * Initializes WCPProtocol
	 */
	public static boolean initialize(WCPCBListener listnr)
	{
		// Repeated calls do nothing and return true once the first call has finished.
		if(!initialized)
		{
			try
			{
				// Any failure from the UID generator is swallowed, so the rest of initialization
				// still runs.
				WmsUIDGenerator.initialize(100L, 2L);	
			}
			catch(Exception ex){}
                        
            initInfluxStatsConf();
			
			WCPSessionManager.initialize(listnr);
			// The map must exist before warmUpConnections, because createWCPConnPool looks up pool
			// names in it.
			connPoolMap = new Hashtable<String, WCPServerConnPool>();
			warmUpConnections();
			
			initialized = true;
			logger.info("[WCPDispatcher - Initialized!!]");
			
		}
		return initialized;
	}
        
        /**
         * Builds stats definitions keyed by measurement name; in each value string, the first
         * inner array repeats that key as its fourth element. StatsDB is started only when
         * StatsConf accepts the whole set.
         */
        private static void initInfluxStatsConf() {
            
            Hashtable statsDefs = new Hashtable();
            
            statsDefs.put("wcp_conn", "[[\"qos\",\"qos_wcp\",\"\",\"wcp_conn\",false],[\"cluster\",\"remoteip\"],[\"connstatus\",\"reason\"],"
                    + "[\"onconnect\",\"onclose\",\"conntime\",\"selflife\"]]");

            statsDefs.put("wcp_livestats", "[[\"qos\",\"qos_wcp\",\"\",\"wcp_livestats\",false],[\"cluster\",\"remoteip\"],[\"poolname\"],"
                    + "[\"live_conncount\",\"bqrate_permin\",\"optimal_conncount\",\"live_bqsize\"]]"); 
            
            statsDefs.put("wcp_reconnect", "[[\"qos\",\"qos_wcp\",\"\",\"wcp_reconnect\",false],[\"cluster\",\"remoteip\"],[\"sid\"],"
                    + "[\"recconnect_count\"]]");  
            
            statsDefs.put("wcp_clidata", "[[\"qos\",\"qos_wcp\",\"\",\"wcp_clidata\",false],[\"cluster\",\"remoteip\"],[],"
                    + "[\"datasent\",\"ackreceived\",\"nty_rec\",\"nty_ack_sent\",\"meta_rec\",\"ctrl_rec\",\"frwd_datasent\",\"frwd_ackreceived\","
                    + "\"packet_resend\",\"req_sent\",\"req_ackreceived\",\"res_received\",\"res_acksent\"]]");
            
            statsDefs.put("wcp_srvdata", "[[\"qos\",\"qos_wcp\",\"\",\"wcp_srvdata\",false],[\"cluster\",\"remoteip\"],[],"
                    + "[\"datareceived\",\"acksent\",\"nty_sent\",\"nty_ack_received\",\"meta_sent\",\"ctrl_sent\",\"frwd_datareceived\","
                    + "\"frwd_acksent\",\"req_received\",\"req_acksent\"]]");
            
            // Unlike most entries, this one and wcp_datasize carry two extra trailing elements,
            // true and 1, in their first inner array, while wcp_listnr_time carries only true.
            statsDefs.put("wcp_rtt", "[[\"qos\",\"qos_wcp\",\"\",\"wcp_rtt\",false,true,1],[\"cluster\",\"remoteip\"],[],"
                    + "[\"rtt\"]]"); 
            
            statsDefs.put("wcp_datasize", "[[\"qos\",\"qos_wcp\",\"\",\"wcp_datasize\",false,true,1],[\"cluster\",\"remoteip\",\"status\"],[],"
                    + "[\"data_size\"]]");  
            
            statsDefs.put("wcp_bqsize", "[[\"qos\",\"qos_wcp\",\"\",\"wcp_bqsize\",false],[\"cluster\",\"remoteip\"],[],"
                    + "[\"bqsize\"]]");
            
            statsDefs.put("wcp_listnr_time", "[[\"qos\",\"qos_wcp\",\"\",\"wcp_listnr_time\",false,true],[\"listener_action\",\"source\"],[],"
                    + "[\"time\"]]");
            
            statsDefs.put("wcp_frwd_misuse", "[[\"qos\",\"qos_wcp\",\"\",\"wcp_frwd_misuse\",false],[\"cluster\"],[],"
                    + "[\"misuse_cnt\"]]");
            
            // If loading the definitions fails, StatsDB is left uninitialized and nothing is
            // logged.
            if (StatsConf.loadStatsKeyDef(statsDefs))
            {
                StatsDB.initialize();
                logger.info("[WCPDispatcher - Influx Stats Initialized!!]");
            }

        }
	
	/**
	 * For registering Listener - callback interface to be implemented
	 * @param context
	 * @param listnr
	 * @return
	 */
	public static boolean registerListener(String context, WCPCBListener listnr)
	{
		return WCPSessionManager.registerListener(context,listnr);
	}
	
	/**
	 * Each configured property key becomes a pool name. Its value is a comma-separated list whose
	 * first element is the cluster name; elements one to nine can override the WCPConfManager
	 * defaults read just before them.
	 */
	private static void warmUpConnections()
	{
		Properties props = WCPConfManager.getConnPoolProps();
		if(props!=null)
		{
			if(props.size()>0)
			{
				Set<Object> keys = props.keySet();
				
				for(Object key:keys)
				{
					try
					{
						String value = props.getProperty(key.toString());
						String[] splt = value.split(",");
						String clusterName = splt[0];
						// Context starts as null here, whereas the two-argument createWCPConnPool
						// passes "default".
						String context = null;
						
						String uri = WCPConfManager.getWCPURI();
						int port = WCPConfManager.getWCPPort();
						String lb_tech = WCPConfManager.getWCPLBTechnique();
						int ipQueueSize = WCPConfManager.getWCPIPQueueSize();
						int ackQueueSize = WCPConfManager.getWCPAckQueueSize();
						int maxConnPerIp = WCPConfManager.getWCPMaxConnPerIP();
						int maxDataPerConn = WCPConfManager.getWCPMaxDataPerConn();
						int maxDataAddRetryCount = WCPConfManager.getWCPMaxDataAddRetryCount();
						
						try
						{
							// Overrides apply in order, stopping at the first missing or
							// unparsable element, and earlier assignments stay. For example,
							// "c1,ctx,host" sets the context and uri, then splt[3] throws, so port
							// and the later settings keep their defaults.
							context = splt[1];
							uri = splt[2];
							port = Integer.parseInt(splt[3]);
							lb_tech = splt[4];
							ipQueueSize = Integer.parseInt(splt[5]);
							ackQueueSize = Integer.parseInt(splt[6]);
							maxConnPerIp = Integer.parseInt(splt[7]);
							maxDataPerConn = Integer.parseInt(splt[8]);
							maxDataAddRetryCount = Integer.parseInt(splt[9]);
		
							// Blank contexts are turned into null only when all nine overrides
							// have parsed, because this check sits after splt[9].
							if(Util.isNull(context))
							{
								context = null;
							}
						}
						catch(Exception ex){}
						
						
						createWCPConnPool(key.toString(), clusterName, context, uri, port, lb_tech, ipQueueSize, ackQueueSize, maxConnPerIp, maxDataPerConn, maxDataAddRetryCount);
					}
					catch(Exception ex)
					{
						// A bad entry is only logged, and the loop carries on with the next key.
						logger.info("[Error][WCPDispatcher - warmUpConnections][invalid property values]["+ex.getMessage()+"]");
					}
				}
			}
		}
	}
	
	public static void createWCPConnPool(String poolName,String clusterName) throws Exception
	{
		// Uses the context "default" and takes every connection setting from WCPConfManager.
		createWCPConnPool(poolName, clusterName, "default");
	}
	
	public static void createWCPConnPool(String poolName,String clusterName, String context) throws Exception
	{
		createWCPConnPool(poolName, clusterName, context, WCPConfManager.getWCPURI(), WCPConfManager.getWCPPort(),
				WCPConfManager.getWCPLBTechnique(), WCPConfManager.getWCPIPQueueSize(), WCPConfManager.getWCPAckQueueSize(),
				WCPConfManager.getWCPMaxConnPerIP(), WCPConfManager.getWCPMaxDataPerConn(), WCPConfManager.getWCPMaxDataAddRetryCount());
	}

        /**
	 * For creating Connection Pool - By Specifying Parameter from out side properties
	 * @param poolName
	 * @param clusterName
	 * @param context
	 * @param uri
	 * @param port
	 * @param lb_tech
	 * @param ipQueueSize
	 * @param ackQueueSize
	 * @param maxConnPerIp
	 * @param maxDataPerConn
	 * @param maxDataAddRetryCount
	 * @throws Exception
	 */
	public static void createWCPConnPool(String poolName,String clusterName, String context, String uri, int port,
						String lb_tech, int ipQueueSize, int ackQueueSize, int maxConnPerIp, int maxDataPerConn, int maxDataAddRetryCount) throws Exception
	{
		// A pool name that already exists is ignored without notice, and the existing pool and its
		// settings are kept.
		if(connPoolMap.get(poolName)==null)
		{
			WCPServerConnPool connPool = null;
			Hashtable ht=getSeedList(clusterName);
			if(ht == null)
			{
				// A null seed list means the cluster lookup failed; no pool is created and no
				// exception reaches the caller.
				return;
			}
			// An empty seed list is only logged; the pool is still created and registered.
			if(ht.size()==0)
			{
				logger.info("[Error - WCPDispatcher][warmUpConnections - seedList is empty] clusterName = "+clusterName);
			}

			logger.info("[WCPDispatcher - createWCPConnPool]["+poolName+"]["+clusterName+"]["+ht+"]");
			connPool = new WCPServerConnPool(poolName,clusterName,ht, context, uri, port,
					lb_tech, ipQueueSize, ackQueueSize, maxConnPerIp, maxDataPerConn, maxDataAddRetryCount);

			logger.info("[WCP][New ConnectionPool Created]["+poolName+"]["+clusterName+"]");
			connPoolMap.put(poolName,connPool);
		}
	}
	
	
	/**
	 * Fetches the seed list once for the named pool's cluster and applies it to every pool on that
	 * cluster, not only the named one. Returns true if at least one pool was updated, and false
	 * before initialization, for an unknown pool, or when the seed lookup fails.
	 */
	public static boolean updateConnections(String poolName)
	{
		boolean result = false;
		if(initialized)
		{
			if(connPoolMap.get(poolName)==null)
			{
				return result;
			}
			
			try
			{
				String clusterName = connPoolMap.get(poolName).getClusterName();
				
				Hashtable ht=getSeedList(clusterName);
				if(ht == null)
					return false;
				if(ht.size()==0)
				{
					logger.info("[Error - WCPDispatcher][warmUpConnections - seedList is empty]["+clusterName+"]");
				}
				
				Set<String> keys = connPoolMap.keySet();
				for(String key:keys)
				{
					WCPServerConnPool connPool = connPoolMap.get(key);
					if(connPool!=null)
					{
						if(clusterName.equals(connPool.getClusterName()))
						{
							connPool.manageConnections(ht);
							logger.info("[WCPDispatcher - warmUpConnections]["+key+"]["+clusterName+"]");
							result = true;
						}
					}
				}
			}
			catch(Exception ex)
			{
				logger.info("[Exception - WCPDispatcher][warmUpConnections]["+ex.getMessage()+"]");
			}
		}
		return result;
	}


	public static void sendData(String poolName,String data) throws Exception
	{
		// A null ip lets the pool pick the target, and dataType 0 is the default used by these
		// overloads.
		sendData(poolName, null, 0, data);
	}
	
	public static void sendData(String poolName,String ip, String data) throws Exception
	{
		sendData(poolName, ip, 0, data);
	}
	
	public static void sendData(String poolName,int dataType, String data) throws Exception
	{
		sendData(poolName, null, dataType, data);
	}
        
	/**
	 * Send Data
	 * @param poolName
	 * @param ip
	 * @param dataType
	 * @param data
	 * @throws Exception
	 */
	public static void sendData(String poolName,String ip,int dataType, String data) throws Exception
	{
		// Strings are encoded as UTF-8. With no frwdinfo the packet is sent as plain data.
		sendData(poolName, ip, dataType, data.getBytes("UTF-8"), null,null);
	}
	
	
	public static void frwdData(String poolName,String data,Hashtable frwdinfo) throws Exception
	{
		frwdData(poolName, 0, data, frwdinfo);
	}
	
	public static void frwdData(String poolName,String ip,String data,Hashtable frwdinfo) throws Exception
	{
		frwdData(poolName, ip, 0, data, frwdinfo);
	}
	
	public static void frwdData(String poolName,int dataType, String data,Hashtable frwdinfo) throws Exception
	{
		frwdData(poolName,null,dataType, data, frwdinfo);
	}
	
	public static void frwdData(String poolName,String ip,int dataType, String data,Hashtable frwdinfo) throws Exception
	{
		// These overloads differ from sendData only by passing a non-null frwdinfo, which switches
		// the packet to the forwarded type.
		frwdData(poolName,ip,dataType, data.getBytes("UTF-8"), frwdinfo, null);
	}
	
        /**
         * Forwarding Data -with Custom Header - Will be used for Forwarding
         * @param poolName
         * @param dataType
         * @param data
         * @param frwdinfo
         * @param header
         * @throws Exception 
         */
	public static void frwdData(String poolName,int dataType, byte[] data,Hashtable frwdinfo,Hashtable header) throws Exception
	{
		frwdData(poolName,null,dataType, data, frwdinfo, header);
	}
        
        /**
         * Forwarding Data -with Custom Header - Will be used for Forwarding
         * @param poolName
         * @param ip
         * @param dataType
         * @param data
         * @param frwdinfo
         * @param header
         * @throws Exception 
         */
	public static void frwdData(String poolName,String ip,int dataType, byte[] data,Hashtable frwdinfo,Hashtable header) throws Exception
	{
		sendData(poolName, ip, dataType, data, frwdinfo, header);
	}
	
	/**
	 * Send Data
	 * @param poolName
	 * @param ip
	 * @param dataType
	 * @param data
	 * @param frwdinfo
	 * @param header
	 * @throws Exception
	 */
	public static void sendData(String poolName,String ip,int dataType, byte[] data, Hashtable frwdinfo, Hashtable header) throws Exception
	{
		// Checks run in order: initialized, non-null data, then size. These three throw without
		// reporting to the session manager.
		if(!initialized)
		{
			throw new Exception("WCP not Initialized");
		}

		if(data==null)
		{
			throw new Exception("Data is null");
		}
		
		// The limit is compared with the encoded byte count and can be changed at runtime through
		// setWcpMaxAcceptableDataSize.
		if(data.length>WCPConfManager.getWcpMaxAcceptableDataSize())
		{
			throw new Exception("Data Size Exceeds");
		}
		
		if(header==null)
		{
			// A header table is needed so forwarding entries can be added. A header passed in by
			// the caller is changed in place.
			header = new Hashtable();
		}
		// Type 1 is used for plain data and type 6 when frwdinfo is given.
		int packetType = 1;
		if(frwdinfo!=null)
		{
			packetType = 6;
			
			// Each forwarding hop adds this server's IP to the route, separated by "|". For
			// example, a route "A" sent from server B becomes "A|B".
			String route = (String)header.get("route");
			if(route==null)
			{
				header.put("route", ""+WCPConfManager.getServerIp());
			}
			else
			{
				header.put("route", route+"|"+WCPConfManager.getServerIp());
			}
			// frwdinfo is stored as its toString form, not as a table.
			header.put("frwdinfo", ""+frwdinfo);
		}
		
		boolean result = false;
		try
		{
			WCPServerConnPool connPool = connPoolMap.get(poolName);
			if(connPool==null)
			{
				WCPSessionManager.returnErrorMsg(poolName, dataType, new String(data,"UTF-8"), "WCPConnPool Not Initilized!!");
				throw new Exception("WCPConnPool Not Initilized");
			}
			
			// The packet is built from the header, data type and payload, with the packet type
			// chosen above.
			WCPPacket packet =WCPPacketizer.getPacketFromData(-1L, packetType, 0L,header, dataType, data);
			
			// A given ip sends to that member only. Otherwise the pool chooses the target.
			if(ip!=null)
			{
				result = connPool.sendPacket(packet,ip);
			}
			else
			{
				result = connPool.sendPacket(packet);
			}
		}
		catch(Exception ex)
		{
			logger.info("[Exception - WCPDispatcher][sendData]["+ex.getMessage()+"]");
			Util.printDebugLogs("[Exception - WCPDispatcher][sendData]["+poolName+"]["+ip+"]["+ex.getMessage()+"]",ex);
			WCPSessionManager.returnErrorMsg(poolName, dataType, new String(data,"UTF-8"), ex.getMessage());
			throw ex;
		}
		
		
		// When the pool refuses the packet, no exception is thrown; the caller learns of it only
		// through the session manager error callback.
		if(!result)
		{
			WCPSessionManager.returnErrorMsg(poolName, dataType, new String(data,"UTF-8"), "WCP Limitations");
		}
	}

	/**
	 * Send Request
	 * @param poolName
	 * @param req
	 * @param listener
	 * @return
	 * @throws Exception 
	 */
	public static WCPFuture sendRequest(String poolName,WCPRequest req,WCPResponseCBListener listener) throws Exception
	{
		return sendRequest(poolName, null, req, listener);
	}
	
	
	
	
	/**
	 * Send Request
	 * @param poolName
	 * @param ip
	 * @param req
	 * @param listener
	 * @return
	 * @throws Exception 
	 */
	public static WCPFuture sendRequest(String poolName,String ip,WCPRequest req,WCPResponseCBListener listener) throws Exception
	{
		// Same precondition checks as sendData. Pool errors here report dataType -1 with a fixed
		// payload text, because no data string exists.
		if(!initialized)
		{
			throw new Exception("WCP not Initialized");
		}
		
		if(req==null)
		{
			throw new Exception("Invalid WCPRequest");
		}
		
		if(connPoolMap.get(poolName)==null)
		{
			WCPSessionManager.returnErrorMsg(poolName, -1, "WCPRequest Error", "WCPConnPool Not Initilized!!");
			throw new Exception("WCPConnPool Not Initilized");
		}
		
		WCPFuture future = null;
		try
		{
			WCPServerConnPool connPool = connPoolMap.get(poolName);
			if(connPool!=null)
			{
				// The ip is passed as given, and it is null when the three-argument overload is
				// used.
				future = connPool.sendRequest(req, listener,ip);
			}
			else
			{
				future = connPool.sendRequest(req, listener);
			}
			return future;
		}
		catch(Exception ex)
		{
			logger.info("[Exception - WCPDispatcher][sendRequest]["+ex.getMessage()+"]");
			Util.printDebugLogs("[Exception - WCPDispatcher][sendRequest]["+poolName+"]["+ip+"]["+ex.getMessage()+"]",ex);
			WCPSessionManager.returnErrorMsg(poolName, -1, "WCPRequest Error", ex.getMessage());
			throw ex;
		}
	}
	
	
	/**
	 * Meta packet events are accepted and ignored.
	 */
	public static void processMetaPackets(WCPCBEvent cbe)
	{
		// No-op
	}
	
	/**
	 * Inverts the cluster map from DC so each stringified value becomes a key pointing to its
	 * original key. If two keys share a value, the later one wins. It then drops the entry keyed
	 * by this server's IP, so a pool never seeds itself. Any exception, such as an unknown
	 * cluster, returns null, which callers treat as a reason to abort.
	 */
	private static Hashtable getSeedList(String clusterName)
	{
		try
		{
			Hashtable ht = (Hashtable)DC.getIpsOfAClusterWithPosition(clusterName).get(clusterName);
			
			Hashtable revHash = new Hashtable();
			Enumeration en = ht.keys();
			while(en.hasMoreElements())
			{
				String key=(String)en.nextElement();
				revHash.put(""+ht.get(key), key);
			}
			revHash.remove(WCPConfManager.getServerIp());
			
			return revHash;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			logger.info("[Exception][WCPDispatcher - getSeedList]["+ex.getMessage()+"]");
		}
		return null;
		
	}
	
	/**
	 * Like the setters below, this returns false for an unknown pool and otherwise passes the
	 * value to that pool.
	 */
	public static boolean setIpQueueSize(String poolName, int queueSize)
	{
		if(connPoolMap.get(poolName)!=null)
		{
			connPoolMap.get(poolName).setIpQueueSize(queueSize);
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public static boolean setAckQueueSize(String poolName, int ackQueueSize)
	{
		if(connPoolMap.get(poolName)!=null)
		{
			connPoolMap.get(poolName).setAckQueueSize(ackQueueSize);
			return true;
		}
		else
		{
			return false;
		}
	}
	public static boolean setMaxConnPerIp(String poolName, int maxConnPerIp)
	{
		if(connPoolMap.get(poolName)!=null)
		{
			connPoolMap.get(poolName).setMaxConnPerIp(maxConnPerIp);
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public static boolean setMaxDataPerConn(String poolName, int maxDataPerConn)
	{
		if(connPoolMap.get(poolName)!=null)
		{
			connPoolMap.get(poolName).setMaxDataPerConn(maxDataPerConn);
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public static boolean setLBTechnique(String poolName, String lb_tech)
	{
		if(connPoolMap.get(poolName)!=null)
		{
			connPoolMap.get(poolName).setLBTechnique(lb_tech);
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public static boolean setMaxDataAddRetryCount(String poolName, int maxDataAddRetryCount)
	{
		if(connPoolMap.get(poolName)!=null)
		{
			connPoolMap.get(poolName).setMaxDataAddRetryCount(maxDataAddRetryCount);
			return true;
		}
		else
		{
			return false;
		}
	}

	public static void setDebugLogStatus(boolean status)
	{
		WCPConfManager.setDebugLogStatus(status);
	}

	/**
	 * Affects the size check in sendData for every later send.
	 */
	public static void setWcpMaxAcceptableDataSize(long size)
	{
		WCPConfManager.setWcpMaxAcceptableDataSize(size);
	}	
	/**
	 * Returns one entry per registered pool, keyed by pool name and holding that pool's own queue
	 * stats.
	 */
	public static Hashtable getWCPQStats()
	{
		Hashtable<String, Hashtable> connPoolStats = new Hashtable<String, Hashtable>();
		Iterator<String> itr = connPoolMap.keySet().iterator();
		while(itr.hasNext())
		{
			String poolName = itr.next();
			connPoolStats.put(poolName, connPoolMap.get(poolName).getWCPQStats());
		}
		return connPoolStats;
	}
	
        /**
         * Queue stats for Client Pools
         * @param poolName
         * @return 
         */
	public static Hashtable getWCPQStats(String poolName)
	{
		// Returns null for an unknown pool instead of an empty table.
		if(connPoolMap.get(poolName)!=null)
		{
			return connPoolMap.get(poolName).getWCPQStats();
		}
		return null;
	}
	
        /**
         * Queue Stats for particular IP - ClientPool
         * @param poolName
         * @param ip
         * @return 
         */
	public static Hashtable getWCPQStats(String poolName,String ip)
	{
		// The ip lookup is left to the pool; an unknown pool gives null.
		if(connPoolMap.get(poolName)!=null)
		{
			return connPoolMap.get(poolName).getWCPQStats(ip);
		}
		return null;
	}
	
	/**
	 * Checks whether the expiry time in the WCPRequest id has passed
         * @param id
	 * @return 
	 */
	public static boolean isWCPReqExpired(String id)
	{
		// The third "@" part is read as an expiry in epoch milliseconds. For example, "p@r@1000"
		// is expired once the clock passes 1000. A malformed id or one with too few parts is
		// treated as expired.
		try
		{
			String[] splt = id.split("@");
			long expTime = Long.parseLong(splt[2]);
			if(System.currentTimeMillis()>expTime)
			{
				return true;
			}

			return false;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return true;
	}

        /**
         * Invalidates the expired Sent Requests
         * @param list
         * @return 
         */
    	public static boolean invalidateWCPRequest(ArrayList list)
	{
            // Requests that have not yet expired, or whose pool name is unknown, are left alone.
            // An expired one is invalidated in its pool by the second part and removed from the
            // timeout tracker under its expiry time.
            try
            {
                Iterator itr = list.iterator();
                while(itr.hasNext())
                {
                    String id = (String) itr.next();
                    String[] splt = id.split("@");
                    // The try wraps the whole loop, so one malformed id stops the rest of the list
                    // from being processed, yet true is still returned.
                    long expTime = Long.parseLong(splt[2]);
                    if(System.currentTimeMillis()>expTime && connPoolMap.get(splt[0])!=null)
                    {
                        connPoolMap.get(splt[0]).invalidateWCPRequest(splt[1]);
                        WCPReqTimeOutListener.TRACKER.remove(expTime, id);
                    }
                }
            }
            catch(Exception ex)
            {
                    ex.printStackTrace();
            }
            return true;
	}

        /**
         * Returns false for an expired request, an unknown pool or a malformed id. Otherwise the
         * pool decides by the second part of the id.
         */
        public static boolean isValidRequest(String id){
            try{
                String[] splt = id.split("@");
                long expTime = Long.parseLong(splt[2]);
                if(System.currentTimeMillis()>expTime || connPoolMap.get(splt[0])==null)
                {
                    return false;
                }

                return connPoolMap.get(splt[0]).isValidRequest(splt[1]);
            }
            catch(Exception ex)
            {
                    ex.printStackTrace();
            }
            return false;
        }
}
