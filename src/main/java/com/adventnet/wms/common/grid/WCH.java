/*
 * Maintains a weighted hash ring of server nodes, built either from a JSON description (range,
 * version, "ip:port" mapped to weight) or from the Hashtable that wrap() produces. Keys are hashed
 * with MD5 into 0..crange-1 and owned by the first ring weight at or after that hash, wrapping to
 * the smallest. The class also offers ring neighbours, a round-robin pick and a backup chosen by
 * sorted name. circle maps weight to bare IP, servers maps "ip:port" to weight, and only the JSON
 * constructor also fills the two IP-keyed maps.
 */
package com.adventnet.wms.common.grid;

import com.adventnet.wms.common.HttpDataWraper;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

import org.json.JSONObject;

public class WCH extends ClusterDistributionLogic
{
	private int crange;
	private String version;
	/**
	 * Static, so the round-robin position is shared by every instance rather than kept per ring.
	 */
	private static AtomicInteger serversMapIndex = new AtomicInteger(0);
	private static final Logger LOGGER = Logger.getLogger( WCH.class.getName() );
	private  NavigableMap<Integer, String> circle ;
	private  NavigableMap<String, Integer> servers;
	private NavigableMap<String, String> serversWithoutPort;
	private Map<String,String> ipWnetMap ;
	private int reason;

	
	public WCH (JSONObject details) throws Exception {
		circle = new TreeMap <Integer, String>();
		servers = new TreeMap<String, Integer>();
		serversWithoutPort  =  new TreeMap<String,String>();
		ipWnetMap = new HashMap<String,String>();
		crange = details.getInt("crange");
		try {
			// "rcv" is read as a long and turned into text, or taken as a string when it is not
			// numeric; later version checks compare strings.
			version = Long.toString(details.getLong("rcv"));
		} catch (Exception e) {
			version = details.getString("rcv");
		}
		JSONObject ips = null;
		try {
			ips = (JSONObject) details.get("ips");
		} catch (ClassCastException e){
			// "ips" may arrive as a Hashtable instead of a JSONObject, in which case it is
			// wrapped; a missing or non-integer "reason" leaves -1.
			ips = new JSONObject((Hashtable)details.get("ips"));
		}
		try {
			reason = details.getInt("reason");
		}catch (Exception e) {
			reason = -1;
		}
 		Iterator<String> keys = ips.keys();
 		while(keys.hasNext()) {
 			String node = keys.next();
 			// node is "ip:port", mapped to its weight on the ring
 			int weight = ips.getInt(node);
 			// The text before the first colon is the IP. circle stores this bare IP while servers
 			// keeps the full node, so getServer(key) and getServer() return different forms. If
 			// two nodes share a weight or an IP, the one read later replaces the earlier entry.
 			String ip = node.split(":")[0];
 			servers.put(node, weight);
 			serversWithoutPort.put(ip, String.valueOf(weight));
 			circle.put(weight,ip);
 			ipWnetMap.put(ip, node);
 		}
 		LOGGER.info("WCH = rcv :" + circle +" servers :" +servers + " reason :"+reason);
	}
	
	public WCH(Hashtable<String, Object> wch)
	{
		circle = new TreeMap <Integer, String>();
		servers = new TreeMap<String, Integer>();
		serversWithoutPort  =  new TreeMap<String,String>();
		ipWnetMap = new HashMap<String,String>();
		this.crange = (Integer) wch.get("crange");
		this.version = (String) wch.get("version");
		
		@SuppressWarnings("unchecked")
		Map<Integer, String> circle = (Hashtable<Integer,String>) wch.get("circle");
		circle.entrySet().stream().forEach(entry -> {
			// Keys and values are re-parsed through their text so they become Integer whatever
			// numeric type they arrive as; this path leaves the IP-keyed maps empty and reason at
			// 0.
			this.circle.put(Integer.parseInt("" + String.valueOf(entry.getKey())), entry.getValue());
		});

		@SuppressWarnings("unchecked")
		Map<String, Integer> servers = (Hashtable<String, Integer>) wch.get("servers");
		servers.entrySet().stream().forEach(entry -> {
			this.servers.put(entry.getKey(), Integer.parseInt("" + String.valueOf(entry.getValue())));
		});

	}

	/**
	 * Touches only servers and circle, so isServerPresent does not see the new node; ip becomes
	 * both the servers key and the circle value.
	 */
	public void addNode(String ip,int weight)
	{
		servers.put(ip, weight);
		circle.put(weight,ip);
	}

	public void removeNode(String ip)
	{
		if(servers.containsKey(ip)) {
			circle.remove(servers.remove(ip));
		}
	}

	public void removeWeight(int weight)
	{
		if(circle.containsKey(weight)) {
			circle.remove(weight);
			// Removes every server entry holding that weight, since more than one may.
			servers.values().removeIf(w -> w == weight);
		}
	}

	public Integer getHashCode(String key)
	{
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(key.getBytes());
			// The digest is read as a positive BigInteger, intValue keeps its low 32 bits, and the
			// remainder by crange places the key in range; if any of this throws, the plain String
			// hashCode is returned instead.
			return Math.abs(new BigInteger(1, md5.digest()).intValue()) % crange;
		}catch(Exception e) {
			return key.hashCode();
		}
	}
	
	public boolean isServerPresent(String ip)
	{
		return ipWnetMap.containsKey(ip);
	}

	/**
	 * getServer() - returns the node owning the key on the ring
	 * @param key
	 * @return wnet
	 */
	@Override
	public String getServer(String key)
	{
		if(circle.isEmpty()) {
			return null;
		}

		// With weights {10, 50} and crange 100, a hash of 30 goes to weight 50, a hash of 70 finds
		// no higher weight and wraps to 10, and a hash of 50 matches exactly.
		int hashCode = getHashCode(key);
		if(!circle.containsKey(hashCode)) {
			SortedMap<Integer, String> tailMap = circle.tailMap(hashCode);
			if(tailMap.isEmpty()) {
				hashCode = circle.firstKey();
			}else {
				hashCode = tailMap.firstKey();
			}
		}
		return circle.get(hashCode);
	}

	/**
	 * getServer() - picks the servers in turn (round robin)
	 */
	@Override
	public String getServer()
	{
		List<String> set = new ArrayList<String>(servers.keySet());
		if(set.isEmpty()) {
			return null;
		}
		// The shared counter is incremented before use and reset to 0 once it reaches the size of
		// this ring's server list.
		int index = serversMapIndex.incrementAndGet();
		if(index >= set.size()) {
			serversMapIndex.set(0);
			index=0;
		}
		return set.get(index);
	}

	/**
	 * getBackupServer() - returns the server sorted just before the given one, wrapping to the last
	 * @param server
	 * @return wnet
	 */
	public String getBackupServer(String server) {
		if(servers.isEmpty()) {
			return null;
		}

		// headMap holds the names sorted strictly before the given one; for the lowest name the
		// result wraps to the last name.
		SortedMap<String, Integer> headMap = servers.headMap(server);
		if(headMap == null) {
			return null;
		}
		if(headMap.isEmpty()) {
			return servers.lastKey();
		}
		return headMap.lastKey();
	}
	
	/**
	 * getAlternateServer() - returns the server sorted just before the given one, wrapping to the last
	 */
	public String getAlternateServer(String server) {
		  if(servers.isEmpty()) {
			  return null;
		  }

		SortedMap<String, Integer> headMap = servers.headMap(server);
		if(headMap == null) {
			return null;
		}
		if(headMap.isEmpty()) {
			return servers.lastKey();
		}
		return headMap.lastKey();
	}



	
	/**
	 * getPredecessor() - returns the previous node in chord
	 * @param server
	 * @return wnet
	 */
	public String getPredecessor(String server)
	{
		if(circle.isEmpty()) {
			return null;
		}

		String predecessor = null;
		// server must be a servers key, in "ip:port" form; its weight is the starting point on the
		// ring.
		Integer predecessorWeight = circle.lowerKey(servers.get(server));
		if(predecessorWeight == null) {
			SortedMap<Integer, String> tailMap = circle.tailMap(servers.get(server));
			predecessor = circle.get(tailMap.lastKey());
		}else {
			predecessor = circle.get(predecessorWeight);
		}
		return predecessor;
	}

	/**
	 * getPredecessor() - returns the previous node in chord
	 * @param weight
	 * @return wnet
	 */
	public String getPredecessor(int weight)
	{
		if(circle.isEmpty()) {
			return null;
		}

		String predecessor = null;
		Integer predecessorWeight = circle.lowerKey(weight);
		// With weights {10, 50}, weight 10 has no lower key, and tailMap(10) ends at 50, so the
		// predecessor wraps to the node at 50.
		if(predecessorWeight == null) {
			SortedMap<Integer, String> tailMap = circle.tailMap(weight);
			predecessor = circle.get(tailMap.lastKey());
		}else {
			predecessor = circle.get(predecessorWeight);
		}
		return predecessor;
	}


	/**
	 * 
	 * @param server
	 * @return wnet
	 */
	public String getSuccessor(String server)
	{
		if(circle.isEmpty()) {
			return null;
		}
		String successor = null;
		Integer successorWeight = circle.higherKey(servers.get(server));
		if(successorWeight == null) {
			SortedMap<Integer, String> headMap = circle.headMap(servers.get(server), true);
			successor = circle.get(headMap.firstKey());
		}else {
			successor = circle.get(successorWeight);
		}
		return successor;
	}

	/**
	 * 
	 * @param weight
	 * @return wnet
	 */
	public String getSuccessor(int weight)
	{
		if(circle.isEmpty()) {
			return null;
		}

		String successor = null;
		Integer successorWeight = circle.higherKey(weight);
		if(successorWeight == null) {
			// With weights {10, 50}, weight 50 has no higher key, and the inclusive headMap(50)
			// starts at 10, so the successor wraps to the node at 10.
			SortedMap<Integer, String> headMap = circle.headMap(weight, true);
			successor = circle.get(headMap.firstKey());
		}else {
			successor = circle.get(successorWeight);
		}
		return successor;
	}

	/**
	 * 
	 * @param server
	 * @return wnet
	 */
	public int getWeight(String server)
	{
		// Unboxing a missing entry throws NullPointerException, so server must be a member.
		return servers.get(server);
	}



	/**
	 * 
	 * @return all wnet available
	 */
	public Set<String> getServers()
	{
		return Collections.unmodifiableSet(servers.keySet());
	}

	
	/**
	 * 
	 * @param ip - wnet
	 * @return whether the wnet is a member
	 */
	public boolean isMember(String ip)
	{
		return servers.containsKey(ip);
	}

	public int getAvailableNodesCount()
	{
		return servers.size();
	}

	public String getVersion()
	{
		return version;
	}
	
	public int getReason() {
		return reason;
	}	
	
	public boolean isSameVersion(String version)
	{
		return this.version.equals(version);
	}

	public boolean isSameVersion(WCH rc)
	{
		return this.getVersion().equals(rc.getVersion());
	}


	public int getCRange()
	{
		return crange;
	}
	
	
	/**
	 * Copies crange, version, circle and servers into a Hashtable in the shape the Hashtable
	 * constructor reads back.
	 */
	public Hashtable<String,Object> wrap() {
		Hashtable<String, Object> wch = new Hashtable<String, Object>();
		wch.put("crange",new Integer(crange));
		wch.put("version", new String(version));
		wch.put("circle", new TreeMap<Object, Object>(circle));
		wch.put("servers", new TreeMap<Object, Object>(servers));
		return wch;
	}

	/**
	 * @return Map<String, Integer>
	 */
	public Map<String, Integer> getServerMap() 
	{
		// Returns the live map, so changes made by callers alter this ring.
		return servers;
	}
	/**
	 * @return Map<String, String>
	 */
	public Map<String, String> getServerMapWithoutPort() 
	{
		return serversWithoutPort;
	}
	
	/**
	 * @return Map<Integer,String>
	 */
	public Map<Integer, String> getCircleMap() 
	{
		return circle;
	}
	
	 public WCH duplicate() {
		// The wrapped table is turned into a string and back through HttpDataWraper. The Hashtable
		// constructor then copies it into new maps, so the result shares no maps with this ring.
		return new WCH((Hashtable<String, Object>) HttpDataWraper.getObject(HttpDataWraper.getString(this.wrap())));
	}

	@Override
    public String toString() {
	    return "version=" + version + " circle=" + circle + " crange=" + crange +" reason="+reason;
    }
}
