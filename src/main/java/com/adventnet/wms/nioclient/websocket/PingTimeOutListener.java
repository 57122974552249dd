/*
 * Singleton tracker that runs at the ping interval from NioConfManager, finds HttpRequest entries
 * whose ping expiry time has arrived, and calls doPing on each one. The base
 * VariableTimeOutListener drives isExpired, isInvalidEntry and handleExpired. Entries are cast to
 * HttpRequest, so only that type can be registered.
 */
package com.adventnet.wms.nioclient.websocket;

import com.adventnet.wms.nioclient.NioConfManager;
import com.adventnet.wms.nioclient.VariableTimeOutListener;
import com.adventnet.wms.nioclient.http.HttpRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Logger;

public class PingTimeOutListener extends VariableTimeOutListener {

    private final static Logger logger = Logger.getLogger(PingTimeOutListener.class.getName());
    public static final PingTimeOutListener TRACKER = new PingTimeOutListener();

    private PingTimeOutListener () {
        super("NIO/PingTimeOutListener", NioConfManager.getPingTimeOutTrackerInterval());
    }

    @Override
    public boolean isExpired(final Object obj) {
        // The comparison is inclusive, so an expiry equal to the current millisecond counts as
        // expired.
        return System.currentTimeMillis() >= ((HttpRequest) obj).getPingExpireTime();
    }

    @Override
    public boolean isInvalidEntry(final Object obj, final long currentTime) {
        // The request itself decides whether its entry is stale at the given time.
        return ((HttpRequest) obj).isInvalidPingTimeoutEntry(currentTime);
    }

    @Override
    public void handleExpired(ArrayList list) {
        if (NioConfManager.isPingTimeoutDebugLogEnabled()) {
            logger.info("Ping Request List : " + list.size());
        }

        // doPing is not wrapped in a try here, so an exception from it ends the loop for the
        // remaining entries.
        final Iterator itr = list.iterator();
        while(itr.hasNext()) {
            final HttpRequest client = (HttpRequest) itr.next();
            client.doPing();
        }
    }
}
