/*
 * Keeps an attic of file records in Cassandra. Each record is a row in the wfsatticmapping table,
 * keyed by storage, folder, day string and a time UUID. Each day that holds records gets an entry
 * in the wfsatticindex table under the key storage_folderName. insert writes the index entry and
 * then the record. getData walks the index a few entries at a time, marks each day it reaches as
 * in progress, reads that day's records into Hashtables, and drops index entries for days that
 * have emptied. delete removes records. All statements are built with the Datastax QueryBuilder
 * and run on the session from WFSCassandraManager.
 */
package com.adventnet.wms.servercommon.wfs;

import com.adventnet.wms.servercommon.cassandra.datastax.QueryExecutor;
import com.adventnet.wms.servercommon.components.constants.ComponentConstants;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import com.datastax.driver.core.ResultSet;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.Statement;
import com.datastax.driver.core.querybuilder.Delete;
import com.datastax.driver.core.querybuilder.QueryBuilder;
import com.datastax.driver.core.querybuilder.Select;
import com.datastax.driver.core.utils.UUIDs;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

class WFSAtticCF {

    private static Logger logger = Logger.getLogger(WFSAtticCF.class.getName());
    /**
     * Table and keyspace names pass through QueryBuilder.quote before use, so they are matched as
     * quoted, case-sensitive CQL identifiers.
     */
    private static String keyspacename = "WFS";
    /**
     * Index table: one row per key and date string, where the date is either a day that holds
     * records or INPROGRESS_ plus that day once getData has reached it.
     */
    private static String cfIndex = "wfsatticindex";
    /**
     * Record table read by getSelectStatement and written by getInsertStatement; each row's value
     * column carries the string form of the WFD given to insert.
     */
    private static String cfname = "wfsatticmapping";

    /**
     * Deletes attic records for the given storage, folder and day, narrowed by dtime, entityID and
     * filePath as far as getDeleteStatement allows. Returns true when the statement runs; any
     * failure is logged, counted in StatsDB and WFSStats, and rethrown, so it never returns false.
     */
    public static boolean delete(String storage, String folderName, String date, UUID dtime, String entityID, String filePath) throws Exception {
        try {
            Statement deleteStatement = getDeleteStatement(storage, folderName, date, dtime, entityID, filePath);
            QueryExecutor.execute(WFSCassandraManager.getSession(), deleteStatement);
            return true;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "WFS-->[WFSEXCEPTION] Error at deletion of cassandra wfsattic ,storage:" + storage + "::entityID:" + entityID + "::filePath:" + filePath, ex);
            StatsDB.recordError(ComponentConstants.WFS_ENUM.getModuleCode(), ComponentConstants.WFS_ENUM.WFS_CASSANDRA_ATTIC_DELETE_FAILED.getErrorCode(), 1L);
            WFSStats.addErrorStats("WFS_CASSANDRA_ATTIC_DELETE_FAILED");
            throw ex;
        }
    }

    /**
     * Returns up to limit records whose dtime lies after start and up to end, each as a Hashtable
     * of the row's columns with the stored value under "data"; a null start, end, entityID or
     * filePath drops that filter. It walks the index two entries per query until limit records are
     * collected or no entries remain, so one call can run many queries. It also changes the index:
     * days it reaches are marked in progress, and an in-progress day with no records left has its
     * entry deleted.
     */
    public static ArrayList getData(String storage, String folderName, UUID start, UUID end, String entityID, String filePath, int limit) throws Exception {
        ArrayList<Hashtable> returnList = new ArrayList<>();
        // A limit of zero or less returns an empty list without touching Cassandra or the stats.
        if (limit <= 0) {
            logger.info("WFS--> Count less than zero in attic,  storage=" + storage + ",entityID=" + entityID);
            return returnList;
        }
        try {
            // Also passed as the time for each in-progress index insert, and used for the elapsed
            // time recorded at the end.
            long startTime = System.currentTimeMillis();
            String lastDate = null;
            // Days already queried in this call; one day can come up twice, once under its own
            // entry and once under its INPROGRESS_ entry.
            HashSet<String> queriedDates = new HashSet<>();
            // Stops when enough records are collected or the index query returns nothing; each
            // pass asks only for dates after lastDate, so the walk moves forward along the key.
            while (returnList.size() < limit) {
                // Maps a day to the index date that now stands for it, for example "d1" to
                // "INPROGRESS_d1"; insertion order keeps the days in the order the index returned
                // them.
                LinkedHashMap<String, String> indexData = new LinkedHashMap<>();
                // At most 2 index rows per read; a null lastDate on the first pass reads from the
                // start of the key.
                Statement getIndexStatement = getIndexSelectStatement(storage + "_" + folderName, lastDate, 2);
                ResultSet getIndexResult = QueryExecutor.execute(WFSCassandraManager.getSession(), getIndexStatement);
                List<Row> getIndexResultList = getIndexResult.all();
                if (getIndexResultList.size() == 0) {
                    break;
                }
                for (Row row : getIndexResultList) {
                    // Whichever branch the row takes, its date becomes the lower bound for the
                    // next index query.
                    lastDate = ("" + row.getString("date"));
                    // Index entries not yet marked are replaced by an "INPROGRESS_" entry pointing to the original date
                    if (row.getString("value") != null && !row.getString("date").equals("INPROGRESS_" + row.getString("value"))) {
                        // Example: a row with date "d1" and value "d1" is deleted and written
                        // again as date "INPROGRESS_d1", value "d1", and indexData gets d1 ->
                        // INPROGRESS_d1. Deleting first leaves only the in-progress entry for the
                        // day.
                        Statement deleteIndexStatement = getIndexDeleteStatement(storage + "_" + folderName, lastDate);
                        QueryExecutor.execute(WFSCassandraManager.getSession(), deleteIndexStatement);
                        Statement getIndexInsertStatement = getIndexInsertStatement(storage + "_" + folderName, "INPROGRESS_" + lastDate, lastDate, startTime);
                        QueryExecutor.execute(WFSCassandraManager.getSession(), getIndexInsertStatement);
                        indexData.put(lastDate, "INPROGRESS_" + lastDate);
                    } else {
                        // An entry already in progress maps its value (the original day) to its
                        // own date, giving the same day key and INPROGRESS_ value as the branch
                        // above.
                        indexData.put(row.getString("value"), lastDate);
                    }
                }
                for (String date : indexData.keySet()) {
                    // Each day's query asks only for the records still missing; for example, with
                    // limit 100 and 70 already collected it asks for 30.
                    int limitCount = limit - returnList.size();
                    if (limitCount <= 0) {
                        break;
                    }
                    // A date reached again through its in-progress entry is not queried twice.
                    if (!queriedDates.add(date)) {
                        continue;
                    }
                    Statement getStatement = getSelectStatement(storage, folderName, date, start, end, entityID, filePath, limitCount);
                    ResultSet getResult = QueryExecutor.execute(WFSCassandraManager.getSession(), getStatement);
                    List<Row> getResultList = getResult.all();
                    // A day with no matching records, whose index date is its in-progress entry,
                    // may be finished. The query above was filtered by range, entity and path, so
                    // the day is checked again without filters before its entry is removed.
                    if (getResultList.size() == 0 && indexData.get(date) != null && indexData.get(date).equals("INPROGRESS_" + date)) {
                        // Up to 5 rows, with no dtime, entity or path filter, are enough to tell
                        // whether the day still has any record.
                        Statement getIndexCheckStatement = getSelectStatement(storage, folderName, date, null, null, null, null, 5);
                        ResultSet getIndexCheckResult = QueryExecutor.execute(WFSCassandraManager.getSession(), getIndexCheckStatement);
                        List<Row> indexCheckList = getIndexCheckResult.all();
                        if (indexCheckList != null && indexCheckList.size() == 0) {
                            // Removes the INPROGRESS_ entry, so the emptied day is no longer
                            // reached through the index.
                            Statement deleteIndexStatement = getIndexDeleteStatement(storage + "_" + folderName, indexData.get(date));
                            QueryExecutor.execute(WFSCassandraManager.getSession(), deleteIndexStatement);
                        }
                    } else {
                        for (Row row : getResultList) {
                            Hashtable<String, String> data = new Hashtable<>();
                            // Rows with a null value are left out and do not count toward the
                            // limit.
                            if (row.getString("value") != null) {
                                data.put("storage", "" + row.getString("storage"));
                                data.put("foldername", "" + row.getString("foldername"));
                                data.put("date", "" + row.getString("date"));
                                // dtime is stored in the UUID's string form; the cleanup code
                                // parses it back with UUID.fromString.
                                data.put("dtime", "" + row.getUUID("dtime"));
                                data.put("entityid", "" + row.getString("entityid"));
                                data.put("filepath", "" + row.getString("filepath"));
                                data.put("data", row.getString("value"));
                                returnList.add(data);
                            }
                        }
                    }
                }
            }
            // The elapsed time of the whole walk is recorded only on success.
            WFSStats.addWFSOverallStat(DC.getServertype(), storage, folderName, "WFS_CASSANDRA_ATTIC", "GET_LIST", System.currentTimeMillis() - startTime);
            return returnList;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "WFS-->[WFSEXCEPTION] Error at get attic data From cassandra,storage:" + storage + "::entityID:" + entityID + "::filePath:" + filePath, e);
            StatsDB.recordError(ComponentConstants.WFS_ENUM.getModuleCode(), ComponentConstants.WFS_ENUM.WFS_CASSANDRA_GETATTICLIST_FAILED.getErrorCode(), 1L);
            WFSStats.addErrorStats("WFS_CASSANDRA_GETLIST_FAILED");
            throw e;
        }
    }

    /**
     * Stores a WFD under the current day and a time UUID for the current millisecond, with
     * wfd.toString() as the value. Returns true on success; otherwise it logs, counts and
     * rethrows.
     */
    public static boolean insert(WFD wfd) throws Exception {
        try {
            long dTimeMS = System.currentTimeMillis();
            String date = WFSUtil.getDateFormat(dTimeMS);
            // The index entry is written before the record, with date and value both set to the
            // day. That is the plain form that getData later turns into an in-progress entry.
            Statement indexInsertStatement = getIndexInsertStatement(wfd.getStorage() + "_" + wfd.getFolderName(), date, date, dTimeMS);
            QueryExecutor.execute(WFSCassandraManager.getSession(), indexInsertStatement);
            // UUIDs.endOf gives the greatest time-based UUID for that millisecond, so records
            // inserted in the same millisecond get the same dtime.
            UUID dTime = UUIDs.endOf(dTimeMS);
            // The same dTimeMS goes into the write as its USING TIMESTAMP value.
            Statement insertStatement = getInsertStatement(wfd.getStorage(), wfd.getFolderName(), date, dTime, wfd.getEntityID(), wfd.getSourcePath(), wfd.toString(), dTimeMS);
            QueryExecutor.execute(WFSCassandraManager.getSession(), insertStatement);
            WFSStats.addWFSOverallStat(DC.getServertype(), wfd.getStorage(), wfd.getFolderName(), "WFS_CASSANDRA_ATTIC", "INSERT", System.currentTimeMillis() - dTimeMS);
            return true;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "WFS-->[WFSEXCEPTION] Error at insertion of cassandra wfsattic ,storage:" + wfd.getStorage() + "::entityID:" + wfd.getEntityID() + "::filePath:" + wfd.getSourcePath(), e);
            StatsDB.recordError(ComponentConstants.WFS_ENUM.getModuleCode(), ComponentConstants.WFS_ENUM.WFS_CASSANDRA_ATTIC_INSERT_FAILED.getErrorCode(), 1L);
            WFSStats.addErrorStats("WFS_CASSANDRA_ATTIC_INSERT_FAILED");
            throw e;
        }
    }

    /**
     * Builds an insert of one index row; insert uses it for plain day entries and getData uses it
     * for INPROGRESS_ entries.
     */
    public static Statement getIndexInsertStatement(String key, String date, String value, long clock) throws Exception {
        Statement statement = QueryBuilder.insertInto(QueryBuilder.quote(keyspacename), QueryBuilder.quote(cfIndex)).value("key", key)
                .value("date", date).value("value", value);
        return statement;
    }

    /**
     * Selects index rows for a key, keeping only those whose date is greater than the given one
     * when that is non-null. A limit of zero or less leaves out the LIMIT clause.
     */
    private static Statement getIndexSelectStatement(String key, String date, int limit) throws Exception {
        Select.Selection selection = QueryBuilder.select();
        Select.Builder builder = selection.all();
        Select select = builder.from(QueryBuilder.quote(keyspacename), QueryBuilder.quote(cfIndex));
        Select.Where where = select.where(QueryBuilder.eq("key", key));
        if (date != null) {
            where = where.and(QueryBuilder.gt("date", date));
        }
        if (limit > 0) {
            select = where.limit(limit);
            return select;
        } else {
            return where;
        }
    }

    /**
     * With a null date there is no date condition, so the delete covers every index row under the
     * key; both callers here pass a date.
     */
    private static Statement getIndexDeleteStatement(String key, String date) {
        Delete.Selection selection = QueryBuilder.delete();
        Delete.Builder builder = selection.all();
        Delete del = builder.from(QueryBuilder.quote(keyspacename), QueryBuilder.quote(cfIndex));
        Delete.Where where = del.where(QueryBuilder.eq("key", key));
        if (date != null) {
            where = where.and(QueryBuilder.eq("date", date));
        }
        return where;
    }

    /**
     * Builds the record insert, with clock as the write timestamp.
     */
    public static Statement getInsertStatement(String storage, String folderName, String date, UUID dtime, String entityID, String filePath, String value, long clock) throws Exception {
        Statement statement = QueryBuilder.insertInto(QueryBuilder.quote(keyspacename), QueryBuilder.quote(cfname)).using(QueryBuilder.timestamp(clock))
                .value("storage", storage).value("foldername", folderName)
                .value("date", date).value("dtime", dtime)
                .value("entityid", entityID).value("filepath", filePath)
                .value("value", value);
        return statement;
    }

    /**
     * Storage, folder and day are always bound; the other filters and the limit are optional, and
     * a limit of zero or less leaves out LIMIT.
     */
    private static Statement getSelectStatement(String storage, String folderName, String date, UUID start, UUID end, String entityID, String filePath, int limit) throws Exception {
        Select.Selection selection = QueryBuilder.select();
        Select.Builder builder = selection.all();
        Select select = builder.from(QueryBuilder.quote(keyspacename), QueryBuilder.quote(cfname));
        Select.Where where = select.where(QueryBuilder.eq("storage", storage));
        where = where.and(QueryBuilder.eq("foldername", folderName));
        where = where.and(QueryBuilder.eq("date", date));
        // Start is exclusive, and end below is inclusive.
        if (start != null) {
            where = where.and(QueryBuilder.gt("dtime", start));
        }
        if (end != null) {
            where = where.and(QueryBuilder.lte("dtime", end));
        }
        if (entityID != null) {
            where = where.and(QueryBuilder.eq("entityid", entityID));
        }
        if (filePath != null) {
            where = where.and(QueryBuilder.eq("filepath", filePath));
        }
        if (limit > 0) {
            select = where.limit(limit);
            return select;
        } else {
            return where;
        }
    }

    /**
     * Each narrower condition is added only when the one before it is. entityID is ignored without
     * uuid, and filePath without entityID, so a null uuid deletes every record for that storage,
     * folder and day.
     */
    private static Statement getDeleteStatement(String storage, String folderName, String date, UUID uuid, String entityID, String filePath) {
        Delete.Selection selection = QueryBuilder.delete();
        Delete.Builder builder = selection.all();
        Delete del = builder.from(QueryBuilder.quote(keyspacename), QueryBuilder.quote(cfname));
        Delete.Where where = del.where(QueryBuilder.eq("storage", storage));
        where = where.and(QueryBuilder.eq("foldername", folderName));
        where = where.and(QueryBuilder.eq("date", date));
        if (uuid != null) {
            where = where.and(QueryBuilder.eq("dtime", uuid));
            if (entityID != null) {
                where = where.and(QueryBuilder.eq("entityid", entityID));
                if (filePath != null) {
                    where = where.and(QueryBuilder.eq("filepath", filePath));
                }
            }
        }
        return where;
    }
}
