/*
 * Chooses the WMS domain and subdomain a client should use, given a server domain and a user id.
 * initialize loads a static pool that maps domain names to candidate WMS domains, stores the
 * client URLs and sets defaults from configuration. Until initialize succeeds, getWmsDomain
 * returns null. getWmsDomain finds the pool by walking the suffixes of the server domain and picks
 * an entry with a per-user counter. A forced domain from ConfManager overrides that pick, and the
 * client URLs are added to the result. All of this state is static and shared by every caller.
 */
package com.adventnet.wms.api;

import com.adventnet.wms.common.CommonUtil;
import com.zoho.conf.Configuration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WmsDomainPool {
	private static final Logger LOGGER = Logger.getLogger(WmsDomainPool.class.getName());
	/**
	 * Caps how many users keep a counter; past this cap the least recently used user is evicted.
	 */
	private static final int USER_CACHE_SIZE = 10000;
	
	private static ConcurrentHashMap<String, ArrayList<String>> domainPool = new ConcurrentHashMap<String, ArrayList<String>>();
	private static Hashtable<String,String> clientUrls = new Hashtable<String,String>();
	private static String defaultWmsDomain=null;
	private static String defaultWmsSubDomain=null;
	private static UserAccessCounter uac = new UserAccessCounter();
	/**
	 * Set only after a non-empty config is loaded; getWmsDomain checks it before doing anything.
	 */
	private static boolean isDomainPoolInitialized=false;

	public static boolean initialize(Hashtable<String,ArrayList<String>> domainconf, Hashtable<String,String> clienturls) {
		// Defaults are loaded before the empty check, so they are set even when initialize returns
		// false.
		initializeDefaultDomains(); //default domains defined in ZDCM CE.
		if(CommonUtil.isEmpty(domainconf)) return false;
		for(Map.Entry<String,ArrayList<String>> entry : domainconf.entrySet()) {
			domainPool.put(entry.getKey(), entry.getValue());
		}
		// The table is kept by reference, and getWmsDomain merges every entry of it into each
		// result.
		clientUrls=clienturls;
		isDomainPoolInitialized=true;
		LOGGER.log(Level.INFO,"WMS - Domain pool initialized. HASH: {0}",domainPool );
		return true;
	}
	
	public static boolean isDomainPoolInitialized() {
		return isDomainPoolInitialized;
	}
	
	protected static void initializeDefaultDomains() {
		String domain = Configuration.getString("wms.wmsadmin.external.domain");
		if(!CommonUtil.isEmpty(domain)) {
			// Splits at the first dot: "wms.example.com" gives domain "wms" and subdomain
			// "example.com".
			defaultWmsDomain=domain.substring(0,domain.indexOf("."));
			defaultWmsSubDomain = domain.substring(domain.indexOf(".")+1);
			LOGGER.log(Level.INFO,"WMS - Default domain from ZDCM CE. SUBDOMAIN: {0} DOMAIN: {1}",new Object[] {defaultWmsSubDomain,defaultWmsDomain});
		} else {
			LOGGER.log(Level.WARNING,"WMS - Default domain not found in ZDCM CE.");
		}
	}
	
	public static Hashtable<String,String> getWmsDomain(String serverDomain,String userid) throws Exception {
		if (!WmsDomainPool.isDomainPoolInitialized()) {
			return null;
		}
		String wmsDomain = WmsDomainPool.getDomain(serverDomain,userid);
		String wmsSubDomain = WmsDomainPool.getSubDomain(serverDomain);
		if(!CommonUtil.isEmpty(serverDomain)) {
			// The lookup uses the server domain without its first label, so "chat.example.com"
			// asks about "example.com". When a forced domain is found, that remainder also becomes
			// the subdomain.
			String forcedWmsDomain = ConfManager.getForcedWmsDomain(serverDomain.substring(serverDomain.indexOf(".")+1));
			if(!CommonUtil.isEmpty(forcedWmsDomain)) { //forced WMS domain changes if found else server domain  and wms domain will be same
				wmsDomain = forcedWmsDomain;
				wmsSubDomain = serverDomain.substring(serverDomain.indexOf(".")+1);
			}
		}
		
		Hashtable<String,String> data = new Hashtable<String,String>();
		// Null values are skipped because Hashtable rejects them.
		if(wmsDomain != null) data.put("domain", wmsDomain);
		if(wmsSubDomain != null) data.put("subdomain", wmsSubDomain);
		data.putAll(getClientUrls());
		return data;
	}
	
	/**
	 * Picks a pool entry by the user's counter modulo the pool size, so a pool of 3 gives indexes
	 * 0,1,2,0,... on the same user's successive calls. It falls back to the default domain on
	 * empty input, when no pool matches, or on any exception.
	 */
	private static String getDomain(String domain,String user) {
		try {
			if(CommonUtil.isEmpty(domain)) return getDefaultWmsDomain();
			ArrayList<String> pool = getDomainPool(domain);
			if(CommonUtil.isEmpty(pool)) return getDefaultWmsDomain();
			return pool.get(uac.get(user)%pool.size());
		} catch (Exception e) {
			LOGGER.log(Level.WARNING,"Exception in get domain ",e);
		}
		return getDefaultWmsDomain();
	}
	
	/**
	 * Returns the longest dotted suffix that is a pool key. With no match, it drops the first
	 * label only when there are more than two labels: "a.b.example.com" gives "b.example.com",
	 * while "example.com" is returned as it is.
	 */
	private static String getSubDomain(String domain) {
		try {
			if (CommonUtil.isEmpty(domain)) {
			    return getDefaultWmsSubDomain();
			}
			String servername = domain;
			boolean isPooledDomain = false;
			ArrayList<String> pool = null;

			while (domain.indexOf(".") != -1) {
			    pool = domainPool.get(domain);
			    if (pool != null) {
			        isPooledDomain = true;
			        break;
			    } else {
			        domain = domain.substring(domain.indexOf(".") + 1);
			    }
			}

			if (!isPooledDomain) {
			    String[] parts = servername.split("\\.");
			    if (parts.length > 2) {
			        domain = servername.substring(servername.indexOf(".") + 1);
			    } else {
			    domain = servername;
			}
			}
			return domain;
		} catch(Exception exp){
			return getDefaultWmsSubDomain();
		}
	}
	
	/**
	 * Tries suffixes from longest to shortest and stops before a label with no dot, so a single
	 * label such as "localhost" is never looked up and yields null.
	 */
	private static ArrayList<String> getDomainPool(String domain) {
		ArrayList<String> pool = null;
		while (domain.indexOf(".") != -1) {
            pool = domainPool.get(domain);
            if (pool != null) {
                break;
            } else {            	
                domain = domain.substring(domain.indexOf(".") + 1);
            }
        }
		return pool;
	}
	
    /**
     * Gives each user an increasing request number that getDomain uses as a round-robin index.
     */
    static class UserAccessCounter {
        private FixedHashMap<String, AtomicInteger> fixedcache = new FixedHashMap<String, AtomicInteger>(USER_CACHE_SIZE,1.1f,true);
        private Map<String, AtomicInteger> cache = Collections.synchronizedMap(fixedcache);
        
        public int get(String user) {
            AtomicInteger counter = cache.get(user);
            if(counter == null) { 
                counter = new AtomicInteger(0);
                cache.put(user, counter);
            }
            // A counter that passes 1000 restarts at 0, which keeps the index small.
            if(counter.intValue() > 1000)//reset after counting 1000 requests
                counter.set(0);
            return counter.getAndIncrement();
        }
    }
    
    /**
     * A LinkedHashMap capped at maxEntries. After each insert, removeEldestEntry drops the eldest
     * entry once size exceeds the cap and counts the eviction. With access order on, the eldest
     * entry is the one least recently read or written.
     */
    static class FixedHashMap<K,V> extends LinkedHashMap<K,V> {
        private int maxEntries = 16;
        private long evictcnt = 0;
        public FixedHashMap(int maxsize) {
            // Capacity is one more than the cap because the map briefly holds cap+1 entries before
            // the eldest is evicted.
            super(maxsize + 1, 1.1f);
            maxEntries = maxsize;
        }
        public FixedHashMap(int maxsize, float loadfactor, boolean accessorder) {
            super(maxsize + 1, loadfactor, accessorder);
            maxEntries = maxsize;
        }
        public long getEvictCount() {
            return evictcnt;
        }
        public void clearEvictCount() {
            evictcnt = 0;
        }
        @Override
        protected boolean removeEldestEntry(Map.Entry<K,V> entry) {
            boolean status = size() > maxEntries;
            if(status) {
                evictcnt++;
                handleEvict(entry);
            }
            return status;
        }
        /**
         * A hook for subclasses; it does nothing here.
         */
        protected void handleEvict(Map.Entry<K,V> entry) {
        }
    }
	
	private static String getDefaultWmsDomain() {
		return defaultWmsDomain;
	}

	private static String getDefaultWmsSubDomain() {
		return defaultWmsSubDomain;
	}

	public static Hashtable<String, String> getClientUrls() { return clientUrls;}

}
