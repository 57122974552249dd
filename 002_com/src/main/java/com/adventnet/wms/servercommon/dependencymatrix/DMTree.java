/*
 * Keeps a process-wide tree of dependency counters under one root with five fixed branches,
 * snapshots it once a minute into a queue, and writes the queued snapshot into StatsDB. Callers
 * get branch nodes through the getters and hang their own DMTreeNode children under them; the
 * counters live on the leaves. startProcessing must run to start two endless threads. The first
 * wakes on each minute, builds a resetting snapshot with buildMap and appends it to QUEUE. The
 * second wakes about two seconds later, flattens the head snapshot into StatsDB rows and marks it
 * punched, so the first thread drops it on its next pass.
 */
package com.adventnet.wms.servercommon.dependencymatrix;

import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.servercommon.components.threadinfo.ThreadsMonitor;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import com.zoho.instrument.BandWidthTracker;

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

public class DMTree {
    private static final Logger LOGGER = Logger.getLogger(DMTree.class.getName());

    private static final String MAP_KEY_NODE_NAME = "nodeName";
    private static final String MAP_KEY_NODE_DESCRIPTION = "nodeDescription";
    private static final String MAP_KEY_NODE_COUNT = "count";
    private static final String MAP_KEY_NODE_EXEC_TIME = "execTime";
    private static final String MAP_KEY_CHILDREN = "children";
    private static final String MAP_KEY_LAST_TOUCH_TIME = "lastTouchTime";
    private static final String MAP_KEY_ORDER = "uiOrder";


    private static final String NODE_KEY_NETWORK = "network";
    private static final String NODE_KEY_WMS_COMPONENTS = "wms_components";
    private static final String NODE_KEY_OPERATIONS = "operations";
    private static final String NODE_KEY_TP_COMPONENTS = "tp_components";
    private static final String NODE_KEY_CUSTOM_COMPONENTS = "custom_components";

    private static final String INCOMING = "incoming";
    private static final String OUTGOING = "outgoing";


    /**
     * The root is built first so the five branch nodes below can register with it from their
     * constructors. All six use the non-leaf constructor, so snapshots show their children but no
     * counters of their own.
     */
    private static final DMTreeNode ROOT_NODE = new DMTreeNode("dmtree_root", "root node for dependency matrix tree", null);

    private static final DMTreeNode NETWORK_NODE = new DMTreeNode(NODE_KEY_NETWORK, null, ROOT_NODE);
    private static final DMTreeNode WMS_COMPONENT_NODE = new DMTreeNode(NODE_KEY_WMS_COMPONENTS, null, ROOT_NODE);
    private static final DMTreeNode OPERATIONS_NODE = new DMTreeNode(NODE_KEY_OPERATIONS, null, ROOT_NODE);
    private static final DMTreeNode TP_COMPONENT_NODE =  new DMTreeNode(NODE_KEY_TP_COMPONENTS, null, ROOT_NODE);
    private static final DMTreeNode CUSTOM_COMPONENTS_NODE =  new DMTreeNode(NODE_KEY_CUSTOM_COMPONENTS, null, ROOT_NODE);

    /**
     * Holds snapshot maps tagged with "timestamp" and later possibly "statpunched". Every access
     * in this class synchronizes on the list itself.
     */
    private static final LinkedList<Map<String, Object>> QUEUE = new LinkedList<>();

    public static DMTreeNode getWMSComponentNode() {
        return WMS_COMPONENT_NODE;
    }

    public static DMTreeNode getNetworkNode() {
        return NETWORK_NODE;
    }

    public static DMTreeNode getOperationsNode() {
        return OPERATIONS_NODE;
    }

    public static DMTreeNode getTPComponentNode() {
        return TP_COMPONENT_NODE;
    }

    public static DMTreeNode getCustomComponentsNode() {
        return CUSTOM_COMPONENTS_NODE;
    }

    /**
     * Relies on Calendar's default lenient mode: setting SECOND to 60 rolls into the next minute,
     * so 10:15:42.500 becomes 10:16:00.000. Subtracting 60000 from the result gives the start of
     * the current minute, which is how snapshot timestamps are formed.
     */
    private static long getNextMinuteMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.SECOND, 60);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Every snapshot, live or scheduled, first drains socket data from BandWidthTracker into the
     * network branch, so newly seen ports appear before the tree is walked.
     */
    private static Map<String, Object> getDMMap(DMTreeNode node, boolean shouldReset) {
        addNetworkData();
        return buildMap(node, shouldReset);
    }

    /**
     * Null node gives null. A leaf reports touch time, count and execution time. A non-leaf with
     * children reports a child list. A non-leaf without children reports children as null.
     * shouldReset applies to the node passed in and to all of its descendants.
     */
    private static Map<String, Object> buildMap(DMTreeNode node, boolean shouldReset) {
        if(node == null){
            return null;
        }
        Map<String, Object> storeMap = new HashMap<>();
        storeMap.put(MAP_KEY_NODE_NAME, node.getName());
        storeMap.put(MAP_KEY_NODE_DESCRIPTION, node.getDescription());
        if(node.isLeafNode()){
            storeMap.put(MAP_KEY_LAST_TOUCH_TIME, node.getLastTouchTime());
            // With reset, each leaf counter is read and zeroed in one call, unless the node was
            // built with reset disallowed, in which case the running total is returned and kept.
            if(shouldReset) {
                storeMap.put(MAP_KEY_NODE_COUNT, node.getCountAndResetIfAllowed());
                storeMap.put(MAP_KEY_NODE_EXEC_TIME, node.getExecutionTimeAndResetIfAllowed());
            } else {
                storeMap.put(MAP_KEY_NODE_COUNT, node.getCount());
                storeMap.put(MAP_KEY_NODE_EXEC_TIME, node.getExecutionTime());
            }
        } else if(node.hasChildNodes()) {
            // uiOrder travels with the map because the children list below is filled from a
            // HashSet and so carries no stable order.
            if(!CommonUtil.isEmpty(node.getUiOrderForChildren())) {
                storeMap.put(MAP_KEY_ORDER, node.getUiOrderForChildren());
            }
            ArrayList<Map<String, Object>> childList;
            if(storeMap.containsKey(MAP_KEY_CHILDREN) && !CommonUtil.isEmpty((ArrayList) storeMap.get(MAP_KEY_CHILDREN))){
                childList = (ArrayList<Map<String, Object>>) storeMap.get(MAP_KEY_CHILDREN);
            } else {
                childList = new ArrayList<>();
            }
            storeMap.put(MAP_KEY_CHILDREN, childList);
            LinkedHashMap<String, DMTreeNode> childNodes = node.getChildNodes();
            Set<Map.Entry<String, DMTreeNode>> childNodeSet;
            // Entries are copied while holding the same monitor that DMTreeNode uses when adding
            // or removing children, so a child added by another thread during the walk cannot
            // disturb the iteration.
            synchronized (childNodes) {
                childNodeSet = new HashSet<>(childNodes.entrySet());
            }
            for (Map.Entry<String, DMTreeNode> childNode : childNodeSet) {
                try {
                    // A failing child is logged and left out, while its siblings are still
                    // included.
                    childList.add(buildMap(childNode.getValue(), shouldReset));
                } catch(Exception e){
                    LOGGER.log(Level.SEVERE, "DEPENDENCY_MATRIX --> error while building map for childnode from parent --> "+node+" --> ", e);
                }
            }
        } else {
            storeMap.put(MAP_KEY_CHILDREN, null);
        }
        return storeMap;
    }

    /**
     * Walks one snapshot subtree depth first, keeping in statInfo the '$'-joined path of names
     * from the subcomponent's child down to the current node. A node with a non-empty child list
     * appends its name plus '$', recurses, then trims those keyLen+1 characters. A node without
     * one is written to StatsDB with the full path, count and execution time, then trims its own
     * name. For a node "a" with leaf children "b" and "c", rows "a$b" and "a$c" are written and
     * statInfo returns to its state before the call.
     */
    private static void generateAndPunchStat(String component, String subComponent, StringBuilder statInfo, Map<String, Object> map) {
        int keyLen = ((String)map.get(MAP_KEY_NODE_NAME)).length();
        statInfo.append(map.get(MAP_KEY_NODE_NAME));
        if(map.containsKey(MAP_KEY_CHILDREN) && !CommonUtil.isEmpty((ArrayList) map.get(MAP_KEY_CHILDREN))){
            statInfo.append('$');
            for(Map<String, Object> child : (ArrayList<Map<String, Object>>) map.get(MAP_KEY_CHILDREN)){
                generateAndPunchStat(component,subComponent,statInfo,child);
            }
            statInfo.delete(statInfo.length()-(keyLen+1),statInfo.length());
        } else {
            // Non-leaf nodes without children also land here; their maps hold no count or
            // execution time keys, so those values are null.
            StatsDB.addData("overall_dependencymatrix", DC.getCluster(), DC.getServertype(),
                    component, subComponent, statInfo.toString(),
                    map.get(MAP_KEY_NODE_COUNT), map.get(MAP_KEY_NODE_EXEC_TIME));
            statInfo.delete(statInfo.length()-keyLen,statInfo.length());
        }
    }

    /**
     * Reads the snapshot three levels down: the root's children become the component, their
     * children the subComponent, and anything deeper is flattened into a path by
     * generateAndPunchStat. A component with no children yields no row. A subComponent with no
     * children is written with "-" as its path.
     */
    private static void punchInStats(Map<String, Object> dmMap) {
        if(dmMap == null){
            return;
        }
        StringBuilder statinfo = new StringBuilder();
        for(Map<String, Object> nodeMap : (ArrayList<Map<String, Object>>) dmMap.get(MAP_KEY_CHILDREN)) {
            String component = (String) nodeMap.get(MAP_KEY_NODE_NAME);

            if(nodeMap.containsKey(MAP_KEY_CHILDREN) && !CommonUtil.isEmpty((ArrayList) nodeMap.get(MAP_KEY_CHILDREN))){
                for(Map<String, Object> child : (ArrayList<Map<String, Object>>)nodeMap.get(MAP_KEY_CHILDREN)) {
                    String subComponent = String.valueOf(child.get(MAP_KEY_NODE_NAME));
                    if(child.containsKey(MAP_KEY_CHILDREN) && !CommonUtil.isEmpty((ArrayList) child.get(MAP_KEY_CHILDREN))){
                        for(Map<String, Object> componentChild : (ArrayList<Map<String, Object>>) child.get(MAP_KEY_CHILDREN)){
                            // Each path under a subComponent starts from an empty builder.
                            statinfo.setLength(0);
                            generateAndPunchStat(component, subComponent, statinfo, componentChild);
                        }
                    }else {
                        //punch stat for sub components without children
                        StatsDB.addData("overall_dependencymatrix", DC.getCluster(), DC.getServertype(), component, subComponent, "-",
                                child.get(MAP_KEY_NODE_COUNT), child.get(MAP_KEY_NODE_EXEC_TIME));
                    }
                }
            }
        }
    }


    /**
     * Counters are not reset, but network data is drained.
     */
    public static Map<String, Object> getDataForCurrentMinute() {
        Map<String, Object> dmMap = getDMMap(ROOT_NODE, false);
        return dmMap;
    }

    /**
     * Returns the oldest queued snapshot without removing it. It stays there, punched or not,
     * until the dump thread's next pass, and is null before the first snapshot is queued.
     */
    public static Map<String, Object> getDataForPreviousMinute() {
        Map<String, Object> map;
        synchronized (QUEUE){
            map = QUEUE.peekFirst();
        }
        return map;
    }

    /**
     * Adds each sampled thread figure to the matching ThreadsMonitor node's count; a missing key
     * adds 0. If one increment throws, the remaining ones are skipped and the error is logged.
     */
    public static void addThreadOperationsStats(Hashtable<String, Long> threadsCountInfo) {
        try {
            ThreadsMonitor.blockedThreadCountNode.incrementCount(threadsCountInfo.getOrDefault("blockedThreadCount",0L));
            ThreadsMonitor.newThreadsStartedNode.incrementCount(threadsCountInfo.getOrDefault("newThreadsStarted",0L));
            ThreadsMonitor.daemonCountNode.incrementCount(threadsCountInfo.getOrDefault("demoncount",0L));
            ThreadsMonitor.maxAllowedThreadCountNode.incrementCount(threadsCountInfo.getOrDefault("maxAllowedThreadCount",0L));
            ThreadsMonitor.currentPeakThreadCountNode.incrementCount(threadsCountInfo.getOrDefault("currentPeakThreadCount",0L));
        } catch(Exception e){
            LOGGER.log(Level.SEVERE, "DEPENDENCY_MATRIX --> error while adding operations data for dm --> ", e);
        }
    }

    /**
     * Each reported protocol gets incoming and outgoing branches under the network node, a
     * protocol node beneath, and one child per port number up to 9999. All higher ports share a
     * single ">9999" node, so 8080 gets its own node while 12345 and 50000 both go to ">9999".
     * Existing nodes are reused through hasChild and getChild, and nothing here removes them, so a
     * port seen once stays in later snapshots. These nodes carry no counts; they only record that
     * the port was used.
     */
    private static void addNetworkData() {
        try {
            Map<String, Map<String, Set<Integer>>> portsUsage = BandWidthTracker.resetAndGetSocketsData();
            for (String protocol : portsUsage.keySet()) {
                DMTreeNode incomingNode;
                // Both direction nodes are created as soon as any protocol is reported, even if it
                // saw traffic in one direction only.
                if(!getNetworkNode().hasChild(INCOMING)) {
                    incomingNode = new DMTreeNode(INCOMING, getNetworkNode());
                } else {
                    incomingNode = getNetworkNode().getChild(INCOMING);
                }

                DMTreeNode outgoingNode;
                if(!getNetworkNode().hasChild(OUTGOING)) {
                    outgoingNode = new DMTreeNode(OUTGOING, getNetworkNode());
                } else {
                    outgoingNode = getNetworkNode().getChild(OUTGOING);
                }

                if (portsUsage.get(protocol).containsKey(INCOMING)) {
                    Set<Integer> ports = portsUsage.get(protocol).get(INCOMING);
                    for (Integer port : ports) {
                        DMTreeNode protocolNode;
                        if (incomingNode.hasChild(protocol)) {
                            protocolNode = incomingNode.getChild(protocol);
                        } else {
                            protocolNode = new DMTreeNode(protocol, null, incomingNode);
                        }
                        if (port > 9999) {
                            if (!protocolNode.hasChild(">9999")) {
                                new DMTreeNode(">9999", null, protocolNode);
                            }
                        } else {
                            if (!protocolNode.hasChild(String.valueOf(port))) {
                                new DMTreeNode(String.valueOf(port), null, protocolNode);
                            }
                        }
                    }
                }

                if (portsUsage.get(protocol).containsKey(OUTGOING)) {
                    Set<Integer> ports = portsUsage.get(protocol).get(OUTGOING);
                    for (Integer port : ports) {
                        DMTreeNode protocolNode;
                        if (outgoingNode.hasChild(protocol)) {
                            protocolNode = outgoingNode.getChild(protocol);
                        } else {
                            protocolNode = new DMTreeNode(protocol, null, outgoingNode);
                        }
                        if (port > 9999) {
                            if (!protocolNode.hasChild(">9999")) {
                                new DMTreeNode(">9999", null, protocolNode);
                            }
                        } else {
                            if (!protocolNode.hasChild(String.valueOf(port))) {
                                new DMTreeNode(String.valueOf(port), null, protocolNode);
                            }
                        }
                    }
                }
            }
        } catch (Exception e){
            LOGGER.log(Level.SEVERE, "DEPENDENCY_MATRIX --> error while recording protocol-ports stats --> ", e);
        }
    }

    /**
     * Each call starts two more endless threads, one queuing snapshots and one writing them to
     * StatsDB.
     */
    public static void startProcessing() {
        LOGGER.info("VJ [DEPENDENCY_MATRIX] --> Successfully registered runtime Dependency Matrix");
        // Sets the display order of the five branches; buildMap emits it as uiOrder on the root
        // map.
        ROOT_NODE.setUiOrderForChildren(NODE_KEY_NETWORK, NODE_KEY_OPERATIONS, NODE_KEY_WMS_COMPONENTS,
                NODE_KEY_TP_COMPONENTS, NODE_KEY_CUSTOM_COMPONENTS);

        //Thread for dumping data into queue
        new Thread(() -> {
            try {
                // Aligns the thread to the next minute boundary. The loop then sleeps 60 seconds
                // before each snapshot, so the first one is taken about a minute after that
                // boundary.
                if(getNextMinuteMillis() > System.currentTimeMillis()) {
                    Thread.sleep(getNextMinuteMillis() - System.currentTimeMillis());
                }
            } catch(Exception e) {}
            while(true) {
                try {
                    Thread.sleep(60000);
                } catch(Exception e){}
                try {
                    // A resetting snapshot zeroes leaf counters, so each queued map holds roughly
                    // one minute of activity.
                    Map<String, Object> storeMap = getDMMap(ROOT_NODE, true);
                    synchronized (QUEUE){
                        // Before adding, drops head entries that are empty, already written to
                        // stats, or stamped before the current minute. A snapshot the stats thread
                        // never reached is therefore discarded once it is stale.
                        while(QUEUE.size() >= 1) {
                            if(CommonUtil.isEmpty(QUEUE.peek()) || QUEUE.peek().containsKey("statpunched")
                                    || (QUEUE.peek().containsKey("timestamp") && (long) QUEUE.peek().get("timestamp") < (getNextMinuteMillis()-60000))) {
                                QUEUE.poll();
                            } else {
                                break;
                            }
                        }
                        // The stamp is the start of the minute in which the snapshot was taken.
                        storeMap.put("timestamp", getNextMinuteMillis()-60000);
                        QUEUE.add(storeMap);
                    }
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "DEPENDENCY_MATRIX --> error while punching dependency matrix map --> ", e);
                }
            }
        }).start();

        //Thread for punching queued data into stats
        new Thread(() -> {
            try {
                // Offset by two seconds so this thread runs just after the dump thread has queued
                // that minute's snapshot.
                long nextMinute = getNextMinuteMillis() + 2000;
                if(nextMinute > System.currentTimeMillis()) {
                    Thread.sleep(nextMinute - System.currentTimeMillis());
                }
            } catch(Exception e){}
            while(true) {
                try {
                    Thread.sleep(60000);
                } catch(Exception e){}
                try {
                    Map<String, Object> storeMap;
                    synchronized (QUEUE){
                        if(QUEUE.isEmpty()) {
                            // continue returns to the sleep at the top of the loop.
                            continue;
                        }
                        storeMap = QUEUE.peek();
                    }

                    punchInStats(storeMap);

                    // Marking the map lets the dump thread remove it on its next pass. Until then
                    // it stays readable through getDataForPreviousMinute.
                    storeMap.put("statpunched", true);
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "DEPENDENCY_MATRIX --> error while forming dependency matrix map --> ", e);
                }
            }
        }).start();
    }
}
