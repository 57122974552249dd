package com.adventnet.wms.servercommon.grid;

import com.adventnet.wms.servercommon.components.net.WCPDistributionManager;
import com.adventnet.wms.servercommon.components.scn.als.SCNDistributionManager;
import com.adventnet.wms.servercommon.dc.DC;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base class for DistributionManager implementation
 * 
 */
public abstract class DistributionManager {
    
    private static final Logger LOGGER = Logger.getLogger(DistributionManager.class.getName());
	protected static Map<String, List<String>> recentCDMap = new HashMap<String, List<String>>();
    protected static Map<String, WCH> cdMap = new ConcurrentHashMap<String, WCH>();
    protected static Map<String, IPMap> ipMap = new ConcurrentHashMap<String, IPMap>();
	protected static Map<String, String> refreshStatus = new ConcurrentHashMap<String, String>();
	protected static Map<String, Object> refreshLockObject = new ConcurrentHashMap<String, Object>();
	
	/**
	 * cluster change reasons
	 */
	public static class ClusterChangeReason {
		public static final int ADDITION = 1;
		public static final int DETACH = 2;
		public static final int FAILED = 3;
		public static final int ACTIVE_REPLACEMENT = 4;
		public static final int FAILED_REPLACEMENT = 5;
		public static final int DUMMY = 6;
		public static final int SWITCH = 7;
	}

	/**
	 * to handle CDChange from GridEventHandler
	 * 
	 * @param cluster
	 * @param changeReason
	 * @param cdsMap
	 * @param cv
	 * @return
	 */
	abstract public boolean handleCDChange(String cluster, String changeReason, Map<String, WCH> cdsMap, String cv);

	/**
	 * to handle IPMChange from GridEventHandler
	 * 
	 * @param cluster
	 * @param changeReason
	 * @param ipMap
	 * @return
	 */
	abstract public boolean handleIPMChange(String cluster, String changeReason, IPMap ipMap);

	/**
	 * to handle GEOMapChange from GridEventHandler
	 * 
	 * @param cluster
	 * @param changeReason
	 * @param geoMap
	 * @return
	 */
	abstract public boolean handleGeoChange(String cluster, String changeReason, GeoMap geoMap);
	
	public List<String> getRecentCDList(String cluster) {
		return recentCDMap.get(cluster);
	}

	/**
	 * Appends to the per-cluster history. Entries are never removed here, and the 30 is only an
	 * initial capacity.
	 */
	public void addRecentCDList(String cluster, String rcd) {
		List<String> cdList = recentCDMap.get(cluster);
		if(cdList == null) {
				cdList = new ArrayList<String>(30);
		}
		cdList.add(rcd);
		recentCDMap.put(cluster, cdList);
	}

	/**
	 * Creates the cluster's lock object if it is missing, so refreshClusterVersion finds one.
	 */
	public void setCurrentWCH(String cluster, WCH wch) {
		Object lockObject = refreshLockObject.get(cluster);
		if (lockObject == null) {
			lockObject = new Object();
			refreshLockObject.put(cluster, lockObject);
		}

		// The version check must run before the put below, since isVersionChanged compares against
		// the entry still in cdMap. The first WCH for a cluster is stored without notifying
		// anyone. If WCP notification throws, the exception leaves this method and the new WCH is
		// not stored.
		WCH oldWCH = cdMap.get(cluster);

		if (oldWCH != null) {
			if (isVersionChanged(cluster, wch)) { // check for version change
				notifyCDChangeToComponents(cluster, wch, oldWCH);
			}
		}

		cdMap.put(cluster, wch);
	}

	/**
	 * Same rules as setCurrentWCH, keyed on the numeric IPMap version. Notification failures are
	 * logged inside, so the new map is always stored.
	 */
	public void setCurrentIPMap(String cluster, IPMap ipmap) {
		Object lockObject = refreshLockObject.get(cluster);
		if (lockObject == null) {
			lockObject = new Object();
			refreshLockObject.put(cluster, lockObject);
		}

		IPMap oldIPMap = ipMap.get(cluster);

		if (oldIPMap != null) {
			if (isVersionChanged(cluster, ipmap)) { // check for version change
				notifyIPMapChangeToComponents(cluster, ipmap, oldIPMap);
			}
		}

		ipMap.put(cluster, ipmap);
	}

	/**
	 * to get cluster version
	 * 
	 * @param cluster
	 * @return
	 */
	public static String getClusterVersion(String cluster) {
		// A cluster held in cdMap wins over ipMap. The IPMap long version is returned as a decimal
		// string.
		if (cdMap.containsKey(cluster)) {
			return cdMap.get(cluster).getVersion();
		}
		else if (ipMap.containsKey(cluster)) {
			return Long.toString(ipMap.get(cluster).getVersion());
		}
		return null;
	}

	/**
	 * to check if ClusterVersion is same
	 * 
	 * @param cluster
	 * @param version
	 * @return
	 * @throws Exception
	 */
	public static boolean isSameClusterVersion(String cluster, String version) throws Exception {
		if (cdMap.containsKey(cluster)) {
			return cdMap.get(cluster).isSameVersion(version);
		}
		else if (ipMap.containsKey(cluster)) {
			// Throws NumberFormatException when version is not a decimal long; callers see it
			// through the declared Exception.
			return (ipMap.get(cluster).getVersion() == Long.parseLong(version));
		}
		return false;
	}

	/**
	 * To refresh Cluster version for particular cluster, if not refreshed
	 * 
	 * @param cluster
	 */
	public static void refreshClusterVersion(String cluster) {
		// An unlocked check first skips the lock in the common case. It is repeated under the lock
		// before a thread is started.
		if(isRefreshInProgress(cluster)) {
			return;
		}
		Object lockObject = refreshLockObject.computeIfAbsent(cluster, k -> new Object());
		synchronized(lockObject){
			if(isRefreshInProgress(cluster)){
				return;
			}
			//Start a thread to refresh CV for this cluster
			new RefreshClusterVersion(cluster).start();
		}
	}

	/**
	 * To check whether refresh is in progress for the given cluster or not
	 * 
	 * @param cluster
	 * @return
	 */
	public static boolean isRefreshInProgress(String cluster) {
		// True only while a RefreshClusterVersion thread is between marking the cluster and its
		// finally block.
		return refreshStatus.containsKey(cluster);
	}

	/**
	 * To check whether given server is already available is CDS for the cluster
	 * 
	 * @param cluster
	 * @param ip
	 * @return
	 */
	public static boolean isServerPresent(String cluster, String ip) {
		// Unknown clusters give false with a warning.
		if(cdMap.containsKey(cluster)){
	    	  return cdMap.get(cluster).isServerPresent(ip);
	    }
	    else{
	    	LOGGER.warning("Distribution Manager --> Cluster not present cluster = "+cluster+" ip = "+ip);
	    }
	    return false;
	}

	/**
	 * to get server corresponding to the given rkey
	 * 
	 * @param cluster
	 * @param rkey
	 * @return
	 */
	public static String getServer(String cluster, String rkey) {
	    // Any failure, including an unknown cluster whose entry is null, returns null rather than
	    // throwing.
	    try
	    {
	        return cdMap.get(cluster).getServer(rkey);
	    }catch (Exception e) {
	    	LOGGER.warning("Distribution Manager --> Exception in getServer cluster = "+cluster);
			return null;
		}
	}

	/**
	 * to get weights for corresponding to given cluster in DM
	 * 
	 * @param cluster
	 * @return
	 */
	public static List<Integer> getWeight(String cluster) {
	    // Same null-on-failure rule as getServer.
	    try
	    {
	        return cdMap.get(cluster).getWeight();
	    }catch (Exception e) {
	    	LOGGER.warning("Distribution Manager --> Exception in getServer cluster = "+cluster);
			return null;
		}
	}

	/**
	 * To check wheterh version of the cluster is changed or not
	 * 
	 * @param cluster
	 * @param newWCH
	 * @return true if cluster version is changed, otherwise false
	 */
	private static boolean isVersionChanged(String cluster, WCH newWCH) {
		// A null new WCH, an unknown cluster or a null current version all count as changed.
		if(cdMap.containsKey(cluster) && newWCH!=null) {
			String currentVersion = cdMap.get(cluster).getVersion();
			if(currentVersion!=null && currentVersion.equals(newWCH.getVersion())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * To check wheterh version of the cluster is changed or not
	 * 
	 * @param cluster
	 * @param newIPMap
	 * @return true if cluster version is changed, otherwise false
	 */
	private static boolean isVersionChanged(String cluster, IPMap newIPMap) {
		if(ipMap.containsKey(cluster) && newIPMap!=null) {
			long currentVersion = ipMap.get(cluster).getVersion();
			if(currentVersion==newIPMap.getVersion()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Notify Component about update in CDS
	 * 
	 * @param cluster
	 * @param newWCH
	 * @param oldWCH
	 */
	private void notifyCDChangeToComponents(String cluster, WCH newWCH, WCH oldWCH) {
		// WCP is notified first and its exceptions propagate to the caller. SCN failures are only
		// logged.
		LOGGER.info("notifyCDChangeToComponents newIps="+newWCH.getServers()+" oldIps="+oldWCH.getServers());
                WCPDistributionManager.handleCDChange(cluster, newWCH, oldWCH);
                try{
                      SCNDistributionManager.handleCDChange(cluster, newWCH, oldWCH);
                }catch(Exception ex){
                     LOGGER.log(Level.SEVERE,"VS --> Exception in notifyCDChangeToComponents ",ex);
                }
	}

	/**
	 * To notify all the components in case the IP map is changed
	 * 
	 * @param cluster
	 * @param newIPMap
	 * @param oldIPMap
	 */
	private void notifyIPMapChangeToComponents(String cluster, IPMap newIPMap, IPMap oldIPMap) {
		try {
                WCPDistributionManager.handleIPMapChange(cluster, newIPMap, oldIPMap);
                LOGGER.info("notifyIPMapChangeToComponents newIPMap="+newIPMap+" oldIPMap"+oldIPMap);
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "VS --> Exception in notifyCDChangeToComponents ", ex);
            }
	}

	/**
	 * To update cluster version for particular cluster
	 */
	static class RefreshClusterVersion extends Thread {
		private String cluster;

		/**
		 * constructor
		 * 
		 * @param cluster
		 */
		public RefreshClusterVersion(String cluster) {
			// The thread name carries the cluster, e.g. "RefreshCV/RefreshClusterVersion-c1" for
			// cluster c1.
			super("RefreshCV/RefreshClusterVersion-"+cluster);
			this.cluster = cluster;
		}

		public void run() {
			// Marks this cluster for refresh. Another thread may already have marked it; if so
			// this one exits without refreshing.
			if (refreshStatus.putIfAbsent(cluster, "") != null){
				return;
			}
			// The finally block always clears the mark, even after a failed update or an
			// exception, so later refreshes can start.
			try {
				LOGGER.info("RefreshClusterVersion thread started for cluster = " + cluster);

				if (DC.updateClusterDistribution(cluster, null)) {
					LOGGER.info("RefreshClusterVersion--> ClusterVersion updated successfully for cluster = "
							+ cluster);
					// Keeps the cluster marked for 5 seconds after a successful update, so refresh
					// requests in that window are ignored.
					Thread.sleep(5 * 1000);
				}
				else {
					LOGGER.warning("RefreshClusterVersion--> Failed to update ClusterVersion for cluster = "
							+ cluster);
				}
			}
			catch (Exception e) {
				LOGGER.log(Level.SEVERE, "RefreshClusterVersion--> Exception while updating ClusterVersion for cluster = "
						+ cluster, e);
			}
			finally {
				// done with refresh
				refreshStatus.remove(cluster);
			}
		}
	}
}
