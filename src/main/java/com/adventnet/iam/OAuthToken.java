/*
 * Holds the details of a validated OAuth token: its owner ZID and type, client, scopes, roles,
 * related user, org and app-account objects, and access restrictions. Each constructor fills a
 * key/value map and calls initialize, which copies the entries into typed fields. Most setters
 * update both the field and the inherited data map, so a token rebuilt from that map keeps the
 * change; the setters that skip the map lose it on rebuild. Scope names, roles, trusted domains,
 * the session id and the user are derived lazily and cached in fields. isOperationAllowed checks a
 * scope's operation bitmask.
 */
package com.adventnet.iam;

import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.DecodedJWT;
import com.zoho.protobuf.Message;
import com.zoho.resource.CodecUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OAuthToken extends VO implements Cloneable{
	
	private static final Logger LOGGER = Logger.getLogger(OAuthToken.class.getName());
	
	private User user = null;
	private  Org org = null;
	private OrgPolicy orgPol = null;
	private String roleString = null;
	private ServiceOrg serOrg =null;
	private AppAccount appAcc = null;
	private AccountsProto.Account.AppAccount oldAppAcc = null;
	
	/**
	 * Defaults to NONE, so isOrgAuth answers false even before initialize runs.
	 */
	private ZIDType zidType = ZIDType.NONE;
	private String clientZid;
	private String userZid;
	private String clientName;
	private String oAuthToken;
	boolean isRefreshokenExist =false;
	/**
	 * -1 marks "not set" until initialize or a setter supplies a value.
	 */
	private long validatedTime = -1;
	
	private List<String> rolesList = null;
	private long lastAuditedTime = -1;
	private long expiryTime =-1;
	
	private List<String> trustedJSDomains = null;
	private String trustedJSDomainsStr = null;
	private int clientType = 1;
	private List<String> allowedIpAddress = null; 
	private List<String> allowedRequest = null;
	private String allowedIpAddressStr = null;
	
	/**
	 * scopeMap and scopeVO are two sources of scopes; getScopeNames and isOperationAllowed consult
	 * scopeMap first and use scopeVO only when scopeMap yields nothing.
	 */
	private VOMap<Object> scopeMap = null;
	private List<OAuthScopeVO> scopeVO = null;
	
	private ZIDType orgUserZidType = ZIDType.NONE;
	private String orgUserZid;
	private String applicationZid = null;
	private String sessionUniqueID=null;
	private long clientCreatedTime = -1L;
	private String mdmToken=null;
	
    private String oauthException = null;
    private boolean isClientWhitelisted = false;
    private List<OAuthClientAccessIp> clientAccessIp = null;
    private ManagedDeviceDetails deviceDetails = null;
	private int orgType = -1;
	private DecodedJWT decodedJWT = null;
	private AccountsConstants.DeviceVerificationMode vMode = null;
    
	
	/**
	 * Each constant records whether it is an org-level owner and an int code; NONE uses the
	 * one-argument constructor and so keeps the code -1.
	 */
	public enum ZIDType
	{
		USER(false, 1),
		APPACCOUNT(true, 2),
		SERVICEORG(true, 3),
		APPLICATION_BASED(true, 4),
		NONE(false);
		
		private boolean isOrgZidType = false;
		private int zidintValue =-1;
		ZIDType(boolean isOrgflag)
		{
			isOrgZidType = isOrgflag;
		}
		
		ZIDType(boolean isOrgflag, int zidInt)
		{
			isOrgZidType = isOrgflag;
			zidintValue = zidInt;
		}
		
		public boolean isOrgZidType()
		{
			return isOrgZidType;
		}
		
		public int getZidTypeAsInt()
		{
			return zidintValue;
		}
		
		/**
		 * Scans values() for a matching code, so 1..4 give USER..APPLICATION_BASED and -1 matches
		 * NONE itself; any other code falls through to NONE.
		 */
		public static ZIDType getzidType(int zidasInt)
		{
			try
			{
				for(ZIDType zidtyp: ZIDType.values())
				{
					if(zidtyp.getZidTypeAsInt() == zidasInt)
					{
						return zidtyp;
					}
				}
			}
			catch(IllegalArgumentException e) {
				Logger.getLogger(OAuthToken.class.getName()).log(Level.WARNING,"Unknown ZIDType "+zidasInt, e);
			}
			return NONE;
		}
		
		/**
		 * Uppercases before valueOf, so "appaccount" yields APPACCOUNT; names that match no
		 * constant are logged and mapped to NONE.
		 */
		public static ZIDType getzidType(String zidType)
		{
			try
			{
				return  ZIDType.valueOf(zidType.toUpperCase());
			}
			catch(IllegalArgumentException e) {
				Logger.getLogger(OAuthToken.class.getName()).log(Level.WARNING,"Unknown ZIDType "+zidType, e);
			}
			return NONE;
		}
	}
	
	public OAuthToken()
	{
	}
	
	/**
	 * CLIENT_ID and REFRESH_TOKEN are kept only in the map; initialize reads neither into a field.
	 */
	public OAuthToken(ZIDType zidtype , String zid, String clientzid, String clientID, String clientname, String oauthtoken, long expiryTime, int clientType, String refresh, int orgType, long clientCreatedTime)
	{
		data = new HashMap<String, Object>();
		data.put("ZIT_TYPE", zidtype.name());
		data.put("USER_ZID", zid);
		data.put("CLIENT_ZID" , clientzid);
		data.put("CLIENT_ID" , clientID);
		data.put("CLIENT_NAME", clientname);
		data.put("AUTHTOKEN", oauthtoken);
		data.put("EXPIRY_TIME", expiryTime);
		data.put("CLIENT_TYPE", clientType);
		data.put("CLIENT_CREATED_TIME", clientCreatedTime);
		data.put("REFRESH_TOKEN", refresh);
		data.put("ORG_TYPE", orgType);
		// When the refresh token passes IAMUtil.isValid, the session id is the first 40 characters
		// of its SHA-512 Base64 digest.
		if(IAMUtil.isValid(refresh)){
			data.put("IS_REFRESH_TOKEN_EXIST", true);
			try {
				data.put("SESSION_UNIQUE_ID",CodecUtil.sha512UsingBase64(new String[]{refresh}).substring(0, 40));
			}
			catch (Exception e) {
				LOGGER.log(Level.WARNING, "Exception while generatine MessageDigest",e);
			}
		}
		else
		{
			data.put("IS_REFRESH_TOKEN_EXIST", false);
		}
		initialize(data);
	}
	/**
	 * Initializes the OAuthToken with the given exception
	 * @param iamException
	 */
	public OAuthToken(String iamException)
	{
		data = new HashMap<String,Object>();
		data.put("IAM_EXCEPTION", iamException);
		oauthException= iamException;
		data.put("EXPIRY_TIME", 0);
		data.put("ZIT_TYPE",ZIDType.NONE.name());
		super.initialize(data);
	}
	/**
	 * Initilaizes the OAuthToken with the given values
	 * @param map
	 */
	public OAuthToken(Map<String, Object> map)
	{
		super(map);
		initialize(map);
	}
	
	/**
	 * Each related object is read first from a list stored under the class's fully qualified name,
	 * taking its first element, and otherwise from a plain key such as "USER".
	 */
	public void initialize(Map<String, Object> map)
	{
		super.initialize(map);
		zidType = ZIDType.getzidType((String)map.get("ZIT_TYPE"));
		userZid = (String)map.get("USER_ZID");
		clientZid = (String)map.get("CLIENT_ZID");
		clientName = (String)map.get("CLIENT_NAME");
		oAuthToken = (String)map.get("AUTHTOKEN");
		{
			List<AppAccount> appOrgList = (List<AppAccount>)map.get(AppAccount.class.getName());
			appAcc = appOrgList != null ? appOrgList.get(0) : (AppAccount) map.get("APPACCOUNT"); 
		}
		{
			// APP_ACCOUNT may already be a protobuf message or a base16 string; getAsMessage
			// accepts both.
			oldAppAcc = (AccountsProto.Account.AppAccount) getAsMessage(map.get("APP_ACCOUNT"),
					AccountsProto.Account.AppAccount.class.getName()); 
		}
		{
			List<ServiceOrg> serOrgList = (List<ServiceOrg>)map.get(ServiceOrg.class.getName());
			serOrg = serOrgList != null? serOrgList.get(0):(ServiceOrg) map.get("SERVICE_ORG");
		}
		{
			List<User>  userList = (List<User>) map.get(User.class.getName());
			user = userList != null ? userList.get(0):(User) map.get("USER");
		}
		{
			List<Org>  orgList = (List<Org>) map.get(Org.class.getName());
			org = orgList != null ? orgList.get(0):(Org) map.get("ORG");
		}
		roleString = (String) map.get("ROLE");
		{
			List voMapGiven = (List) map.get(VOMap.class.getName());
			// Goes through setScopeMap rather than assigning the field, so SCOPE_DETAILS is
			// written back to data and the cached scopeList is cleared.
			setScopeMap(voMapGiven != null ? (VOMap<Object>) voMapGiven.get(0) : (VOMap<Object>)map.get("SCOPE_DETAILS"));
		}
		{
			List<OAuthScopeVO> voObj = (List<OAuthScopeVO>)map.get(OAuthScopeVO.class.getName());
			// Same for scopes given as a list of OAuthScopeVO: setScopeVO stores them under
			// SCOPE_VO and clears scopeList.
			setScopeVO(voObj!= null ? voObj : (List<OAuthScopeVO>)map.get("SCOPE_VO"));
		}
		validatedTime = getLongValue(map.get("VALIDATED_TIME"));
		{
			List<OrgPolicy> orgPolList = (List<OrgPolicy>) map.get(OrgPolicy.class.getName());
			orgPol = orgPolList != null ? orgPolList.get(0) : (OrgPolicy) map.get("ORGPOLICY");
		}
		lastAuditedTime = getLongValue(map.get("LAST_AUDITED_TIME"));
		expiryTime = getLongValue(map.get("EXPIRY_TIME"));
        isRefreshokenExist =  getBooleanValue(map,"IS_REFRESH_TOKEN_EXIST",false);
        // The null check keeps a missing ORG_USER_ZIDTYPE from reaching the String overload of
        // getzidType.
        orgUserZidType = (String)map.get("ORG_USER_ZIDTYPE") != null ? ZIDType.getzidType((String)map.get("ORG_USER_ZIDTYPE")) : ZIDType.NONE;
        orgUserZid = (String)map.get("ORG_USER_ZID");
        trustedJSDomainsStr = (String)map.get("TRUSTED_JS_DOMAINS");
        clientType = getIntValue(map.get("CLIENT_TYPE"));
        allowedIpAddressStr = (String)map.get("ALLOWED_IP_ADDRESS");
        applicationZid =  (String)map.get("APPLICATION_ZID");
        sessionUniqueID =  (String)map.get("SESSION_UNIQUE_ID");
        clientCreatedTime = getLongValue(map.get("CLIENT_CREATED_TIME"));
        mdmToken = (String)map.get("MDM_TOKEN");
        oauthException = (String)map.get("IAM_EXCEPTION");
        isClientWhitelisted = getBooleanValue(map, "IS_WHITELISTED",false);
        clientAccessIp = map.get(OAuthClientAccessIp.class.getName()) != null ? (List<OAuthClientAccessIp>)map.get(OAuthClientAccessIp.class.getName()) : (List<OAuthClientAccessIp>)map.get("ACCESS_IP");
        List<ManagedDeviceDetails> managedDevices = (List<ManagedDeviceDetails>) map.get(ManagedDeviceDetails.class.getName());
        deviceDetails = managedDevices != null ? managedDevices.get(0) : (ManagedDeviceDetails) map.get("MANAGED_DEVICE");
        orgType = getIntValue(map.get("ORG_TYPE"));
        // Reads the key "v_Mode", the same key setvMode writes.
        vMode = AccountsConstants.DeviceVerificationMode.getMode((String) map.get("v_Mode"));
	}
	
	/**
	 * Returns null for null, returns a Message as is, and otherwise builds one from the named
	 * class: the static newBuilder is found by reflection (invoke ignores its receiver for a
	 * static method) and merged with the base16-decoded bytes. Any failure is logged and yields
	 * null.
	 */
	private Message getAsMessage(Object value,String className)
	{
		if(value == null){
			return null;
		}
		if(value instanceof Message){
			return (Message)value;
		}
		try
		{
			Class<Message> proto = (Class<Message>) Class.forName(className);
			Method newBuilderMethod = proto.getDeclaredMethod("newBuilder");
			Message.Builder builder = (Message.Builder) newBuilderMethod.invoke(proto);
			return builder.mergeFrom(IAMUtil.BASE16_DECODE((String)value)).build();
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING,"Exception while initialing Message", e);
		}
		return null;
	}
	
	
	public void setUser(User u)
	{
		this.user = u;
		data.put("USER",u);
	}
	public void setOrg(Org o)
	{
		this.org = o;
		data.put("ORG",o);
	}
	public void setOrgPolicy(OrgPolicy op)
	{
		this.orgPol = op;
		data.put("ORGPOLICY",op);
	}
	public void setServiceOrg(ServiceOrg sorg)
	{
		this.serOrg = sorg;
		data.put("SERVICE_ORG",sorg);	
	}
	/**
	 * Only the proto form goes into the map under APP_ACCOUNT; the AppAccount object is kept in
	 * the field alone.
	 */
	public void setAppAccount(AppAccount appacc, AccountsProto.Account.AppAccount oldapp)
	{
		this.appAcc = appacc;
		this.data.put("APP_ACCOUNT",oldapp);
		this.oldAppAcc = oldapp;
	}
	public void setAppAccount(AppAccount appacc)
	{
		this.appAcc = appacc;
		this.data.put("APPACCOUNT",appacc);
	}
	protected void setOAuthToken(String oauthtoken)
	{
		this.oAuthToken = oauthtoken;
		//There is no data.put.
	}
	public void setValidatedTime(long validateTime)
	{
		this.validatedTime = validateTime;
		this.data.put("VALIDATED_TIME", validateTime);
	}
	/**
	 * Like setZIDType and setOAuthToken, this changes only the field; a token rebuilt from data
	 * keeps the old USER_ZID.
	 */
	protected void setUserZid(String userZid)
	{
		this.userZid = userZid;
	}
	public boolean isRefreshTokenExist(){
		return this.isRefreshokenExist;
	}
	protected void setZIDType(ZIDType zidType)
	{
		this.zidType = zidType;
	}
	
	/**
	 * Clearing rolesList makes the next getRolesList split the new string.
	 */
	public void setUserRole(String rolestr)
	{
		this.roleString = rolestr;
		this.rolesList = null;
		this.data.put("ROLE", rolestr);
	}
	private void setScopeMap(VOMap<Object> scopemap)
	{
		this.scopeMap = scopemap;
		scopeList = null;
		this.data.put("SCOPE_DETAILS",scopemap);
	}
	
	public void setScopeVO(List<OAuthScopeVO> scopeVO)
	{
		this.scopeVO = scopeVO;
		scopeList = null;
		this.data.put("SCOPE_VO", scopeVO);
	}
	public void setOrgUserZid(String zid)
	{
		this.data.put("ORG_USER_ZID", zid);
		this.orgUserZid = zid;
	}
	public void setOrgUserZidType(ZIDType zidType)
	{
		this.data.put("ORG_USER_ZIDTYPE", zidType.name());
		this.orgUserZidType = zidType;
	}
	public ZIDType getOrgUserZidType()
	{
		return this.orgUserZidType ;
	}
	public String getOrgUserZid()
	{
		return this.orgUserZid;
	}
	
	
	/**
	 * @return type of the ZID the token belongs to
	 */
	public  ZIDType getZIDType()
	{
		return zidType;
	}
	/**
	 * @return User if {@link #getZIDType()} returns user
	 */
	public User getUser()
	{
		if(user!=null)
			return user;
		return getuserdata();
	}
	
	public String getUserZaid()
	{
		String zaid = (getZIDType() == ZIDType.USER)?getUser().getZaid():null;
		return zaid;
	}
	
	/**
	 * Looks up the user by USER_ZID; if none is found, falls back to a user built from the org
	 * account. An IAMException is logged and the current field is returned, which is null when
	 * called from getUser.
	 */
	public User getuserdata()
	{
		try
		{
			this.user = IAMProxy._getIAMInstance().getUserAPI().getUserFromZUID(getUserZID());
			if( user == null)
			{
				return getUserForOrgOAuth();
			}
		}
		catch (IAMException e) 
		{
			LOGGER.log(Level.WARNING,null, e);
		}
		return user;
	}
	
	/**
	 * Builds a synthetic User whose ZUID is the account id and whose names are the org's. appAcc
	 * takes precedence over serOrg. Only the appAcc field is checked, so an account held only in
	 * proto form (oldAppAcc) is not used here.
	 */
	public User getUserForOrgOAuth()
	{
			if(appAcc!=null)
			{
				this.user = new User();
				user.setZUID(appAcc.getZAAID());
				user.setFirstName(appAcc.getOrgName());
				user.setDisplayName(appAcc.getScreenName());
				return user;
			}
			else if(serOrg!=null)
			{
				this.user = new User();
				user.setZUID(serOrg.getZSOID());
				user.setFirstName(serOrg.getOrgName());
				user.setDisplayName(serOrg.getOrgName());
				return user;
			}
		return null;	
	}
	
	/**
	 * @return org
	 */
	public Org getOrg()
	{
		return org;
	}
	/**
	 * @return orgPolicy
	 */
	public OrgPolicy getOrgPolicy()
	{
		return orgPol;
	}
	/** 
	 * @return serviceOrg if {@link #getZIDType()} returns serviceorg
	 */
	public ServiceOrg getServiceOrg()
	{
		return serOrg;
	}
	/**
	 * @return appAccount if {@link #getZIDType()} returns appaccount
	 */
	public AppAccount getAppAccount()
	{
		// A proto-only account is converted on every call; the result is not cached.
		if(appAcc == null && oldAppAcc != null)
		{
			return toAppAccount(oldAppAcc);
		}
		return appAcc;
	}
	
	public String getRoleString() {
		return roleString;
	}
	/**
	 * Cache for getScopeNames, cleared by setScopeMap and setScopeVO.
	 */
	private List<String> scopeList = null;
	/**
	 * @return scope names set for the authtoken
	 */
	public List<String> getScopeNames()
	{
		if(scopeList != null)
		{
			return scopeList;
		}
		if(scopeMap != null && scopeMap.getData() != null)
		{
			Set<String> set = scopeMap.keySet();
			if(!set.isEmpty())
			{
				List<String> scpList = new ArrayList<String>();
				for (String s : set)
				{
					scpList.add(s.toLowerCase());
				}
				scopeList = scpList;
				return scpList;

			}
		}
		if(scopeVO != null && !scopeVO.isEmpty())
		{
			List<String> scopList = new ArrayList<String>();
			for(OAuthScopeVO scpVo :scopeVO)
			{
				scopList.add(scpVo.getScopeName().toLowerCase());
			}
			scopeList = scopList;
			return scopList;
		}
		return null;
	}
	/**
	 * @return User ZUID. Returns ZUID even if {@link #getZIDType()} is an org type
	 */
	public String getUserZID()
	{
		return userZid;
	}
	/**
	 * @return clientZID (ZUID)
	 */
	public String getClientZID()
	{
		return clientZid;
	}
	/**
	 * @return clientName
	 */
	public String getClientName()
	{
		return clientName;
	}
	/**
	 * @return OAuthToken returned by server
	 */
	public String getAuthToken()
	{
		return oAuthToken;
	}
	/**
	 * 
	 * @return time at which token was validated last time
	 */
	public long getValidatedTime()
	{
		return validatedTime;
	}
	
	/**
	 * Splits on ";", so "admin;user" gives [admin, user], and String.split drops trailing empty
	 * parts of "a;b;". A null or empty roleString returns null and is re-checked on each call.
	 */
	public List<String> getRolesList()
	{
		if(rolesList == null)
		{
			if( roleString != null && roleString.length() > 0)
			{
				String[] rs = roleString.split(";");
				rolesList = new ArrayList<String>(rs.length);
				for(String r : rs)
				{
					rolesList.add(r);
				}
			}
		}
		return rolesList;
	}
	
	/**
	 * True for APPACCOUNT, SERVICEORG and APPLICATION_BASED.
	 */
	public boolean isOrgAuth()
	{
		return  zidType.isOrgZidType();
	}
	
	/**
	 * Writes the map too, so the id survives a rebuild, unlike one derived lazily in
	 * getSessionUniqueID.
	 */
	protected void setSessionUniqueID(String sessionUniqueID){
		data.put("SESSION_UNIQUE_ID", sessionUniqueID);
		this.sessionUniqueID = sessionUniqueID;
	}

	/**
	 * 30 minutes = 1,800,000 ms.
	 */
	private static long auditIntervalTimeInMS = 30 * 60 * 1000L;
    /**
     * With lastAuditedTime still -1, the difference exceeds the interval, so a token never audited
     * is always due.
     */
    public boolean toBeAudited() {
    	 return ((System.currentTimeMillis() - getLastAuditedTime()) > auditIntervalTimeInMS) ;
    }
	
	public long getExpiryTime()
	{
		return expiryTime;
	}
	
	public long getLastAuditedTime() {
		return lastAuditedTime;
	}
	
	public  void setLastAuditedTime(long auditedTime) {
		this.lastAuditedTime = auditedTime;
		this.data.put("LAST_AUDITED_TIME", lastAuditedTime);
	}
	
	
	/**
	 * ALL is granted before the scope is even checked, including for a null scope. Otherwise the
	 * scope is lowercased and its operation mask looked up; no mask, or a mask of -1, means
	 * denied.
	 */
	public boolean isOperationAllowed(String scope,OAuthTokenManager.OAuthScopeOperation ops)
	{
		if(ops == OAuthTokenManager.OAuthScopeOperation.ALL)
		{
			return true;
		}
		if(scope != null && !scope.trim().isEmpty())
		{
			scope = scope.toLowerCase();
			Integer bitSet = -1;
			scopesearch:{
				// The scopeMap lookup is an exact key match on the lowercased scope, so keys must
				// be stored lowercase. scopeVO is searched only when scopeMap is null or empty,
				// not when scopeMap merely lacks the scope.
				if(scopeMap != null && !scopeMap.isEmpty()){
					if(scopeMap.containsKey(scope)){
						bitSet = getAsInt(scopeMap.get(scope));
					}
				}
				else if(scopeVO !=null && !scopeVO.isEmpty()){
					for(OAuthScopeVO scpInfo : scopeVO)
					{
						// scopeVO names are compared ignoring case; the labelled break leaves the
						// search at the first match.
						if(scpInfo.getScopeName().equalsIgnoreCase(scope))
						{
							bitSet = getAsInt(scpInfo.getAllowedOperations());
							break scopesearch;
						}
					}
				}
			}
			if(bitSet != -1)
			{
				// Permission is the bit at ops.getValue() in the BitSet that AccountsUtil builds
				// from the mask.
				BitSet bit = AccountsUtil.toBitSet(bitSet);
				return bit.get(ops.getValue());
			}
		}
		return false;
	}
	
	/**
	 * Integers are returned directly, strings parsed by IAMUtil.getInt, and longs truncated by
	 * intValue (4294967297L becomes 1). Any other type gives -1, which the caller treats as "not
	 * found".
	 */
	private Integer getAsInt(Object object)
	{
		if(object instanceof Integer)
		{
			return (Integer)object;
		}
		else if(object instanceof String)
		{
			return IAMUtil.getInt((String)object);
		}
		else if(object instanceof Long)
		{
			return ((Long)object).intValue();
		}
		return -1;
	}
	
	/**
	 * Joins the domains with commas, so ["a.com","b.com"] becomes "a.com,b.com". A null list
	 * clears the list field but leaves the old string, so getTrustedJSDomains rebuilds the
	 * previous domains from it.
	 */
	public  void setTrustedJSDomains(List<String> jsDomains)
	{
		this.trustedJSDomains = jsDomains;
		if(jsDomains != null)
		{
			StringBuilder sb= new StringBuilder();
			for(String d: jsDomains)
			{
				if(sb.length() > 0)
				{
					sb.append(",");	
				}
				sb.append(d);
			}
			this.trustedJSDomainsStr = sb.toString();
			this.data.put("TRUSTED_JS_DOMAINS", trustedJSDomainsStr);
		}
	}
	
	public List<String> getTrustedJSDomains()
	{
		if(trustedJSDomains != null)
		{
			return trustedJSDomains;
		}
		if(trustedJSDomainsStr != null)
		{
			// Arrays.asList returns a fixed-size list backed by the split array.
			String[] domain = trustedJSDomainsStr.split(",");
			trustedJSDomains = Arrays.asList(domain);
			return trustedJSDomains;
		}
		return null;
	}
	
	public int getClientType() {
		return clientType;
	}

	/**
	 * setOrgUserZid is called twice, first with the org-user type and ZID, then with
	 * APPLICATION_BASED and applicationZid. Only scopeMap is passed on, not scopeVO.
	 */
	public  OAuthTokenForService getOAuthScopeAndOrgInfo()
	{
		OAuthTokenForService detailsForService = new OAuthTokenForService();
		detailsForService.setOrgUserZid(orgUserZidType,orgUserZid);
		detailsForService.setScopeMap(scopeMap);
		detailsForService.setOrgUserZid(ZIDType.APPLICATION_BASED,applicationZid);
		detailsForService.setRoleStr(roleString);
		return  detailsForService;
	}
	
	/**
	 * Scopes are copied first, then the org-user ZID, its type, the application ZID and the role
	 * string, each through a setter that also updates data.
	 */
	public void setOAuthScopeAndOrgInfo(OAuthTokenForService data)
	{
		setOAuthScopeInfo(data);
		setOrgUserZid(data.getOrgUserZid());
		setOrgUserZidType(data.getOrgUserZidType());
		setApplicationZid(data.getApplicationZid());
		setUserRole(data.getRoleStr());
	}

	/**
	 * Empty or null values from data are ignored, so current scopes are kept rather than cleared.
	 */
	public void setOAuthScopeInfo(OAuthTokenForService data)
	{
		if(data.getScopeVO() != null && !data.getScopeVO().isEmpty() )
		{
			this.setScopeVO(data.getScopeVO());
		}
		if(data.getScopeMap() != null && !data.getScopeMap().isEmpty() )
		{
			this.setScopeMap(data.getScopeMap());
		}
	}
	/**
	 * Duplicates are skipped; the list is neither written to data nor read back by initialize.
	 */
	public void addAllowedIps(String ips)
	{
		if(allowedIpAddress == null)
		{
			allowedIpAddress = new ArrayList<String>();
		}
		if(!allowedIpAddress.contains(ips))
		{
			allowedIpAddress.add(ips);
		}
	}
	public void addAllowedRequest(String data)
	{
		if(allowedRequest == null)
		{
			allowedRequest = new ArrayList<String>();
		}
		if(!allowedRequest.contains(data))
		{
			allowedRequest.add(data);
		}
	}
	
	public boolean isAllowedRequest(String data)
	{
		if(data != null && allowedRequest != null && allowedRequest.contains(data))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Replaces only the string. If allowedIpAddress was already built, by addAllowedIps or an
	 * earlier isAllowedIp, the new string is never consulted.
	 */
	public void setAllowedIps(String ipAddress)
	{
		this.allowedIpAddressStr = ipAddress;
		this.data.put("ALLOWED_IP_ADDRESS", this.allowedIpAddressStr);
	}
	
	/**
	 * On first use the whole ALLOWED_IP_ADDRESS string becomes a single entry, so a match needs
	 * the exact same text.
	 */
	public boolean isAllowedIp(String ipAddress)
	{
		if(ipAddress != null)
		{
			if(allowedIpAddress == null)
			{
				allowedIpAddress = new ArrayList<String>();
				allowedIpAddress.add(allowedIpAddressStr);
			}
			return allowedIpAddress.contains(ipAddress);
		}
		return false;
	}
	
	public String getApplicationZid() {
		return applicationZid;
	}

	public void setApplicationZid(String applicationZid) {
		this.data.put("APPLICATION_ZID", applicationZid);
		this.applicationZid = applicationZid;
	}
	/**
	 * Only the first AppAccountService is read; null or zero services give null. ZOID is the
	 * parent zaid parsed as a long, and ZAID is the same value as text.
	 */
	public static AppAccount toAppAccount(AccountsProto.Account.AppAccount accounts)
	{
		if(accounts == null || accounts.getAppAccountServiceCount() < 1)
		{
			return null;
		}
		AccountsProto.Account.AppAccount.AppAccountService appAccountService = accounts.getAppAccountService(0);
		
        Map<String, Object> map = new HashMap<String, Object>(6);

        map.put("ORG_TYPE", appAccountService.getSubServiceType());

        if (accounts.getParent().hasZaid()) {
            map.put("ZOID", Long.parseLong(accounts.getParent().getZaid()));
            map.put("ZAID", accounts.getParent().getZaid());
        }
        if (accounts.hasZaaid()) {
            map.put("ZAAID", accounts.getZaaid());
        }
        if(accounts.hasDisplayName()){
            map.put("ORG_NAME",accounts.getDisplayName());
        }
        if(accounts.hasScreenName()){
            map.put("SCREEN_NAME",accounts.getScreenName());
        }
        if(appAccountService.hasDescription()){
            map.put("DESCRIPTION",appAccountService.getDescription());
        }
        if(appAccountService.hasAccountStatus()) {
            map.put("ACCOUNT_STATUS",appAccountService.getAccountStatus());
        }
        if(appAccountService.hasZuid() && IAMUtil.isValid(appAccountService.getZuid())) {
            map.put("CREATED_BY", appAccountService.getZuid());
        }
        if (appAccountService.hasParentZaaid()) {
        	String parentZaaid = appAccountService.getParentZaaid();
            // An invalid parent or directory ZAAID is stored as the Long -1, while a valid one
            // stays a String.
            map.put("PARENT_ZAAID", IAMUtil.isValid(parentZaaid) ? parentZaaid : -1L);
        }
        if (appAccountService.hasDirectoryZaaid()) {
        	String directoryZaaid = appAccountService.getDirectoryZaaid();
            map.put("DIRECTORY_ZAAID", IAMUtil.isValid(directoryZaaid) ? directoryZaaid : -1L);
        }
        if (appAccountService.hasParentOrgType()) {
            map.put("PARENT_ORG_TYPE", appAccountService.getParentOrgType());
        }
        if (appAccountService.hasCreatedTime()) {
            map.put("CREATED_TIME", appAccountService.getCreatedTime());
        }
        
        if (appAccountService.hasModifiedTime()) {
            map.put("MODIFIED_TIME", appAccountService.getModifiedTime());
        }
        if (appAccountService.hasIsExposed()) {
            map.put("IS_EXPOSED", appAccountService.getIsExposed());
        }
        if (appAccountService.hasEnvironment()) {
            map.put("ENVIRONMENT", appAccountService.getEnvironment());
        }
        
        if (accounts.hasAppName()) {
            map.put("APP_NAME", accounts.getAppName());
        }
		return new AppAccount(map);		
	}

	/**
	 * When no valid id is set, it is derived from the access token's SHA-512 Base64 digest (first
	 * 40 characters) and cached in the field only, not in data.
	 */
	public String getSessionUniqueID(){
		if(!IAMUtil.isValid(this.sessionUniqueID)){
			try {
				this.sessionUniqueID = CodecUtil.sha512UsingBase64(new String[]{this.oAuthToken}).substring(0, 40);
			}
			catch (Exception e) {
				LOGGER.log(Level.WARNING, "Exception while generatine MessageDigest",e);
			}
		}
		return this.sessionUniqueID;
	}
	
	public long getClientCreatedTime(){
		return this.clientCreatedTime;
	}
	@Deprecated
	public void setMDMToken(String mdmToken)
	{
		this.data.put("MDM_TOKEN", mdmToken);
		this.mdmToken = mdmToken;
	}
	@Deprecated
	public String getMDMToken()
	{
		return this.mdmToken;
	}

	public String getOAuthException()
	{
		return this.oauthException;
	}
	@Deprecated
	public boolean isClientWhitelisted() {
		return this.isClientWhitelisted;
	}
	@Deprecated
	public void setClientWhitelisted(boolean isClientWhitelisted) {
		this.isClientWhitelisted = isClientWhitelisted;
		data.put("IS_WHITELISTED",isClientWhitelisted);
	}
	public void setClientAccessIP(List<OAuthClientAccessIp> clientAccessIp) {
		this.clientAccessIp = clientAccessIp;
		data.put("ACCESS_IP",clientAccessIp);
	}

	public List<OAuthClientAccessIp> getClientAccessIp() {
		return clientAccessIp;
	}
	
	

	/**
	 * Like setDecodedJWT, this sets only the field; a token rebuilt from data reads ORG_TYPE
	 * again.
	 */
	public void setOrgType(int orgType)
	{
		this.orgType = orgType;
	}
	public int getOrgType()
	{
		return this.orgType;
	}
	
	public void setDecodedJWT(DecodedJWT decodedJWT)
	{
		this.decodedJWT = decodedJWT;
	}
	
	public DecodedJWT getDecodedJWT()
	{
		return this.decodedJWT;
	}
	public ManagedDeviceDetails getDeviceDetails() {
		return deviceDetails;
	}

	public void setDeviceDetails(ManagedDeviceDetails deviceDetails) {
		this.data.put("MANAGED_DEVICE", deviceDetails);
		this.deviceDetails = deviceDetails;
	}

	/**
	 * Returns whatever super.clone produces; this method adds no copying of its own, so lists and
	 * related objects are not duplicated here.
	 */
	@Override
	public OAuthToken clone() {
		try {
			OAuthToken clone  = (OAuthToken) super.clone();
			return clone;
		} catch (CloneNotSupportedException e) {
			LOGGER.log(Level.SEVERE,"Exception while cloning oauthtoken, Should not come ", e);
		}
		return null;
	}
	
	public AccountsConstants.DeviceVerificationMode getvMode() {
		return vMode;
	}
	
	/**
	 * Stores the constant's name, which initialize turns back into a mode through getMode.
	 */
	public void setvMode(AccountsConstants.DeviceVerificationMode vMode) {
		this.data.put("v_Mode", vMode.name());
		this.vMode = vMode;
	}
}
