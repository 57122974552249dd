package com.zoho.wms.wcp.common.callback;

import com.zoho.wms.util.v1.bbpool.WByteBuffer;

import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

/**
 * Application listener of a pool's context: notify packets and send errors from the remote side.
 */
public interface WCPCBListener {

    public default void onMessage(String source, int dataType, String data) {
    }
    public void onError(String cluster, int dReason, String data, String reason);
    public void onNotify(String source, String ip, String msg);
    public default void onNotify(String source, String ip, WByteBuffer msg) {
        onNotify(source, ip, new String(msg.getBytes(), StandardCharsets.UTF_8));
    }
    /**
     * Returning null makes the data be delivered locally through onMessage.
     */
    public default Hashtable handleForward(String source, Hashtable frwdinfo) {
        return null;
    }
}
