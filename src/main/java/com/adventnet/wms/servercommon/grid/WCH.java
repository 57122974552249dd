/*
 * Places servers on a ring whose positions are their integer weights and maps keys to servers by
 * hashing. A ring is built from a JSON details object or from the Hashtable form that wrap
 * produces, and can then be changed node by node. servers holds name to weight and circle holds
 * weight to name, and the update methods change both together. getServer(key) hashes the key with
 * MD5 modulo crange and walks clockwise to the next weight. Predecessor and successor lookups use
 * the same order, and duplicate copies a ring through its wrapped form.
 */
package com.adventnet.wms.servercommon.grid;

import com.adventnet.wms.common.grid.ClusterDistributionLogic;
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

/**
 * Weighted consistent-hash ring mapping keys to servers.
 */
public class WCH extends ClusterDistributionLogic {

    /**
     * Modulus applied to key hashes in getHashCode.
     */
    private int crange;
    /**
     * Read from details, and -1 when absent; rings built from the wrapped form leave it at 0
     * because that form does not carry it.
     */
    private int reason;
    private String version;
    /**
     * Static, so all WCH instances share one round-robin position for getServer().
     */
    private static AtomicInteger serversMapIndex = new AtomicInteger(0);
    private static final Logger LOGGER = Logger.getLogger(WCH.class.getName());
    private NavigableMap<Integer,String> circle;
    private NavigableMap<String,Integer> servers;
    /**
     * Maps the host part before ':' to the full node name, so "h1:8080" is stored under "h1".
     */
    private Map<String,String> ipWnetMap;
    

	public WCH(JSONObject details) throws Exception {
		this.circle = new TreeMap<Integer,String>();
		this.servers = new TreeMap<String,Integer>();
		this.ipWnetMap = new HashMap<String,String>();
		this.crange = details.getInt("crange");
		try {
			// rcv may be numeric or text; either way it is kept as a string, so isSameVersion
			// compares strings.
			this.version = Long.toString(details.getLong("rcv"));
		} catch(Exception e) {
			this.version = details.getString("rcv");
		}
		JSONObject ips = null;
		try {
			// ips may arrive as a JSONObject or as a Hashtable, which is wrapped into one.
			ips = (JSONObject)details.get("ips");
		} catch (ClassCastException e) {
			ips = new JSONObject((Hashtable)details.get("ips"));
		}
		try {
			this.reason = details.getInt("reason");
		} catch (Exception e) {
			this.reason = -1;
		}
		for (Iterator<String> keys = ips.keys(); keys.hasNext();) {
			String node = keys.next();
			int weight = ips.getInt(node);
			this.servers.put(node, weight);
			// The weight is the ring position. Two nodes with the same weight keep one circle
			// entry, the later one, while servers keeps both.
			this.circle.put(weight, node);
			this.ipWnetMap.put(node.split(":")[0],node);
		}
		LOGGER.info(" rcv "+":"+this.circle+" servers "+":"+this.servers +" reason "+":"+this.reason);
	}
	
	public WCH(Hashtable<String,Object> wch){
		this.circle      = new TreeMap<Integer,String>();
		this.servers     = new TreeMap<String,Integer>();
		this.ipWnetMap   = new HashMap<String,String>();
		this.crange      = (Integer)wch.get("crange");
		this.version     = (String)wch.get("version");
		// Keys and values pass through their string form, so they end up as Integer whatever
		// numeric or string type the wrapped map carries. ipWnetMap starts empty here, so
		// isServerPresent is false until addNode runs.
		Map<Integer,String> circle = (Hashtable<Integer,String>)wch.get("circle");
		circle.entrySet().stream().forEach(e->{String s = this.circle.put(Integer.parseInt(""+e.getKey()), e.getValue());});
		Map<String,Integer> servers = (Hashtable<String,Integer>)wch.get("servers");
		servers.entrySet().stream().forEach(e->{Integer i = this.servers.put(e.getKey(),Integer.parseInt(""+e.getValue()));});
	}

    /**
     * Also maps the host part of ip in ipWnetMap.
     */
    public void addNode(String ip,int weight) {
		this.servers.put(ip, weight);
        this.circle.put(weight, ip);
        this.ipWnetMap.put(ip.split(":")[0],ip);
    }

    public void removeNode(String ip) {
		if(this.servers.containsKey(ip))
			this.circle.remove(this.servers.remove(ip));
		this.ipWnetMap.remove(ip.split(":")[0], ip);
    }
    
    public void removeWeight(int weight) {
    	if(this.circle.containsKey(weight))
			this.servers.remove(this.circle.remove(weight));
    }

    /**
     * Example: crange 1000 and a digest whose low 32 bits read 123456 give 456. If MD5 is
     * unavailable, the plain String hashCode is returned without the modulus.
     */
    public Integer getHashCode(String str) {
		try{
		    MessageDigest md5 = MessageDigest.getInstance("MD5");
		    md5.update(str.getBytes());
		    return Math.abs(new BigInteger(1, md5.digest()).intValue())%this.crange ;
		} catch (Exception e){
			return str.hashCode();
		}
    }
    
    public boolean isServerPresent(String ip) {
    	return this.ipWnetMap.containsKey(ip);
    }
    
    /**
     * Example: circle {100: A, 500: B}; hash 300 goes to B, 500 to B, and 600 wraps to A.
     */
    public String getServer(String key) {
		if(this.circle.isEmpty()) {
			return null;
		}
		int hashCode = this.getHashCode(key);
		if (!this.circle.containsKey(hashCode)) {
			SortedMap<Integer,String> tailMap = this.circle.tailMap(hashCode);
			if (tailMap.isEmpty()) {
				hashCode = this.circle.firstKey();
			}else{
				hashCode = tailMap.firstKey();
			}
		}
		return this.circle.get(hashCode);
    }
    
    public List<Integer> getWeight() {
    	return new ArrayList<Integer>(this.circle.keySet());
    }
    
    public String getServer(){
		List<String> set = new ArrayList<String>(this.servers.keySet());
		if (set.isEmpty()) {
			return null;
		}
		// The index is incremented before use, so with three servers successive calls after a
		// reset give indexes 1, 2, 0, 1 in name order.
		int index = serversMapIndex.incrementAndGet();
		if (index  >= set.size()) {
			serversMapIndex.set(0); 
			index = 0;
		}
		return set.get(index);
    }
  
    
	/**
	 * Takes the server whose name sorts just before the given one, wrapping to the last name;
	 * order is by name, not weight. Example: servers a, b, c give b to a and a to c.
	 */
	public String getBackupServer(String server) {
		if(this.servers.isEmpty()) {
			return null;
		}
		SortedMap<String,Integer> headMap = this.servers.headMap(server);
		if(headMap == null) {
			return null;
		}
		if(headMap.isEmpty()){
			return this.servers.lastKey();
		}
		return headMap.lastKey();
	}
	
	/**
	 * Same name-order lookup as getBackupServer, with the same result.
	 */
	public String getAlternateServer(String server) {
		if(this.servers.isEmpty()) {
			return null;
		}
		SortedMap<String,Integer> headMap = this.servers.headMap(server);
		if(headMap == null) {
			return null;
		}
		if(headMap.isEmpty()){
			return this.servers.lastKey();
		}
		return headMap.lastKey();
	}
	
	/**
	 * server must be a member, because an unknown name gives a null weight that throws on
	 * unboxing. With no lower weight, the highest weight is taken, so the lowest node's
	 * predecessor is the highest node and a sole node is its own.
	 */
	public String getPredecessor(String server) {
		if(this.circle.isEmpty()) {
			return null;
		}
		String predecessor = null;
		Integer predecessorWeight = this.circle.lowerKey((int)this.servers.get(server));
		if(predecessorWeight == null) {
			SortedMap<Integer,String> tailMap = this.circle.tailMap(this.servers.get(server));
			predecessor = this.circle.get(tailMap.lastKey());
		} else {
			predecessor = this.circle.get(predecessorWeight);
		}
		return predecessor;
	}
	
	/**
	 * The weight need not be on the ring: with circle {100, 500}, weight 300 gives the node at 100
	 * and weight 50 wraps to 500.
	 */
	public String getPredecessor(int weight) {
		if(this.circle.isEmpty()) {
			return null;
		}
		String predecessor = null;
		Integer predecessorWeight = this.circle.lowerKey(weight);
		if(predecessorWeight == null) {
			SortedMap<Integer,String> tailMap = this.circle.tailMap(weight);
			predecessor = this.circle.get(tailMap.lastKey());
		} else {
			predecessor = this.circle.get(predecessorWeight);
		}
		return predecessor;
	}
	
	/**
	 * Takes the next higher weight, wrapping to the lowest. A sole node returns itself.
	 */
	public String getSuccessor(String server) {
		if(this.circle.isEmpty()) {
			return null;
		}
		String successor = null;
		Integer successorWeight = this.circle.higherKey(this.servers.get(server));
		if(successorWeight == null) {
			SortedMap<Integer,String> headMap = this.circle.headMap(this.servers.get(server), true);
			successor = this.circle.get(headMap.firstKey());
		} else {
			successor = this.circle.get(successorWeight);
		}
		return successor;
	}
	
	/**
	 * Mirror of getPredecessor(int): with circle {100, 500}, weight 300 gives 500 and weight 600
	 * wraps to 100.
	 */
	public String getSuccessor(int weight) {
		if(this.circle.isEmpty()) {
			return null;
		}
		String successor = null;
		Integer successorWeight = this.circle.higherKey(weight);
		if(successorWeight == null) {
			SortedMap<Integer,String> headMap = this.circle.headMap(weight, true);
			successor = this.circle.get(headMap.firstKey());
		} else {
			successor = this.circle.get(successorWeight);
		}
		return successor;
	}
  
    /**
     * Unboxing throws NullPointerException for a server not in the ring.
     */
    public int getWeight(String server){
    	return this.servers.get(server);
    }
  
    /**
     * Read-only view that reflects later addNode and removeNode calls.
     */
    public Set<String> getServers(){
    	return Collections.unmodifiableSet(this.servers.keySet());
    }
      
	
	public boolean isMember(String wnet){
		return this.servers.containsKey(wnet);
	}
	
	public int getAvailableNodesCount(){
		return this.servers.size();
	}
	
	public String getVersion() {
    	return this.version;
    }
	
	public int getReason() {
    	return this.reason;
    }
    
    public boolean isSameVersion(String version){
		return this.version.equals(version);
    }
    
    public boolean isSameVersion(WCH rc){
		return this.getVersion().equals(rc.getVersion());
	}
    
    public int getCRange() {
		return this.crange;
    }
    
    /**
     * Holds crange, version and copies of both maps only; reason and ipWnetMap are not included.
     */
    public Hashtable<String,Object> wrap(){
		Hashtable<String,Object> wch = new Hashtable<String,Object>();
		wch.put("crange"  ,new Integer(this.crange));
		wch.put("version" ,new String(this.version));
		wch.put("circle"  ,new TreeMap(this.circle));
		wch.put("servers" ,new TreeMap(this.servers)); 
		return wch;
    }
    
    /**
     * Unlike getServers, these return the live maps, so a caller's edits change lookups, and
     * editing one map without the other breaks their pairing.
     */
    public Map<String,Integer> getServerMap() {
    	return servers;
    }
    
    public Map<Integer,String> getCircleMap() {
    	return circle;
    }
    
    /**
     * Copy rebuilt from the serialized string through the Hashtable constructor, so it carries the
     * same limits as that constructor.
     */
    public WCH duplicate() {
    	return new WCH((Hashtable<String,Object>)HttpDataWraper.getObject(HttpDataWraper.getString(this.wrap())));
	}
    
    @Override
	public String toString(){
		return "version="+this.version+" circle="+this.circle+" crange="+this.crange+" reason="+this.reason;
	}

}
