/*
 * Maps keys to server nodes on a hash ring built from a configuration table, and picks a
 * neighbouring server by name. The constructor reads the version from "rcv", the ring size from
 * "crange", and a node-to-replica-count table from "ips", placing each node at that many ring
 * positions. getServer walks forward from a key's position, wrapping around. getBackupServer and
 * getAlternateServer run the same code and return the previous name in sorted order. All state is
 * built in the constructor.
 */
package com.adventnet.wms.common;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Class encapsulating the routing cluster configuration
 * Provides the following functionalties
 *  1) Hash code generation for given key
 *  2) Retrieve backup node for specified server
 *  3) Retrieve alternate node for specified server
 * 
 */
public class RoutingCluster
{
    private String version;
    private int crange;
    /**
     * Ring position, in [0, crange), mapped to node. When two replicas hash to the same position,
     * the one put last keeps it.
     */
    private SortedMap<Integer, String> circle = new TreeMap();
    private SortedMap<String, String> servers = new TreeMap();

    public RoutingCluster(Hashtable details)
    {
        version = (String) details.get("rcv");
        // crange and every replica count must be decimal strings; a missing or malformed one
        // throws NumberFormatException.
        crange = new Integer((String) details.get("crange"));
        Hashtable ips = (Hashtable) details.get("ips");
        Enumeration e = ips.keys();
        while(e.hasMoreElements())
        {
            String node = (String) e.nextElement();
            servers.put(node, "");
            int replicas = new Integer((String) ips.get(node)).intValue();
            for(int i=0; i < replicas; i++)
            {
                // Example: node "n1" with 3 replicas is placed at the hashes of "n10", "n11" and
                // "n12".
                circle.put(getHashCode(node + i), node);
            }
        }
        System.out.println(" rcv :" + circle + " servers :" + servers);
    }

    private Integer getHashCode(String str)
    {
        try
        {
            MessageDigest md5 =  MessageDigest.getInstance("MD5");
            md5.update(str.getBytes());
            // The digest is read as a positive 128-bit number; intValue keeps its low 32 bits,
            // which pass through Math.abs and are reduced mod crange. A crange of 0 throws
            // ArithmeticException here, and the catch then returns the plain String hashCode.
            return Math.abs(new BigInteger(1, md5.digest()).intValue()) % crange;
        }
        catch (Exception e)
        {
            return str.hashCode();
        }
    }

    public String getServer(String key)
    {
        if (circle.isEmpty())
        {
            return null ;
        }
        int hashCode = getHashCode(key);
        // Example: with ring positions {10, 40, 70}, a key hashing to 50 goes to the node at 70,
        // one at 80 wraps to the node at 10, and one at 40 stays there.
        if (!circle.containsKey(hashCode))
        {
            SortedMap<Integer, String> tailMap = circle.tailMap(hashCode);
            if (tailMap.isEmpty())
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
        if (servers.isEmpty())
        {
            return null;
        }
        // headMap holds only names sorted before server. Example: for servers {a, b, c}, b gives a
        // and a wraps to c; a lone server gives itself.
        SortedMap<String, String> headMap = servers.headMap(server);
        if (headMap.isEmpty())
        {
            return servers.lastKey();
        }
        return headMap.lastKey();
    }

    public String getAlternateServer(String server)
    {
        if (servers.isEmpty())
        {
            return null;
        }
        SortedMap<String, String> headMap = servers.headMap(server);
        if (headMap.isEmpty())
        {
            return servers.lastKey();
        }
        return headMap.lastKey();
    }

    public Set getServers()
    {
        return Collections.unmodifiableSet(servers.keySet());
    }

    public boolean isMember(String wnet)
    {
        return servers.containsKey(wnet);
    }

    public int getAvailableNodesCount()
    {
        return servers.size();
    }

    public String getVersion()
    {
        return this.version;
    }

    public boolean isSameVersion(RoutingCluster rc)
    {
        return getVersion().equals(rc.getVersion());
    }

    public String toString()
    {
        return "version=" + version + " circle=" + circle;
    }
}
