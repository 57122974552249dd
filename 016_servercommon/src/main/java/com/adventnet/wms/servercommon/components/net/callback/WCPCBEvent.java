/*
 * Carries a packet with its source name and IP through the callback queues; only classes in this
 * package can build it, and nothing changes its fields after construction.
 */
package com.adventnet.wms.servercommon.components.net.callback;

import com.adventnet.wms.servercommon.components.net.util.WCPPacket;

import java.io.Serializable;

public class WCPCBEvent implements Serializable
{
    private String source;

    private String ip;

    private WCPPacket packet;

    WCPCBEvent(String source, String ip, WCPPacket packet){
        this.source = source;
        this.ip = ip;
        this.packet = packet;
    }

    public String getSource(){
        return source;
    }

    public String getIP(){
        return ip;
    }

    public WCPPacket getWCPPacket(){
        return packet;
    }
}
