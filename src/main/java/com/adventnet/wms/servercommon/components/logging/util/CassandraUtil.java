/*
 * Builds and runs CQL schema statements for day-numbered log tables in the WMSLOG keyspace, and
 * lists the tables that exist there. cleanup drives the rest: it takes the shared session from
 * WMSLogDatastaxManager, creates tables for today and the next five days, then drops the tables
 * from ten to five days back. Create and drop failures are logged per table and do not stop the
 * loops, so a run that partly fails still returns true.
 */
package com.adventnet.wms.servercommon.components.logging.util;

import com.adventnet.wms.servercommon.cassandra.datastax.DatastaxSession;
import com.adventnet.wms.servercommon.cassandra.datastax.QueryExecutor;
import com.adventnet.wms.servercommon.components.logging.WMSLogDatastaxManager;
import com.datastax.driver.core.ConsistencyLevel;
import com.datastax.driver.core.DataType;
import com.datastax.driver.core.RegularStatement;
import com.datastax.driver.core.ResultSet;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.SimpleStatement;
import com.datastax.driver.core.Statement;
import com.datastax.driver.core.querybuilder.QueryBuilder;
import com.datastax.driver.core.schemabuilder.SchemaBuilder;
import com.datastax.driver.core.schemabuilder.TableOptions;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CassandraUtil {

    private static final Logger LOGGER = Logger.getLogger(CassandraUtil.class.getName());

    /**
     * Rows are partitioned by (service, entityid). Within a partition they sort by prd and
     * category ascending, then newest time_uuid first, so reads get the latest entries first.
     * Compression is left to the server's default (LZ4), which the builder would name by a sub-option that Cassandra
     * no longer reads, and read repair chances, which Cassandra 4 dropped, are not set.
     */
    public static RegularStatement createWMSLogTableStatement(String keyspace, String cfname) {
        // ifNotExists lets cleanup rerun for days that already have a table. The default TTL of
        // 864000 seconds is 864000 / 86400 = 10 days, and compaction groups data into 6-hour
        // windows.
        return SchemaBuilder.createTable(QueryBuilder.quote(keyspace), QueryBuilder.quote(cfname))
                .addPartitionKey("service", DataType.text())
                .addPartitionKey("entityid", DataType.text())
                .addClusteringColumn("prd", DataType.text())
                .addClusteringColumn("category", DataType.text())
                .addClusteringColumn("time_uuid", DataType.timeuuid())
                .addColumn("message", DataType.text())
                .addColumn("milestone", DataType.text())
                .addColumn("subcategory", DataType.text())
                .addColumn("reqid", DataType.text())
                .addColumn("status", DataType.smallint())
                .addColumn("addlinfo1", DataType.text())
                .addColumn("addlinfo2", DataType.text())
                .addColumn("addlinfo3", DataType.text())
                .ifNotExists()
                .withOptions()
                .clusteringOrder("prd", SchemaBuilder.Direction.ASC)
                .clusteringOrder("category", SchemaBuilder.Direction.ASC)
                .clusteringOrder("time_uuid", SchemaBuilder.Direction.DESC)
                .bloomFilterFPChance(0.01)
                .caching(SchemaBuilder.KeyCaching.ALL, SchemaBuilder.noRows())
                .comment("")
                .compactionOptions(SchemaBuilder.timeWindowCompactionStrategy()
                    .compactionWindowSize(6)
                    .compactionWindowUnit(TableOptions.CompactionOptions.TimeWindowCompactionStrategyOptions.CompactionWindowUnit.HOURS))
                .defaultTimeToLive(864000)
                .gcGraceSeconds(60)
                .maxIndexInterval(2048)
                .memtableFlushPeriodInMillis(0)
                .minIndexInterval(128)
                .speculativeRetry(SchemaBuilder.percentile(99));
    }

    /**
     * Runs the statement at QUORUM. Any exception is logged with the table name and not rethrown,
     * so the caller cannot tell whether the table was made.
     */
    public static void createUniqueTable(String cfname, DatastaxSession session, RegularStatement statement) {
        try {
            QueryExecutor.execute(session, statement.setConsistencyLevel(ConsistencyLevel.QUORUM));
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "WMSLOG --> Error while creating table, cfname:" + cfname, e);
        }
    }

    /**
     * ifExists lets a drop for a day that never had a table pass without error.
     */
    public static RegularStatement deleteTableStatement(String keyspace, String cfname) {
        return SchemaBuilder.dropTable(QueryBuilder.quote(keyspace), QueryBuilder.quote(cfname))
                .ifExists();
    }

    /**
     * Same as createUniqueTable but for drops: QUORUM, and errors are only logged.
     */
    public static void deleteTable(String cfname, DatastaxSession session, RegularStatement statement) {
        try {
            QueryExecutor.execute(session, statement.setConsistencyLevel(ConsistencyLevel.QUORUM));
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "WMSLOG --> Error while deleting table, cfname:" + cfname, e);
        }
    }

    /**
     * On success the result holds "Available Tables" mapped to a List of names, not a String. On
     * failure it holds "Status" with an error message instead.
     */
    public static Hashtable<String, String> getTablesList(DatastaxSession session, int days) {
        Hashtable returnHash = new Hashtable();
        try {
            ArrayList<String> tables = new ArrayList<String>();

            // The keyspace is fixed to WMSLOG, and at most 31 names are fetched whatever days is.
            Statement statement = new SimpleStatement("select table_name from system_schema.tables where keyspace_name='WMSLOG' LIMIT 31");
            ResultSet resultset = QueryExecutor.execute(session, statement);
            for (Row row : resultset) {
                tables.add(row.getString("table_name"));
            }

            // Keeps the last days entries in the order returned; e.g. 31 names with days=7 gives
            // subList(24, 31). With days=0 the list is empty, and a negative days makes subList
            // throw, which lands in the catch.
            if (tables.size() <= days) {
                returnHash.put("Available Tables", tables);
            }
            else {
                returnHash.put("Available Tables", (tables.subList(tables.size() - days, tables.size())));
            }
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "WMSLOG --> Error while getting table list, days="+days, e);
            returnHash.put("Status", "Error while getting tables list");
        }
        return returnHash;
    }

    public static boolean cleanup() {
        DatastaxSession session = WMSLogDatastaxManager.getDefaultSession();

        if(session == null) {
            LOGGER.log(Level.SEVERE, "WMSLOG --> Session not initialised, aborting cassandra cf cleanup operation.");
            return false;
        }

        try {
            // Day number since the epoch in UTC: milliseconds divided by 86,400,000.
            long creationStartDay = System.currentTimeMillis() / (1000 * 60 * 60 * 24);
            // Worked case: on day 19000 tables wmslog_day19000 to wmslog_day19005 are created and
            // wmslog_day18990 to wmslog_day18995 are dropped. Both bounds are inclusive, so six of
            // each.
            long creationEndDay = creationStartDay + 5;
            long deletionStartDay = creationStartDay - 10;
            long deletionEndDay = creationStartDay - 5;

            String cfname = null;
            RegularStatement statement = null;
            for (long creationDay = creationStartDay; creationDay <= creationEndDay; creationDay++) {
                cfname = "wmslog_day" + creationDay;
                statement = CassandraUtil.createWMSLogTableStatement("WMSLOG", cfname);
                CassandraUtil.createUniqueTable(cfname, session, statement);
                // This line is written whatever the outcome, since createUniqueTable keeps its own
                // errors.
                LOGGER.info("WMSLOG --> Created new table, cfname : " + cfname);
            }

            // Days -4 to -1 are neither created nor dropped here, so the kept tables run from four
            // days back to five days ahead.
            for (long deletionDay = deletionStartDay; deletionDay <= deletionEndDay; deletionDay++) {
                cfname = "wmslog_day" + deletionDay;
                statement = CassandraUtil.deleteTableStatement("WMSLOG", cfname);
                CassandraUtil.deleteTable(cfname, session, statement);
                LOGGER.info("WMSLOG --> Dropped table, cfname : " + cfname);
            }
            return true;
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "WMSLOG --> Error while executing cassandra cleanup", e);
            return false;
        }
    }
}
