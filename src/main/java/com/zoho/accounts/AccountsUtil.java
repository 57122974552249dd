package com.zoho.accounts;

import com.adventnet.iam.APIKeyManager;
import com.adventnet.iam.AbstractTokenManager;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMSecretKey;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.JWTOAuthTokenManager;
import com.adventnet.iam.NormalOAuthTokenManager;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.Role;
import com.adventnet.iam.filter.IAMFilterConfigurations;
import com.adventnet.iam.security.IAMSecurityException;
import com.adventnet.iam.security.LRUCacheMap;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.RESTUtil;
import com.zoho.resource.util.ThreadLocalObjects;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.BitSet;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Utility class to hold all the accounts related static methods 
 *
 */
public class AccountsUtil
{

	private static final ThreadLocal<OAuthToken> OAUTH_TOKEN = new ThreadLocal<>();
	
	private static final ThreadLocal<String> CURRENT_PORTAL = new ThreadLocal<>();
	
	private static final ThreadLocal<Boolean> IS_SLAVE_FETCH_ENABLED = new ThreadLocal<>();
	
	private static final ThreadLocal<Boolean> IS_USER_SPACE = new ThreadLocal<>();

	private static final String OAUTH_TEAM_KEY = "OAUTH_TEAM_KEY";

    private static  String serviceName =  null;
    
    private static ConcurrentHashMap<String,String> zarid_roleName =new ConcurrentHashMap<String, String>(100); //[_rid= role name][_rname = zarid]
    
    private static Map<String,Role> zarid_role = new ConcurrentHashMap<String,Role>();
	
	private static final Logger LOGGER = Logger.getLogger(AccountsUtil.class.getName());
	
	/*
	 * Util method to convert a given integer to BitSet object
	 */
	public static BitSet toBitSet(int value)
	{
		BitSet bs = new BitSet(32);
		for(int bit=0; value/(1<<bit)>0; bit++)
		{
			if( (value&(1<<bit)) != 0)
			{
				bs.set(bit);
			}
		}
		return bs;
	}

	/*
	 * Util method to convert a BitSet to Integer
	 */
	public static int toInt(BitSet bs)
	{
		int result = 0;
		int pos = -1;
		while( (pos=bs.nextSetBit(pos+1))!=-1 )
		{
			result |= (1<<pos);
		}
		return result;
	}
	
	/**
	 * Util method to convert a given String to BitSet object which are Base64 Url Encoded
	 */
	public static BitSet toBitSet(String base64URLEncodedString)
	{
		if(base64URLEncodedString != null)
		{
			byte[] byteArray = Base64.getUrlDecoder().decode(base64URLEncodedString.trim());
			BitSet bitSet = BitSet.valueOf(byteArray);
			return bitSet;
		}
		return null;
	}
	
	/**
	 * Util method to convert a given BitSet object to Base64 Url Encoded String 
	 */
	public static String toBase64URLEncodedString(BitSet bitSet)
	{
		if(bitSet != null)
		{
			byte[] byteArray = bitSet.toByteArray();
			return new String(Base64.getUrlEncoder().encode(byteArray));
		}
		return null;
	}
	
	/*
	 * Util method to convert any given BitSet to a String object
	 */
	@Deprecated
	public static String toString(BitSet bs)
	{
		return toBase64URLEncodedString(bs);
	}
	
	 public static String getAccountsServerURL( )
	 	{
		 return AccountsConfiguration.ACCOUNTS_SERVER.getValue().toString();
		}
	
	 public static String getAccountsServerURL(boolean secure)
	 	{							
		 	String accountsServer =  AccountsUtil.getAccountsServerURL();
			return secure ? toHTTPS(accountsServer):accountsServer;
		}


    public static AuthHeader getCurrentAuthHeader()
    {
        return AuthHeader.getCurrentAuthHeader();
    }

	public static boolean isUserSpaceRequest()
	{
		return IS_USER_SPACE.get() != null ? IS_USER_SPACE.get() : false;
	}

	/*
	 * Util method to get Userrole name as String
	 */
	@Deprecated
	public static String getCurrentUserRole()
	{
		if(IAMUtil.getCurrentAccountMember() != null){
			return getRoleName(IAMUtil.getCurrentAccountMember().getUserRole());
		}
		return null;
	}
	
	/**
	 * Util method to get the AppAccount object
	 * 
	 * @return Returns the AppAccount object which is created as part of the request processed
	 * If the current request is not an AppAccount based then null will be returned
	 */
	@Deprecated
	public static AccountsProto.Account.AppAccount getCurrentDepAppAccount(){
		return DepAppAccountUtil.toProtoAppAccount(IAMUtil.getCurrentAppAccount());
	}
	
	/**
	 * Util method to get the AppAccountService.AccountMember object
	 * @return Returns the AppAccountService.AccountMember object which is created as part of the request processed
	 * If the current request is not an AppAccount based then null will be returned
	 */
	@Deprecated
	public static AccountsProto.Account.AppAccount.AppAccountService.AccountMember getCurrentDepAccountMember()
	{
		return DepAppAccountUtil.toProtoAccountMember(IAMUtil.getCurrentAccountMember());
	}
	
	/**
	 * Util method to get all the AppAccount object
	 * @return Array of AppAccount object which is created as part of the request processed, or null if there is none
	 */
	@Deprecated
	public static AccountsProto.Account.AppAccount[ ] getAllDepAppAccount()
	{
		AppAccount[] appAccounts = IAMUtil.getAllAppAccount();
		List<AccountsProto.Account.AppAccount> protoAppAccounts = new ArrayList<>();
		if(appAccounts != null ){
			for(AppAccount appAccount : appAccounts){
				protoAppAccounts.add( DepAppAccountUtil.toProtoAppAccount(appAccount) );
			}
		}
		return protoAppAccounts.isEmpty() ? null : protoAppAccounts.toArray(new AccountsProto.Account.AppAccount[protoAppAccounts.size()]);	
	}


	public static void setUserSpace(Boolean value)
	{
		IS_USER_SPACE.set(value);
	}

	public static void cleanupThreadCredentials(){
		try{
			AuthHeader.clearThreadLocals();
        }catch (Exception ex){
			LOGGER.log(Level.WARNING, "@@@@CLEARTHREADLOCAL: Exception @ clearing thread local variable authheader ",ex);
		}
		try {
			AccountsUtil.setCurrentPortal(null);
		}catch (Exception ex){
			LOGGER.log(Level.WARNING, "@@@@CLEARTHREADLOCAL: Exception @ clearing thread local variable portal ",ex);
		}
		try {
			AccountsUtil.clearOAuthToken();
		}catch (Exception ex){
			LOGGER.log(Level.WARNING, "@@@@CLEARTHREADLOCAL: Exception @ clearing thread local variable clearOAuthToken space ",ex);
		}
		try {
			AccountsUtil.clearOAuthTeamKey();
		}catch (Exception ex){
			LOGGER.log(Level.WARNING, "@@@@CLEARTHREADLOCAL: Exception @ clearing thread local variable clearOAuthTeamKey space ",ex);
		}
		try {
			AccountsUtil.setUserSpace(null);
		}catch (Exception ex){
			LOGGER.log(Level.WARNING, "@@@@CLEARTHREADLOCAL: Exception @ clearing thread local variable user space ",ex);
		}
		try {
			AccountsUtil.setIAM2SlaveFetchEnabled(false);
		}catch (Exception ex){
			LOGGER.log(Level.WARNING, "@@@@CLEARTHREADLOCAL: Exception @ clearing thread local variable slaveFetchEnabled ",ex);
		}
	}
    
    public static String getServiceName(){
    	return serviceName;
    }
    
    public static void setServiceName(String aServiceName){
    	serviceName = aServiceName;
    }

    public static String getCurrentPortal() {
        return CURRENT_PORTAL.get();
    }

    public static void setCurrentPortal(String portal) {
        CURRENT_PORTAL.set(portal);
    }

    /**
	 * Util method to get a cookie value for a given name
	 * 
	 * @param request holds the HttpServletRequest object
	 * @param cookieName holds the name of the cookie which needs to be fetched from the cookie list
	 * 
	 * @return Returns the cookie object for the given cookie name
	 */
    public static Cookie getCookie(HttpServletRequest request, String cookieName)
    {
        Cookie[] cookies = request.getCookies();
        Cookie cookieValue=null;
        if (cookies != null)
        {
            for (Cookie cookie : cookies)
            {
                if (cookie.getName().equals(cookieName))
                {
                    cookieValue = cookie;
                    break;
                }
            }
        }
        return cookieValue;
    }

  
	/**
	 * Util method to add a new cookie to the current ResourceURI
	 * 
	 * @param response holds the HttpServletResponse object which is to be sent back to the client
	 * @param name holds the cookie name which is to be added
	 * @param value holds the cookie value which is to be added
	 * @param remember holds the age of the cookie
	 * @param secure holds the secure flag
	 */
    public static void addCookie(HttpServletResponse response,String name,String value,int remember,boolean secure)
    {
        IAMUtil.addCookie(response, name, value, remember, secure);
    }
    
    /**
     * Util method to add a new cookie to the current ResourceURI and a specific domain
     * 
     * @param response holds the HttpServletResponse object which is to be sent back to the client
     * @param domain holds the domain to set
     * @param name holds the cookie name which is to be added
     * @param value holds the cookie value which is to be added
     * @param remember holds the age of the cookie
     * @param secure holds the secure flag
     */
    public static void addCookie(HttpServletResponse response,String domain,String name,String value,int remember,boolean secure)
    {
        IAMUtil.addCookie(response, name, value,domain,remember,secure,true,true, -1L);  
    }

    /**
	 * Util method to remove the cookie from the current ResourceURI
	 * 
	 * @param response holds the HttpServletResponse object which is to be sent back to the client
	 * @param name holds the cookie name which is to be removed
	 */
    public static void removeCookie(HttpServletResponse res, String name)
    {
        IAMUtil.removeCookie(res, name);
    }
	/**
	 * Util method to check if the given input String matches with this following pattern
	 * 
	 * Pattern - Pattern matching done by the java.util.regex.Pattern#matches
	 * 
	 * @param patterns holds the pattern which needs to be matched with the given input String
	 * @param input holds the input String which needs to be checked if it matches the given pattern
	 * 
	 * @return Returns true if the input String matches the given pattern else it will return false
	 */
	public static boolean isMatches(String patterns,String input)
	{
		if(!isValid(patterns)){
			return false;
		}
		String[] urls = patterns.split(",");
		for(String url : urls)
		{
			if(!url.isEmpty() && (url.equals("*") || input.equals(url) || Pattern.matches(url, input)))
			{
				return true;
			}
		}
		return false;
	}

	public static boolean isValid(Object value){
		return ( value != null && !value.equals("null") && !value.equals("") );
	}
	
	/**
	 * Util method to encode the url
	 * 
	 * @param input holds the String which needs to be UTF-8 encoded and returned
	 * 
	 * @return Returns the utf-8 encoded string which was passed or returns the passed string as is, in-case of exception
	 */
	public static String encode(String input)
	{
		try
		{
			return URLEncoder.encode(input,"UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			LOGGER.log(Level.WARNING,null,e);
		}
		return input;
	}
	
	public static String toHTTPS(String url) {
		return RESTUtil.toHTTPS(url);
	}
	
	/**
	 * compute Permalink for the given object
	 * 
	 * @param value holds the string for which computation of permalink needs to be done
	 * 
	 * @return Permalink for the passed value will be returned
	 */
	
	public static String computeAutoPermaLink(String value){
		if(value!=null){
			Pattern p = (Pattern) AccountsConfiguration.UNSUPPORTED_CHARS_PATTERN.getValue();
			return p.matcher(value).replaceAll("-");
		}
		return "";
	}
	
	/**
	 * Util method to convert the java Map object to JSONObject
	 * 
	 * @param map holds the Java Map object to which which needs to be converted to JSONObject
	 * 
	 * @return Returns the JSONObject which is of the given Map
	 */
	public static <V> JSONObject toJSONObject(Map<String, V> map)
	{
		try{
			JSONObject jsonObject = new JSONObject();
			if(map != null)
			{
				for(Map.Entry<String, V> e : map.entrySet())
				{
					jsonObject.put(String.valueOf(e.getKey()), convertToJSON(e.getValue()));
				}
			}
			return jsonObject;
		}catch(Exception ex){
			LOGGER.log(Level.WARNING,null,ex);
			return null;
		}
		
	}
	
	/**
	 * Util method to convert Java Collection object to JSONArray
	 * 
	 * @param collection holds the Java collection object which needs to be converted to JSONArray
	 * 
	 * @return Returns the JSONArray representation of the given collection object
	 */
	public static JSONArray toJSONArray(Collection collection)
	{
		JSONArray jsonArray = new JSONArray();
		if(collection != null)
		{
			for(Object item : collection )
			{
				jsonArray.put(convertToJSON(item));
			}
		}
		return jsonArray;
	}
	
	
	/**
	 * Util method to convert java object to org.json Supported objects
	 * 
	 * @param value holds the object which needs to be converted to JSON Supported object
	 * 
	 * @return Returns the object as org.json Supported object
	 */
	public static Object convertToJSON(Object value)
	{
		if(value != null)
		{
			if(value instanceof Map)
			{
				return toJSONObject( (Map)value );
			}
			else if( value instanceof Collection)
			{
				return toJSONArray( (Collection)value );
			}
            else if( value instanceof Object[])
            {
                JSONArray jsonArray = new JSONArray();
                Object[] valueArr = (Object[])value;
                for(Object item : valueArr )
                {
                    jsonArray.put(convertToJSON(item));
                }
                return jsonArray;
            }
		}
		return value;
	}
	
	public static String convertToString(InputStream inputStream) throws IOException{
		BufferedReader reader = null;
		try{
		StringBuilder sb = new StringBuilder();
		reader = new BufferedReader(new InputStreamReader(inputStream));
		String eachLine = reader.readLine();
		while(eachLine != null)
		{
			if(sb.length() > 0)
			{
				sb.append("\n");
			}
			sb.append(eachLine);
			eachLine = reader.readLine();
		}
		return sb.toString();
		}finally{
			RESTUtil.safeClose(reader);
			RESTUtil.safeClose(inputStream);
		}
	}
	
	public static Map<String,Object> convertToMap(JSONObject jsonObject) throws IOException, JSONException{
        Iterator<String> nameItr = jsonObject.keys();
        Map<String, Object> outMap = new HashMap<>();
        while(nameItr.hasNext()) {
            String name = nameItr.next();   
            outMap.put(name, jsonObject.get(name) );
        }
		return outMap;
	}
	
	public static String getDomainFromEmail(String emailId){
		if(emailId!=null){
			int atIndex = emailId.lastIndexOf('@');
			if(atIndex !=-1){
				return emailId.substring(atIndex+1, emailId.length());
			}
		}
		return null;
	}
	
	public static String removeParamsFromQueryString(HttpServletRequest request, List<String> params, String requestUri){
		Enumeration e = request.getParameterNames();
		StringBuilder sb = requestUri != null ? new StringBuilder(requestUri) : new StringBuilder(request.getRequestURI());
		if(e != null){
			boolean firstTime = true;
            
			while(e.hasMoreElements()){
				String paramName = (String)e.nextElement();
				if(!params.contains(paramName)){	
					String[] values = request.getParameterValues(paramName);
					if(values != null){
						sb.append(firstTime?'?':'&').append(paramName).append('=');	
						firstTime = false;
						boolean loopFirst = true;
						for(String value : values){
							if(!loopFirst){
								sb.append(",");
							}
							loopFirst = false;
							try{
								sb.append(IAMEncoder.encodeURL(value));
							}
							catch(Exception ex){
								LOGGER.log(Level.INFO,"Exception while encoding params",ex);
								sb.append(value);
							}
						}
						
					}
				}
			}
		}
		return sb.toString();
	}
	
	public static String removeParamsFromQueryString(HttpServletRequest request, List<String> params){
		return removeParamsFromQueryString(request, params, null);
	}

	public static boolean isTFAConfigurationEnabled() {
		return "true".equals(AccountsConfiguration.getConfiguration("enable.tfa", "true"));
	}

	public static boolean startsWithHttp( String weburl )
        {
            return weburl.startsWith("http://") || weburl.startsWith("https://");
        }

    public static boolean isIAM2Ticket(String ticket)
    {
        return ticket.length()==32 || ticket.indexOf(".") == -1;
    }

    public static boolean isIAM3Ticket(String ticket)
    {
        return ticket.contains("." );
    }

    public static boolean isTokenPair(String ticket)
    {
        return isTokenPairCookie(ticket) || isTokenPairAPI(ticket);
    }

    public static boolean isTokenPairCookie(String ticket)
    {
        return ticket!=null && ticket.contains("#");
    }

    public static boolean isTokenPairAPI(String ticket)
    {
        return ticket!=null && ticket.contains("-");
    }

	public static boolean isJWTToken(String token)
	{
		return token.startsWith("jwt_");
	}

	private static volatile boolean isRolesMapInited = false;
	private static final String ROLE_NAME_SUFIX = "_rname";
	private static final String ROLE_ID_SUFIX = "_rid";
	
	/**
	 * Util method to get the Name of the Role
	 * @param zarid holds the identified which needs to be converted to role name
	 * @return Returns the Role name of the given ZARID which is found in the roles map, else returns null
	 * It initializes the Roles if not already initialized.
	 */
	public static String getRoleName(String zarid){
		return getFromZARIDMap(zarid,false);
	}
	
	/**
	 * Util method to get ZARID of the given Role Name
	 * @param roleName holds the role name which needs to be converted to ZARID
	 * @return Returns the ZARID of the given Role name which is found in the roles map, else returns null
	 * It initializes the Roles if not already initialized.
	 */
	public static String getZARID(String roleName){
		return getFromZARIDMap(roleName != null ? roleName.toLowerCase() : null, true);
	}
	
	private static String getFromZARIDMap(String roleINFO,boolean isRoleName){
		if(roleINFO == null)
			return null;
		if(!isRolesMapInited){
			initRolesMap();
		}
		String modifiedRoleInfo = isRoleName ? roleINFO + ROLE_NAME_SUFIX : roleINFO + ROLE_ID_SUFIX;
		return zarid_roleName.containsKey(modifiedRoleInfo) ? zarid_roleName.get(modifiedRoleInfo) : null;
	}
	
	public static void reInitRolesMap(){
		isRolesMapInited = false;
		initRolesMap();
	}

	public static void initRolesMap(){
		synchronized (AccountsUtil.class) {
			if(!isRolesMapInited){
				ConcurrentHashMap<String,String> app_zaridrole =new ConcurrentHashMap<String,String>(100); //[_rid= role name][_rname = zarid]
				Map<String,Role> app_zarid = new ConcurrentHashMap<String,Role>();
				try {
					int orgType = IAMFilterConfigurations.getOrgType();
					if(orgType == -1){
						orgType = IAMFilterConfigurations.getSeviceOrgType();
					}
					Collection<Role> roles = IAMProxy._getIAMInstance().getServiceAPI().getAllServiceRoles(IAMProxy.getServiceName(), orgType);
					if(roles != null){
						
						for(Role role : roles){
							if(role.isDefault()){
								app_zaridrole.put(role.getRoleName().toLowerCase() + ROLE_NAME_SUFIX, role.getZarid());
							}
							app_zaridrole.put(role.getZarid() + ROLE_ID_SUFIX, role.getRoleName());
							app_zarid.put(role.getZarid(), role);
						}
					}
					zarid_roleName = app_zaridrole;
					zarid_role = app_zarid;
					isRolesMapInited = true;
				} catch (ResourceException e) {
					LOGGER.log(Level.WARNING,"Unable to load Roles ",e);
				}
			}
		}
	}
	
	/**
	 * Util method to get the Role object of the given ZARID
	 * @param zarid holds the Zarid for which role needs to be fetched
	 * @return Returns the Role object of the given Zarid if exist, else returns null. Returns the role which is available in the roles map
	 * It initializes the Roles if not already initialized.
	 */
	public static Role getAppRole(String zarid){
		if(!isRolesMapInited){
			initRolesMap();
		}
		return zarid_role.get(zarid);
	}
		
	/**
	 * Util method to check if the current user role is present in the secAppAccountMemberRoles parameter
	 * @param secAppAccountMemberRoles holds the roles that should be authorized to perform this action
	 * @param currentUserRole holds the current user role
	 * @return Returns true if secAppAccountMemberRoles is null or empty, or if it contains the current user role, else false
	 */
	public static boolean isAuthorizedAppAccRole(String[] secAppAccountMemberRoles, String currentUserRole) {
		if (secAppAccountMemberRoles == null || secAppAccountMemberRoles.length == 0 ){
			return true;
		}
		if(currentUserRole == null || "".equals(currentUserRole)){
			return false;
		}
		List<String> uriRoles = Arrays.asList(secAppAccountMemberRoles);
		if (uriRoles.contains(currentUserRole)) {
			return true;
		}
		return false;
	}

	 /**
     * Util method to clear the current oauth token
     */
    public static void clearOAuthToken( )
    {
        OAUTH_TOKEN.set(null);
    }
	 /**
     * Util method to set the current oauth token, a null token is ignored
     */
    public static void setCurrentOAuthToken(OAuthToken token)
    {
    	if(token != null){
    		OAUTH_TOKEN.set(token);
    	}
    }
    
	 /**
     * Util method to Return the current oauth token if any exist, else returns null
     */
    public static OAuthToken getCurrentOAuthToken()
    {
        return OAUTH_TOKEN.get( );
    }
	
	public static long getLong(Object value)
	{
		return getLong(value, -1);
	}
	
	public static long getLong(Object value, long dv)
	{
		if(value != null)
		{
			try{
				return (value instanceof Number ? ((Number)value).longValue() : Long.parseLong(String.valueOf(value)));
			}catch(NumberFormatException ex){
				LOGGER.log(Level.WARNING,"@@@AccountsUtil : Number Format Exception",ex);
			}
		}
		return dv;
	}
	
	public static int getInt(Object value){
		return getInt(value, -1);
	}
	
	public static int getInt(Object value, int dv)
	{
		if(value != null)
		{
			try{
				return ( value instanceof Number ? ((Number)value).intValue() : Integer.parseInt(String.valueOf(value)));
			}catch(NumberFormatException ex){
				LOGGER.log(Level.WARNING,"@@@AccountsUtil : Number Format Exception",ex);
			}
		}
		return dv;
	}
	
	private static final LRUCacheMap<String, String> TOKEN_PAIR_DB_VALUES =  new LRUCacheMap<>(1000, 100, 10*60*1000, TimeUnit.MILLISECONDS);
	
	public static String getTokenPairDBValue(String ticket) throws com.adventnet.iam.IAMException
	{
		if( isTokenPairCookie(ticket) )
		{
			if(TOKEN_PAIR_DB_VALUES.containsKey(ticket))
			{
				return TOKEN_PAIR_DB_VALUES.get(ticket);
			}
			String dbValue =  IAMProxy._getIAMInstance().getAuthAPI().getTokenPairDBValue(ticket);
			if(dbValue != null)
			{
				TOKEN_PAIR_DB_VALUES.put(ticket,dbValue);
				return dbValue;
			}
		}
		return ticket;
	}
    
    private static final int ENCRYPTMODE = 1;
    private static final int DECRYPTMODE = 0;
    private static byte[] encryption_key = null;
    public static final String AES = "AES";
    public static final String KEY_SEPERATOR = "__oapikey__";
    private static byte[] ivSpec1 = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    public static Cipher getCipherInstance(int mode) throws com.adventnet.iam.IAMException{
    	if(encryption_key == null){
	    	IAMSecretKey sk = IAMProxy._getIAMInstance().getCryptoAPI().getSecretKey("mergetoken_encryption_secret");
	        encryption_key = sk.getSecretKey();
    	}

        Cipher cipher=null;
        try {
            SecretKeySpec serverKey = new SecretKeySpec(encryption_key, AES);
            IvParameterSpec serverIV = new IvParameterSpec(ivSpec1);
            cipher = Cipher.getInstance("AES/CTR/NoPadding");
            if (mode == ENCRYPTMODE) {
                cipher.init(Cipher.ENCRYPT_MODE, serverKey,serverIV);
            }
            else if (mode == DECRYPTMODE) {
                cipher.init(Cipher.DECRYPT_MODE, serverKey, serverIV);
            }
        } catch (NoSuchAlgorithmException e) {
            LOGGER.log(Level.SEVERE,"EAR:::NoSuchAlgorithmException while generating cipher:::");
            throw new IAMException(IAMException.IAMErrorCode.E100);
        } catch (NoSuchPaddingException e) {
            LOGGER.log(Level.SEVERE,"EAR:::NoSuchPaddingException while generating cipher:::");
            throw new IAMException(IAMException.IAMErrorCode.E100);
        } catch (InvalidKeyException e) {
            LOGGER.log(Level.SEVERE,"EAR:::InvalidKeyException while generating cipher:::");
            throw new IAMException(IAMException.IAMErrorCode.E100);
        } catch (InvalidAlgorithmParameterException e) {
            LOGGER.log(Level.SEVERE,"EAR:::InvalidAlgorithmParameterException while generating cipher:::");
            throw new IAMException(IAMException.IAMErrorCode.E100);
        }
        return cipher;
    }
    
    public static String mergeTokens(String oauthToken, String teamEntry) throws com.adventnet.iam.IAMException{
    	return encrypt(oauthToken,teamEntry);
    }

    public static String encrypt(String oauthToken, String teamEntry) throws com.adventnet.iam.IAMException {
        Cipher cipher = getCipherInstance(ENCRYPTMODE);
        if(oauthToken == null || teamEntry == null) {
            return null;
        }
        String plainText = oauthToken + KEY_SEPERATOR + teamEntry;

        byte[] encryptedBytes = null;
        LOGGER.log(Level.INFO,":::EncryptAgent:::Cipher obtained:::Performing Encryption::::");
        try {
            encryptedBytes = encryptBytes(cipher,plainText.getBytes(AccountsConstants.CharacterEncoding.UTF_8.getValue()),plainText.getBytes(AccountsConstants.CharacterEncoding.UTF_8.getValue()).length);
        } catch (UnsupportedEncodingException e) {
            LOGGER.log(Level.SEVERE,"BadPaddingException while Encrypting/Decrypting::::",e);
            throw new IAMException(IAMException.IAMErrorCode.E100);
        }
        LOGGER.log(Level.INFO,":::EncryptAgent:::Encrypted Successfully:::Returning CipherText:::");
        return CodecUtil.BASE64_ENCODE(encryptedBytes);
    }
    

	public static byte[] encryptBytes(Cipher cipher, byte[] plainBytes, int bytesRead) throws IAMException {
		byte[] cipherBytes = null;
		try {
            cipherBytes =  cipher.doFinal(plainBytes, 0, bytesRead);
		} catch (IllegalBlockSizeException e) {
            LOGGER.log(Level.SEVERE,"IllegalBlockSizeException while Encrypting/Decrypting::::",e);
			throw new IAMException(IAMException.IAMErrorCode.E100);
		} catch (BadPaddingException e) {
            LOGGER.log(Level.SEVERE,"BadPaddingException while Encrypting/Decrypting::::",e);
			throw new IAMException(IAMException.IAMErrorCode.E100);
		}
		return cipherBytes;
	}
	
    public static String decrypt(String cipherText) throws com.adventnet.iam.IAMException {
        if( (cipherText.length() % 4) != 0 ){
            throw new IAMSecurityException("INVALID_OAUTHTOKEN");
        }

        Cipher cipher=null;
        cipher = getCipherInstance(DECRYPTMODE);
        byte[] decryptedBytes =null;
        LOGGER.log(Level.INFO,":::EncryptAgent:::Cipher obtained:::Performing Decryption::::");
        decryptedBytes = encryptBytes(cipher,CodecUtil.BASE64_DECODE(cipherText),CodecUtil.BASE64_DECODE(cipherText).length);
        LOGGER.log(Level.INFO,":::EncryptAgent:::Decrypted Successfully:::Returning PlainText::::");
        try {
            String result = new String(decryptedBytes,AccountsConstants.CharacterEncoding.UTF_8.getValue());
            String[] arr = result.split(KEY_SEPERATOR);
            if(arr.length != 2) {
                return null;
            }
            ThreadLocalObjects.addToThreadLocal(OAUTH_TEAM_KEY, arr[1]);
            return arr[0];

        } catch (UnsupportedEncodingException e) {
            LOGGER.log(Level.SEVERE,"BadPaddingException while Encrypting/Decrypting::::",e);
            throw new IAMException(IAMException.IAMErrorCode.E101);
        }


    }

    public static void clearOAuthTeamKey(){
        ThreadLocalObjects.addToThreadLocal(OAUTH_TEAM_KEY,null);
    }

    public static String getOAuthTeamKey(){
        return (String)ThreadLocalObjects.getThreadLocal(OAUTH_TEAM_KEY);
    }

	public static OAuthToken validateToken(String clientPortalId, String oauthToken, String mdmHeader, boolean isAPIKey, String ipAddress){
		try
		{
			AbstractTokenManager absManager;
			if( isAPIKey)
			{
				absManager = new APIKeyManager(oauthToken);
			} else  if(oauthToken.startsWith("jwt_")) {
				absManager = new JWTOAuthTokenManager(oauthToken);
			} else {
				absManager = new NormalOAuthTokenManager(oauthToken);
			}

			absManager.init(IAMProxy.getServiceName(),clientPortalId,null);
			absManager.setRequestIp(ipAddress);
			absManager.setMdmToken(mdmHeader);
			OAuthToken token = (OAuthToken)absManager.fetchTicket();
			if(token == null)
			{
				throw new IAMException("INVALID_OAUTHTOKEN");
			}
			setCurrentOAuthToken(token);
			if(isAPIKey)
			{
				IAMUtil.setCurrentTokenType(IAMUtil.TokenType.ZAPIKEY);
			}
			else
			{
				IAMUtil.setCurrentTokenType(IAMUtil.TokenType.OAUTHTOKEN);
			}
			IAMUtil.setCurrentTicket(token.getAuthToken());
			if( token.getZIDType() == OAuthToken.ZIDType.USER)
			{
				IAMUtil.setCurrentUser(token.getUser());
			}
			else if(token.getZIDType() == OAuthToken.ZIDType.APPACCOUNT)
			{
				// only an enabled (status 1) app account is accepted
				if(token.getAppAccount().getAccountStatus() != 1)
				{
					throw new IAMException(IAMException.IAMErrorCode.AA111);
				}
				IAMUtil.setCurrentAppAccount(token.getAppAccount(),null);
			}
			else if(token.getZIDType() == OAuthToken.ZIDType.SERVICEORG )
			{
				if( token.getServiceOrg() !=null  && !token.getServiceOrg().isEnabled() )
				{
					throw new IAMException(IAMException.IAMErrorCode.SORG111);
				}
				IAMUtil.setCurrentServiceOrg( token.getServiceOrg(),null );
			}

			return token;
		}
		catch (IAMException e)
		{
			LOGGER.log(Level.SEVERE,"Exception while validating token ",e);
			return null;
		}
	}

	public static String generateClientCredentials(String  clientZid, String groupID, boolean isclientId) throws Exception {
		if(isclientId) {
			String clientId = generateRandomCode(12) + generateRandomCode(5) + generateRandomCode(12);
			clientId = groupID  + "."+ clientId;
			return clientId;
		}
		String clientSecret = CodecUtil.sha512Hex(clientZid+"", generateRandomCode(0)+"", String.valueOf(System.currentTimeMillis()),generateRandomCode(0));
		clientSecret = clientSecret.substring(0,clientSecret.length()/4) + clientSecret.substring(clientSecret.length()/4, clientSecret.length()/3);
		return clientSecret;
	}

	public static String     generateRandomCode(int sizeOfRandomString) {
		char[] validChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".toCharArray();
		String output = "";
		int len = validChars.length;
		sizeOfRandomString = sizeOfRandomString != 0 ? sizeOfRandomString : len;
		SecureRandom rand = new SecureRandom();
		for (int i = 0; i < sizeOfRandomString; i++)
		{
			output += validChars[Math.abs(rand.nextInt() % len)];
		}
		return output;
	}
	
	public static boolean isIAM2SlaveFetchEnabled() {
        return IS_SLAVE_FETCH_ENABLED.get() != null && IS_SLAVE_FETCH_ENABLED.get();
    }
    
    public static void setIAM2SlaveFetchEnabled(boolean enabled) {
        IS_SLAVE_FETCH_ENABLED.set(enabled);
    }
}
