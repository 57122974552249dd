/*
 * Keeps a count of live sessions by product, org, country, state and geohash, and sends per-minute
 * geohash and unregister totals to the SQM cluster over WCP connection pools. The static
 * recordRegister and recordUnRegister methods route through one of two paths: the V1 path builds a
 * Hashtable event for GSRDispatcher, while the V2 path finds the GlobalSessionRecorder held in
 * GSR_MAP for a server type and updates its maps. Each V2 instance starts a thread that wakes at
 * every minute boundary, snapshots and clears its maps under write locks, and dispatches them.
 * Every tenth dispatching minute it starts a sync that compares its own count with the updater's
 * and asks the updater to resync on a mismatch. IP addresses missing from the local geolocation DB
 * are resolved on a separate executor, which then calls back into the instance's recordUsage.
 */
package com.adventnet.wms.servercommon.components.sqm.sessions;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.servercommon.ServerUtil;
import com.adventnet.wms.servercommon.components.executor.WMSThreadPoolExecutor;
import com.adventnet.wms.servercommon.components.executor.WmsTask;
import com.adventnet.wms.servercommon.components.net.WCPConnPoolConfig;
import com.adventnet.wms.servercommon.components.net.WCPDispatcher;
import com.adventnet.wms.servercommon.components.net.WCPSessionManager;
import com.adventnet.wms.servercommon.components.queue.BufferedQueue;
import com.adventnet.wms.servercommon.components.sqm.geohash.GeoHash;
import com.adventnet.wms.servercommon.components.sqm.sessions.geolocator.GSRGeoLocationFinder;
import com.adventnet.wms.servercommon.components.sqm.sessions.geolocator.GSRGeoLocatorDB;
import com.adventnet.wms.servercommon.components.sqm.sessions.gsr.AbsGSRUpdater;
import com.adventnet.wms.servercommon.components.sqm.sessions.gsr.GSRRuntime;
import com.adventnet.wms.servercommon.components.sqm.sessions.model.GeoLocator;
import com.adventnet.wms.servercommon.components.sqm.sessions.stats.GSRStats;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.runtime.RuntimeAdmin;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import com.zoho.wms.wcp.common.servlet.WCPServletMapper;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static fields and methods serve the V1 path and route calls to V2, while each instance owns the
 * V2 counters for one server type.
 */
public class GlobalSessionRecorder {
	private static final Logger LOGGER = Logger.getLogger(GlobalSessionRecorder.class.getName());

	public static final String GSR_POOL_NAME_V1 = "gsr_sqm";
	public static final String GSR_POOL_NAME_V2 = "gsr_sqm_v2";
	public static final String GSR_SQM_CLUSTER = "sqmserver-main";

	/**
	 * Consulted only when V2 is disabled; it then decides whether a V1 event is sent or the call
	 * is dropped.
	 */
	private static boolean isV1Enabled = true;

	/**
	 * Set only at the end of init. Every static record method checks it first, so even V2 routing
	 * through those methods needs init (or initV2) to have run.
	 */
	private static boolean isV1Init = false;

	public static void setV1Enabled(boolean enabled) {
		isV1Enabled = enabled;
		LOGGER.info("GSRv1 --> [Status : " + (enabled ? "Enabled]" : "Disabled]"));
	}

	/**
	 * Creates the NIO WCP connection pool named GSR_POOL_NAME_V1 towards the sqmserver cluster. If
	 * WCP is not yet initialised, the state is logged and the pool creation is still attempted.
	 * Any failure is logged and swallowed, so init continues either way.
	 */
	private static void initWCPForV1() {
		try {
			try {
				if (!WCPDispatcher.isInitialised() || !WCPSessionManager.isInitialised()) {
					LOGGER.severe("[GSRv1][Not initialized]" + "[WCPDispatcher init : " + WCPDispatcher.isInitialised()
							+ "]" + "[WCPSessionManager init : " + WCPSessionManager.isInitialised() + "]");
				}
				// The context string is the local server type with "_sqm_gsr" appended; the V2
				// pool uses "_sqm_gsr_v2" so the two pools stay apart.
				WCPConnPoolConfig conf = new WCPConnPoolConfig(GSR_POOL_NAME_V1, DC.getServertype(), "sqmserver",
						GSR_SQM_CLUSTER).setContext(DC.getServertype() + "_sqm_gsr");
				conf.setClientAsNIO();
				WCPDispatcher.createWCPConnPool(conf);
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "[WCP_INIT][createWCPConnPool - GSR]", e);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "[GSRv2][WCP_INIT][Error initializing WCP]", e);
		}
	}

	/**
	 * Deprectaed -- init(AbsGSRListener, AbsGSRUpdater)
	 * 
	 * @param listener Custom implementation of {@link AbsGSRListener}
	 */
	@Deprecated
	public static void init(AbsGSRListener listener) {
		// The pool is created first, then the listener class is mapped to the "sqm/gslistner"
		// servlet path, and then GSRDispatcher is started. isV1Init is set last, even if the
		// servlet mapping failed.
		initWCPForV1();
		try {
			WCPServletMapper.addServlet("sqm/gslistner", listener.getClass().getName());
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "[WCP_INIT][Error initializing servlet GSR_V1]", e);
		}
		GSRDispatcher.init();
		isV1Init = true;
	}

	/**
	 * Initialize {@link AbsGSRListener}, {@link AbsGSRUpdater}
	 * 
	 * @param listener Implementation of {@link AbsGSRListener}
	 * @param updater  Implementation of {@link AbsGSRUpdater}
	 */
	public static void initV2(AbsGSRListener listener, AbsGSRUpdater updater) {
		// Runs the whole V1 init first, so isV1Init is true before the V2 instance registers
		// itself in GSR_MAP under the local server type.
		init(listener);
		new GlobalSessionRecorder(updater);
	}

	/**
	 * Deprecated - recordRegister()
	 * 
	 * @param sid      The session id
	 * @param remoteIP The IP address/host name
	 * @param prd      The product name
	 * @param zaid     The account ID
	 * @param orgId    The org ID
	 */
	@Deprecated
	public static void recordRegister(String sid, String remoteIP, String prd, String zaid, String orgId) {
		// The checks run in a fixed order. An uninitialised V1 counts a "gsr_uninit" stat for "v1"
		// and returns. Otherwise, with V2 enabled the call goes to V2 and never reaches V1. Only
		// with V2 disabled does isV1Enabled matter.
		if (!isV1Init) {
			StatsDB.addData("gsr_uninit", DC.getServertype(), "v1", 1);
			return;
		}

		// V2 routing uses the local server type as the key. If no instance was built for that
		// type, the call counts a "v2" uninit stat and the session is not recorded.
		if (isV2Enabled) {
			if (!GSR_MAP.containsKey(DC.getServertype())) {
				StatsDB.addData("gsr_uninit", DC.getServertype(), "v2", 1);
				return;
			}
			GSR_MAP.get(DC.getServertype()).recordRegister(remoteIP, prd, orgId);
			return;
		}

		if (!isV1Enabled) {
			return;
		}
		// Hashtable rejects null keys and values, so a null argument makes put throw
		// NullPointerException here, which this method does not catch.
		Hashtable<String, String> sessionData = new Hashtable<>();
		sessionData.put("sid", sid);
		sessionData.put("remote_ip", remoteIP);
		sessionData.put("prd", prd);
		sessionData.put("zaid", zaid);
		sessionData.put("orgid", orgId);
		sessionData.put("opr", "register");
		GSRDispatcher.recordUsage(sessionData);
	}

	/**
	 * Deprecated - recordRegister()
	 * 
	 * @param servertype Server type
	 * @param sid        The session id
	 * @param remoteIP   The IP address/host name
	 * @param prd        The product name
	 * @param zaid       The account ID
	 * @param orgId      The org ID
	 */
	@Deprecated
	public static void recordRegister(String servertype, String sid, String remoteIP, String prd, String zaid,
			String orgId) {
		// Same flow as the overload above, except that the given server type selects the V2
		// instance, labels the V2 uninit stat and is added to the V1 event. The V1 uninit stat
		// still uses the local server type.
		if (!isV1Init) {
			StatsDB.addData("gsr_uninit", DC.getServertype(), "v1", 1);
			return;
		}

		if (isV2Enabled) {
			if (!GSR_MAP.containsKey(servertype)) {
				StatsDB.addData("gsr_uninit", servertype, "v2", 1);
				return;
			}
			GSR_MAP.get(servertype).recordRegister(remoteIP, prd, orgId);
			return;
		}

		if (!isV1Enabled) {
			return;
		}
		Hashtable<String, String> sessionData = new Hashtable<>();
		sessionData.put("sid", sid);
		sessionData.put("remote_ip", remoteIP);
		sessionData.put("prd", prd);
		sessionData.put("zaid", zaid);
		sessionData.put("orgid", orgId);
		// The "servertype" key is what separates this event from the one built by the overload
		// without a server type.
		sessionData.put("servertype", servertype);
		sessionData.put("opr", "register");
		GSRDispatcher.recordUsage(sessionData);
	}

	/**
	 * Deprecated - recordUnRegister()
	 * 
	 * @param sid          The session id
	 * @param remoteIP     The IP address/host name
	 * @param prd          The product name
	 * @param zaid         The account ID
	 * @param orgId        The org ID
	 * @param unRegReason  The Unregister reason
	 */
	@Deprecated
	public static void recordUnRegister(String sid, String remoteIP, String prd, String zaid, String orgId, String unRegReason) {
		// Mirrors recordRegister, but the V2 instance gets the unregister reason, and the V1 event
		// carries opr "unregister" and the reason.
		if (!isV1Init) {
			StatsDB.addData("gsr_uninit", DC.getServertype(), "v1", 1);
			return;
		}

		if (isV2Enabled) {
			if (!GSR_MAP.containsKey(DC.getServertype())) {
				StatsDB.addData("gsr_uninit", DC.getServertype(), "v2", 1);
				return;
			}
			GSR_MAP.get(DC.getServertype()).recordUnRegister(remoteIP, prd, orgId, unRegReason);
			return;
		}

		if (!isV1Enabled) {
			return;
		}
		Hashtable<String, String> sessionData = new Hashtable<>();
		sessionData.put("sid", sid);
		sessionData.put("remote_ip", remoteIP);
		sessionData.put("prd", prd);
		sessionData.put("zaid", zaid);
		sessionData.put("orgid", orgId);
		sessionData.put("opr", "unregister");
		// The reason goes into a Hashtable, so a null unRegReason throws here on the V1 path.
		sessionData.put("reason", unRegReason);
		GSRDispatcher.recordUsage(sessionData);
	}

	/**
	 * Deprecated - recordUnRegister()
	 * 
	 * @param servertype   Server type
	 * @param sid          The session id
	 * @param remoteIP     The IP address/host name
	 * @param prd          The product name
	 * @param zaid         The account ID
	 * @param orgId        The org ID
	 * @param unRegReason  The Unregister reason
	 */
	@Deprecated
	public static void recordUnRegister(String servertype, String sid, String remoteIP, String prd, String zaid,
			String orgId, String unRegReason) {
		// Server-type variant of recordUnRegister. The V1 uninit stat still uses the local server
		// type, while the V2 lookup and the V2 stat use the argument.
		if (!isV1Init) {
			StatsDB.addData("gsr_uninit", DC.getServertype(), "v1", 1);
			return;
		}

		if (isV2Enabled) {
			if (!GSR_MAP.containsKey(servertype)) {
				StatsDB.addData("gsr_uninit", servertype, "v2", 1);
				return;
			}
			GSR_MAP.get(servertype).recordUnRegister(remoteIP, prd, orgId, unRegReason);
			return;
		}

		if (!isV1Enabled) {
			return;
		}
		Hashtable<String, String> sessionData = new Hashtable<>();
		sessionData.put("sid", sid);
		sessionData.put("remote_ip", remoteIP);
		sessionData.put("prd", prd);
		sessionData.put("zaid", zaid);
		sessionData.put("orgid", orgId);
		sessionData.put("opr", "unregister");
		sessionData.put("reason", unRegReason);
		sessionData.put("servertype", servertype);
		GSRDispatcher.recordUsage(sessionData);
	}

	/*
	 * Global Session Recorder for V2
	 */
	// Map of server type as key and GSR object as value
	private static final Map<String, GlobalSessionRecorder> GSR_MAP = new ConcurrentHashMap<>();

	/**
	 * Net total of recorded registers minus unregisters for this instance. The minute thread never
	 * clears it; syncSessions compares it with the updater's count.
	 */
	private final AtomicLong sessionsCount = new AtomicLong();
	/**
	 * Current session count per geohash. Entries are removed once a decrement goes below zero, and
	 * the map is cleared every minute after it is copied for data type 1.
	 */
	private final ConcurrentHashMap<String, AtomicLong> geoHashMap = new ConcurrentHashMap<>();
	/**
	 * Unregister counts only, keyed geohash → prd → country code → reason → ISP name. It is sent
	 * and cleared each minute as data type 2.
	 */
	private final ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentHashMap<String, AtomicLong>>>>> geoUnregMap = new ConcurrentHashMap<>();
	
	// <prdName,<orgId,<countrycode,<state,<geohashSegment,count>>>>>
	private final ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentHashMap<Integer, AtomicLong>>>>> geoLocationMap = new ConcurrentHashMap<>();

	/**
	 * Each map has its own lock pair. Recorders hold the read lock, so many can update at once
	 * through the concurrent maps, while the minute thread and the sync take the write lock. With
	 * the write lock held, no update can fall between copying a map and clearing it, or land in an
	 * inner map that has already gone to the snapshot.
	 */
	private final ReentrantReadWriteLock geoHashMapRWLock = new ReentrantReadWriteLock();
	private final ReentrantReadWriteLock.ReadLock geoHashMapReadLock = geoHashMapRWLock.readLock();
	private final ReentrantReadWriteLock.WriteLock geoHashMapWriteLock = geoHashMapRWLock.writeLock();

	private final ReentrantReadWriteLock geoUnregMapRWLock = new ReentrantReadWriteLock();
	private final ReentrantReadWriteLock.ReadLock geoUnregMapReadLock = geoUnregMapRWLock.readLock();
	private final ReentrantReadWriteLock.WriteLock geoUnregMapWriteLock = geoUnregMapRWLock.writeLock();

	private final ReentrantReadWriteLock geoLocationMapRWLock = new ReentrantReadWriteLock();
	private final ReentrantReadWriteLock.ReadLock geoLocationMapReadLock = geoLocationMapRWLock.readLock();
	private final ReentrantReadWriteLock.WriteLock geoLocationMapWriteLock = geoLocationMapRWLock.writeLock();

	/**
	 * Shared by all instances. IPLocationFetcher is the task given to it, and the HashMap events
	 * passed to execute are what its handle method casts back and reads.
	 */
	private static final WMSThreadPoolExecutor IPLOCATION_REMOTE_FETCH_EXECUTOR = new WMSThreadPoolExecutor(
			"record_adder", 10, 50, 2, TimeUnit.MINUTES,
			new BufferedQueue(
					ServerUtil.dataHome + "sqm" + File.separator + "gsr", "iplocfetcher", 1000,
					false, "SQM", "GSR"),
			new IPLocationFetcher());

	/*
	 * Implements AbsGSRUpdater to get concurrent session count at present
	 * and to resync sessions when the counts differ
	 */
	private AbsGSRUpdater gsrUpdater = null;
	/**
	 * Key of this instance in GSR_MAP; it is also sent in every payload and in fetch events so the
	 * fetcher can find this instance again.
	 */
	private String servertype;
	/**
	 * Set only as the constructor's last state change, so recordRegister and recordUnRegister
	 * count "gsr_uninit" stats until construction is done.
	 */
	private boolean initialized = false;

	/**
	 * Static, so one switch covers every instance. It gates recording, and the minute thread reads
	 * it each cycle to decide between sending data and just clearing it.
	 */
	private static boolean isV2Enabled = false;
	/**
	 * registerStats compares org IDs with this value to pick the first flag passed to
	 * GSRStats.recordGsrUsageStats.
	 */
	private static final String ZOHO_ORG_ID = "456089";

	/**
	 * Set by the minute thread when it starts a sync and reset in the finally block of
	 * syncSessions, so only one sync runs at a time after start-up.
	 */
	private boolean syncOngoing = false;
	
	/**
	 * Creates the NIO pool named GSR_POOL_NAME_V2, which the minute thread later uses for both
	 * data types. If WCP is uninitialised this is only logged, and any failure is swallowed.
	 */
	private void initWCPForV2() {

		try {
			if (!WCPDispatcher.isInitialised() || !WCPSessionManager.isInitialised()) {
				LOGGER.severe("GSRv2 --> [GlobalSessionRecorder - Not initialized]" + "[WCPDispatcher init : "
						+ WCPDispatcher.isInitialised() + "]" + "[WCPSessionManager init : "
						+ WCPSessionManager.isInitialised() + "]");
			}
			WCPConnPoolConfig conf = new WCPConnPoolConfig(GSR_POOL_NAME_V2, DC.getServertype(), "sqmserver",
					GSR_SQM_CLUSTER).setContext(DC.getServertype() + "_sqm_gsr_v2");
			conf.setClientAsNIO();
			WCPDispatcher.createWCPConnPool(conf);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "[GSRv2][WCP_INIT][createWCPConnPool - GSR]", e);
		}
	}
	
	/**
	 * Sets up this instance for the local server type. Each constructor call registers the runtime
	 * and stats again and starts a new minute thread.
	 */
	public GlobalSessionRecorder(AbsGSRUpdater updater) {
		
		// Init WCP for v2
		initWCPForV2();
		RuntimeAdmin.registerRuntime("globalsessionrecorder", new GSRRuntime());

		//Register v2_stats and Network analyser stats
		gsrUpdater = updater;

		GSRStats.registerStats();

		GSRGeoLocatorDB.initGSRGeoLocationDB();

		// The minute thread starts before initialized is set and before this instance is in
		// GSR_MAP. Its first cycle comes at the next minute boundary.
		runStatsForNetworkAnalyser();
		
		initialized = true;
		this.servertype = DC.getServertype();
		// Replaces any instance already registered for this server type, so later static calls and
		// fetch callbacks reach the newest one.
		GSR_MAP.put(this.servertype, this);
		LOGGER.info("GSRv2 --> Initialized Global Session Recorder v2 for server type : " + this.servertype);
	}

	/**
	 * Global Session Recorder for V2<br>
	 * For services with multiple server types
	 * 
	 * Not required for services with single server type.<br>
	 * {@link GlobalSessionRecorder#GlobalSessionRecorder(AbsGSRUpdater)}
	 */
	public GlobalSessionRecorder(String servertype, AbsGSRUpdater updater) {

		// Init WCP for v2
		initWCPForV2();
		// Same steps as the one-argument constructor. The only difference is that the caller's
		// server type, not DC.getServertype(), becomes the key.
		RuntimeAdmin.registerRuntime("globalsessionrecorder", new GSRRuntime());

		//Register v2_stats and Network analyser stats
		gsrUpdater = updater;

		GSRStats.registerStats();

		GSRGeoLocatorDB.initGSRGeoLocationDB();

		runStatsForNetworkAnalyser();
		
		initialized = true;
		this.servertype = servertype;
        // Instances for different server types live side by side in GSR_MAP, and the static
        // overloads that take a servertype reach them by that key.
        GSR_MAP.put(this.servertype, this);
		LOGGER.info("GSRv2 --> Initialized Global Session Recorder v2 for server type : " + this.servertype);
	}

	public static void setV2Enabled(boolean enabled) {
		isV2Enabled = enabled;
		LOGGER.info("GSRv2 --> [Status : " + (enabled ? "Enabled]" : "Disabled]"));
	}

	/**
	 * Check if {@link GlobalSessionRecorder} v2 enabled
	 * 
	 * @return boolean value
	 */
	public static boolean isV2Enabled() {
		return isV2Enabled;
	}

	/**
	 * Record registration for the given org ID
	 * 
	 * @param remoteIP The IP address/host name
	 * @param prd       The product name
	 * @param orgId     The org ID
	 */
	public void recordRegister(String remoteIP, String prd, String orgId) {
		// Any exception, from the DB lookup or from execute, is caught. It counts a
		// "gsr_recording_err" stat for "reg", is logged at FINE, and the caller never sees it.
		try {
			if (!initialized) {
				StatsDB.addData("gsr_uninit", DC.getServertype(), "v2", 1);
				return;
			}

			if (!isV2Enabled) {
				return;
			}

			// A local DB hit is recorded on the caller's thread. A miss is queued as an event for
			// the fetch executor, so the count only changes later, once the remote lookup
			// finishes.
			GeoLocator geoLocator = GSRGeoLocationFinder.getDataFromDB(remoteIP);

			if (geoLocator == null) {
				HashMap<String, String> event = new HashMap<>();
				event.put("remoteip", remoteIP);
				event.put("prd", prd);
				event.put("orgid", orgId);
				event.put("type", "register");
				event.put("servertype", servertype);
				// The event carries servertype so that IPLocationFetcher can find this instance in
				// GSR_MAP when it runs.
				IPLOCATION_REMOTE_FETCH_EXECUTOR.execute(event);
			} else {
				recordUsage(geoLocator, prd, orgId, null, true);
			}
		} catch (Exception e) {
			StatsDB.addData("gsr_recording_err", DC.getServertype(), "reg", "v2", 1);
			LOGGER.log(Level.FINE, "GSRv2 --> [Exception while recording unregister] --> ", e);
		}
	}

	/**
	 * Record unregistration for the given org ID
	 * 
	 * @param remoteIP    The IP address/host name
	 * @param prd          The product name
	 * @param orgId        The org ID
	 * @param unRegReason The Unregister reason
	 */
	public void recordUnRegister(String remoteIP, String prd, String orgId, String unRegReason) {
		// Any exception is caught and counted under the "unreg" error stat, like recordRegister.
		try {
			if (!initialized) {
				StatsDB.addData("gsr_uninit", DC.getServertype(), "v2", 1);
				return;
			}

			if (!isV2Enabled) {
				return;
			}

			GeoLocator geoLocator = GSRGeoLocationFinder.getDataFromDB(remoteIP);

			if (geoLocator == null) {
				HashMap<String, String> event = new HashMap<>();
				event.put("remoteip", remoteIP);
				event.put("prd", prd);
				event.put("orgid", orgId);
				event.put("unregreason", unRegReason);
				event.put("type", "unregister");
				event.put("servertype", servertype);
				// Unlike register events, the unregister event carries "unregreason", which the
				// fetcher passes on to recordUsage.
				IPLOCATION_REMOTE_FETCH_EXECUTOR.execute(event);
			} else {
				recordUsage(geoLocator, prd, orgId, unRegReason, false);
			}
		} catch (Exception e) {
			StatsDB.addData("gsr_recording_err", DC.getServertype(), "unreg", "v2", 1);
			LOGGER.log(Level.FINE, "GSRv2 --> [Exception while recording unregister] --> ", e);
		}
	}

	/**
	 * Applies one register (increment true) or unregister (false) to the three maps in order. Each
	 * step holds its own read lock, so a minute snapshot can fall between steps. isV2Enabled is
	 * checked again here, because fetched events can arrive after V2 is turned off.
	 */
	private void recordUsage(GeoLocator geoLocator, String prd, String orgId, String unRegReason,
			boolean increment) {
		
		if (!isV2Enabled)
			return;
		
		String countryCode = geoLocator.getCountryCode();
		String state = geoLocator.getState();
		String geoHash = geoLocator.getGeohash();
		// The segment number becomes the innermost key of geoLocationMap, so sessions in different
		// geohashes can share one counter when they map to the same segment.
		int geohashSegment = GeoHash.findGeoHashSegment(geoHash);

		try {

			// Read lock lets recorders update concurrently;
			// the write lock is taken when the map is cleared or snapshotted
			geoLocationMapReadLock.lock();

			// Each computeIfAbsent creates a missing level atomically, so concurrent recorders for
			// a new prd, org, country or state end up sharing one inner map and counter.
			ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentHashMap<Integer, AtomicLong>>>> prdMap = geoLocationMap
					.computeIfAbsent(prd, k -> new ConcurrentHashMap<>());
			ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentHashMap<Integer, AtomicLong>>> orgIdMap = prdMap
					.computeIfAbsent(orgId, k -> new ConcurrentHashMap<>());
			ConcurrentHashMap<String, ConcurrentHashMap<Integer, AtomicLong>> countryCodeMap = orgIdMap
					.computeIfAbsent(countryCode, k -> new ConcurrentHashMap<>());
			ConcurrentHashMap<Integer, AtomicLong> stateMap = countryCodeMap.computeIfAbsent(state,
					k -> new ConcurrentHashMap<>());
			AtomicLong geohashSegmentCount = stateMap.computeIfAbsent(geohashSegment, k -> new AtomicLong());

			// An unregister can drive a segment counter negative within a minute, because the map
			// was cleared at the last boundary while the session was counted before it.
			if (increment) {
				geohashSegmentCount.incrementAndGet();
				sessionsCount.incrementAndGet();
			} else {
				geohashSegmentCount.decrementAndGet();
				sessionsCount.decrementAndGet();
			}
		} catch (Exception e) {
		} finally {
			// Any exception in this step is swallowed after the lock is released, and the geohash
			// and unregister steps below still run.
			geoLocationMapReadLock.unlock();
		}

		try {

			// Read lock lets recorders update concurrently;
			// the write lock is taken when the map is cleared or snapshotted
			geoHashMapReadLock.lock();

			// The key exists before compute runs. Because of that, compute's null branch is
			// reached only if the entry was removed by another thread in between.
			geoHashMap.computeIfAbsent(geoHash, k -> new AtomicLong(0)); // by default 0 is set

			if (increment) {
				geoHashMap.compute(geoHash, (k, v) -> {
					AtomicLong c = (v == null) ? new AtomicLong(0) : v;
					c.incrementAndGet();
					return c;
				});
			} else {
				// Decrements and removes the entry once it drops below zero. A count of 1 becomes
				// 0 and stays, while 0 becomes -1 and the key is removed, so no negative counts
				// are sent.
				geoHashMap.computeIfPresent(geoHash, (k, v) -> v.decrementAndGet() < 0 ? null : v);
			}
		} catch (Exception e) {
		} finally {
			geoHashMapReadLock.unlock();
		}

		// Unregisters also feed the per-ISP breakdown sent as data type 2. Registers do not.
		if (!increment) {

			try {

				// Read lock lets recorders update concurrently;
				// the write lock is taken when the map is cleared or snapshotted
				geoUnregMapReadLock.lock();

				// Keyed by geohash first, which matches the order of the type 2 payload's "data"
				// object.
				ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentHashMap<String, AtomicLong>>>> unregPrdMap = geoUnregMap
						.computeIfAbsent(geoHash, k -> new ConcurrentHashMap<>());

				ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentHashMap<String, AtomicLong>>> unregISPMap = unregPrdMap
						.computeIfAbsent(prd, k -> new ConcurrentHashMap<>());

				ConcurrentHashMap<String, ConcurrentHashMap<String, AtomicLong>> unregCountryCodeMap = unregISPMap
						.computeIfAbsent(countryCode, k -> new ConcurrentHashMap<>());

				ConcurrentHashMap<String, AtomicLong> unregReasonMap = unregCountryCodeMap.computeIfAbsent(unRegReason,
						k -> new ConcurrentHashMap<>());

				// ConcurrentHashMap rejects null keys, so a null reason or ISP name throws at
				// these lookups, and the empty catch drops this unregister from the breakdown.
				AtomicLong counter = unregReasonMap.computeIfAbsent(geoLocator.getIspName(), k -> new AtomicLong());
				counter.incrementAndGet();
			} catch (Exception e) {
			} finally {
				geoUnregMapReadLock.unlock();
			}
		}
	}

	/**
	 * Starts an endless thread that does one cycle per wall-clock minute: snapshot the location
	 * counts, send types 1 and 2 if V2 is enabled, sometimes start a sync, and hand the minute's
	 * counts to registerStats.
	 */
	private void runStatsForNetworkAnalyser() {

		Thread naStatsThread = new Thread(() -> {
			int nextSyncCounter = 0;
			boolean isStartUp = true;
			while (true) {

				try {
					// Sleeps until the next whole minute. At hh:15:42.300 the target is
					// hh:16:00.000, so the sleep is about 17.7 seconds. Calendar is lenient by
					// default, so minute 59 + 1 rolls over to the next hour.
					Calendar nextMinute = Calendar.getInstance();
					nextMinute.set(Calendar.MINUTE, nextMinute.get(Calendar.MINUTE) + 1);
					nextMinute.set(Calendar.SECOND, 0);
					nextMinute.set(Calendar.MILLISECOND, 0);
					// An interrupt is only logged, and the cycle carries on early instead of
					// stopping the thread.
					Thread.sleep(nextMinute.getTimeInMillis() - System.currentTimeMillis());
				} catch (InterruptedException e) {
					LOGGER.warning("GSRv2 --> Network Analyser --> Interrupted GSR stats record and dispatch thread");
				}

				try {

					// take and clear GeoLocationMap for every minute
					ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentHashMap<Integer, AtomicLong>>>>> minuteMap;
					// Copy and clear happen under the write lock, so every recorder update lands
					// either in the copy or in the fresh map. The copy is shallow, but the inner
					// maps it holds are no longer reachable from geoLocationMap.
					geoLocationMapWriteLock.lock();
					try {
						// Cleared at the start of every cycle whether or not V2 is enabled, so
						// this map only holds counts recorded since the last minute boundary;
						// the copy is the minute just ended, which registerStats records.
						minuteMap = new ConcurrentHashMap<>(geoLocationMap);
						geoLocationMap.clear();
					} finally {
						geoLocationMapWriteLock.unlock();
					}

					// With V2 disabled the other two maps are cleared without sending anything.
					// The loop then skips sending, the sync counter and registerStats for this
					// minute.
					if (!isV2Enabled) {

						// clear GeoHashMap for every minute
						geoHashMapWriteLock.lock();
						try {
							geoHashMap.clear();
						} finally {
							geoHashMapWriteLock.unlock();
						}

						// clear GeoHashDetails of every ISP for every minute
						geoUnregMapWriteLock.lock();
						try {
							geoUnregMap.clear();
						} finally {
							geoUnregMapWriteLock.unlock();
						}
						// Disabled minutes never advance nextSyncCounter, so a sync needs ten
						// minutes with V2 enabled.
						continue;
					}

					ConcurrentHashMap<?, ?> snapshot = null;

					// for data type 1
					// format:
					// {"servertype":"","data": {"geohash":count}}
					Map<String, Object> geoHashMapPayload = new HashMap<>();
					geoHashMapPayload.put("servertype", servertype);

					// For data type 1
					geoHashMapWriteLock.lock();
					try {
						// The snapshot is taken and cleared under the write lock, so the type 1
						// payload holds exactly the geohash counts that changed since the last
						// clear.
						snapshot = new ConcurrentHashMap<>(geoHashMap);
						geoHashMap.clear();
					} catch (Exception e) {
						LOGGER.log(Level.WARNING, "GSRv2 --> exception while forming data for NA --> ", e);
					} finally {
						geoHashMapWriteLock.unlock();
					}

					geoHashMapPayload.put("data", snapshot);

					// Dispatch type 1 data to sqm server
					try {
						LOGGER.fine("GSR --> [Dispatching type 1 data]");
						String geoHashJson = HttpDataWraper.getString(geoHashMapPayload);
						// Send failures are logged and the data is dropped. The map was already
						// cleared, so those counts are not sent again.
						WCPDispatcher.sendData(GSR_POOL_NAME_V2, 1, geoHashJson);
					} catch (Exception e) {
						LOGGER.log(Level.SEVERE, "GSRv2 --> Failed to send data to SQM [datatype : 1] --> ", e);
					}

					// For data type 2
					/*
					 * {"starttime":<long>, "servertype":"",
					 *  "data":{geohash:{prd:{countryCode:{reason:{isp_name:count}}}}}}
					 */
					Calendar previousMinute = Calendar.getInstance();
					// Start of the minute that just ended. Waking at hh:16:00.005 gives
					// hh:15:00.000 as "starttime".
					previousMinute.set(Calendar.MINUTE, previousMinute.get(Calendar.MINUTE) - 1);
					previousMinute.set(Calendar.SECOND, 0);
					previousMinute.set(Calendar.MILLISECOND, 0);

					Map<String, Object> geoUnregMapPayload = new HashMap<>();
					// Only type 2 carries a start time; the type 1 payload has just servertype and
					// data.
					geoUnregMapPayload.put("starttime", previousMinute.getTimeInMillis());
					geoUnregMapPayload.put("servertype", servertype);

					// clear GeoHashDetails of every ISP for every minute
					geoUnregMapWriteLock.lock();
					try {
						// The unregister breakdown is swapped out under its write lock in the same
						// way as the geohash map.
						snapshot = new ConcurrentHashMap<>(geoUnregMap);
						geoUnregMap.clear();
					} catch (Exception e) {
						LOGGER.log(Level.WARNING, "GSRv2 --> exception while forming data for unreg --> ", e);
					} finally {
						geoUnregMapWriteLock.unlock();
					}

					geoUnregMapPayload.put("data", snapshot);

					// Dispatch type 2 data to sqm server
					try {
						LOGGER.fine("GSR --> [Dispatching type 2 data]");
						String geoHashJson = HttpDataWraper.getString(geoUnregMapPayload);
						WCPDispatcher.sendData(GSR_POOL_NAME_V2, 2, geoHashJson);
					} catch (Exception e) {
						LOGGER.log(Level.SEVERE, "GSRv2 --> Failed to send data to SQM [datatype : 2] --> ", e);
					}

					// Counts dispatching minutes since the last sync was started. The counter
					// keeps growing while a sync runs, so the next sync starts in the first minute
					// after it finishes.
					nextSyncCounter++;

					// At start-up the check ignores syncOngoing, which is false then anyway. Later
					// it needs at least ten minutes and no running sync. Starting with counter 0,
					// the tenth dispatching minute starts the first sync and resets the counter.
					if (
							((isStartUp && nextSyncCounter >= 10) || (nextSyncCounter >= 10 && !syncOngoing))
							) {
						syncOngoing = true;
						if (isStartUp) {
							isStartUp = false;
						}
						nextSyncCounter = 0;
						// The sync runs on its own thread, so a slow resyncSessions does not delay
						// the next minute boundary.
						Thread syncThread = new Thread(() -> syncSessions());
						syncThread.setName("SQM-NA-ProcessorV2//SYNC");
						syncThread.start();
					}

					// minuteMap is only ever seen by this thread, so registerStats can walk it
					// without taking a lock.
					Thread crRegionStatsThread = new Thread(() -> registerStats(minuteMap));
					crRegionStatsThread.setName("SQM-NA-ProcessorV2//COUNTRY_REGION_STATS");
					crRegionStatsThread.start();

				} catch (Exception e) {
					LOGGER.log(Level.SEVERE, "GSRv2 --> [Network Analyser][Error in netAnalyser] ", e);
				}
			}

		});
		naStatsThread.setName("SQM-NA-ProcessorV2/");
		naStatsThread.start();
	}

	/**
	 * Walks prd, org, country, state and segment of a minute's counts, recording each count.
	 */
	private void registerStats(ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentHashMap<Integer, AtomicLong>>>>> geoLocationMap) {
		for (Map.Entry<String, ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentHashMap<Integer, AtomicLong>>>>> geoLocationEntrySet : geoLocationMap
				.entrySet()) {
			String prd = geoLocationEntrySet.getKey();
			ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentHashMap<Integer, AtomicLong>>>> orgIdMap = geoLocationEntrySet
					.getValue();
			for (Map.Entry<String, ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentHashMap<Integer, AtomicLong>>>> orgIdEntrySet : orgIdMap
					.entrySet()) {
				
				String orgId = orgIdEntrySet.getKey();
				ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentHashMap<Integer, AtomicLong>>> countryCodeMap = orgIdEntrySet
						.getValue();
			
				for (Map.Entry<String, ConcurrentHashMap<String, ConcurrentHashMap<Integer, AtomicLong>>> countryCodeEntrySet : countryCodeMap
						.entrySet()) {
					String countryCode = countryCodeEntrySet.getKey();
					ConcurrentHashMap<String, ConcurrentHashMap<Integer, AtomicLong>> stateMap = countryCodeEntrySet
							.getValue();

					for (Map.Entry<String, ConcurrentHashMap<Integer, AtomicLong>> stateEntrySet : stateMap.entrySet()) {
						String state = stateEntrySet.getKey();
						ConcurrentHashMap<Integer, AtomicLong> geohashSegmentMap = stateEntrySet.getValue();

						for (Map.Entry<Integer, AtomicLong> geohashSegmentEntrySet : geohashSegmentMap.entrySet()) {
							Integer geohashSegment = geohashSegmentEntrySet.getKey();
							AtomicLong counter = geohashSegmentEntrySet.getValue();
							// Only a count recorded under the fixed org ID is reported with false
							// as the first flag; every other org is reported with true.
							if (ZOHO_ORG_ID.equals(orgId)) {
								GSRStats.recordGsrUsageStats(false, prd, countryCode, state, geohashSegment, counter.get());
							} else {
								GSRStats.recordGsrUsageStats(true, prd, countryCode, state, geohashSegment, counter.get());
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Compares the updater's total with sessionsCount. On a mismatch it clears geoLocationMap,
	 * clears the geohash and unregister maps too when V2 is disabled, and asks the updater to
	 * resync. syncOngoing is reset even on failure or when there is no updater.
	 */
	private void syncSessions() {

		try {

			if (gsrUpdater == null) {
				LOGGER.warning("GSRv2 --> [GSRUpdater instance null]");
				return;
			}

			// check if sessions count unequal or not for every 10 minutes
			// If unequal then clear the map for resetting and re-calculate.
			Long totalSessionsCount = gsrUpdater.getSessionsCount();
			// Long against long unboxes, so this compares values, not references. Any difference,
			// even by one, triggers a resync.
			if (totalSessionsCount != sessionsCount.get()) {

				LOGGER.info("GSRv2 --> [Syncing sessions since count is unequal]");

				// clear GeoLocationMap
				geoLocationMapWriteLock.lock();
				try {
					// This drops the counts recorded so far in the current minute, which the
					// minute thread would otherwise have passed to registerStats.
					geoLocationMap.clear();
				} finally {
					geoLocationMapWriteLock.unlock();
				}

				// With V2 enabled, geoHashMap and geoUnregMap are left as they are and go out with
				// the next minute's dispatch.
				if (!isV2Enabled) {
					// clear GeoHashMap
					geoHashMapWriteLock.lock();
					try {
						geoHashMap.clear();
					} finally {
						geoHashMapWriteLock.unlock();
					}

					// clear GeoHashDetails of every ISP
					geoUnregMapWriteLock.lock();
					try {
						geoUnregMap.clear();
					} finally {
						geoUnregMapWriteLock.unlock();
					}
				}
				// Called after the clears, so the sessions the updater records again land in the
				// emptied map.
				gsrUpdater.resyncSessions();
			}
			LOGGER.info("GSRv2 --> [Synced sessions]");
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "GSRv2 --> [Error while syncing sessions] ", e);
		} finally {
			// Lets the minute thread start the next sync; without it no further sync would start
			// once start-up is over.
			syncOngoing = false;
		}
	}

	/**
	 * Runs the remote IP lookup for events that missed the local DB, then applies them to the
	 * instance named by the event's servertype.
	 */
	static class IPLocationFetcher implements WmsTask {

		@Override
		public void handle(Object event) {

			@SuppressWarnings("unchecked")
			HashMap<String, String> dataMap = (HashMap<String, String>) event;

			String servertype = dataMap.get("servertype");

			String remoteIp = dataMap.get("remoteip");
			// Looks up the location through the remote IP locator under the "gsr" name, on the
			// executor thread instead of the recording caller's thread.
			GeoLocator geoLocator = GSRGeoLocationFinder.getDataFromIPLocator("gsr", remoteIp);

			String prd = dataMap.get("prd");
			String orgId = dataMap.get("orgid");
			String gsrType = dataMap.get("type");

			// Any type other than "register", compared without regard to case, is treated as an
			// unregister and uses the event's "unregreason".
			if ("register".equalsIgnoreCase(gsrType)) {
				GSR_MAP.get(servertype).recordUsage(geoLocator, prd, orgId, null, true);
			} else {
				String unRegReason = dataMap.get("unregreason");
				GSR_MAP.get(servertype).recordUsage(geoLocator, prd, orgId, unRegReason, false);
			}
		}
	}
}
