package com.zoho.wms.wcp.common.callback;

import com.zoho.wms.util.v1.bbpool.WByteBuffer;

import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

/**
 * Server-side listener of a context: data pushed on inbound streams, and errors of data that could
 * not be sent.
 */
public interface WCPListener {

    public void onMessage(String source, int dataType, String data);

    public default void onMessage(String source, int dataType, WByteBuffer data) {
        onMessage(source, dataType, new String(data.getBytes(), StandardCharsets.UTF_8));
    }

    /**
     * Raw-byte data (sent with a meta info description); the text form gets it by default.
     */
    public default void onMessageByte(String source, int dataType, byte[] data, String metaInfo) {
        onMessage(source, dataType, new String(data, StandardCharsets.UTF_8));
    }

    public void onError(String poolName, int dataType, String data, String reason);

    /**
     * Returns the forward info (pool, ip) to send the data on, or null to deliver it here through
     * onMessage.
     */
    public Hashtable handleForward(String source, Hashtable frwdinfo);
}
