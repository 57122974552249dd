/*
 * Gives admin-side control over the thread pools registered in WMSThreadPoolExecutorInventory.
 * With no "name", opr selects backlog, per-pool or overall stats. With a registered name, opr
 * either reads that pool's stats or blocks, unblocks, resizes, retimes or drains it. Any exception
 * is caught and its message comes back under "result".
 */
package com.adventnet.wms.servercommon.components.executor;

import com.adventnet.wms.servercommon.runtime.WmsRuntime;

import java.util.Hashtable;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WmstpeRuntime extends WmsRuntime {

    private Logger logger = Logger.getLogger(WmstpeRuntime.class.getName());

    @Override
    public Hashtable getInfo(Hashtable params) {
        Hashtable<String, String> returnHash = new Hashtable<String, String>();
        try {
            String opr = (String) params.get("opr"); //No i18n
            String name = (String) params.get("name");
            // Without a name, an unrecognised opr returns an empty map. A missing opr throws, and
            // the catch reports that exception as the result.
            if (name == null) {
                if (opr.equals("bkl")) {
                    returnHash = WMSThreadPoolExecutorInventory.getBacklogStats();
                } else if (opr.equals("ds")) {
                    returnHash = WMSThreadPoolExecutorInventory.getStats();
                } else if (opr.equals("ts")) {
                    returnHash = WMSThreadPoolExecutorInventory.getOverAllStats();
                }
            } else
            if (WMSThreadPoolExecutorInventory.isPresent(name)) {
                // Starts as true, so an update that sets only "time", or no size at all, still
                // reports "Successfully Updated" under "result".
                Boolean b = true;
                // A name with no opr simply returns that pool's stats.
                if (opr == null) {
                    returnHash = WMSThreadPoolExecutorInventory.getStats(name);
                }
                else if (opr.equals("block")) {
                    WMSThreadPoolExecutorInventory.block(name);
                    returnHash.put("result", "Successfully Blocked");
                } else if (opr.equals("unblock")) {
                    WMSThreadPoolExecutorInventory.unblock(name);
                    returnHash.put("result", "Successfully Unblocked");
                } else if (opr.equals("update")) {
                    // Only one size change is applied per request, in this priority:
                    // maxqueuelimit, then core and max together, then core alone, then max alone.
                    // For example, core=4 and max=8 with no maxqueuelimit calls setPoolSize(name,
                    // 4, 8).
                    if (params.get("maxqueuelimit") != null) {
                        b = WMSThreadPoolExecutorInventory.setMaxQueueLimit(name, Integer.parseInt(params.get("maxqueuelimit").toString()));
                    } else if (params.get("core") != null && params.get("max") != null) {
                        b = WMSThreadPoolExecutorInventory.setPoolSize(name, Integer.parseInt(params.get("core").toString()), Integer.parseInt(params.get("max").toString()));
                    } else if (params.get("core") != null) {
                        b = WMSThreadPoolExecutorInventory.setCorePoolSize(name, Integer.parseInt(params.get("core").toString()));
                    } else if (params.get("max") != null) {
                        b = WMSThreadPoolExecutorInventory.setMaximumPoolSize(name, Integer.parseInt(params.get("max").toString()));
                    }
                    // Keep-alive is handled apart from the size change and read in milliseconds;
                    // its outcome gets its own "KeepAliveTime" key. A non-numeric value throws and
                    // lands in the catch.
                    String time = (String) params.get("time");
                    if (time != null) {
                        long keepAliveTime = Long.parseLong(time);
                        if (WMSThreadPoolExecutorInventory.setKeepAliveTime(name, keepAliveTime, TimeUnit.MILLISECONDS)) {
                            returnHash.put("KeepAliveTime", "Successfully Updated");
                        } else {
                            returnHash.put("KeepAliveTime", "Failed");
                        }
                    }
                    if (b) {
                        returnHash.put("result", "Successfully Updated");
                    } else {
                        returnHash.put("result", "Failed");
                    }
                } else if (opr.equals("drain")) {
                    WMSThreadPoolExecutorInventory.clearQueue(name);
                    returnHash.put("result", "Drained Successfully");
                }
            } else {
                // A name was given but is not registered in the inventory.
                returnHash.put("result", "Invalid WMSThreadPoolExecutor Name");
            }
        } catch (Exception e) {
            // Some exceptions, such as a NullPointerException, can have a null message, so
            // toString is used to keep the result non-empty.
            returnHash.put("result", e.getMessage() != null ? e.getMessage() : e.toString());
            logger.log(Level.SEVERE, "MG_ERR WmstpeRuntime Exception ", e);
        }
        return returnHash;
    }
}
