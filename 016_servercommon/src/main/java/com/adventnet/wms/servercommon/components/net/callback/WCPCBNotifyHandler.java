/*
 * Thread that drains a BufferedQueue of one pool's events, built from a directory, file name and
 * size, and dispatches each by packet type: notify packets go to the session manager for the
 * pool's context, web replies complete the waiting WCPFuture. putData stops accepting once closed,
 * while run keeps going until closed and the queue is empty, so events already queued are still
 * handled.
 */
package com.adventnet.wms.servercommon.components.net.callback;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.servercommon.components.net.WCPServerConnPool;
import com.adventnet.wms.servercommon.components.net.WCPSessionManager;
import com.adventnet.wms.servercommon.components.net.servlet.WCPFuture;
import com.adventnet.wms.servercommon.components.net.servlet.WCPResponse;
import com.adventnet.wms.servercommon.components.net.util.WCPPacket;
import com.adventnet.wms.servercommon.components.queue.BufferedQueue;

import java.util.Hashtable;
import java.util.logging.Logger;

public class WCPCBNotifyHandler extends Thread
{
    private Logger logger = Logger.getLogger(WCPCBNotifyHandler.class.getName());

    private BufferedQueue bq = null;

    private boolean closed = false;

    private WCPServerConnPool connPool = null;

    public WCPCBNotifyHandler(WCPServerConnPool connPool, String dir, String fileName, int queueSize){
        bq = new BufferedQueue(dir,fileName,queueSize);
        this.connPool = connPool;
    }

    public void putData(String poolName, String ip, WCPPacket packet){
        try{
            if (!closed) {
                bq.add(new WCPCBEvent(poolName, ip, packet));
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public void run(){
        while (!closed || bq.size()>0){
            try{
                WCPCBEvent cbe = (WCPCBEvent) bq.poll();
                if(cbe != null){
                    execute(cbe);
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    public void execute(WCPCBEvent cbe){
        try{
            // packet type 4: notify, 8: web reply
            if (cbe.getWCPPacket().getPacketType() == 4){
                WCPSessionManager.processNotifyPackets(connPool.getContext(), cbe.getSource(),
                        cbe.getIP(), new String(cbe.getWCPPacket().getPayLoadData(), "UTF-8"));
            }else if(cbe.getWCPPacket().getPacketType() == 8){

                // The reqid header has the form cluster@ip@sid@reqid; only the last part finds the
                // future, and the rest is used for the log line.
                String id = (String) cbe.getWCPPacket().getHeaderAsTable().get("reqid");
                String[] splt = id.split("@");
                String clusterName = splt[0];
                String ip = splt[1];
                String sid = splt[2];
                String reqid = splt[3];
                // Removing the future means a second reply for the same reqid finds none and is
                // only logged.
                WCPFuture future = connPool.removeWCPFutureObj(reqid);
                if (future != null){
                    String data = new String(cbe.getWCPPacket().getPayLoadData(), "UTF-8");
                    Hashtable ht = (Hashtable) HttpDataWraper.getObject(data);
                    WCPResponse res = new WCPResponse(ht);
                    future.setResponse(res);
                }
                else
                {
                    logger.info("[WCP][No WCPFutureObject]["+connPool.getPoolName()+"]["+clusterName+"]["+ip+"]["+sid+"]["+reqid+"]");
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public void closeCBNotifyHandler(){
        closed=true;
    }

}
