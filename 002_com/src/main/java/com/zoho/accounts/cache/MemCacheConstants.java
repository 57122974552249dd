package com.zoho.accounts.cache;

import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.VOMap;
import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

// Maps each cache constant to its pool name and agent-sync flag.
public enum MemCacheConstants {

	NULL_KEY("NULL"),
	USER("user"),
	USER_SERVICE("user"),
	USER_ADDRESS("user"),
	ORG("org"),
	ORG_POLICY("org"),
	ORG_GROUP("org"),
	ALLOWED_IP("org"),
	AGENT_USER("user",true),
	AGENT_ORG("org",true),
	AGENT_GROUP("group",true),
	AGENT_TICKET("ticket",true),
	OPENID("ticket"),
	ORG_LOCATION("org"),
	ORG_DOMAIN("org"),
	PASSWORD_POLICY("org"),
	ENTERPRISE("org"),
	GROUP("group"),
	TICKET("ticket"),
	OAUTH("oauth"),
	OAUTH_ACS("oauth_acs"),
	SERVICEORG("serviceorg"),
	PHOTO("photo"),
	IAM_OPENID("user"),
	GENERAL("group"),
	ANNOUNCEMENT("optionalpool"),
	USERLITE("user"),
	AUTHDOMAIN("org"),
	APPACCOUNT("serviceorg"),
	CRYPTO("photo"),
	INVITE_EMAILID_DETAILS("org"),
	OPTIONAL_POOL("optionalpool"),
	OPTIONAL_POOL_RO("optionalpool_ro"),
	ZC_PHOTO("zc_photo"),
	CONTACTS("contacts"),
	CONTACTS_SORTEDSET ("zc_s"),
	AUDIT("auditpool"),
	CLIENT("optionalpool"),
	USER_AUX("user_aux"),
	TICKET_AUX("ticket_aux"),
	PUSH("push"),
	ROUTING_POLICY("auth_policy"),
	CONDITIONAL_POLICY("auth_policy"),
	CONDITIONAL_ACCESS("auth_policy"),
	AUTHDOMAIN_VO("auth_policy"),
	PASSWORD_POLICY_VO("auth_policy"),
	STATSPOOL("statspool"),
	FILE("file"),
	ZC_CACHE_POOL("zc_cache_pool"),
	AUXILIARY("auxiliarypool");
	
	private String pool = null;
	private boolean agentCache = false;
	private static HashSet<String> pools = null;
	private static VOMap<String> cachePoolNames = null;
	public static final String MEMCACHE_CONSTANTS_KEY="memcache_constants";
	 MemCacheConstants(String pool)
	{
		this.pool= pool;
	}
	 
	 /**
	  * Only the AGENT_ constants pass true; the rest keep syncWithAgent false.
	  */
	 MemCacheConstants(String pool, boolean cache)
	{
		this(pool);
		this.agentCache = cache;
	}
	 
	 /**
	  * On the accounts service this always returns the constructor's pool; elsewhere a loaded name
	  * keyed by the constant's name overrides it.
	  */
	 public String getPoolName() {
		 if(!IAMProxy.isAccountsService()) {
			 if(cachePoolNames==null) {
				 // Double-checked so the names are fetched once, by one thread, until
				 // clearPoolNames resets them.
				 synchronized(MemCacheConstants.class) {
					if(cachePoolNames==null) {
						try {
							cachePoolNames = IAMProxy._getIAMInstance().getCacheAPI()._getActualPoolNames();
						}
						catch(Exception ie) {
							LOGGER.log(Level.SEVERE, "Exception when initing cache pool names",ie);
							// An empty map stops a failed load from being retried on every call,
							// so each constant falls back to its own pool.
							cachePoolNames = new VOMap<String>();
						}
					}
				 }
			 }
			 if(cachePoolNames!=null && cachePoolNames.containsKey(this.name())) {
				 return cachePoolNames.get(this.name());
			 }
		 }
		 return pool;
	 }
	 
	 /**
	  * The next getPoolName call outside the accounts service loads the names again.
	  */
	 public static void clearPoolNames() {
		 cachePoolNames = null;
	 }
	 
	/**
	 * Many constants share a pool, so each name appears once; names IAMUtil.isValid rejects are
	 * left out.
	 */
	public static HashSet<String> getPools(){
		pools = new HashSet<String>();
		for(MemCacheConstants pool : MemCacheConstants.values()) {
			if(IAMUtil.isValid(pool.getPoolName())) {
				pools.add(pool.getPoolName());
			}
		}
		return pools;
	}
	
	public boolean syncWithAgent()
	{
		return this.agentCache;
	}
	
	public static final Logger LOGGER = Logger.getLogger(MemCacheConstants.class.getName());
}
