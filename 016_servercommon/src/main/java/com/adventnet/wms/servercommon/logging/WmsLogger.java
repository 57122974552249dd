/*
 * Sends log, update and audit messages to a cluster endpoint over HTTP rather than writing them
 * locally. Every public method funnels into notifylog, which wraps the text, its type and this
 * server's IP in a "gridlog.log" event and posts it to the host stored by initialize. initialize
 * must therefore run before any message is sent.
 */
package com.adventnet.wms.servercommon.logging;

import com.adventnet.wms.common.HttpConnection;
import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.servercommon.ServerUtil;

public class WmsLogger
{
    private static String clusterip = null;

    public static boolean initialize(String ip)
    {
        clusterip = ip;
        return true;
    }

    public static void log(String msg)
    {
        notifylog(msg, "log");
    }

    public static void updatelog(String msg)
    {
        notifylog(msg, "update");
    }

    public static void audit(String msg)
    {
        Audit.info(msg);
    }

    public static class Audit
    {
        public static void info(String msg)
        {
            // Each audit level puts its own numeric code and a pipe before the text, so info("x")
            // posts "800|x" with type "audit".
            notifylog("800|"+msg, "audit");
        }

        public static void warning(String msg)
        {
            notifylog("900|"+msg, "audit");
        }

        public static void severe(String msg)
        {
            notifylog("1000|"+msg, "audit");
        }
    }

    private static void notifylog(String msg, String type)
    {
        try
        {
            WmsEvent logevt = new WmsEvent();
            logevt.setOpr("gridlog.log");
            logevt.putData("msg", msg);
            logevt.putData("type", type);
            logevt.putData("ip", ""+ServerUtil.getServerIP());
            
            HttpConnection con = new HttpConnection("http://"+clusterip+"/gridlog");
            con.addParameter("event", logevt);
            con.doPost();
        }
        catch(Exception exp)
        {
            exp.printStackTrace();
        }
    }

}
