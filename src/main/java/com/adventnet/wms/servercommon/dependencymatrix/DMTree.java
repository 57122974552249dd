package com.adventnet.wms.servercommon.dependencymatrix;

import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.servercommon.components.threadinfo.ThreadsMonitor;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import com.adventnet.wms.servercommon.stats.influx.conf.StatsConf;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * It records the data needed
 * for the matrix and appropriately forms
 * a Map to be consumed by the extension
 * for displaying the matrix
 *
 */
public class DMTree {

	private static final Logger LOGGER = Logger.getLogger(DMTree.class.getName());

	private static final String MAP_KEY_NODE_NAME = "nodeName";
	private static final String MAP_KEY_NODE_DESCRIPTION = "nodeDescription";
	private static final String MAP_KEY_NODE_COUNT = "count";
	private static final String MAP_KEY_NODE_EXEC_TIME = "execTime";
	private static final String MAP_KEY_CHILDREN = "children";
	private static final String MAP_KEY_LAST_TOUCH_TIME = "lastTouchTime";
	private static final String MAP_KEY_ORDER = "uiOrder";

	/**
	 * The keys of the nodes
	 */
	private static final String NODE_KEY_NETWORK = "network";
	private static final String NODE_KEY_WMS_COMPONENTS = "wms_components";
	private static final String NODE_KEY_OPERATIONS = "operations";
	private static final String NODE_KEY_TP_COMPONENTS = "tp_components";
	private static final String NODE_KEY_CUSTOM_COMPONENTS = "custom_components";

	/**
	 * They key for network stats
	 */
	private static final String INCOMING = "incoming";
	private static final String OUTGOING = "outgoing";

	/**
	 * The root node
	 */
	private static final DMTreeNode ROOT_NODE = new DMTreeNode("dmtree_root", "root node for dependency matrix tree", null);

	/**
	 * The tree nodes
	 * configured here
	 */
	private static final DMTreeNode NETWORK_NODE = new DMTreeNode(NODE_KEY_NETWORK, null, ROOT_NODE);
	private static final DMTreeNode WMS_COMPONENT_NODE = new DMTreeNode(NODE_KEY_WMS_COMPONENTS, null, ROOT_NODE);
	private static final DMTreeNode OPERATIONS_NODE = new DMTreeNode(NODE_KEY_OPERATIONS, null, ROOT_NODE);
	private static final DMTreeNode TP_COMPONENT_NODE = new DMTreeNode(NODE_KEY_TP_COMPONENTS, null, ROOT_NODE);
	private static final DMTreeNode CUSTOM_COMPONENTS_NODE = new DMTreeNode(NODE_KEY_CUSTOM_COMPONENTS, null, ROOT_NODE);

	/**
	 * The queue of maps which acts
	 * as a backlog for the Stats
	 * Punching job
	 * Otherwise due to any latency
	 * in the maps, we may miss a
	 * minute's stats
	 */
	private static final LinkedList<Map<String, Object>> QUEUE = new LinkedList<>();

	/**
	 * @return the wms component node of the dependency matrix datamodel tree
	 */
	public static DMTreeNode getWMSComponentNode() {
		return WMS_COMPONENT_NODE;
	}

	/**
	 * @return the network node of the dependency matrix datamodel tree
	 */
	public static DMTreeNode getNetworkNode() {
		return NETWORK_NODE;
	}

	/**
	 * @return the operation node of the dependency matrix datamodel tree
	 */
	public static DMTreeNode getOperationsNode() {
		return OPERATIONS_NODE;
	}

	/**
	 * @return the tp component node of the dependency matrix datamodel tree
	 */
	public static DMTreeNode getTPComponentNode() {
		return TP_COMPONENT_NODE;
	}

	/**
	 * @return the custom components node of dependency matrix datamodel tree
	 */
	public static DMTreeNode getCustomComponentsNode() {
		return CUSTOM_COMPONENTS_NODE;
	}

	/**
	 * Returns a time stamp which represents the beginning
	 * of the next minute starting from now
	 */
	private static long getNextMinuteMillis() {
		Calendar calendar = Calendar.getInstance();
		// The default lenient Calendar rolls second 60 over into the next minute, so 10:15:42.731
		// becomes 10:16:00.000. At exactly 10:15:00.000 the result is still 10:16:00.000, so the
		// value is always later than now.
		calendar.set(Calendar.SECOND, 60);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	/**
	 * Returns the Map representing the
	 * Dependency Matrix Data
	 * @param root
	 * @param reset
	 */
	private static Map<String, Object> getDMMap(DMTreeNode root, boolean reset) {
		return buildMap(root, reset);
	}

	/**
	 * Returns a map for the entire tree
	 * @param root
	 * @param reset
	 */
	private static Map<String, Object> buildMap(DMTreeNode root, boolean reset) {
		if(root == null) {
			return null;
		}
		Map<String, Object> storeMap = new HashMap<>();
		storeMap.put(MAP_KEY_NODE_NAME, root.getName());
		storeMap.put(MAP_KEY_NODE_DESCRIPTION, root.getDescription());
		if(root.isLeafNode()) {
			storeMap.put(MAP_KEY_LAST_TOUCH_TIME, root.getLastTouchTime());
			// With reset, a leaf reports its counters and clears them if the node allows it, which
			// closes that node's minute.
			if(reset) {
				storeMap.put(MAP_KEY_NODE_COUNT, root.getCountAndResetIfAllowed());
				storeMap.put(MAP_KEY_NODE_EXEC_TIME, root.getExecutionTimeAndResetIfAllowed());
			}
			else {
				storeMap.put(MAP_KEY_NODE_COUNT, root.getCount());
				storeMap.put(MAP_KEY_NODE_EXEC_TIME, root.getExecutionTime());
			}
			return storeMap;
		}
		if(root.hasChildNodes()) {
			if(!CommonUtil.isEmpty(root.getUiOrderForChildren())) {
				storeMap.put(MAP_KEY_ORDER, root.getUiOrderForChildren());
			}

			/**
			 * If children list is already present
			 * reuse that and just keep adding
			 * elements -- instead of different lists
			 * for each of the child nodes
			 */
			ArrayList<Map<String, Object>> childList;
			if(storeMap.containsKey(MAP_KEY_CHILDREN) && !CommonUtil.isEmpty((ArrayList<Map<String, Object>>) storeMap.get(MAP_KEY_CHILDREN))) {
				childList = (ArrayList<Map<String, Object>>) storeMap.get(MAP_KEY_CHILDREN);
			}
			else {
				childList = new ArrayList<>();
			}
			storeMap.put(MAP_KEY_CHILDREN, childList);

			LinkedHashMap<String, DMTreeNode> childNodes = root.getChildNodes();
			Set<Map.Entry<String, DMTreeNode>> childNodeSet;
			// The children are copied under the map's own lock, so that nodes added concurrently,
			// as addNetworkData does, do not disturb iteration. The HashSet copy does not keep
			// insertion order, so the child list order is arbitrary.
			synchronized (childNodes) {
				childNodeSet = new HashSet<Map.Entry<String,DMTreeNode>>(childNodes.entrySet());
			}
			for (Map.Entry<String, DMTreeNode> childNode : childNodeSet) {
				try {
					childList.add(buildMap(childNode.getValue(), reset));
				}
				catch (Exception e) {
					LOGGER.log(Level.SEVERE, "DEPENDENCY_MATRIX --> error while building map for childnode from parent --> "+root+" --> ", e);
				}
			}
		}
		else {
			// A non-leaf node without children keeps the key, with a null value.
			storeMap.put(MAP_KEY_CHILDREN, null);
		}
		return storeMap;
	}

	/**
	 * Generates split stats of a node
	 * beyond 2 levels and punches it in
	 * @param component
	 * @param subComponent
	 * @param statInfo
	 * @param map
	 */
	@SuppressWarnings("unchecked")
	private static void generateAndPunchStat(String component, String subComponent, StringBuilder statInfo, Map<String, Object> map) {
		// Every node below level two needs a non-null name, because a null name throws here.
		int keyLen = ((String)map.get(MAP_KEY_NODE_NAME)).length();
		statInfo.append(map.get(MAP_KEY_NODE_NAME));
		// Names from level three down are joined with "$" into one path, and only a node without
		// children punches a stat under the full path.
		if(map.containsKey(MAP_KEY_CHILDREN) && !CommonUtil.isEmpty((ArrayList<Map<String, Object>>)map.get(MAP_KEY_CHILDREN))) {
			statInfo.append("$");
			for(Map<String, Object> childMap: (ArrayList<Map<String, Object>>)map.get(MAP_KEY_CHILDREN)) {
				generateAndPunchStat(component, subComponent, statInfo, childMap);
			}
			/**
			 * Delete length of "nodeName" + length of "$"
			 * representing the delimiter for next element of the same level
			 * at the same time, 2nd level component / subcomponent should remain
			 * intact
			 */
			statInfo.delete(statInfo.length() - (keyLen + 1), statInfo.length());
		}
		else {
			if(StatsConf.isDependencyMatrixStatsEnabled()) {
				/**
				 * At this level, key would be the remaining part of the
				 * driver name
				 */
				StatsDB.addData("overall_dependencymatrix", DC.getCluster(), DC.getServertype(), component, subComponent, statInfo.toString(), map.get(MAP_KEY_NODE_COUNT), map.get(MAP_KEY_NODE_EXEC_TIME));
			}
			// Removes only this leaf's name and keeps the prefix, so "db$read" goes back to "db$"
			// for the next sibling.
			statInfo.delete(statInfo.length() - keyLen, statInfo.length());
		}
	}

	/**
	 * Punches statistics of the map
	 * depending on the depth of the tree
	 * @param dmMap
	 */
	@SuppressWarnings("unchecked")
	private static void punchInStats(Map<String, Object> dmMap) {
		if(dmMap == null) {
			return;
		}
		String component, subComponent;
		StringBuilder statinfo = new StringBuilder();
		// Level one is the component and level two the subcomponent. Deeper nodes are punched
		// through generateAndPunchStat, and a component with no children punches nothing.
		for(Map<String, Object> nodeMap : (ArrayList<Map<String, Object>>)dmMap.get(MAP_KEY_CHILDREN)) {
			component = (String) nodeMap.get(MAP_KEY_NODE_NAME);
			if(nodeMap.containsKey(MAP_KEY_CHILDREN) && !CommonUtil.isEmpty((ArrayList<Map<String, Object>>)nodeMap.get(MAP_KEY_CHILDREN))) {
				for(Map<String, Object> childMap : (ArrayList<Map<String, Object>>)nodeMap.get(MAP_KEY_CHILDREN)) {
					// Concatenating with "" turns a null name into the text "null" instead of
					// failing a cast.
					subComponent = childMap.get(MAP_KEY_NODE_NAME)+"";
					if(childMap.containsKey(MAP_KEY_CHILDREN) && !CommonUtil.isEmpty((ArrayList<Map<String, Object>>)childMap.get(MAP_KEY_CHILDREN))) {
						for(Map<String, Object> componentChildMap : (ArrayList<Map<String, Object>>)childMap.get(MAP_KEY_CHILDREN)) {
							// The builder is cleared for each third-level subtree so the path
							// always starts fresh from that node.
							statinfo.setLength(0);
							generateAndPunchStat(component, subComponent, statinfo, componentChildMap);
						}
					}
					else {
						if(StatsConf.isDependencyMatrixStatsEnabled()) {
							/**
							 * Since the tree doesn't go beyond
							 * 2 levels here
							 */
							StatsDB.addData("overall_dependencymatrix",
									DC.getCluster(),
									DC.getServertype(),
									component,
									subComponent,
									"-",
									childMap.get(MAP_KEY_NODE_COUNT),
									childMap.get(MAP_KEY_NODE_EXEC_TIME));
						}
					}
				}
			}
		}
	}

	public static Map<String, Object> getDataForCurrentMinute() {
		// This reads without reset, so viewing live data leaves the counters that the minute
		// snapshot will collect untouched.
		return getDMMap(ROOT_NODE, false);
	}

	public static Map<String, Object> getDataForPreviousMinute() {
		Map<String, Object> unpunchedMap;
		synchronized (QUEUE) {
			// This is the oldest queued snapshot. It is null when nothing has been collected yet.
			unpunchedMap = QUEUE.peekFirst();
		}
		return unpunchedMap;
	}

	public static void addThreadOperationsStats(Hashtable<String, Long> threadsCountInfo) {
		try {
			// A missing key counts as 0. A null argument throws inside the try and is only logged.
			ThreadsMonitor.blockedThreadCountNode.incrementCount(threadsCountInfo.getOrDefault("blockedThreadCount", 0L));
			ThreadsMonitor.newThreadsStartedNode.incrementCount(threadsCountInfo.getOrDefault("newThreadsStarted", 0L));
			ThreadsMonitor.daemonCountNode.incrementCount(threadsCountInfo.getOrDefault("daemoncount", 0L));
			ThreadsMonitor.maxAllowedThreadCountNode.incrementCount(threadsCountInfo.getOrDefault("maxAllowedThreadCount", 0L));
			ThreadsMonitor.currentPeakThreadCountNode.incrementCount(threadsCountInfo.getOrDefault("currentPeakThreadCount", 0L));
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "DEPENDENCY_MATRIX --> error while adding operations data for dm --> ", e);
		}
	}

	/**
	 * Only the path type/protocol/port is recorded as existing, and no counts change here. Any
	 * type other than incoming or outgoing is ignored.
	 */
	public static void addNetworkData(String component, String type, String protocol, String port) {
		try {
			DMTreeNode protocolNode;
			DMTreeNode typeNode;
			if(INCOMING.equals(type)) {
				if(!getNetworkNode().hasChild(INCOMING)) {
					typeNode = new DMTreeNode(INCOMING, NETWORK_NODE);
				}
				else {
					typeNode = getNetworkNode().getChild(INCOMING);
				}
			}
			else if(OUTGOING.equals(type)) {
				if(!getNetworkNode().hasChild(OUTGOING)) {
					typeNode = new DMTreeNode(OUTGOING, NETWORK_NODE);
				}
				else {
					typeNode = getNetworkNode().getChild(OUTGOING);
				}
			}
			else {
				return;
			}
			if(typeNode.hasChild(protocol)) {
				protocolNode = typeNode.getChild(protocol);
			}
			else {
				protocolNode = new DMTreeNode(protocol, null, typeNode);
			}
			if(!protocolNode.hasChild(String.valueOf(port))) {
				new DMTreeNode(String.valueOf(port), null, protocolNode);
			}
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "DEPENDENCY_MATRIX --> error while recording protocol-ports stats --> ", e);
		}
	}

	public static void startProcessing() {
		LOGGER.info("XT [DEPENDENCY_MATRIX] --> Successfully registered runtime Dependency Matrix");
		ROOT_NODE.setUiOrderForChildren(NODE_KEY_NETWORK, NODE_KEY_OPERATIONS, NODE_KEY_WMS_COMPONENTS, NODE_KEY_TP_COMPONENTS, NODE_KEY_CUSTOM_COMPONENTS);
		/**
		 * Collecting the data first
		 * before it is consumed
		 */
		new Thread(() -> {
			try {
				// The collector first waits for the next minute boundary, so each snapshot lines
				// up with a whole minute.
				if(getNextMinuteMillis() > System.currentTimeMillis()) {
					Thread.sleep(getNextMinuteMillis() - System.currentTimeMillis());
				}
			}
			catch (Exception e) {}
			while(true) {
				try {Thread.sleep(60000L);}catch (Exception e) {}
				try {
					// This snapshot resets the counters, so each queued map holds one minute's
					// totals.
					Map<String, Object> storeMap = getDMMap(ROOT_NODE, true);
					synchronized (QUEUE) {
						// waits until the head map is punched or stale before dropping it
						while(QUEUE.size() >= 1) {
							if(!CommonUtil.isEmpty(QUEUE.peek()) &&
									(!QUEUE.peek().containsKey("statpunched") &&
											(!QUEUE.peek().containsKey("timestamp") || (long)QUEUE.peek().get("timestamp") >= getNextMinuteMillis() - 60000L))) {
								continue;
							}
							QUEUE.poll();
						}
						// Taken at 10:16:00.050 this gives 10:17:00.000 - 60000 = 10:16:00.000,
						// the minute boundary when the snapshot was taken.
						storeMap.put("timestamp", getNextMinuteMillis() - 60000L);
						QUEUE.add(storeMap);
					}
				}
				catch (Exception e) {
					LOGGER.log(Level.SEVERE, "DEPENDENCY_MATRIX --> error while punching dependency matrix map --> ", e);
				}
			}
		}).start();

		/**
		 * Stats Punching Job
		 */
		new Thread(() -> {
			try {
				// The punching job starts 2 s after the boundary, so the collector has already
				// queued that minute's snapshot.
				long nextMinute = getNextMinuteMillis() + 2000L;
				if(nextMinute > System.currentTimeMillis()) {
					Thread.sleep(nextMinute - System.currentTimeMillis());
				}
			}
			catch (Exception e) {}
			while(true) {
				try {Thread.sleep(60000L);}catch (Exception e) {}
				try {
					Map<String, Object> storeMap;
					synchronized (QUEUE) {
						if(QUEUE.isEmpty()) {
							continue;
						}
						storeMap = QUEUE.peek();
					}
					// Only the head snapshot is punched, and it stays queued.
					punchInStats(storeMap);
					// This flag lets the collector drop the head once its stats are punched.
					storeMap.put("statpunched", true);
				}
				catch (Exception e) {
					LOGGER.log(Level.SEVERE, "DEPENDENCY_MATRIX --> error while forming dependency matrix map --> ", e);
				}
			}
		}).start();
	}
}
