package com.adventnet.wms.servercommon.components.net.callback;

import java.util.Hashtable;

public interface WCPCBListener {

    public void onMessage(String source, int dataType, String data);
    public void onError(String cluster, int dReason, String data, String reason);
    public void onNotify(String source, String ip, String msg);
    /**
     * Returning null makes the data be delivered locally through onMessage.
     */
    public Hashtable handleForward(String source, Hashtable frwdinfo);
}
