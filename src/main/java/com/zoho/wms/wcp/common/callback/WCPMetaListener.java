package com.zoho.wms.wcp.common.callback;

import com.zoho.wms.util.v1.bbpool.WByteBuffer;

import java.nio.charset.StandardCharsets;

/**
 * Listener of meta packets (seed changes and other notices) for one pool.
 */
public interface WCPMetaListener {

    public void onNotification(String context, String poolName, int metaType, String data);

    public default void onNotification(String context, String poolName, int metaType, WByteBuffer data) {
        onNotification(context, poolName, metaType, new String(data.getBytes(), StandardCharsets.UTF_8));
    }

    public default String getISCSecuritySign() {
        return null;
    }
}
