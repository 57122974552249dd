/*
 * Builds, caches and tears down DataStax driver Cluster and Session objects, one pair per cluster
 * id and keyspace, stored in two concurrent maps under the key clusterid + "." + keyspacename. The
 * service-based initialize reads one cluster's settings from TPInventoryManager into a ClusterProp
 * table and passes it to the general initialize. The general initialize reads every setting
 * through getProp, which fills some gaps from the inventory and the rest from static defaults,
 * then connects while holding a per-pair lock. A failed connect closes and unregisters whatever it
 * opened, records error stats and rethrows, and each connect attempt records a connection-init
 * stat. The destroy methods close sessions before clusters, and a default session is tracked
 * across all of these calls.
 */
package com.adventnet.wms.servercommon.cassandra.datastax;

import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.servercommon.LockManager;
import com.adventnet.wms.servercommon.cassandra.CassandraStats;
import com.adventnet.wms.servercommon.cassandra.CassandraStatsInterface;
import com.adventnet.wms.servercommon.components.constants.ComponentConstants;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.grid.TPInventoryManager;
import com.adventnet.wms.servercommon.grid.tpinventory.CassCluster;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import com.datastax.driver.core.AuthProvider;
import com.datastax.driver.core.Cluster;
import com.datastax.driver.core.ConsistencyLevel;
import com.datastax.driver.core.EndPoint;
import com.datastax.driver.core.PlainTextAuthProvider;
import com.datastax.driver.core.PoolingOptions;
import com.datastax.driver.core.ProtocolOptions;
import com.datastax.driver.core.ProtocolVersion;
import com.datastax.driver.core.QueryLogger;
import com.datastax.driver.core.QueryOptions;
import com.datastax.driver.core.Session;
import com.datastax.driver.core.exceptions.CoordinatorException;
import com.datastax.driver.core.exceptions.NoHostAvailableException;
import com.datastax.driver.core.policies.DCAwareRoundRobinPolicy;
import com.datastax.driver.core.policies.DefaultRetryPolicy;
import com.datastax.driver.core.policies.LoadBalancingPolicy;
import com.datastax.driver.core.policies.Policies;
import com.datastax.driver.core.policies.ReconnectionPolicy;
import com.datastax.driver.core.policies.RetryPolicy;
import com.datastax.driver.core.policies.TokenAwarePolicy;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * All state is static, so every caller in the process shares the same maps, lock manager and
 * default session.
 */
public class DatastaxManager {

    private static final Logger LOGGER = Logger.getLogger(DatastaxManager.class.getName());

    /**
     * One Cluster per cluster id and keyspace pair, so two keyspaces under the same cluster id get
     * separate Cluster objects. Entries are added only after a successful connect and removed when
     * that cluster is closed.
     */
    private static final Map<String, Cluster> CLUSTERMAP = new ConcurrentHashMap<>();
    /**
     * Uses the same key as CLUSTERMAP and is read through getDatastaxSession. A session is stored
     * only once cluster.connect has returned.
     */
    private static final Map<String, DatastaxSession> CLUSTERSESSIONMAP = new ConcurrentHashMap<>();

    /**
     * Starts as "DC1" and is replaced by the datacenter.name system property at each initialize
     * call when that property is set. Within this class it is only read by getDatacenter.
     */
    private static String datacenter = "DC1";

    /**
     * Only stored and returned through setStatsHandler and getStatsHandler.
     */
    private static CassandraStatsInterface stats = null;
    /**
     * Locks are taken per clusterid + "_" + keyspacename. This key uses an underscore, unlike the
     * dot used for the maps, and every lock is released in initialize's outer finally.
     */
    private static LockManager lockManager = new LockManager();

    /**
     * Holds the first session created, or the latest one created with isdefault true. It is reset
     * to null when that session fails during init or is removed by destroy(clusterid,
     * keyspacename).
     */
    private static DatastaxSession defaultsession = null;

    /**
     * Set from the server.type system property at each initialize call, and keeps its previous
     * value when the property is absent.
     */
    public static String server;

    /**
     * Returns null when no session is stored for the pair. For example, ("chat_msgs", "msgs")
     * looks up the key "chat_msgs.msgs".
     */
    public static DatastaxSession getDatastaxSession(String clusterid, String keyspacename) {
        return CLUSTERSESSIONMAP.get(clusterid + "." + keyspacename);
    }

    //Cluster props
    public static enum ClusterProp {
        /**
         * The value must be a String[] because initialize casts it before passing it to
         * addContactPoints.
         */
        CONTACTPOINTS,
        CLUSTERNAME,
        QUERYOPTIONS, //consistency
        RETRYPOLICY,
        LOADBALANCINGPOLICY,//data center
        RECONNECTIONPOLICY,
        COMPRESSION,
        PROTOCOLVERSION,
        POOLINGOPTIONS, 
        AUTHPROVIDER,
        /**
         * Has no entry in DEFAULTPROPS, so unless a caller supplies a Hashtable<QueryLoggerProp,
         * Object> here, no query logger is registered.
         */
        QUERYLOGGER,
    };

    //Query Logger
    public static enum QueryLoggerProp {
        /**
         * registerQueryLogger casts this value to Long and the other three to Integer, so callers
         * must store these boxed types.
         */
        SLOW_QUERY_THRESHOLD_MS,
        MAX_QUERY_STRING_LENGTH,
        MAX_PARAMETER_VALUE_LENGTH,
        MAX_LOGGED_PARAMETERS
    };
    
    /**
     * Turns the inventory's protocol version strings into driver enums. Keys are lower-case, so a
     * value such as "V4" finds no entry.
     */
    private static Hashtable<String, ProtocolVersion> protocolVersionHash = new Hashtable<String, ProtocolVersion>();
    
    static {
        protocolVersionHash.put("v1", ProtocolVersion.V1);
        protocolVersionHash.put("v2", ProtocolVersion.V2);
        protocolVersionHash.put("v3", ProtocolVersion.V3);
        protocolVersionHash.put("v4", ProtocolVersion.V4);
    }

    /**
     * Fallback values used by getProp when a caller's table lacks a key. The default QueryOptions
     * and PoolingOptions objects are single instances shared by every Cluster built from the
     * defaults.
     */
    private static final Hashtable<ClusterProp, Object> DEFAULTPROPS = new Hashtable<ClusterProp, Object>() {
        {
            
            // A one-element array holding localhost. For a table without contact points, getProp
            // first tries the inventory seeds, so this value is reached only when that lookup
            // throws.
            put(ClusterProp.CONTACTPOINTS, "localhost".split(","));
            put(ClusterProp.CLUSTERNAME, "ACS");
            put(ClusterProp.QUERYOPTIONS, new QueryOptions().setConsistencyLevel(ConsistencyLevel.LOCAL_QUORUM));
            put(ClusterProp.RETRYPOLICY, DefaultRetryPolicy.INSTANCE);
            // Uses local DC "DC1". Like the contact points, it is reached only when getProp's
            // inventory lookup for the primary DC fails.
            put(ClusterProp.LOADBALANCINGPOLICY, new TokenAwarePolicy(DCAwareRoundRobinPolicy.builder().withLocalDc("DC1").build()));
            put(ClusterProp.RECONNECTIONPOLICY, Policies.defaultReconnectionPolicy());
            put(ClusterProp.COMPRESSION, ProtocolOptions.Compression.LZ4);
            put(ClusterProp.POOLINGOPTIONS, new PoolingOptions());
            put(ClusterProp.AUTHPROVIDER, AuthProvider.NONE);
            put(ClusterProp.PROTOCOLVERSION, ProtocolVersion.NEWEST_SUPPORTED);
            
        }
    };

    /**
     * Builds a new table on each call, so a caller can change it before storing it under
     * ClusterProp.QUERYLOGGER. The 5000l literal makes the threshold a Long, matching the cast in
     * registerQueryLogger.
     */
    public static Hashtable<QueryLoggerProp, Object> getDefaultQueryLoggerProps() {
        Hashtable<QueryLoggerProp, Object> defaultqueryloggerprops = new Hashtable<>();
        defaultqueryloggerprops.put(QueryLoggerProp.SLOW_QUERY_THRESHOLD_MS, 5000l);
        defaultqueryloggerprops.put(QueryLoggerProp.MAX_QUERY_STRING_LENGTH, 500);
        defaultqueryloggerprops.put(QueryLoggerProp.MAX_PARAMETER_VALUE_LENGTH, 50);
        defaultqueryloggerprops.put(QueryLoggerProp.MAX_LOGGED_PARAMETERS, 50);

        return defaultqueryloggerprops;
    }

    /**
     * For CONTACTPOINTS, LOADBALANCINGPOLICY and AUTHPROVIDER, a missing value is looked up in
     * TPInventoryManager by CLUSTERNAME and written back into the caller's table, so later calls
     * for the same prop skip the lookup. Every other prop returns the caller's value or the
     * DEFAULTPROPS value.
     */
    private static Object getProp(Hashtable<ClusterProp, Object> props, ClusterProp prop) {
        
        try{
            if(prop == ClusterProp.CONTACTPOINTS) {
                if(!props.containsKey(ClusterProp.CONTACTPOINTS) || props.get(ClusterProp.CONTACTPOINTS) == null) {
                        // If CLUSTERNAME is absent, String.valueOf turns the null into the text
                        // "null", and that text is used as the cluster name for the lookup.
                        List<String> primarySeeds = TPInventoryManager.Cassandra.getPrimarySeeds(String.valueOf(props.get(ClusterProp.CLUSTERNAME)));
                    // The empty array only gives toArray its element type, so the result is a
                    // String[] sized to the seed list.
                    String[] typeCastArray = new String[0];
                    // The seeds are written into props, so they apply to this caller's cluster
                    // only.
                    props.put(ClusterProp.CONTACTPOINTS, (primarySeeds.toArray(typeCastArray)));
                }
            } else if(prop == ClusterProp.LOADBALANCINGPOLICY) {
                if(!props.containsKey(ClusterProp.LOADBALANCINGPOLICY) || props.get(ClusterProp.LOADBALANCINGPOLICY) == null) {
                    String primaryDC =  TPInventoryManager.Cassandra.getPrimaryDCName(String.valueOf(props.get(ClusterProp.CLUSTERNAME)));
                    // A token-aware policy wrapped around DC-aware round robin, with the local DC
                    // set to the inventory's primary DC.
                    props.put(ClusterProp.LOADBALANCINGPOLICY, new TokenAwarePolicy(DCAwareRoundRobinPolicy.builder().withLocalDc(primaryDC).build()));
                }
            } else if(prop == ClusterProp.AUTHPROVIDER) {
                if(!props.containsKey(ClusterProp.AUTHPROVIDER) || props.get(ClusterProp.AUTHPROVIDER) == null) {
                    String username =  TPInventoryManager.Cassandra.getUserName(String.valueOf(props.get(ClusterProp.CLUSTERNAME)));
                    String password =  TPInventoryManager.Cassandra.getPassword(String.valueOf(props.get(ClusterProp.CLUSTERNAME)));
                    if(!CommonUtil.isEmpty(username) && !CommonUtil.isEmpty(password)) {
                        // When either credential is empty, nothing is written and the static
                        // default AuthProvider.NONE applies.
                        props.put(ClusterProp.AUTHPROVIDER, new PlainTextAuthProvider(username, password));
                    }
                }                
            }
        } catch(Exception e) {
            // An inventory failure is logged and swallowed. The prop stays unset, so the return
            // below falls back to DEFAULTPROPS.
            LOGGER.log(Level.SEVERE, "ZT [cassandra datastax] --> error while setting cassandra session with default values from TPInv --> ", e);
        }
        // For example, a table without RETRYPOLICY yields DefaultRetryPolicy.INSTANCE, and a table
        // without QUERYLOGGER yields null.
        return ((props != null && props.containsKey(prop)) ? props.get(prop) : DEFAULTPROPS.get(prop));
    }

    /**
     * The cluster id becomes servicename + "_" + keyspacename. For service "chat" and keyspace
     * "msgs", the map key is "chat_msgs.msgs". Contact points, load balancing and auth are set
     * explicitly here, so getProp does no inventory lookups for them. Retry, reconnection and
     * pooling come from the defaults.
     */
    public static DatastaxSession initialize(String servicename, String keyspacename, boolean isdefault) throws Exception {
        
        // The returned CassCluster is used without a null check, so a missing cluster makes this
        // method throw a NullPointerException.
        CassCluster cassCluster = TPInventoryManager.Cassandra.getCluster(servicename);
                
        Hashtable<ClusterProp, Object> clusterProps = new Hashtable<>();
        clusterProps.put(ClusterProp.CLUSTERNAME, cassCluster.getClusterName());
        clusterProps.put(ClusterProp.CONTACTPOINTS, cassCluster.getPrimarySeeds().toArray(new String[0]));
        // Overrides the LZ4 default, so clusters set up through this method send requests
        // uncompressed.
        clusterProps.put(ClusterProp.COMPRESSION, ProtocolOptions.Compression.NONE);
        clusterProps.put(ClusterProp.LOADBALANCINGPOLICY, new TokenAwarePolicy(DCAwareRoundRobinPolicy.builder().withLocalDc(cassCluster.getPrimaryDCName()).build()));
        clusterProps.put(ClusterProp.QUERYOPTIONS, new QueryOptions().setConsistencyLevel(ConsistencyLevel.LOCAL_QUORUM));
                
        if(!CommonUtil.isEmpty(cassCluster.getProtocolVersion())) {
            // An unknown version string gives null here, and Hashtable.put rejects null with a
            // NullPointerException, so initialize throws before connecting.
            clusterProps.put(ClusterProp.PROTOCOLVERSION, protocolVersionHash.get(cassCluster.getProtocolVersion()));
        }
        if(!CommonUtil.isEmpty(cassCluster.getUsername()) && !CommonUtil.isEmpty(cassCluster.getPassword())) {
            clusterProps.put(ClusterProp.AUTHPROVIDER, new PlainTextAuthProvider(cassCluster.getUsername(), cassCluster.getPassword()));
        } else {
            // Storing NONE explicitly stops getProp from looking up credentials in the inventory.
            clusterProps.put(ClusterProp.AUTHPROVIDER, AuthProvider.NONE);            
        }
        
        return initialize(servicename + "_" + keyspacename, keyspacename, clusterProps, isdefault);
    }

    /**
     * Returns null without connecting when DC.isExternal() is true. If a session already exists
     * for the pair, that session is returned. Otherwise this builds the Cluster, or reuses a
     * cached one, connects, registers the result and returns it. Callers get either a connected
     * session or the original exception.
     */
    public static DatastaxSession initialize(String clusterid, String keyspacename, Hashtable<ClusterProp, Object> clusterprops, boolean isdefault) throws Exception {
        if (DC.isExternal()) {
            return null;
        }
        long startTime = System.currentTimeMillis();
        boolean isInitSuccess = false;
        datacenter = System.getProperty("datacenter.name", datacenter);
        server = System.getProperty("server.type", server);
        // Runs before the lock is taken and writes into the caller's table, so a
        // cassandra.consistency system property overrides any QUERYOPTIONS the caller passed.
        setConsistency(clusterprops);
        try {
            // The outer try is entered before the lock, so the finally releases it on every path,
            // including the early return of a cached session.
            synchronized (lockManager.lock(clusterid + "_" + keyspacename)) {
                // Checking for a stored session inside the synchronized block makes repeat calls
                // for the same pair return that session instead of connecting again.
                DatastaxSession dsession = getDatastaxSession(clusterid, keyspacename);
                if (dsession != null) {
                    // This return comes before the inner try, so returning a cached session
                    // records no connection-init stat.
                    return dsession;
                }
                // A Cluster can stay in CLUSTERMAP without a session, for example when destroy
                // removed the session but cluster.close threw. It is then reused, and only a new
                // session is connected.
                Cluster cluster = CLUSTERMAP.get(clusterid + "." + keyspacename);
                Session session;
                try {
                    if (cluster == null) {
                        LOGGER.info("Initializing cluster " + clusterid + " with props : " + clusterprops);
                        LOGGER.info("[DSINIT] Testing"+getProp(clusterprops, ClusterProp.CLUSTERNAME));
                        // Each getProp result is cast to the builder's parameter type, so a value
                        // of the wrong type throws ClassCastException, which the catch below
                        // handles as an init failure. build only configures the cluster; hosts are
                        // contacted at cluster.connect.
                        cluster = Cluster.builder()
                                .addContactPoints((String[]) getProp(clusterprops, ClusterProp.CONTACTPOINTS))
                                .withClusterName((String) getProp(clusterprops, ClusterProp.CLUSTERNAME))
                                .withAuthProvider((AuthProvider) getProp(clusterprops, ClusterProp.AUTHPROVIDER))
                                .withQueryOptions((QueryOptions) getProp(clusterprops, ClusterProp.QUERYOPTIONS))
                                .withRetryPolicy((RetryPolicy) getProp(clusterprops, ClusterProp.RETRYPOLICY))
                                .withLoadBalancingPolicy((LoadBalancingPolicy) getProp(clusterprops, ClusterProp.LOADBALANCINGPOLICY))
                                .withReconnectionPolicy((ReconnectionPolicy) getProp(clusterprops, ClusterProp.RECONNECTIONPOLICY))
                                .withCompression((ProtocolOptions.Compression) getProp(clusterprops, ClusterProp.COMPRESSION))
                                .withProtocolVersion((ProtocolVersion) getProp(clusterprops, ClusterProp.PROTOCOLVERSION))
                                .withPoolingOptions((PoolingOptions) getProp(clusterprops, ClusterProp.POOLINGOPTIONS))
                                .build();

                        LOGGER.log(Level.INFO, "Connected to cluster: {0}\n", clusterid);
                        // Passes null when no QUERYLOGGER table was supplied, and
                        // registerQueryLogger then returns without registering anything.
                        registerQueryLogger(cluster, (Hashtable<QueryLoggerProp, Object>) getProp(clusterprops, ClusterProp.QUERYLOGGER));
                    }
                    LOGGER.info("Connecting to cluster: " + cluster + " keyspace: " + keyspacename);
                    // Host, authentication and keyspace errors show up here. The keyspace name may
                    // arrive wrapped in double quotes, which the failure path strips for stats.
                    session = cluster.connect(keyspacename);
                 LOGGER.info("[DSINIT] before creating Datastax session ==>"+session.getCluster().getClusterName());
                    dsession = new DatastaxSession(cluster, session);
                    LOGGER.info("[DSINIT] After creating Datastax session ==>"+dsession.getClusterName());
                    // The connection id matches the map key, so a session can be traced back to
                    // its entries.
                    dsession.setConnectionId(clusterid + "." + keyspacename);
                    CLUSTERMAP.put(clusterid + "." + keyspacename, cluster);
                    CLUSTERSESSIONMAP.put(clusterid + "." + keyspacename, dsession);
                    // The first successful session becomes the default even when isdefault is
                    // false, and a later one with isdefault true replaces it.
                    if (defaultsession == null || isdefault) {
                        defaultsession = dsession;
                    }
                    LOGGER.info("Initialized Datastax for cluster: " + cluster + " keyspace: " + keyspacename + " isdefault: " + isdefault);
                     LOGGER.info("[DSINIT] BF ret "+dsession.getClusterName());
                    // Set before initDMTreeNodes. If that call throws, the catch below still
                    // closes the new session, removes it from both maps and rethrows.
                    isInitSuccess = true;

                    CassandraStats.initDMTreeNodes(keyspacename, dsession);
                    return dsession;
                } catch (Exception e) {
                    String ip = "unknown";
                    // Stats record only the exception's simple class name, such as
                    // NoHostAvailableException, not its message.
                    String errMsg = e.getClass().getSimpleName();
                    if (e instanceof CoordinatorException) {
                        // Only coordinator errors carry a host address. For any other exception
                        // the ip stat stays "unknown".
                        InetSocketAddress contactedHost = (((CoordinatorException) e).getAddress());
                        if (contactedHost != null) {
                            ip = contactedHost.getAddress().getHostAddress();
                        }
                    }
                    if (e instanceof IllegalStateException && e.getMessage().contains("compression is not available")) {
                        errMsg = "compression JAR not present";
                    }
                    try {
                        // Logs each tried endpoint with its own error. The whole block is wrapped
                        // so that a failure while logging cannot replace the exception that gets
                        // rethrown.
                        if (e instanceof NoHostAvailableException) {

                            NoHostAvailableException noHostAvailableException = (NoHostAvailableException) e;
                            Map<EndPoint, Throwable> noHostErrorMap = noHostAvailableException.getErrors();
                            for (EndPoint host : noHostErrorMap.keySet()) {

                                String log = "CASS_STATS --> Error during INIT [cluster : " + cluster + "][keyspace : " + keyspacename + "][triedHost : " + host.resolve() + "] --> ";
                                LOGGER.log(Level.SEVERE, log, noHostErrorMap.get(host));
                            }
                        }
                    } catch (Exception noHostException) {
                        LOGGER.log(Level.SEVERE, "CASS_STATS --> error while trying to dig the logs for NoHostAvailableException ", noHostException);
                    }
                    String statsKeyspace = keyspacename;
                    // Strips the quotes for stats, so "\"Msgs\"" is recorded as Msgs. This assumes
                    // the name both starts and ends with a quote.
                    if (statsKeyspace.charAt(0) == '"') {
                        statsKeyspace = statsKeyspace.substring(1, statsKeyspace.length() - 1);
                    }
                    try {
                        StatsDB.addDataInstant(System.currentTimeMillis(), "cassandradberror",
                                getProp(clusterprops, ClusterProp.CLUSTERNAME),
                                statsKeyspace,
                                "unknown",
                                ip, DC.getServertype(),
                                "init", errMsg, 1);
                        StatsDB.recordError(ComponentConstants.CASSANDRADB.getModuleCode(), ComponentConstants.CASSANDRADB.SESSION_INITIALISATION_FAILED.getErrorCode(), 1L);
                    } catch (Exception ex) {
                        LOGGER.log(Level.WARNING, "CASS_STATS --> Error while punching stats for recording cassandra error --> ", ex);
                    }

                    // Cleanup runs session first, then cluster, each in its own try, so a failure
                    // closing one does not skip the other. dsession is non-null only when the
                    // failure came after the DatastaxSession was created.
                    try {
                        if (dsession != null) {
                            dsession.getSession().close();
                            CLUSTERSESSIONMAP.remove(clusterid + "." + keyspacename);
                            if (defaultsession == dsession) {
                                defaultsession = null;
                            }
                        }
                    } catch (Exception sessionExp) {
                        LOGGER.log(Level.SEVERE, "CASS --> Unable to close session [clusterid : " + clusterid + "]", sessionExp);
                    }

                    try {
                        // This also covers a cluster that was reused from CLUSTERMAP, so a failed
                        // connect closes and removes that cached cluster too.
                        if (cluster != null) {
                            cluster.close();
                            CLUSTERMAP.remove(clusterid + "." + keyspacename);
                        }
                    } catch (Exception clusterExp) {
                        LOGGER.log(Level.SEVERE, "CASS --> Unable to close cluster connection [clusterid : " + clusterid + "]", clusterExp);
                    }
                    // Both finally blocks run before the exception leaves the method, so the
                    // failure stat is recorded and the lock is released.
                    throw (e);
                } finally {
                    // Records one connection-init stat per attempt that got past the session
                    // check, marked success or failure. The elapsed time covers waiting for the
                    // lock as well as connecting.
                    long timeTaken = System.currentTimeMillis() - startTime;
                    String consistencyLevel = "-";
                    String authProviderStr = "-";
                    String compressionStr = "-";
                    String contactPointsStr = "-";
                    try {
                        // These getProp calls can repeat inventory lookups for props that are
                        // still unset. Any exception leaves the remaining fields at "-".
                        consistencyLevel = ((QueryOptions) getProp(clusterprops, ClusterProp.QUERYOPTIONS)).getConsistencyLevel().name();
                        AuthProvider authProvider = (AuthProvider) getProp(clusterprops, ClusterProp.AUTHPROVIDER);
                        authProviderStr = "none";
                        // AuthProvider.NONE and Compression.NONE are reported as "none"; anything
                        // else is reported by class simple name or enum name.
                        if (authProvider != AuthProvider.NONE) {
                            authProviderStr = authProvider.getClass().getSimpleName();
                        }
                        ProtocolOptions.Compression compression = (ProtocolOptions.Compression) getProp(clusterprops, ClusterProp.COMPRESSION);
                        compressionStr = "none";
                        if (compression != ProtocolOptions.Compression.NONE) {
                            compressionStr = compression.toString();
                        }
                        String[] contactPoints = (String[]) getProp(clusterprops, ClusterProp.CONTACTPOINTS);
                        contactPointsStr = "-";
                        if (contactPoints != null) {
                            contactPointsStr = Arrays.toString(contactPoints);
                            // Removes the brackets from Arrays.toString, so {"a","b"} becomes "a,
                            // b".
                            contactPointsStr = contactPointsStr.replaceAll("\\[", "");
                            contactPointsStr = contactPointsStr.replaceAll("]", "");
                        }
                    } catch (Exception e) {
                        LOGGER.log(Level.WARNING, "CASS_STATS --> Error while getting values for punching stats for create connection[clusterprops : " + clusterprops + "] --> ", e);
                    }
                    try {
                        StatsDB.addDataInstant(System.currentTimeMillis(), "cassandra_connection_init",
                                DC.getServertype(),
                                DC.getCluster(),
                                getProp(clusterprops, ClusterProp.CLUSTERNAME),
                                getProp(clusterprops, ClusterProp.PROTOCOLVERSION),
                                consistencyLevel,
                                compressionStr,
                                authProviderStr,
                                getProp(clusterprops, ClusterProp.RETRYPOLICY).getClass().getSimpleName(),
                                getProp(clusterprops, ClusterProp.RECONNECTIONPOLICY).getClass().getSimpleName(),
                                isInitSuccess ? "success" : "failure",
                                contactPointsStr,
                                1,
                                timeTaken);
                        // Reads the table directly rather than through getProp, and counts an init
                        // whose cluster name is not among the inventory's clusters. A missing name
                        // is compared as the text "null".
                        if (!TPInventoryManager.Cassandra.getClusters().contains(String.valueOf(clusterprops.get(ClusterProp.CLUSTERNAME)))) {
                            StatsDB.recordError(ComponentConstants.CASSANDRADB.getModuleCode(), ComponentConstants.CASSANDRADB.INIT_WITHOUT_TPINV.getErrorCode(), 1L);
                        }
                    } catch (Exception e) {
                        LOGGER.log(Level.WARNING, "CASS_STATS --> Error while punching stat for create connection/tpinv usage [clusterprops : " + clusterprops + "] --> ", e);
                    }
                }
            }
            
        } finally {
            // Paired with lockManager.lock above. This release is skipped only on the
            // DC.isExternal() return, which happens before any lock is taken.
            lockManager.release(clusterid + "_" + keyspacename);
        }
    }

    /**
     * Only acts when the cassandra.consistency property is set. The value must match a
     * ConsistencyLevel constant exactly, such as "QUORUM"; a value like "quorum" makes valueOf
     * throw, and LOCAL_QUORUM is used instead.
     */
    private static void setConsistency(Hashtable<ClusterProp, Object> clusterprops) {
        String consistencyLevel = System.getProperty("cassandra.consistency");
        if (consistencyLevel != null) {
            try {
                clusterprops.put(ClusterProp.QUERYOPTIONS, new QueryOptions().setConsistencyLevel(ConsistencyLevel.valueOf(consistencyLevel)));
            } catch (Exception ex) {
                clusterprops.put(ClusterProp.QUERYOPTIONS, new QueryOptions().setConsistencyLevel(ConsistencyLevel.LOCAL_QUORUM));
            }
        }
    }

    public static String getDatacenter() {
        return datacenter;
    }

    /**
     * All four keys must be present with the boxed types used in getDefaultQueryLoggerProps,
     * because the casts and unboxing fail on a missing or differently typed value.
     */
    public static void registerQueryLogger(Cluster cluster, Hashtable<QueryLoggerProp, Object> queryloggerprops) {
        if (queryloggerprops == null) {
            return;
        }
        QueryLogger queryLogger = QueryLogger.builder().withConstantThreshold((Long) queryloggerprops.get(QueryLoggerProp.SLOW_QUERY_THRESHOLD_MS)).withMaxQueryStringLength((Integer) queryloggerprops.get(QueryLoggerProp.MAX_QUERY_STRING_LENGTH)).withMaxParameterValueLength((Integer) queryloggerprops.get(QueryLoggerProp.MAX_PARAMETER_VALUE_LENGTH)).withMaxLoggedParameters((Integer) queryloggerprops.get(QueryLoggerProp.MAX_LOGGED_PARAMETERS)).build();
        queryLogger.onRegister(cluster);
        // The driver's QueryLogger is a latency tracker, so once registered it sees each query the
        // cluster runs and logs those slower than the constant threshold.
        cluster.register(queryLogger);
    }

    /**
     * Returns null before any session has been created, or after the default session was removed
     * by a failed init or by destroy(clusterid, keyspacename).
     */
    public static DatastaxSession getDefaultSession() {
        return defaultsession;
    }

    public static CassandraStatsInterface getStatsHandler() {
        return stats;
    }

    public static void setStatsHandler(CassandraStatsInterface statsimpl) {
        stats = statsimpl;
    }

    /**
     * Closes every stored session, then every cluster, counting each failure and moving on to the
     * next entry. Neither map is cleared and defaultsession is kept, so later lookups and
     * initialize calls for the same pair return the closed objects.
     */
    public static void destroy() {

        for (DatastaxSession bean : CLUSTERSESSIONMAP.values()) {
            try {
                LOGGER.info("Destroying session for keyspace: " + bean.getKeyspace());
                bean.getSession().close();
            } catch (Exception e) {
                try {
                    StatsDB.recordError(ComponentConstants.CASSANDRADB.getModuleCode(), ComponentConstants.CASSANDRADB.FAILED_SESSION_CLOSE.getErrorCode(), 1L);
                } catch (Exception ex) {
                    LOGGER.log(Level.SEVERE, "CASS_STATS --> Error while punching stat for recording error --> ", ex);
                }
            }
        }

        for (Cluster cluster : CLUSTERMAP.values()) {
            try {
                LOGGER.info("Destroying cluster: " + cluster.getClusterName());
                cluster.close();
            } catch (Exception e) {
                try {
                    StatsDB.recordError(ComponentConstants.CASSANDRADB.getModuleCode(), ComponentConstants.CASSANDRADB.FAILED_CLUSTER_CONNECTION_CLOSE.getErrorCode(), 1L);
                } catch (Exception ex) {
                    LOGGER.log(Level.SEVERE, "CASS_STATS --> Error while punching stat for recording error --> ", ex);
                }
            }
        }
    }

    /**
     * The session and cluster are closed in separate try blocks, so the cluster is still closed
     * when the session step fails. A pair with no stored session throws NullPointerException at
     * bean.getKeyspace(), which is caught and counted as a session-close failure.
     */
    public static void destroy(String clusterid, String keyspacename) {
        DatastaxSession bean = getDatastaxSession(clusterid, keyspacename);

        try {
            LOGGER.info("Destroying session for keyspace: " + bean.getKeyspace());
            bean.getSession().close();
            // The entry is removed only after close succeeds, so a failed close leaves the session
            // in the map.
            CLUSTERSESSIONMAP.remove(clusterid + "." + keyspacename);
            if (defaultsession == bean) {
                defaultsession = null;
            }
            LOGGER.info("Destroying session completed for keyspace: " + bean.getKeyspace());
        } catch (Exception e) {
            try {
                StatsDB.recordError(ComponentConstants.CASSANDRADB.getModuleCode(), ComponentConstants.CASSANDRADB.FAILED_SESSION_CLOSE.getErrorCode(), 1L);
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "CASS_STATS --> Error while punching stat for recording error --> ", ex);
            }
        }
        try {
            // A pair with no cached cluster throws NullPointerException at getClusterName, which
            // is caught and counted as a cluster-close failure. The entry is removed only after
            // close returns.
            Cluster cluster = CLUSTERMAP.get(clusterid + "." + keyspacename);
            LOGGER.info("Destroying cluster: " + cluster.getClusterName());
            cluster.close();
            CLUSTERMAP.remove(clusterid + "." + keyspacename);
            LOGGER.info("Destroying cluster completed");
        } catch (Exception e) {
            try {
                StatsDB.recordError(ComponentConstants.CASSANDRADB.getModuleCode(), ComponentConstants.CASSANDRADB.FAILED_CLUSTER_CONNECTION_CLOSE.getErrorCode(), 1L);
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "CASS_STATS --> Error while punching stat for recording error --> ", ex);
            }
        }
    }
}
