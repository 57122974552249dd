/*
 * Keeps an in-memory, size-bounded table of event records keyed by each event's "reqid" header.
 * put wraps an event in a new record with status "init" and the current time. setStatus later
 * edits that record's status and error, and get and the two remove methods find or drop it by the
 * same key. The backing ACSFixedMap drops the earliest-inserted record once more than 20000 are
 * held, so old records can disappear without remove being called.
 */
package com.zoho.acs.api.adb;

import com.adventnet.wms.common.WmsEvent;
import com.zoho.acs.api.common.ACSFixedMap;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AcsEventLocalDB implements AcsDB {
    
    private static Logger logger = Logger.getLogger(AcsEventRecord.class.getName());
    
    private ACSFixedMap<String, AcsEventRecord> ldb = null;
    
    public AcsEventLocalDB(){
        // 20000 is the cap: the 20001st distinct reqid evicts the first one inserted.
        ldb = new ACSFixedMap<String, AcsEventRecord>(20000);
    }

    @Override
    public void put(WmsEvent event) {
        try {
            String reqid = event.getHeader("reqid");
            AcsEventRecord record = new AcsEventRecord();
            record.setEvent(event);
            record.setStatus("init");
            record.setCreationTime(System.currentTimeMillis());
            // A repeated reqid replaces the earlier record, which resets its status to "init" and
            // its creation time.
            this.ldb.put(reqid, record);
        }
        catch (Exception e) {
            logger.log(Level.INFO, "VNR --> exception while putting event in AcsEventLocalDB, reqid=" + event.getHeader("reqid") + ", error=" + e.getMessage(), e);
        }
    }

    @Override
    public AcsEventRecord get(String reqid) {
        try {
            return this.ldb.get(reqid);
        }
        catch (Exception e) {
            // Callers get null both for an unknown reqid and when the lookup throws.
            return null;
        }
        
    }

    @Override
    public void remove(WmsEvent event) {
        try {
            String reqid = event.getHeader("reqid");
            this.ldb.remove(reqid);
        }
        catch (Exception e) {
            logger.log(Level.INFO, "VNR --> exception while removing event from AcsEventLocalDB, reqid=" + event.getHeader("reqid") + ", error=" + e.getMessage(), e);
        }
    }

    @Override
    public void remove(String reqid) {
        try {
            this.ldb.remove(reqid);
        }
        catch (Exception e) {
            logger.log(Level.INFO, "VNR --> exception while deleting event from AcsEventLocalDB, reqid=" + reqid + ", error=" + e.getMessage(), e);
        }
    }

    @Override
    public void setStatus(WmsEvent event, String status, String error) {
        String reqid = null;
        try {
            reqid = event.getHeader("reqid");
            AcsEventRecord record = this.get(reqid);
            // Unknown or already evicted reqids are ignored without any log.
            if (record == null) {
                return;
            }
            record.setStatus(status);
            // A null error keeps whatever error the record already had.
            if (error != null) {
                record.setError(error);
            }
            // The record is already in the map and was edited in place. Putting it again keeps its
            // eviction position, because the map orders entries by first insertion.
            this.ldb.put(reqid, record);
        }
        catch (Exception e) {
            logger.info("SM-->[LDB][EXCEPTION] acsevent Error while status update data, reqID:" + reqid + ":Ex:" + e);
        }
    }
}
