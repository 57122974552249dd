/*
 * Reads, writes and deletes rows of the Cassandra table "WFS"."wfsfilemapping", each holding a
 * serialized WFD in its value column. Rows are partitioned by storage and entityid and ordered
 * within a partition by foldername, filepath and ctime. Public methods build a statement with a
 * private builder and run it through QueryExecutor on the WFSCassandraManager session. getData,
 * insertData and deleteData record timings in WFSStats. Failures are logged, counted in StatsDB
 * and WFSStats, and rethrown, except in getCleanupData, which only logs. getData fetches one row
 * or a ctime range. getAllData moves toward smaller clustering keys across versions, file paths
 * and folders. getCleanupData pages through the whole table by partition token.
 */
package com.adventnet.wms.servercommon.wfs;

import com.adventnet.wms.servercommon.cassandra.datastax.QueryExecutor;
import com.adventnet.wms.servercommon.components.constants.ComponentConstants;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import com.datastax.driver.core.ResultSet;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.SimpleStatement;
import com.datastax.driver.core.Statement;
import com.datastax.driver.core.querybuilder.Delete;
import com.datastax.driver.core.querybuilder.QueryBuilder;
import com.datastax.driver.core.querybuilder.Select;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

class WFSFileMappingCF {

    private static Logger logger = Logger.getLogger(WFSFileMappingCF.class.getName());
    /**
     * The builders quote both names so the mixed-case keyspace keeps its case. The same names are
     * also written literally in the raw CQL of getCleanupData and getCleanupStatement, so a change
     * here must be made there too.
     */
    private static String cfname = "wfsfilemapping";
    private static String keyspacename = "WFS";

    public static Hashtable getData(WFD wfd) throws Exception {
        // With a tuuid, start and end are the same UUID and the limit is 1, which
        // getSelectStatement turns into an exact ctime match when the folder and path are set.
        // Without a tuuid, both bounds are null and the first row reached under the other filters
        // is returned.
        ArrayList<Hashtable> returnList = getData(wfd, 1, wfd.getTuuid() != null ? UUID.fromString(wfd.getTuuid()) : null, wfd.getTuuid() != null ? UUID.fromString(wfd.getTuuid()) : null);
        // Returns null when no row matched or when the matched row had a null value.
        if (returnList.size() == 1) {
            return returnList.get(0);
        }
        return null;
    }

    public static ArrayList getData(WFD wfd, int limit, UUID start, UUID end) throws Exception {
        ArrayList<Hashtable> returnList = new ArrayList<Hashtable>();
        // A null wfd returns an empty list instead of throwing.
        if (wfd == null) {
            logger.info("WFS--> WFSFileMappingCF getData, wfd is null");
            return returnList;
        }
        try {

            long startTime = System.currentTimeMillis();
            Statement getStatement = getSelectStatement(wfd, start, end, limit);
            ResultSet getResult = QueryExecutor.execute(WFSCassandraManager.getSession(), getStatement);

            List<Row> getResultList = getResult.all();
            if (getResultList.size() == 0) {
                return returnList;
            }

            for (Row row : getResultList) {
                Hashtable<String, String> data = new Hashtable<String, String>();

                // Rows with a null value are skipped. The other columns are prefixed with "", so a
                // null column is stored as the string "null".
                if (row.getString("value") != null) {
                    data.put("storage", "" + row.getString("storage"));
                    data.put("entityID", "" + row.getString("entityID"));
                    data.put("foldername", "" + row.getString("foldername"));
                    data.put("filepath", "" + row.getString("filepath"));
                    data.put("ctime", "" + row.getUUID("ctime"));
                    data.put("data", row.getString("value"));
                    returnList.add(data);
                }
            }
            // GET is recorded when exactly one entry was kept and GET_LIST otherwise. An empty
            // result has already returned and records no timing.
            if (returnList.size() == 1) {
                WFSStats.addWFSOverallStat(DC.getServertype(), wfd.getStorage(), wfd.getFolderName(), "WFS_CASSANDRA", "GET", System.currentTimeMillis() - startTime);
            } else {
                WFSStats.addWFSOverallStat(DC.getServertype(), wfd.getStorage(), wfd.getFolderName(), "WFS_CASSANDRA", "GET_LIST", System.currentTimeMillis() - startTime);
            }
            return returnList;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "WFS-->[WFSEXCEPTION] Error at getdataFrom cassandra,storage:" + wfd.getStorage() + "::entityID:" + wfd.getEntityID() + "::filePath:" + wfd.getDfsFilePath(), e);
            StatsDB.recordError(ComponentConstants.WFS_ENUM.getModuleCode(), ComponentConstants.WFS_ENUM.WFS_CASSANDRA_GETLIST_FAILED.getErrorCode(), 1L);
            WFSStats.addErrorStats("WFS_CASSANDRA_GETLIST_FAILED");
            throw e;
        }
    }

    public static ArrayList<WFD> getAllData(WFD wfd, int limit, String type) throws Exception {
        ArrayList<WFD> returnList = new ArrayList<WFD>();
        try {
            long startTime = System.currentTimeMillis();
            Statement getStatement = getSelectAllStatement(wfd, limit, type);
            ResultSet getResult = QueryExecutor.execute(WFSCassandraManager.getSession(), getStatement);

            List<Row> getResultList = getResult.all();

            // Only for "ALL" with a folder, the rest of the limit is filled from two more scopes.
            // For example, with limit 10 and 4 rows returned, VERSION is asked for 6; if that
            // returns 3, FILEPATH is asked for 3. When the first query fills the limit, neither
            // follow-up runs.
            if (type != null && type.equals("ALL") && wfd.getFolderName() != null && getResultList.size() < limit) {
                type = "VERSION";
                getStatement = getSelectAllStatement(wfd, limit - getResultList.size(), type);
                getResult = QueryExecutor.execute(WFSCassandraManager.getSession(), getStatement);
                getResultList.addAll(getResult.all());
                if (getResultList.size() < limit) {
                    type = "FILEPATH";
                    getStatement = getSelectAllStatement(wfd, limit - getResultList.size(), type);
                    getResult = QueryExecutor.execute(WFSCassandraManager.getSession(), getStatement);
                    getResultList.addAll(getResult.all());
                }
            }

            if (getResultList.size() == 0) {
                return returnList;
            }

            for (Row row : getResultList) {
                // Each value string is parsed back into a WFD; rows whose value is null are
                // dropped.
                if (row.getString("value") != null) {
                    returnList.add(new WFD(row.getString("value")));
                }
            }
            return returnList;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "WFS-->[WFSEXCEPTION] Error at getALLdataFrom cassandra,storage:" + wfd.getStorage() + "::entityID:" + wfd.getEntityID() + "::filePath:" + wfd.getSourcePath(), e);
            StatsDB.recordError(ComponentConstants.WFS_ENUM.getModuleCode(), ComponentConstants.WFS_ENUM.WFS_CASSANDRA_GETLIST_FAILED.getErrorCode(), 1L);
            WFSStats.addErrorStats("WFS_CASSANDRA_GETLIST_FAILED");
            throw e;
        }
    }
    
    /**
     * Reads one page of rows in token order and returns the expired entries under "result". A page
     * that fills the limit takes the rest of its last partition too. The storage and entityID of
     * the last row read are returned as the cursor for the next call.
     * Exceptions are logged, not thrown. Hashtable rejects null, so a null storage or entityID leaves those
     * keys absent.
     */
    public static Hashtable getCleanupData(String storage, String entityID, int limit) {
        Hashtable resultHash = new Hashtable();
        ArrayList<WFD> returnList = new ArrayList();
        resultHash.put("result", returnList);
        Statement statement = null;
        ResultSet result = null;
        try {
            statement = getCleanupStatement(storage, entityID, limit);
            WFSCassandraManager.getSession();
            result = QueryExecutor.execute(WFSCassandraManager.getSession(), statement);
            // The rows are copied into a list this method owns before any follow-up rows are
            // appended to it.
            List<Row> rows = new ArrayList<Row>(result.all());
            if (rows.size() >= limit) {
                // A full page may end inside its last partition; the rows after its last one are read too.
                Row last = rows.get(rows.size() - 1);
                // The tuple comparison selects the rows strictly after the last row inside the
                // same partition. No LIMIT is set, because the next page starts at the next
                // partition token, so any rows left here would never be scanned.
                rows.addAll(QueryExecutor.execute(WFSCassandraManager.getSession(), new SimpleStatement("SELECT * FROM \"WFS\".\"wfsfilemapping\" WHERE storage = ? AND entityid = ? AND (foldername, filepath, ctime) > (?, ?, ?)",
                        last.getString("storage"), last.getString("entityid"), last.getString("foldername"), last.getString("filepath"), last.getUUID("ctime"))).all());
            }
            for (Row row : rows) {
                // The cursor moves with every row read, not only expired ones, so the next page
                // starts after the last partition scanned.
                storage = row.getString("storage");
                entityID = row.getString("entityid");
                UUID tuuid = row.getUUID("ctime");
                // The row's age comes from its time-based ctime UUID. WFSUtil decides whether that
                // time has expired.
                long time = WFSUtil.getTimeFromUUID(tuuid);
                
                if (WFSUtil.isExpiredWFSTime(time)) {
                    // A WFD is parsed from the value only for expired rows, so unexpired rows cost
                    // no parsing.
                    WFD wfd = new WFD(row.getString("value"));
                    WFSStats.wfsValidityTimeHit(storage, wfd.getFolderName(), time, "wfsCleanup");
                    returnList.add(wfd);
                    logger.info("SM-->[WFS][CLEAN] wfsCleanup expired for storage::" + wfd.getStorage() + "::entityID:" + entityID + "::time:" + time);
                }
            }
            // If the page was empty, the loop never ran and the input cursor is returned
            // unchanged. If an exception was thrown, these puts are skipped and "result" holds the
            // expired entries collected so far.
            resultHash.put("storage", storage);
            resultHash.put("entityID", entityID);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "WFS-->[WFSEXCEPTION] Error at wfsCleanup scan of cassandra wfsfilemapping ,storage:" + storage + "::entityID:" + entityID, e);
        }
        return resultHash;
    }

    public static boolean insertData(String storage, String entityID, String folderName, String filePath, UUID tuuid, String data) throws Exception {
        try {
            long startTime = System.currentTimeMillis();
            // The write timestamp is read separately from startTime, just before the statement is
            // built.
            Statement insertStatement = getInsertStatement(storage, entityID, folderName, filePath, tuuid, data, System.currentTimeMillis());

            QueryExecutor.execute(WFSCassandraManager.getSession(), insertStatement);
            WFSStats.addWFSOverallStat(DC.getServertype(), storage, folderName, "WFS_CASSANDRA", "INSERT", System.currentTimeMillis() - startTime);
            return true;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "WFS-->[WFSEXCEPTION] Error at insertion of cassandra wfsfilemapping ,storage:" + storage + "::entityID:" + entityID + "::filePath:" + filePath, e);
            StatsDB.recordError(ComponentConstants.WFS_ENUM.getModuleCode(), ComponentConstants.WFS_ENUM.WFS_CASSANDRA_INSERT_FAILED.getErrorCode(), 1L);
            WFSStats.addErrorStats("WFS_CASSANDRA_INSERT_FAILED");
            throw e;
        }
    }

    public static boolean deleteData(WFD wfd) throws Exception {
        if (wfd == null) {
            logger.info("WFS--> WFSFileMappingCF deleteData, wfd is null");
            return false;
        }
        try {
            long startTime = System.currentTimeMillis();
            Statement deleteStatement = getDeleteStatement(wfd);
            QueryExecutor.execute(WFSCassandraManager.getSession(), deleteStatement);
            WFSStats.addWFSOverallStat(DC.getServertype(), wfd.getStorage(), wfd.getFolderName(), "WFS_CASSANDRA", "DELETE", System.currentTimeMillis() - startTime);
            return true;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "WFS-->[WFSEXCEPTION] Error at deletion of cassandra wfsfilemapping ,storage:" + wfd.getStorage() + "::entityID:" + wfd.getEntityID() + "::filePath:" + wfd.getSourcePath(), e);
            StatsDB.recordError(ComponentConstants.WFS_ENUM.getModuleCode(), ComponentConstants.WFS_ENUM.WFS_CASSANDRA_DELETE_FAILED.getErrorCode(), 1L);
            WFSStats.addErrorStats("WFS_CASSANDRA_DELETE_FAILED");
            throw e;
        }
    }

    private static Statement getInsertStatement(String storage, String entityID, String folderName, String filePath, UUID ctime, String value, long clock) throws Exception {
        // USING TIMESTAMP fixes the write time to clock, and Cassandra keeps the value with the
        // larger timestamp when writes to the same cells conflict.
        Statement statement = QueryBuilder.insertInto(QueryBuilder.quote(keyspacename), QueryBuilder.quote(cfname))
                .using(QueryBuilder.timestamp(clock))
                .value("storage", storage)
                .value("entityid", entityID)
                .value("foldername", folderName)
                .value("filepath", filePath)
                .value("ctime", ctime)
                .value("value", value);
        return statement;
    }

    private static Statement getSelectStatement(WFD wfd, UUID start, UUID end, int limit) throws Exception {
        Select.Selection selection = QueryBuilder.select();
        com.datastax.driver.core.querybuilder.Select.Builder builder = selection.all();
        Select select = builder.from(QueryBuilder.quote(keyspacename), QueryBuilder.quote(cfname));
        // Storage and entityid are always bound. Without a folder name, the query covers the whole
        // partition up to the limit.
        Select.Where where = select.where(QueryBuilder.eq("storage", wfd.getStorage()));
        where = where.and(QueryBuilder.eq("entityid", wfd.getEntityID()));
        // When a folder is given but no path, the filter is foldername <= folder, which takes that
        // folder and all folders that sort before it.
        if (wfd.getFolderName() != null) {
            if (wfd.getSourcePath() != null) {
                where = where.and(QueryBuilder.eq("foldername", wfd.getFolderName()));
                where = where.and(QueryBuilder.eq("filepath", wfd.getSourcePath()));
                // With the full key bound, at most one row can match, so the statement is returned
                // without a LIMIT.
                if (start != null && limit == 1) {
                    where = where.and(QueryBuilder.eq("ctime", start));
                    return select;
                } else {
                    // start is the upper bound and end the lower one, so start T2 and end T1
                    // select rows with T1 <= ctime <= T2.
                    if (start != null) {
                        where = where.and(QueryBuilder.lte("ctime", start));
                    }
                    if (end != null) {
                        where = where.and(QueryBuilder.gte("ctime", end));
                    }
                }
            } else {
                where = where.and(QueryBuilder.lte("foldername", wfd.getFolderName()));
            }
        }
        // A zero or negative limit becomes 1, so the LIMIT clause is always positive.
        if (limit <= 0) {
            limit = 1;
        }
        select = where.limit(limit);
        return select;

    }
    
    private static Statement getSelectAllStatement(WFD wfd, int limit, String type) throws Exception {
        Select.Selection selection = QueryBuilder.select();
        com.datastax.driver.core.querybuilder.Select.Builder builder = selection.all();
        Select select = builder.from(QueryBuilder.quote(keyspacename), QueryBuilder.quote(cfname));
        Select.Where where = select.where(QueryBuilder.eq("storage", wfd.getStorage()));
        where = where.and(QueryBuilder.eq("entityid", wfd.getEntityID()));
        if (wfd.getFolderName() != null) {
            // FILEPATH takes folders strictly before this one. VERSION takes smaller file paths in
            // this folder. Any other type, including null, stays on this folder.
            if (type != null && type.equals("FILEPATH")) {
                where = where.and(QueryBuilder.lt("foldername", wfd.getFolderName()));
            } else if (type != null && type.equals("VERSION")) {
                where = where.and(QueryBuilder.eq("foldername", wfd.getFolderName()));
                if (wfd.getSourcePath() != null) {
                    where = where.and(QueryBuilder.lt("filepath", wfd.getSourcePath()));
                }
            } else {
                where = where.and(QueryBuilder.eq("foldername", wfd.getFolderName()));
                if (wfd.getSourcePath() != null) {
                    // With a tuuid, only this file's versions at or before that ctime match.
                    // Without one, this path and every smaller path in the folder match.
                    if (wfd.getTuuid() != null) {
                        where = where.and(QueryBuilder.eq("filepath", wfd.getSourcePath()));
                        where = where.and(QueryBuilder.lte("ctime", UUID.fromString(wfd.getTuuid())));
                    } else {
                        where = where.and(QueryBuilder.lte("filepath", wfd.getSourcePath()));
                    }
                }
            }
        }
        // The same zero-or-negative guard as in getSelectStatement; getAllData always passes a
        // positive remainder for its follow-up queries.
        if (limit <= 0) {
            limit = 1;
        }
        select = where.limit(limit);
        return select;
    }

    private static Statement getDeleteStatement(WFD wfd) {
        Delete.Selection selection = QueryBuilder.delete();
        Delete.Builder builder = selection.all();
        Delete del = builder.from(QueryBuilder.quote(keyspacename), QueryBuilder.quote(cfname));
        Delete.Where where = del.where(QueryBuilder.eq("storage", wfd.getStorage()));
        where = where.and(QueryBuilder.eq("entityid", wfd.getEntityID()));
        // The delete narrows as far as the fields allow. Storage and entityid alone remove the
        // whole partition, a folder removes that folder's rows, a path removes all of that file's
        // versions, and a tuuid removes one row.
        if (wfd.getFolderName() != null) {
            where = where.and(QueryBuilder.eq("foldername", wfd.getFolderName()));
            if (wfd.getSourcePath() != null) {
                where = where.and(QueryBuilder.eq("filepath", wfd.getSourcePath()));
                if (wfd.getTuuid() != null) {
                    where = where.and(QueryBuilder.eq("ctime", UUID.fromString(wfd.getTuuid())));
                }
            }
        }

        return where;
    }

    private static Statement getCleanupStatement(String storage, String entityID, int limit) {
        Select.Selection selection = QueryBuilder.select();
        com.datastax.driver.core.querybuilder.Select.Builder builder = selection.all();
        Select select = builder.from(QueryBuilder.quote(keyspacename), QueryBuilder.quote(cfname));
        // Both cursor values are needed. If either is null, the scan starts from the lowest token,
        // which is how the first page is read.
        if (storage != null && entityID != null) {
            // Continue scanning after the token of the last seen partition
            StringBuilder stmt = new StringBuilder();
            // LIMIT counts rows, not partitions, which is why getCleanupData reads the remaining
            // rows of the last partition when a page comes back full.
            stmt.append("SELECT * FROM \"WFS\".\"wfsfilemapping\" WHERE ").append("token(storage,entityid) >").append("token(?,?)").append(" LIMIT ").append(limit).append(";");
            return new SimpleStatement(stmt.toString(), storage, entityID);
        }
        select.limit(limit);
        return select;
    }
}
