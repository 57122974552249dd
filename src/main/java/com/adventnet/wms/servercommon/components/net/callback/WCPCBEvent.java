/*
 * Serializable holder pairing a received packet with its source name (pool name, or cbrequest for
 * responses) and peer IP; fields are set once.
 */
package com.adventnet.wms.servercommon.components.net.callback;

import com.zoho.wms.wcp.common.wcputil.WCPPacket;

import java.io.Serializable;

public class WCPCBEvent implements Serializable
{
    private String source, ip;
    private WCPPacket packet;

    WCPCBEvent(String poolName, String ip, WCPPacket packet){
        this.source = poolName;
        this.ip = ip;
        this.packet = packet;
    }
    public String getSource()
    {
        return source;
    }

    public String getIP()
    {
        return ip;
    }

    public WCPPacket getWCPPacket()
    {
        return packet;
    }
}
