/*
 * Tracks pending TCP connects against a deadline through one shared tracker instance. Each entry
 * is a SelectionKey whose attachment is a PacketAssembler, and the expiry and validity checks
 * defer to that assembler. Any failure to read the attachment counts as expired or invalid, so the
 * entry is dropped. NioSelector touches an entry when it registers OP_CONNECT, NetDataProcessor
 * removes it once the connect finishes or fails, and whatever is still left past the deadline
 * reaches handleExpired.
 */
package com.adventnet.wms.nioclient.tcp;

import com.adventnet.wms.nioclient.VariableTimeOutListener;
import com.adventnet.wms.nioclient.util.NIOCommonUtil;

import java.nio.channels.SelectionKey;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ConnectTimeOutListener extends VariableTimeOutListener {

    private static Logger logger = Logger.getLogger(ConnectTimeOutListener.class.getName());
    /**
     * Static initializers run top to bottom, so this must stay above TRACKER; if the two were
     * swapped, the constructor would receive 0.
     */
    private static long timerinterval = NioTcpConfManager.getConnectTimeOutListenerTimeInterval();
    public static final ConnectTimeOutListener TRACKER = new ConnectTimeOutListener(timerinterval);

    private ConnectTimeOutListener(long timerinterval) {
        super("ConnectTimeOutListener ", timerinterval);
    }

    @Override
    public boolean isExpired(Object obj) {
        try {
            final PacketAssembler pasm = (PacketAssembler) ((SelectionKey) obj).attachment();
            return pasm.isConnectExpired();
        } catch (Exception e) {
            // A null attachment or a non-key entry throws here and is treated as expired, so it is
            // purged rather than left in the tracker.
            return true;
        }

    }

    @Override
    public boolean isInvalidEntry(Object obj, long val) {
        try {
            final PacketAssembler pasm = (PacketAssembler) ((SelectionKey) obj).attachment();
            return  pasm.isInvalidConnectExpireTime(val);
        } catch (Exception e) {
            return true;
        }
    }

    @Override
    public void handleExpired(ArrayList list) {
        logger.log(Level.INFO, "Expired Connect list : {0}", list.size());
        Iterator<SelectionKey> itr = list.iterator();
        while (itr.hasNext()) {
            try {
                SelectionKey key = itr.next();
                PacketAssembler pasm = (PacketAssembler) key.attachment();
                if (pasm != null) {
                    pasm.addOnConnectStats(false);
                    // The last argument is the elapsed connect time: a connect started at 1000 ms
                    // and expiring at 6000 ms passes 5000.
                    TCPEventDispatcher.process(pasm, 4, System.currentTimeMillis() - pasm.getInitConnectTime());
                    if(key != null) {
                        NIOCommonUtil.safeClose(key);
                        // Detaching means a later selector event for this key finds no assembler,
                        // and NetDataProcessor.process then only closes the key.
                        key.attach(null);
                    }
                }
            } catch (Exception ex) {
                logger.log(Level.INFO,"Exception in ConnectTimeOutListener handleExpired : ",ex);
            }
        }
    }

    public static void setTimerInterval(long exptime) {
        timerinterval=exptime;
    }

}
