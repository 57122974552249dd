/*
 * Handles admin requests for the day-numbered WMSLOG log tables. The "opr" parameter picks the
 * action: create tables for a run of days, delete one named table, list tables, or by default
 * report whether the default Datastax session exists. Each branch fetches that session first and
 * stops with a "Status" message if it is null. Results go back as Hashtable entries, mostly under
 * "Status".
 */
package com.adventnet.wms.servercommon.components.executor;

import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.servercommon.cassandra.datastax.DatastaxSession;
import com.adventnet.wms.servercommon.components.logging.WMSLogDatastaxManager;
import com.adventnet.wms.servercommon.components.logging.util.CassandraUtil;
import com.adventnet.wms.servercommon.runtime.WmsRuntime;
import com.datastax.driver.core.RegularStatement;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WmsLoggerRuntime extends WmsRuntime {

    private static Logger logger = Logger.getLogger(WmsLoggerRuntime.class.getName());

    @Override
    public Hashtable getInfo(Hashtable params) {
        Hashtable returnHash = new Hashtable(); // NO I18N
        String role = (String) params.get("_role"); //NO I18N
        if (!role.contains("admin")) {
            returnHash.put("Status", "You are not authorised to do this operation"); //No I18N
            return returnHash;
        }
        String opr = (String) params.get("opr"); //NO I18N
        // A missing or empty opr falls through to the default branch, which only checks the
        // session.
        if (CommonUtil.isEmpty(opr)) {
            opr = "default"; //NO I18N
        }
        try {
            switch (opr) {

                case "create": { //NO I18N
                    // Values outside 0 to 30 are replaced by 1, so "45" creates one table. A
                    // non-number ends the request with "Invalid Days".
                    int days = 0;
                    try {
                        days = Integer.parseInt((String) params.get("days"));
                        if (days < 0 || days >= 31) {
                            days = 1;
                        }
                    } catch (Exception e) {
                        returnHash.put("Status", "Invalid Days"); //NO I18N
                        return returnHash;
                    }
                    try {
                        String cfname = "";
                        // Integer division turns the epoch milliseconds into a whole day count in
                        // UTC. For example, 1700000000000 / 86400000 gives 19675.
                        long startDay = System.currentTimeMillis() / (1000 * 60 * 60 * 24);
                        long endDay = startDay + days;
                        DatastaxSession session = WMSLogDatastaxManager.getDefaultSession();
                        if (session == null) {
                            returnHash.put("Status", "Session Not Initialised"); //NO I18N
                            return returnHash;
                        }
                        RegularStatement statement = null;
                        // Creates one table per day in the half-open range [startDay, endDay). For
                        // example, days=3 from day 19675 gives wmslog_day19675, wmslog_day19676
                        // and wmslog_day19677. With days=0 the loop does not run, yet the status
                        // still reports 0 days.
                        for (long date = startDay; date < endDay; date++) {
                            cfname = "wmslog_day" + date; //NO I18N
                            statement = CassandraUtil.createWMSLogTableStatement("WMSLOG", cfname);
                            CassandraUtil.createUniqueTable(cfname, session, statement);
                        }
                        returnHash.put("Status", "Table created for " + days + " Day(s)"); //NO I18N
                        returnHash.put("Start Day", startDay); //NO I18N
                        // Reported as the last day created, so the range shown is inclusive.
                        returnHash.put("End Day", endDay - 1L); //NO I18N
                    } catch (Exception e) {
                        logger.log(Level.SEVERE, "WMSLOG --> Error while creating Table(s)", e); //NO I18N
                        returnHash.put("Status", "Error while creating table(s)"); //NO I18N
                    }
                    break;
                }
                case "delete": { //NO I18N
                    try {
                        String cfname = (String) params.get("cfname"); //NO I18N
                        if (CommonUtil.isEmpty(cfname)) {
                            returnHash.put("Status", "Enter cfname"); //NO I18N
                            return returnHash;
                        }
                        // Only names with the wmslog_day prefix are passed on for deletion. An
                        // empty name has already returned above.
                        if (!CommonUtil.isEmpty(cfname) && !cfname.startsWith("wmslog_day")) { //NO I18N
                            returnHash.put("Status", "Enter valid cfname, should start with wmslog_day"); //NO I18N
                            return returnHash;
                        }
                        DatastaxSession session = WMSLogDatastaxManager.getDefaultSession();
                        if (session == null) {
                            returnHash.put("Status", "Session Not Initialised"); //NO I18N
                            return returnHash;
                        }
                        RegularStatement statement = CassandraUtil.deleteTableStatement("WMSLOG", cfname);
                        CassandraUtil.deleteTable(cfname, session, statement);
                        returnHash.put("Status", "Table " + cfname + " deleted successfully"); //NO I18N
                    } catch (Exception e) {
                        logger.log(Level.SEVERE, "WMSLOG --> Error while deleting table", e); //NO I18N
                        returnHash.put("Status", "Error while deleting tables"); //NO I18N
                    }
                    break;
                }
                case "gettables": { //NO I18N
                    // Unlike create, a bad or out-of-range value here falls back to 15 instead of
                    // failing the request.
                    int days = 15;
                    try {
                        days = Integer.parseInt((String) params.get("days"));
                        if (days < 0 || days >= 31) {
                            days = 15;
                        }
                    } catch (Exception e) {
                        days = 15;
                    }
                    DatastaxSession session = WMSLogDatastaxManager.getDefaultSession();
                    if (session == null) {
                        returnHash.put("Status", "Session Not Initialised"); //NO I18N
                        return returnHash;
                    }
                    // Replaces the whole result map with the list built by CassandraUtil.
                    returnHash = CassandraUtil.getTablesList(session, days);
                    break;
                }
                default: {
                    if (WMSLogDatastaxManager.getDefaultSession() == null) {
                        returnHash.put("Status", "Session Not Initialised"); //NO I18N
                        return returnHash;
                    }
                    returnHash.put("Status", "Session initiated"); //NO I18N
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "WMSLOG --> Error while processing cf create request", e); //NO I18N
        }
        return returnHash;
    }

}
