/*
 * Keeps static registries that map a URI to pools, each pool to its IPs, each pool-and-IP pair to
 * stream sids, and each sid to its connection, and routes incoming data to application listeners
 * chosen by context. initialize must run first with a non-null listener, stored as "default"; most
 * other methods return false, null or nothing until then. registerStream and unRegisterStream keep
 * the nested maps in step, and getConnObject reads them to pick a connection. A web request goes
 * through handleWCPRequest to a servlet, whose reply goes back through sendResponsePacket on the
 * sid's connection, with requestIdMap holding the pending request ids.
 */
package com.adventnet.wms.servercommon.components.net;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.servercommon.components.net.callback.WCPCBListener;
import com.adventnet.wms.servercommon.components.net.connection.WCPConnection;
import com.adventnet.wms.servercommon.components.net.servlet.WCPRequest;
import com.adventnet.wms.servercommon.components.net.servlet.WCPResponse;
import com.adventnet.wms.servercommon.components.net.servlet.WCPServletMapper;
import com.adventnet.wms.servercommon.components.net.stats.WCPStats;
import com.adventnet.wms.servercommon.components.net.util.Util;
import com.adventnet.wms.servercommon.components.net.util.WCPPacket;
import com.adventnet.wms.servercommon.components.net.util.WCPPacketizer;
import com.adventnet.wms.servercommon.dc.DC;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Logger;

public class WCPSessionManager
{
    private static Logger logger = Logger.getLogger(WCPSessionManager.class.getName());

    private static boolean initialized = false;

    /**
     * Per URI, a MapDS whose clusterCntxIPMap maps poolName to a list of distinct IPs and whose
     * ipSidMap maps poolName+"_"+ip to the sids on that IP.
     */
    private static Hashtable<String, MapDS> uriMap = null;

    /**
     * Sid to connection for every URI at once; a sid can be registered only once, because
     * registerStream rejects a sid already present here.
     */
    private static Hashtable<String, WCPConnection> sidConnMap = null;

    /**
     * Context to listener; the "default" entry comes from initialize and is the fallback for
     * unknown or null contexts.
     */
    private static Hashtable<String, WCPCBListener> listenerMap = null;

    /**
     * Request id to "remoteIp@sid" for requests handed to a servlet and not yet answered; entries
     * go in sendResponsePacket or when the servlet fails.
     */
    private static Hashtable<String, String> requestIdMap = null;

    /**
     * Returns false only for a null listener; later calls keep the existing maps and default
     * listener, yet still log and return true.
     */
    public static boolean initialize(WCPCBListener listnr)
    {
    	if(listnr == null)
    	{
    		return false;
    	}
        if(!initialized)
        {
            uriMap = new Hashtable<String, MapDS>();
            sidConnMap = new Hashtable<String, WCPConnection>();
            requestIdMap = new Hashtable<String, String>();
            listenerMap = new Hashtable<String, WCPCBListener>();
            listenerMap.put("default", listnr);
            WCPServletMapper.initialize(WCPConfManager.getServletProperties());
            initialized = true;
        }
        logger.info("[WCPSessionManager - Initilized!!]");
        return true;
    }

    /**
     * Adds a listener only for a context that has none, so an existing one, including "default",
     * is never replaced; returns false when not initialized, on null arguments or on a taken
     * context.
     */
    public static boolean registerListener(String context, WCPCBListener listnr)
    {
        if(!initialized)
        {
            return false;
        }
        if(listnr == null || context == null)
        {
        	return false;
        }
        else if(listenerMap.get(context) == null)
        {
            logger.info("[WCPSessionManager][NewListener Registered]["+context+"]");
            listenerMap.put(context, listnr);
        }
        else
        {
        	return false;
        }
        return true;
    }

    public static synchronized boolean registerStream(String uri, String poolName, String ip, String sid, WCPConnection conn)
    {
        if(!initialized)
        {
            return false;
        }
        if(sidConnMap.get(sid) != null)
        {
            return false;
        }
        MapDS ds = null;
        ds = uriMap.get(uri);
        if(ds == null)
        {
            ds = new MapDS();
            uriMap.put(uri, ds);
        }

        if(ds.clusterCntxIPMap.get(poolName) == null)
        {
            ArrayList<String> list = new ArrayList<String>();
            ds.clusterCntxIPMap.put(poolName, list);
        }
        // Each IP is added once per pool, even when several sids share it.
        if(!ds.clusterCntxIPMap.get(poolName).contains(ip))
        {
            ds.clusterCntxIPMap.get(poolName).add(ip);
        }

        if(ds.ipSidMap.get(poolName+"_"+ip) == null)
        {
            ArrayList<String> list = new ArrayList<String>();
            ds.ipSidMap.put(poolName+"_"+ip, list);
        }
        ds.ipSidMap.get(poolName+"_"+ip).add(sid);

        sidConnMap.put(sid, conn);

        logger.info("[WCPSessionManager][registerStream]["+uri+"]["+poolName+"]["+ip+"]["+sid+"]");
        return true;
    }

    /**
     * Returns false only when not initialized or when the sid or URI is unknown; otherwise returns
     * true even when pool, IP or sid do not match and nothing is removed.
     */
    public static synchronized boolean unRegisterStream(String uri, String poolName, String ip, String sid)
    {
        if(!initialized)
        {
            return false;
        }
        if(sidConnMap.get(sid) == null || uriMap.get(uri) == null)
        {
            return false;
        }
        MapDS ds = uriMap.get(uri);

        ArrayList<String> ipList = ds.clusterCntxIPMap.get(poolName);
        if (ipList != null && ipList.contains(ip)) {

            ArrayList sidList = ds.ipSidMap.get(poolName+"_"+ip);
            if(sidList != null && sidList.contains(sid))
            {
                // The connection is dropped only when the sid is found under this exact pool and
                // IP.
                sidConnMap.remove(sid);
                sidList.remove(sid);
                ds.ipSidMap.put(poolName+"_"+ip, sidList);
                logger.info("[WCPSessionManager][unRegisterStream]["+uri+"]["+poolName+"]["+ip+"]["+sid+"]");

                // Removing an IP's last sid drops the IP from the pool list, and an empty pool
                // list drops the pool key; the URI's MapDS itself stays in uriMap.
                if(sidList.size() == 0)
                {
                    ds.ipSidMap.remove(poolName+"_"+ip);
                    ipList.remove(ip);
                    ds.clusterCntxIPMap.put(poolName, ipList);
                    if(ipList.size() == 0)
                    {
                        ds.clusterCntxIPMap.remove(poolName);
                    }
                }
            }
        }
        return true;
    }


    /**
     * Builds one "remoteIP-avgTime" string per registered connection; an exception during the scan
     * ends it, and the entries gathered so far are logged and returned.
     */
    public static ArrayList returnConnAvgMsgRcvTime()
    {
        ArrayList<String> list = new ArrayList<String>();
        try
        {
            Iterator itr = sidConnMap.keySet().iterator();
            while (itr.hasNext())
            {
                String key = (String) itr.next();

                WCPConnection conn = sidConnMap.get(key);
                list.add(""+conn.getRemoteIP()+"-"+conn.getAvgMsgRecieveTime());
            }
        }
        catch (Exception ex)
        {
        }
        logger.info("[WCPSessionManager - AvgMsgRcvTime]["+Arrays.toString(list.toArray())+"]");
        return list;
    }


    /**
     * Builds the pool key as cluster+"_"+context, e.g. "c1" and "ctx" give "c1_ctx", which must
     * equal the poolName used in registerStream. Always takes the first IP of that pool and that
     * IP's first sid.
     */
    public static WCPConnection getConnObject(String uri, String cluster, String context)
    {
        MapDS ds = uriMap.get(uri);
        if(ds == null)
        {
            return null;
        }
        String poolName = cluster+"_"+context;
        ArrayList<String> ipList = ds.clusterCntxIPMap.get(poolName);
        if(ipList == null || ipList.size() < 1)
        {
            return null;
        }
        String ip = ipList.get(0);
        ArrayList sidList = ds.ipSidMap.get(poolName+"_"+ip);
        if(sidList == null || sidList.size() < 1)
        {
            return null;
        }
        String sid = (String) sidList.get(0);
        return sidConnMap.get(sid);
    }

    /**
     * Returns the list stored in the map itself, so later register and unregister calls show up in
     * it.
     */
    public static ArrayList getIPListForClusterCntx(String uri, String cluster, String context)
    {
        String poolName = cluster+"_"+context;
            MapDS ds = uriMap.get(uri);
            if(ds == null)
            {
                return null;
            }
            return ds.clusterCntxIPMap.get(poolName);
    }

    public static void returnErrorMsg(String cluster, int dataType, String data, String reason)
    {
        returnErrorMsg("default",cluster,dataType,data,reason);
    }

    /**
     * Decodes the bytes as UTF-8; any exception, including one thrown by the listener, is
     * swallowed.
     */
    public static void returnErrorMsg(String context, String cluster, int dataType, byte[] data, String reason)
    {
        try
        {
            returnErrorMsg(context,cluster,dataType,new String(data,"UTF-8"),reason);
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Times the listener's onError call and records it in WCPStats under "on_error" for the
     * cluster.
     */
    public static void returnErrorMsg(String context, String cluster, int dataType, String data, String reason)
    {
        if(!initialized)
        {
            return;
        }
        // Falls back to "default" when Util.isNull flags the context or no listener is registered
        // for it; the same rule is used by the other dispatch methods.
        if(Util.isNull(context) || listenerMap.get(context) == null)
        {
        	context = "default";
        }

        long currTime = System.currentTimeMillis();
        Util.printDebugLogs("[WCPSessionManager - returnErrorMsg]["+context+"]["+cluster+"]["+reason+"]");
        listenerMap.get(context).onError(cluster,dataType,data,reason);
        WCPStats.addWCPListenerStats("on_error", cluster, (System.currentTimeMillis()-currTime));
    }

    public static void processDataPackets(String context, String source, int dataType, String data)
    {
        if(!initialized)
        {
            return;
        }
        if(Util.isNull(context) || listenerMap.get(context) == null)
        {
        	context = "default";
        }

        long currTime = System.currentTimeMillis();
        Util.printDebugLogs("[WCPSessionManager - processDataPackets]["+context+"]["+source+"]");
        listenerMap.get(context).onMessage(source,dataType,data);
        WCPStats.addWCPListenerStats("on_message", source, (System.currentTimeMillis()-currTime));
    }

    public static void processNotifyPackets(String context, String source, String ip, String data)
    {
        if(!initialized)
        {
            return;
        }
        if(Util.isNull(context) || listenerMap.get(context) == null)
        {
        	context = "default";
        }

        long currTime = System.currentTimeMillis();
        listenerMap.get(context).onNotify(source,ip,data);
        WCPStats.addWCPListenerStats("on_notify", source, (System.currentTimeMillis()-currTime));
    }

    /**
     * resid has the form "remoteIp@sid" built in handleWCPRequest, and only the sid picks the
     * connection; a resid without '@' throws on splt[1]. The reqid leaves requestIdMap before
     * sending, even when this then throws for an unknown sid.
     */
    public static void sendResponsePacket(String resid, String reqid, String data)
            throws Exception
    {
        if(!initialized)
        {
            return;
        }
        requestIdMap.remove(reqid);

        String [] splt = resid.split("@");
        String remoteIp = splt[0];
        String sid = splt[1];

        if(sidConnMap.get(sid) != null)
        {
            Hashtable ht = new Hashtable();
            ht.put("reqid",reqid);
            // packet type 8: web reply
            WCPPacket packet = WCPPacketizer.getPacketFromData(-1L, 8, 0L, ht, -1, data);
            sidConnMap.get(sid).writeData(packet);
        }
        else
        {
        	throw new Exception("No Valid Connection");
        }
    }



    /**
     * Decodes the payload as UTF-8, parses it into a Hashtable with HttpDataWraper, binds request
     * and response to reqid and resId, records the pending reqid and hands both to the servlet
     * mapped to the request URI.
     */
    public static void handleWCPRequest(String remoteIp, String reqid, String sid, byte[] bytary)
    {
        if(!initialized)
        {
            return;
        }
        String data = null;
        try
        {
            data = new String(bytary, "UTF-8");
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        // Same "remoteIp@sid" form that sendResponsePacket splits back apart.
        String resId = remoteIp+"@"+sid;

        Hashtable ht = ((Hashtable)HttpDataWraper.getObject(data));
        WCPRequest req = new WCPRequest(ht);
        WCPResponse res = new WCPResponse(reqid,resId);
        requestIdMap.put(reqid,resId);

        System.currentTimeMillis();
        try
        {
            WCPServletMapper.getServlet(req.getURI()).wcpService(req,res);
        }

        catch (Exception ex)
        {
            ex.printStackTrace();
            // no servlet for the uri, or it threw: answer 500 so the requester is not left waiting
            requestIdMap.remove(reqid);
            try
            {
                res.setResponseCode("500");
                res.setResponseStr("ServletException");
                res.sendResponse();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * The listener's handleForward decides: a null result delivers the data here as a data
     * message, otherwise the returned table gives the target poolName and an optional ip.
     */
    public static void handleForward(String context, String source, int dataType, Hashtable headers, byte[] data)
    {
        if(!initialized)
        {
            return;
        }
        // The frwdinfo header is parsed from its string form; a missing header becomes the string
        // "null".
        Hashtable frwdinfo = ((Hashtable)HttpDataWraper.getObject(""+headers.get("frwdinfo")));

        if(Util.isNull(context) || listenerMap.get(context) == null)
        {
        	context = "default";
        }

        long currTime = System.currentTimeMillis();
        frwdinfo = listenerMap.get(context).handleForward(source,frwdinfo);
        WCPStats.addWCPListenerStats("handle_forward", source, (System.currentTimeMillis()-currTime));
        if(frwdinfo == null)
        {
            String newData = null;
            try
            {
                newData = new String(data, "UTF-8");
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            processDataPackets(context, source, dataType, newData);
            return;
        }

        // Counts hops as the "|"-separated entries of the route header, which must be present;
        // "a|b|c" gives 3 and is forwarded, while 5 or more entries get an error and a misuse
        // count for the local cluster.
        int frwdcnt = ((String) headers.get("route")).split("\\|").length;

        if(frwdcnt < 5){

            // poolName and ip are taken out of the table so only the rest is passed on; with an ip
            // the dispatcher sends to that IP, otherwise it picks within the pool.
            String poolName = (String) frwdinfo.remove("poolName");
            String ip = (String) frwdinfo.remove("ip");

            if(poolName != null)
            {
                try
                {
                    if(ip != null)
                    {
                        WCPDispatcher.frwdData(poolName, ip, dataType, data, frwdinfo, headers);
                    }
                    else
                    {
                        WCPDispatcher.frwdData(poolName, dataType, data, frwdinfo, headers);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    returnErrorMsg(context, source, dataType, data, "Dispatcher Forward Failure");
                }
            }
            else
            {
                logger.info("[WCPSessionManager][handleForward][poolName - null]["+poolName+"]");
                returnErrorMsg(context, source, dataType, data, "Forward Failure - poolName equals null");
            }
        }
        else
        {
            logger.info("[WCPSessionManager][handleForward][Forward count exceeds]["+frwdcnt+"]["+headers.get("route")+"]");
            returnErrorMsg(context, source, dataType, data, "Forward count exceeds");
            WCPStats.addWCPForwardMisuse(DC.getCluster());
        }
    }

}
