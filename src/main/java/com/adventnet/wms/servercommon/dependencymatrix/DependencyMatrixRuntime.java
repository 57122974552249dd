/*
 * Exposes the dependency matrix through the WmsRuntime getInfo hook: building an instance starts
 * DMTree's minute threads, and a "get" operation returns either the live tree or the last queued
 * minute, with this host's address added.
 */
package com.adventnet.wms.servercommon.dependencymatrix;

import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.servercommon.runtime.WmsRuntime;

import java.net.InetAddress;
import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DependencyMatrixRuntime extends WmsRuntime {
    private static final Logger LOGGER = Logger.getLogger(DependencyMatrixRuntime.class.getName());

    public DependencyMatrixRuntime() {
        DMTree.startProcessing();
    }

    /**
     * "live" is parsed as text, so only "true" in any case selects the live snapshot; any other
     * value, or none, returns the queued one. Any operation other than "get", and any exception,
     * gives null.
     */
    @Override
    public Hashtable getInfo(Hashtable params) {
        String opr = (String) params.get("operation");
        try {
            boolean isLive = false;
            if (params.containsKey("live")) {
                isLive = Boolean.parseBoolean((String) params.get("live"));
            }
            if ("get".equals(opr)) {
                Map<String, Object> data;
                if (isLive) {
                    data = DMTree.getDataForCurrentMinute();
                } else {
                    data = DMTree.getDataForPreviousMinute();
                }
                Hashtable dmData;
                // A missing snapshot still yields a table that holds just the ip.
                if (!CommonUtil.isEmpty(data)) {
                    dmData = new Hashtable(data);
                } else {
                    dmData = new Hashtable();
                }
                try {
                    // If the local address cannot be resolved, "localhost" is sent instead.
                    dmData.put("ip", InetAddress.getLocalHost().getHostAddress());
                } catch (Exception ignored) {
                    dmData.put("ip", "localhost");
                }
                return dmData;
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "VJ DEPENDENCY_MATRIX --> err sending data to admin --> ", e);
        }
        return null;
    }
}
