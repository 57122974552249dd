/*
 * Maps keys to server nodes by consistent hashing. The constructor places each node's replica
 * points on a ring of size crange, at MD5-based hashes of the node name plus a replica index.
 * getServer hashes a key the same way and takes the first point at or above it, wrapping around. A
 * separate name-sorted set of nodes supplies the neighbour returned by getBackupServer and
 * getAlternateServer. isSameVersion compares only the rcv strings, not the rings.
 */
package com.adventnet.wms.common;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.SortedMap;
import java.util.TreeMap;

public class RoutingCluster
{
	private String version;
	private int crange;
	private SortedMap<Integer,String> circle = new TreeMap<Integer,String>();
	private SortedMap<String,String> servers = new TreeMap<String,String>();	
		
	public RoutingCluster(Hashtable details)
	{
		version = (String)details.get("rcv");
		// details must hold rcv, crange as a decimal string, and ips, a table from node name to
		// its replica count as a decimal string.
		crange = new Integer((String)details.get("crange"));
		Hashtable ips = (Hashtable)details.get("ips");
		Enumeration e = ips.keys();
		while(e.hasMoreElements())
		{
			String node = (String)e.nextElement();
			servers.put(node,"");
			int replicas = new Integer((String)ips.get(node));
			for(int i=0;i<replicas; i++ )
			{				
				// Point keys are the node name plus an index, e.g. nodeA0 and nodeA1 for two
				// replicas. If two points hash alike, the node enumerated later takes the point.
				circle.put(getHashCode(node+i),node);
			}
		}
		System.out.println(" rcv :"+circle+" servers :"+servers);
	}
	
	private Integer getHashCode(String str)
	{
		try
		{
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(str.getBytes());
			// The low 32 bits of the digest are made non-negative and reduced to 0..crange-1.
			// Integer.MIN_VALUE stays negative under Math.abs and is the one value outside that
			// range. A crange of 0 throws here and falls to the String.hashCode branch.
			return Math.abs(new BigInteger(1,md5.digest()).intValue()) % crange;
		}
		catch(Exception e)
		{			
			return str.hashCode(); 
		}
	}
	
	public String getServer(String key)
	{
		if (circle.isEmpty())
		{
			return null;
		}
		int hashCode = getHashCode(key);
		// With points 10→A and 40→B, hash 25 reaches 40 and returns B. Hash 50 finds an empty tail
		// map and wraps to 10, returning A.
		if (!circle.containsKey(hashCode)) 
		{
			SortedMap<Integer, String> tailMap = circle.tailMap(hashCode);
			if(tailMap.isEmpty()
			)
			{
				hashCode = circle.firstKey();
			}
			else
			{
				hashCode = tailMap.firstKey();
			}
		}
		return circle.get(hashCode);
	}
	
	public String getBackupServer(String server)
	{
		if(servers.isEmpty())
		{
			return null;
		}
		// Gives the node sorted just before server by name, wrapping to the last: with a, b and c,
		// b gives a and a gives c. A single node gives itself.
		SortedMap<String,String> headMap = servers.headMap(server);
		if(headMap.isEmpty())
		{
			return servers.lastKey();
		}		
		return headMap.lastKey();
	}
	
	public String getAlternateServer(String server)
	{
		if(servers.isEmpty())
		{
			return null;
		}
		SortedMap<String,String> headMap = servers.headMap(server);
		if(headMap.isEmpty())
		{
			return servers.lastKey();
		}		
		return headMap.lastKey();
	}
	
	public int getAvailableNodesCount()
	{
		return servers.size();
	}
	
	public String getVersion()
	{
		return version;
	}
	
	public boolean isSameVersion(RoutingCluster rc)
	{
		return getVersion().equals(rc.getVersion());
	}
	
	public String toString()
	{
		return "version="+this.version +" circle="+this.circle;
	}
}
