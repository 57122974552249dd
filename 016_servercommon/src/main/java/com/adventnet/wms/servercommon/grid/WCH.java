package com.adventnet.wms.servercommon.grid;

import com.adventnet.wms.common.HttpDataWraper;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Weighted consistent hashing implementation used for the RCV (runtime
 * cluster distribution) lookups.
 *
 */
public class WCH extends ClusterDistributionLogic {

	private int crange;
	private String version;
	private static int serversMapIndex = 0;
	private static final Logger LOGGER = Logger.getLogger(WCH.class.getName());
	
	// maps the weight positions on the circle to the nodes
	private SortedMap<Integer, String> circle = new TreeMap<Integer, String>();

	// nodes of this rcv
	private SortedMap<String, String> servers = new TreeMap<String, String>();

	public WCH(JSONObject details) throws Exception {
		crange = details.getInt("crange");
		version = details.getString("rcv");
		String ipsList = HttpDataWraper.getString((Hashtable) details.get("ips"));
		JSONObject ips = new JSONObject(ipsList);
		Iterator<String> keys = ips.keys();
		while (keys.hasNext()) {
			String node = (String) keys.next();
			servers.put(node, "");
			int weight = ips.getInt(node);
			circle.put(weight, node);
		}
		LOGGER.info(" rcv :" + circle +" servers :"+servers);
	}

	private  Integer getHashCode(String str) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(str.getBytes());
			return Math.abs(new BigInteger(1, md5.digest()).intValue()) % crange;
		} catch (Exception e) {
			return str.hashCode();
		}
	}

	/**
	 * Get the node Name that matches to the given key for the rcv. The key
	 * could be unique user id.
	 * 
	 * @param key
	 *            - key to be used to get the server name
	 */
	public String getServer(String key) {
		if (circle.isEmpty()) {
			return null;
		}
		int hashCode = getHashCode(key);
		if (!circle.containsKey(hashCode)) {
			SortedMap<Integer, String> tailMap = circle.tailMap(hashCode);
			if (tailMap.isEmpty()) {
				hashCode = circle.firstKey();
			} else {
				hashCode = tailMap.firstKey();
			}
		}
		return circle.get(hashCode);
	}

	/**
	 * Get the next server entry of the rcv in round-robin order.
	 * 
	 */
	public String getServer() {
		List<String> set = new ArrayList(servers.keySet());
		if (set.isEmpty()) {
			return null;
		}
		synchronized (WCH.class) {
			if (serversMapIndex < set.size() - 1) {
				serversMapIndex++;
			} else {
				serversMapIndex = 0;
			}
			return set.get(serversMapIndex);
		}
	}

	/**
	 * Get the backup node for the given node from rcv.
	 * Get the last node if the given node is the first one (or if it is not in
	 * rcv).
	 * 
	 * @param server
	 */
	public String getBackupServer(String server) {
		if (servers.isEmpty()) {
			return null;
		}
		SortedMap<String, String> headMap = servers.headMap(server);
		if (headMap.isEmpty()) {
			return servers.lastKey();
		} else {
			return headMap.lastKey();
		}
	}

	/**
	 * Get the alternate node for the given node.
	 * Get the last node if the given node is the first one (or if it is not in
	 * rcv).
	 * 
	 * @param server
	 *            Node name
	 * @return alternate server
	 */
	public String getAlternateServer(String server) {
		if (servers.isEmpty()) {
			return null;
		}
		SortedMap<String, String> headMap = servers.headMap(server);
		if (headMap.isEmpty()) {
			return servers.lastKey();
		} else {
			return headMap.lastKey();
		}
	}

	/**
	 * Get the set of node names available in the rcv
	 * 
	 * @return unmodifiable set of node names
	 */
	public Set<String> getServers() {
		return Collections.unmodifiableSet(servers.keySet());
	}

	/**
	 * Checks whether the given node is available in this rcv
	 * 
	 * @param wnet
	 *            Node name
	 * @return true if the given node is present in this rcv
	 */
	public boolean isMember(String wnet) {
		return servers.containsKey(wnet);
	}

	/**
	 * Get the count of nodes available in rcv.
	 * 
	 * @return available nodes count
	 */
	public int getAvailableNodesCount() {
		return servers.size();
	}

	/**
	 * Gets the version associated with this rcv.
	 * 
	 * @return version
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * verify the version associated with this rcv and the given version
	 * 
	 * @param version
	 */
	public boolean isSameVersion(String version) {
		return Objects.equals(this.version, version);
	}

	/**
	 * verify the version associated with this rcv and the given rcv
	 * 
	 * @param rc
	 */
	public boolean isSameVersion(WCH rc) {
		return this.getVersion().equals(rc.getVersion());
	}

	/**
	 * @return the rcv range
	 */
	public int getCRange() {
		return crange;
	}

	/**
	 * Returns the string representation of this rcv object in the below format.
	 * version=<version> circle=<rcv>
	 */
	public String toString() {
		return "version=" + version + " circle=" + circle;
	}

}
