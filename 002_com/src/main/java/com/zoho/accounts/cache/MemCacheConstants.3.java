package com.zoho.accounts.cache;

import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.AccountsConfiguration;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An enum with no constants is used as a non-instantiable holder for the nested enums and the
 * static key builders.
 */
public enum MemCacheConstants 
{	
	;
	
	/**
	 * Logger
	 */
	public static final Logger LOGGER = Logger.getLogger(MemCacheConstants.class.getName());

	/**
	 * Each constant carries the suffix appended to cache keys, plus per-key switches for caching
	 * and logging. All of this state is mutable and shared across the JVM through the enum
	 * singletons.
	 */
	public enum MemCacheSuffixConstants
	{
		;
		private String defaultSuffix = null;

		private String suffix = null;

		private boolean isCacheable = true;

		private boolean isNullCacheable = true;

		private boolean isCacheKeyLogEnabled = false;
		
		private boolean isDeleteCacheKeyLogEnabled = false;
		
		private boolean isNullCacheKeyLogEnabled = false;
		
		private boolean isDataCacheKeyLogEnabled = false;

		private boolean isExpiryCacheKey = false;

		private boolean isKeyMorphingNeeded = false;
		
		private String separator = null;

		private boolean useDeleteCommand = false;

		/**
		 * One flag is shared by all constants. It records whether init has applied a map, not
		 * whether any single suffix was loaded.
		 */
		private static boolean isInited = false;

		MemCacheSuffixConstants(String suffix)
		{
			this.defaultSuffix = suffix;
		}
		
		/**
		 * Used for constants whose keys need morphing. The separator and the delete-command choice
		 * are fixed at construction and have no setters.
		 */
		MemCacheSuffixConstants(String suffix , boolean isKeyMorphingNeeded , String separator , boolean useDeleteCommand)
		{
			this.defaultSuffix = suffix;
			this.isKeyMorphingNeeded = isKeyMorphingNeeded;
			this.separator = separator;
			this.useDeleteCommand = useDeleteCommand;
		}

		public void setSuffix(String suffix)
		{
			this.suffix = suffix;
		}

		public String getSuffix()
		{
			// A configured suffix takes precedence. setSuffix(null) restores the default.
			if(hasSuffix())
			{
				return this.suffix;
			}

			return this.defaultSuffix;
		}

		public String getDefaultSuffix()
		{
			return this.defaultSuffix;	
		}

		public boolean hasSuffix()
		{
			return this.suffix != null;
		}

		public void setIsCacheable(boolean isCacheable)
		{
			this.isCacheable = isCacheable;
		}

		public void setIsNullCacheable(boolean isNullCacheable)
		{
			this.isNullCacheable = isNullCacheable;
		}

		public void setIsCacheKeyLogEnabled(boolean isCacheKeyLogEnabled)
		{
			this.isCacheKeyLogEnabled = isCacheKeyLogEnabled;
		}
		
		public void setIsDeleteCacheKeyLogEnabled(boolean isDeleteCacheKeyLogEnabled)
		{
			this.isDeleteCacheKeyLogEnabled = isDeleteCacheKeyLogEnabled;
		}
		
		public void setIsNullCacheKeyLogEnabled(boolean isNullCacheKeyLogEnabled)
		{
			this.isNullCacheKeyLogEnabled = isNullCacheKeyLogEnabled;
		}
		
		public void setIsDataCacheKeyLogEnabled(boolean isDataCacheKeyLogEnabled)
		{
			this.isDataCacheKeyLogEnabled = isDataCacheKeyLogEnabled;
		}

		public void setIsExpiryCacheKey(boolean isExpiryCacheKey)
		{
			this.isExpiryCacheKey = isExpiryCacheKey;
		}

		public boolean isCacheable()
		{
			return this.isCacheable;
		}

		public boolean isNullCacheable()
		{
			return this.isNullCacheable;
		}

		public boolean isCacheKeyLogEnabled()
		{
			return this.isCacheKeyLogEnabled;
		}
		
		public boolean isDeleteCacheKeyLogEnabled()
		{
			return this.isDeleteCacheKeyLogEnabled;
		}
		
		public boolean isNullCacheKeyLogEnabled()
		{
			return this.isNullCacheKeyLogEnabled;
		}
		
		public boolean isDataCacheKeyLogEnabled()
		{
			return this.isDataCacheKeyLogEnabled;
		}

		public boolean isExpiryCacheKey()
		{
			return this.isExpiryCacheKey;
		}

		public boolean isKeyMorphingNeeded()
		{
			return this.isKeyMorphingNeeded;
		}

		public String getSeperator()
		{
			return this.separator;
		}

		public boolean useDeleteCommand()
		{
			return this.useDeleteCommand;
		}
		
		public static boolean isInited()
		{
			return MemCacheSuffixConstants.isInited;
		}

		public static void setInited(boolean isInited) 
		{
			MemCacheSuffixConstants.isInited = isInited;
		}

		/**
		 * initializes cache constants
		 * @param cacheConst {@link Map} to be loaded with memcache constants
		 */
		public static synchronized void init(Map<String, Object> cacheConst) 
		{
			if(cacheConst != null) 
			{
				MemCacheSuffixConstants values[] = MemCacheSuffixConstants.values();
				StringBuilder str = new StringBuilder();
				
				// Both patterns go through String.matches, so they must match the whole lowercased
				// value, not a part of it. When a key is unset, the fallback pattern "DUMMY"
				// becomes "dummy" and only disables a constant whose lowercased value is exactly
				// "dummy".
				String regex = AccountsConfiguration.getConfiguration("disable.cache.constants", "DUMMY").toLowerCase();
				String nullregex = AccountsConfiguration.getConfiguration("disable.nullcache.constants", "DUMMY").toLowerCase();

				for(MemCacheSuffixConstants sufConst : values) 
				{
					String suffix = (String) cacheConst.get(sufConst.name());

					// A missing entry stores null, which makes getSuffix fall back to the default
					// suffix. Calling init again with a smaller map therefore reverts dropped
					// constants to their defaults.
					sufConst.setSuffix(suffix);

					if(suffix == null) 
					{
						// Each unloaded name gets a trailing comma, so the logged list ends with
						// "," when it is not empty.
						str.append(sufConst.name()).append(",");
					}

					// Both disable rules apply only outside the accounts service. There, every
					// constant keeps its current cacheable flags whatever the configuration says.
					if(!IAMProxy.isAccountsService()) 
					{
						// The cacheable check runs against the effective suffix, which is the
						// configured value or the default. The null-cache check below runs against
						// the constant name instead, so the two patterns must be written for
						// different inputs.
						String con = sufConst.getSuffix().toLowerCase();
						if(con.matches(regex))
						{
							sufConst.setIsCacheable(false);
						}

						String nullcon = sufConst.toString().toLowerCase();
						if(nullcon.matches(nullregex))
						{
							sufConst.setIsNullCacheable(false);
						}
					}
				}

				// The flag is set only after every constant has its suffix and flags. It stays
				// false when the map is null, because that branch only logs.
				setInited(true);

				LOGGER.log(Level.INFO, "@@@@IAMMEMCACHELOADER: Memcache suffix constants loaded. Total Agent constants size - {0}, memcache length - {1}, Unloaded keys are {2}",new Object[] {cacheConst.size(), values.length, str.toString()});
			}
			else
			{
				LOGGER.info("@@@@IAMMEMCACHELOADER: Memcache suffix constants is null.");
			}
		}
	}

	public enum RedisAuth
	{
		AUTH_ENABLED("redis.authenabled","false"),
		AUTH_USER("redis.user","default"),
		/**
		 * A null default means no password applies unless one is configured.
		 */
		AUTH_PASS("redis.pass",null),
		AUTH_AGENT_USER("redis.agent.user","default"),
		AUTH_AGENT_PASS("redis.agent.pass",null);

		private String configName = null;

		private String defaultValue = null;

		RedisAuth(String configName , String defaultValue)
		{
			this.configName = configName;

			this.defaultValue = defaultValue;
		}

		public String getConfigName()
		{
			return this.configName;
		}

		public String getDefaultValue()
		{
			return this.defaultValue;
		}
	}

	public enum Operation
	{
		UNLINK(0),
		LPUSH(1),
		RPUSH(2),
		LREM(3),
		UNDEFINED(4);

		private int opCode;

		Operation(int opCode)
		{
			this.opCode = opCode;
		}

		public int getOpCode()
		{
			return this.opCode;
		}

		public static Operation getOp(int opCode)
		{
			for(Operation op : Operation.values())
			{	
				if(op.opCode == opCode)
				{
					return op;
				}
			}

			// An unknown opcode maps to UNDEFINED rather than throwing, so callers must handle
			// UNDEFINED themselves.
			return UNDEFINED;
		}
	}

	/**
	 * Gets {@link MemCacheKey} to store in cache for Job ID key
	 * @param jobId
	 */
	public static MemCacheKey getJobIdKey(Long jobId)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.SCHEDULAR_JOB_ID_KEY_SUFFIX;

		// A null jobId is concatenated as the text "null".
		return new MemCacheKey(jobId + "_"+suffix.getSuffix(),suffix);
	}

	/**
	 * Get the {@link MemCacheKey} to store cache for user-details in email id.
	 * @param emailAddress
	 */
	public static MemCacheKey getUserEmailKey(String emailAddress)
	{
		// A null address yields null instead of a key ending in "null".
		if(emailAddress == null)
		{
			return null;
		}

		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.USER_EMAIL_SUFFIX; 

		// The key is the raw value with the suffix appended directly, with no separator. Keys stay
		// distinct only while suffixes differ.
		return new MemCacheKey(emailAddress + suffix.getSuffix(),suffix);
	}
	
	public static MemCacheKey getClientUserKey(String zaid, String email)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.USER_ZAID_EMAIL_SUFFIX;

		return new MemCacheKey(zaid + "_" + email + suffix.getSuffix(),suffix);
	}
	
	public static MemCacheKey getClientAppUserKey(String zuid)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.CLIENT_PORTAL_USER_APP_KEY;

		return new MemCacheKey(zuid + suffix.getSuffix(),suffix);
	}

	/**
	 * Get the {@link MemCacheKey} to store cache for user-details in zuid.
	 * @param key
	 */
	public static MemCacheKey getUserZUIDKey(String key)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.USER_ZUID_SUFFIX;

		return new MemCacheKey(key + suffix.getSuffix(),suffix);
	}

	/**
	 * Get the {@link MemCacheKey} to store cache for user-details in zuid.
	 * @param ZUID
	 */
	public static MemCacheKey getUserZUIDKey(long ZUID)
	{
		return getUserZUIDKey(ZUID+"");
	}

	/**
	 * Get the {@link MemCacheKey} to store cache for user-session-details in zuid.
	 * @param ZUID
	 */
	public static MemCacheKey getUserSessionZUIDKey(long ZUID)
	{
		// Converting to String sends the long through the same validation as the String overload.
		return getUserSessionZUIDKey(String.valueOf(ZUID));
	}

	/**
	 * Get the {@link MemCacheKey} to store cache for user-session-details in zuid.
	 * @param ZUID
	 */
	public static MemCacheKey getUserSessionZUIDKey(String ZUID)
	{
		// An id that fails validation yields null rather than a key.
		if(!IAMUtil.isValidZid(ZUID))
		{
			return null;
		}

		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.USER_SESSION_ZUID_SUFFIX;

		return new MemCacheKey(ZUID + suffix.getSuffix(),suffix);
	}

	/**
	 * Get the {@link MemCacheKey} to store cache for Ticket in ticket id.
	 * @param ticket
	 */
	public static MemCacheKey getTicketKey(String ticket)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.TICKET_SUFFIX;

		return new MemCacheKey(ticket + suffix.getSuffix(),suffix);
	}

	/**
	 * Get the {@link MemCacheKey} to store cache for Ticket in Client Ticket id.
	 * @param cticket
	 */
	public static MemCacheKey getClientTicketKey(String cticket)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.CLIENT_TICKET_SUFFIX;

		return new MemCacheKey(cticket + suffix.getSuffix(),suffix);
	}

	/**
	 * Get the {@link MemCacheKey} to store cache for Ticket VO object in ticket id.
	 * @param ticket
	 */
	public static MemCacheKey getTicketVOKey(String ticket)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.TICKET_VO_SUFFIX;

		return new MemCacheKey(ticket + suffix.getSuffix(),suffix);
	}

	public static MemCacheKey getTPClientTicketKey(String cticket)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.TP_CLIENT_TICKET_SUFFIX;

		return new MemCacheKey(cticket+suffix.getSuffix(),suffix);
	}

	public static MemCacheKey getClientTicketKeysListKey(String ticket)
	{		
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.CLIENT_TICKET_KEYSLIST_SUFFIX;

		return new MemCacheKey(ticket + suffix.getSuffix(),suffix);
	}
	
	/**
	 * Get the {@link MemCacheKey} to audit for ticket
	 * @param ticket
	 */
	public static MemCacheKey getTicketAuditKey(String ticket)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.TICKET_AUDIT_SUFFIX;

		return new MemCacheKey(ticket + suffix.getSuffix(),suffix);
	}
	
	/**
	 * Get the {@link MemCacheKey} to audit app service for ticket
	 * @param ticket
	 */
	public static MemCacheKey getAppServiceAuditKey(String ticket)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.APPSERVICE_AUDIT_SUFFIX;

		return new MemCacheKey(ticket + suffix.getSuffix(),suffix);
	}

	/**
	 * Get the {@link MemCacheKey} to store keys list in ticket id.
	 * @param ticket
	 */
	public static MemCacheKey getTicketKeysListKey(String ticket)
	{		
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.TICKET_KEYSLIST_SUFFIX;

		return new MemCacheKey(ticket + suffix.getSuffix(),suffix);
	}

	/**
	 * Get the {@link MemCacheKey} to store keys list in isc ticket id.
	 * @param ticket
	 */
	public static MemCacheKey getISCTicketKeysListKey(String ticket)
	{		
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.ISCTICKET_KEYSLIST_SUFFIX;

		return new MemCacheKey(ticket + suffix.getSuffix(),suffix);
	}
	
	public static String getMemCountEntryKey(int memberStatus, String role, int type)
	{
		if(!IAMUtil.isValid(role))
		{
			// Invalid roles are normalised to "-1" so they share one entry. For example, status 1,
			// role null and type 2 give "1_-1_2".
			role = "-1";
		}

		return memberStatus + "_"+ role + "_" + type;
	}

	/**
	 * Get the {@link MemCacheKey} to store cache for ISC ticket user details.
	 * @param iscTicket
	 * @param zuid
	 * @param serviceId
	 * @param scope
	 * @param internal
	 * @return
	 */
	public static MemCacheKey getISCTicketUserKey(String iscTicket, long zuid, int serviceId, String scope, boolean internal)
	{
		// Appending "" turns a null ticket into the text "null" instead of failing. Unlike most
		// keys here, the suffix is joined with "_". For example, ticket "t1", zuid 5, service 3,
		// scope "s", internal true gives "t1_5_3_s_true_" plus the suffix.
		StringBuilder sb = new StringBuilder(iscTicket+"");
		
		sb.append("_").append(zuid);
		
		sb.append("_").append(serviceId);
		
		sb.append("_").append(scope);
		
		sb.append("_").append(internal);

		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.ISCTICKET_USER_SID_SUFFIX;
		sb.append("_").append(suffix.getSuffix());

		return new MemCacheKey(sb.toString() ,suffix);
	}

	/**
	 * Get the {@link MemCacheKey} to store cache for ISC ticket, internal or not.
	 * @param iscTicket
	 * @param internal
	 * @return
	 */
	public static MemCacheKey getISCTicketKey(String iscTicket, boolean internal)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.ISCTICKET_INTERNAL_SUFFIX;
		
		// The internal flag becomes "true" or "false" in the key, so internal and non-internal
		// lookups of one ticket are cached separately.
		return new MemCacheKey(iscTicket + "_" + internal + suffix.getSuffix(),suffix);
	}

	/**
	 * Get the {@link MemCacheKey} to store cache for ISC ticket.
	 * @param iscTicket
	 * @return
	 */
	public static MemCacheKey getISCTicketKey(String iscTicket)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.ISCTICKET_SUFFIX;
		
		return new MemCacheKey(iscTicket + suffix.getSuffix(),suffix);
	}

	/**
	 * Get the {@link MemCacheKey} to store cache for saml credential details for zoid and auth domain.
	 * @param zoid
	 * @param authDomain
	 * @return
	 */
	public static MemCacheKey getSamlKey(String zoid, String authDomain)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.SAML_ZOID_SUFFIX;

		return new MemCacheKey(zoid + "_" + authDomain + suffix.getSuffix(),suffix);
	}

	/**
	 * Get the {@link MemCacheKey} to store cache for JWT details for zoid and auth domain.
	 * @param zoid
	 * @param authDomain
	 * @return
	 */
	public static MemCacheKey getJWTKey(String zoid, String authDomain)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.JWT_ZOID_SUFFIX;

		return new MemCacheKey(zoid + "_" + authDomain + suffix.getSuffix(),suffix);
	}

	/**
	 * Get the {@link MemCacheKey} to store cache for JWT params for zoid and auth domain.
	 * @param zoid
	 * @param authDomain
	 * @return
	 */
	public static MemCacheKey getJWTParamsKey(String zoid, String authDomain)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.JWT_PARAM_ZOID_SUFFIX;

		return new MemCacheKey(zoid + "_" + authDomain + suffix.getSuffix(),suffix);
	}

	/**
	 * Get the {@link MemCacheKey} to store cache for organization-screen-name.
	 * @param screenName
	 * @return
	 */
	public static MemCacheKey getOrgScreenNameKey(String screenName)
	{
		if(screenName == null)
		{
			return null;
		}

		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.ORG_SCREENNAME_SUFFIX; 

		return new MemCacheKey(screenName + suffix.getSuffix(),suffix);
	}

	/**
	 * Get the {@link MemCacheKey} to store cache for org details in ZOID.
	 * @param ZOID
	 * @return
	 */
	public static MemCacheKey getOrgZOIDKey(long ZOID)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.ORG_ZOID_SUFFIX;  

		// -1 is treated as "no organization" and yields null instead of a key. Callers must
		// null-check the result.
		return (ZOID == -1) ?  null : new MemCacheKey(ZOID + suffix.getSuffix(),suffix);
	}
	
	public static String getDate()
	{
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe. It
		// uses the default time zone and gives a zero-padded day_month_year. Keys built from it
		// change when the local date changes, so each day gets fresh counters.
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd_MM_yyyy");
		return dateFormat.format(new Date());
	}
	
	public static MemCacheKey getConfirmationRemainderAccessCountKey(String srcsrv)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.CONFIRMATION_REM_COUNT;  

		return new MemCacheKey(srcsrv +"_"+ getDate() +"_" + suffix.getSuffix(),suffix);
	}
	
	public static MemCacheKey getConfirmationRemainderMailSentKey(String srcsrv)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.CONFIRMATION_REM_SENT;  

		return new MemCacheKey(srcsrv +"_"+ getDate() +"_" + suffix.getSuffix(),suffix);
	}
	
	public static MemCacheKey getConfirmationRemainderMailDateSentKey(String daycount ,String srcsrv)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.CONFIRMATION_REM_SENT;  

		// This shares the CONFIRMATION_REM_SENT suffix with getConfirmationRemainderMailSentKey.
		// Only the extra daycount segment keeps the two keys apart.
		return new MemCacheKey(srcsrv + "_"+ daycount +"_"+ getDate() +"_" + suffix.getSuffix(),suffix);
	}
	
	public static MemCacheKey getConfirmationRemainderMailDatecountKey(String daycount ,String srcsrv)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.CONFIRMATION_REM_COUNT;  

		// This shares the CONFIRMATION_REM_COUNT suffix with
		// getConfirmationRemainderAccessCountKey. The daycount segment keeps the keys distinct.
		return new MemCacheKey(srcsrv + "_"+ daycount +"_"+ getDate() +"_"+ suffix.getSuffix(),suffix);
	}

	/**
	 * Get the {@link MemCacheKey} to store cache for Org-Policy details in zoid.
	 * @param ZOID
	 */
	public static MemCacheKey getOrgPolicyKey(long ZOID)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.ORG_POLICY_SUFFIX;

		return (ZOID == -1) ?  null : new MemCacheKey(ZOID + suffix.getSuffix(),suffix);
	}

	/**
	 * Get the {@link MemCacheKey} to store cache for org ZUID's List details in zoid.
	 * @param ZOID
	 * @param status
	 * @return
	 */
	public static MemCacheKey getOrgUserListKey(long ZOID , int status)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.ORG_ZUID_LIST_SUFFIX;

		// A status of -1 drops the segment entirely. For example, ZOID 100 with status 2 gives
		// "100_2" plus the suffix, and with status -1 gives "100" plus the suffix.
		String s = (status != -1) ? "_"+status : "";

		return (ZOID == -1) ?  null : new MemCacheKey(ZOID + s + suffix.getSuffix(),suffix);
	}

	/**
	 * Get the {@link MemCacheKey} to store cache for org ZGID list details in ZOID.
	 * @param ZOID
	 * @return
	 */
	public static MemCacheKey getOrgGroupListKey(long ZOID)
	{
		return getOrgGroupListKey(ZOID , -1);
	}

	/**
	 * Get the {@link MemCacheKey} to store cache for org ZGID list details in ZOID.
	 * @param ZOID
	 * @return
	 */
	public static MemCacheKey getOrgGroupListKey(long ZOID, int type)
	{
		if(ZOID == -1)
		{
			return null;
		}
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.ORG_ZGID_LIST_SUFFIX;

		// A type of -1 means no type segment, which is the form the one-argument overload
		// produces.
		String s = (type != -1) ? "_"+type : "";

		return new MemCacheKey(ZOID + s + suffix.getSuffix(),suffix);
	}

	/**
	 * Get the {@link MemCacheKey} to store cache for org location details in ZOID.
	 * @param ZOID
	 * @return
	 */
	public static MemCacheKey getOrgLocationKey(long ZOID , String locationName)
	{
		// This delegates so the id and location name go through one validation path.
		return getOrgLocationKey(String.valueOf(ZOID) , locationName);
	}

	/**
	 * Get the {@link MemCacheKey} to store cache for org location details in ZOID.
	 * @param ZOID
	 * @return
	 */
	public static MemCacheKey getOrgLocationKey(String ZOID , String locationName)
	{
		// Both the id and the location name must be valid, otherwise there is no key.
		if(!IAMUtil.isValidZid(ZOID) || !IAMUtil.isValid(locationName))
		{
			return null;
		}

		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.ORG_LOCATION_SUFFIX;

		return new MemCacheKey(ZOID + "_" + locationName + suffix.getSuffix(),suffix);
	}

	/**
	 * Get the {@link MemCacheKey} to store cache for locations details in ZOID.
	 * @param ZOID
	 * @return
	 */
	public static MemCacheKey getOrgLocationListKey(long ZOID)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.ORG_LOCATION_LIST_SUFFIX;

		return (ZOID == -1) ?  null : new MemCacheKey(ZOID + suffix.getSuffix(),suffix);
	}

	/**
	 * Get the {@link MemCacheKey} to store cache for an ZORG domain details in domain-name.
	 * @param domainName
	 */
	public static MemCacheKey getOrgDomainKey(String domainName)
	{
		if(domainName == null)
		{
			return null;
		}

		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.ORG_DOMAIN_SUFFIX;

		return new MemCacheKey(domainName + suffix.getSuffix(),suffix);
	}

	/**
	 * Get the {@link MemCacheKey} to store cache for Org Domain-List details in zoid.
	 * @param ZOID
	 */
	public static MemCacheKey getOrgDomainListKey(long ZOID)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.ORG_DOMAIN_LIST_SUFFIX;

		return (ZOID == -1) ?  null : new MemCacheKey(ZOID + suffix.getSuffix(),suffix);
	}

	/**
	 * Get the {@link MemCacheKey} to store cache for group-details in zgid.
	 * @param ZGID
	 */
	public static MemCacheKey getGroupZGIDKey(long ZGID)
	{
		// The long overload treats -1 as absent and returns null. The String overload below builds
		// a key for any text.
		return (ZGID == -1) ? null : getGroupZGIDKey(ZGID+"");
	}

	/**
	 * Get the {@link MemCacheKey} to store cache for group-details in zgid.
	 * @param ZGID
	 */
	public static MemCacheKey getGroupZGIDKey(String ZGID)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.GROUP_ZUID_SUFFIX;

		return new MemCacheKey(ZGID + suffix.getSuffix(),suffix);
	}

	/**
	 * Get the {@link MemCacheKey} to store cache for group-member-ids in zgid.
	 * @param ZGID
	 */
	public static MemCacheKey getGroupMemberZUIDsKey(long ZGID)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.GROUP_MEMBER_SUFFIX;

		return (ZGID == -1) ? null : new MemCacheKey(ZGID + suffix.getSuffix(),suffix);
	}

	/**
	 * Get the {@link MemCacheKey} to store cache for direct group-member-ids in zgid.
	 * @param ZGID
	 */
	public static MemCacheKey getDirectGroupMemberZUIDsKey(long ZGID)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.DIRECT_GROUP_MEMBER_SUFFIX;

		return (ZGID == -1) ? null : new MemCacheKey(ZGID + suffix.getSuffix(),suffix);
	}

	/**
	 * Get the {@link MemCacheKey} to store cache for direct group-member-ids in zgid.
	 * @param ZGID
	 */
	public static MemCacheKey getDirectGroupMemberZUIDsListKey(String ZGID, int memberStatus, int memberType)
	{
		if(!IAMUtil.isValid(ZGID))
		{
			return null;
		}

		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.DIRECT_GROUP_MEMBER_LIST_SUFFIX;

		return new MemCacheKey(ZGID + "_"+ memberStatus + "_" + memberType + suffix.getSuffix(),suffix);
	}

	/**
	 * Get the {@link MemCacheKey} to store cache for group-member in zgid and zuid.
	 * @param ZUID
	 * @param ZGID
	 * @return MemCacheKey
	 */
	public static MemCacheKey getGroupMemberKey(long ZGID, long ZUID)
	{
		if(ZGID == -1 || ZUID == -1)
		{
			return null;
		}

		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.GROUP_MEMBER_SUFFIX;

		// The GROUP_MEMBER_SUFFIX is also used by getGroupMemberZUIDsKey. The "_" plus ZUID part
		// separates a single member key from the member-list key of the same group.
		return new MemCacheKey(ZGID+"_"+ZUID+suffix.getSuffix(),suffix);
	}

	/**
	 * Get the {@link MemCacheKey} to store direct group member.
	 */
	public static MemCacheKey getDirectGroupMemberKey(String ZGID, String ZUID)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.DIRECT_GROUP_MEMBER_OBJECT_SUFFIX;

		return new MemCacheKey(ZGID+"_"+ZUID+suffix.getSuffix(),suffix);
	}

	/**
	 * Get the {@link MemCacheKey} to store cache for group-invite-member-ids in zgid.
	 * @param ZGID
	 */
	public static MemCacheKey getGroupInvitedMemberIDsKey(long ZGID)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.GROUP_INVITE_MEMBER_SUFFIX;

		return (ZGID == -1) ? null : new MemCacheKey(ZGID + suffix.getSuffix(),suffix);
	}

	/**
	 * Get the {@link MemCacheKey} to store cache for group-invite-member in zgid and zuid or email id.
	 * @param ZGID
	 * @param zuidOremailId
	 * @return MemCacheKey
	 */
	public static MemCacheKey getGroupInvitedMemberKey(long ZGID, String zuidOremailId)
	{
		if(ZGID == -1 || zuidOremailId == null)
		{
			return null;
		}
		
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.GROUP_INVITE_MEMBER_SUFFIX;

		// The GROUP_INVITE_MEMBER_SUFFIX is shared with getGroupInvitedMemberIDsKey, and the "_"
		// plus id part tells them apart.
		return new MemCacheKey(ZGID+"_"+zuidOremailId+suffix.getSuffix(),suffix);
	}

	/**
	 * Get the {@link MemCacheKey} to store cache for group-invited-member-emails in zgid.
	 * @param ZGID
	 */
	public static MemCacheKey getGroupInvitedMemberEmailsKey(long ZGID)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.GROUP_INVITE_MEMBER_EMAIL_SUFFIX;

		return (ZGID == -1) ? null : new MemCacheKey(ZGID + suffix.getSuffix(),suffix);
	}

	/**
	 * Get the {@link MemCacheKey} to store cache for child ZGIDs of a parent group.
	 * @param ZGID
	 * @return
	 */
	public static MemCacheKey getSubGroupZGIDsKey(long ZGID)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.SUB_GROUP_SUFFIX;

		return new MemCacheKey(ZGID + suffix.getSuffix(),suffix);
	}

	public static MemCacheKey getAllSubGroupZGIDsKey(long ZGID)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.ALL_SUB_GROUP_SUFFIX;

		return new MemCacheKey(ZGID + suffix.getSuffix(),suffix);
	}	

	/**
	 * Get the {@link MemCacheKey} to store cache for parent ZGIDs of a group.
	 * @param ZGID
	 * @return
	 */
	public static MemCacheKey getParentZGIDsKey(long ZGID)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.PARENT_GROUP_SUFFIX;

		return new MemCacheKey(ZGID + suffix.getSuffix(),suffix);
	}	

	/**
	 * Get the {@link MemCacheKey} to store cache for direct parent ZGIDs of a group.
	 * @param ZGID
	 * @return
	 */
	public static MemCacheKey getDirectParentZGIDsKey(long ZGID)
	{
		MemCacheSuffixConstants suffix = MemCacheSuffixConstants.DIRECT_PARENT_GROUP_SUFFIX;

		return new MemCacheKey(ZGID + suffix.getSuffix(),suffix);
	}	
}
