/*
 * Turns user names, email addresses and numeric user ids into one canonical user id form. It also
 * looks up display names, org membership, contacts and per-user properties through IAM APIs taken
 * from the IAMProxy singleton, and exposes the current request's user, org and app account.
 * Name-to-id and id-to-display-name answers are kept in two shared, synchronized LRU maps, so a
 * repeat lookup skips the remote call; entries are only added on a miss and never refreshed, only
 * evicted. Resolution runs getWmsId to getZUID to cache or UserAPI, and getDisplayName builds on
 * getZUID, so a failed id lookup also fails the name lookup. Every UserAPI, BulkUserAPI,
 * ContactAPI and AppAccountVOAPI call here is preceded by a StatsManager counter.
 */
package com.adventnet.wms.api.util;

import com.adventnet.iam.AppAccount;
import com.adventnet.iam.AppAccountVOAPI;
import com.adventnet.iam.BulkUserAPI;
import com.adventnet.iam.ContactAPI;
import com.adventnet.iam.ContactEmail;
import com.adventnet.iam.GroupAPI;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgAPI;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.User;
import com.adventnet.iam.UserAPI;
import com.adventnet.iam.UserContact;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.wms.api.ConfManager;
import com.adventnet.wms.api.StatsManager;
import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.exception.WMSException;
import com.adventnet.wms.common.util.CommonWMSUtil;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;

import jakarta.servlet.http.HttpServletRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public class CommonIamUtil {

	/**
	 * Accepts a dot-separated local part of letters, digits and _+&*-, then one or more
	 * dot-terminated domain labels and a 2 to 7 letter ending; used here only to label a name as
	 * email for statistics.
	 */
	private static final String EMAIL_REGEX = "^[a-zA-Z0-9_+&*-]+(?:\\."
			+ "[a-zA-Z0-9_+&*-]+)*@" + "(?:[a-zA-Z0-9-]+\\.)+[a-z" + "A-Z]{2,7}$";

	private static final Pattern EMAIL_PATTERN = Pattern.compile(EMAIL_REGEX);
	
	/**
	 * Shared name-to-user-id cache of at most 5000 entries; the synchronized wrapper makes each
	 * single get or put atomic.
	 */
	private static Map zuidmapping = Collections.synchronizedMap(new ZUIDCache(5000));
	/**
	 * Shared user-id-to-display-name cache of at most 200 entries.
	 */
	private static Map dnamemapping = Collections.synchronizedMap( new DisplayNameCache(200));

	private static final Logger LOGGER = Logger.getLogger(CommonIamUtil.class.getName());

	/**
	 * Each key is resolved through the string overload and the per-key results are joined with
	 * commas; any key that fails to resolve throws for the whole table.
	 */
	public static String getWmsIds(Hashtable unamehash) throws WMSException{
		ArrayList zuidarr = new ArrayList();
		Enumeration e = unamehash.keys();
		while(e.hasMoreElements()) {
			zuidarr.add(getWmsIds((String)e.nextElement()));
		}
		return CommonUtil.join(",",zuidarr);
	}

	/**
	 * Resolves each key of the hash built by CommonUtil.getHash, so the output order follows
	 * Hashtable enumeration, not the input; throws when the hash has no keys.
	 */
	public static String getWmsIds(String unames) throws WMSException{
		Hashtable unamehash = CommonUtil.getHash(unames);
		ArrayList rkeyarr = new ArrayList();
		Enumeration e = unamehash.keys();
		while(e.hasMoreElements()) {
			rkeyarr.add(getWmsId( (String) e.nextElement()) );
		}
		if(rkeyarr.size()==0) {
			throw new WMSException("Wms UserName not valid",unames);
		}
		return CommonUtil.join(",",rkeyarr);
	}

	/**
	 * Resolves in list order and keeps duplicates; an empty list throws.
	 */
	public static String getWmsIds(List<String> unames) throws WMSException{
		ArrayList rkeyarr = new ArrayList();
		for(String uname : unames) {
			rkeyarr.add(getWmsId(uname));
		}
		if(rkeyarr.size()==0) {
			throw new WMSException("Wms UserName not valid",HttpDataWraper.getString(unames));
		}
		return CommonUtil.join(",",rkeyarr);
	}

	/**
	 * Counts the name's category, then returns annon, MP, portal, bot, org, RTCP and system ids
	 * unchanged; anything else goes through getZUID, which may call IAM and throws if the name
	 * cannot be resolved.
	 */
	public static String getWmsId(String uname) throws WMSException{
		StatsManager.addData("user_type",ConfManager.getProductId(),getUserType(uname),ConfManager.getLocalIP(),1);
		if(CommonWMSUtil.isAnnonUser(uname) || CommonWMSUtil.isMPUser(uname) || CommonWMSUtil.isPortalUser(uname) || CommonWMSUtil.isBotUser(uname) || CommonWMSUtil.isOrgWmsid(uname) || CommonWMSUtil.isRTCPUser(uname) || CommonWMSUtil.isSystemUser(uname) ) {
			return uname;
		}

		return getZUID(uname);

	}

	/**
	 * Only a statistics label; the first matching check wins, so an id matching an earlier
	 * category is never labelled zuid or email. Any exception from the checks yields "unknown".
	 */
	private static String getUserType(String uname) {
		try{
			if(CommonWMSUtil.isAnnonUser(uname)){ return "annon";}
			if(CommonWMSUtil.isMPUser(uname)){ return "mp";}
			if(CommonWMSUtil.isPortalUser(uname)){ return "portal";}
			if(CommonWMSUtil.isBotUser(uname)){ return "bot";}
			if(CommonWMSUtil.isOrgWmsid(uname)){ return "org";}
			if(CommonWMSUtil.isRTCPUser(uname)){ return "rtcp";}
			if(CommonWMSUtil.isSystemUser(uname)){ return "system";}
			if(CommonWMSUtil.isZuid(uname)){ return "zuid";}
			if(EMAIL_PATTERN.matcher(uname).matches()){ return "email";} 
			if(uname == null) return "null";
			if(!uname.equals("null")) return "unknown";
			return "nullstr";
		}catch(Exception e) {
			LOGGER.log(Level.SEVERE,"Unable to get user type", e);
			return "unknown";
		}

	}
	public static ArrayList<String> getWmsIdsList(String list) throws WMSException{
		ArrayList<String>  sList = new  ArrayList<String>();
		if(list==null) {
			return sList;
		}

		StringTokenizer st = new StringTokenizer(list,",");
		while(st.hasMoreTokens()) {
			String wmsid = getWmsId(st.nextToken().trim());
			if(!sList.contains(wmsid)) {
				sList.add(wmsid);
			}
		}

		return sList;

	}


	/**
	 * Org and system ids pass through, numeric strings come back as given, and other names are
	 * looked up in the ZUID cache and then in IAM, caching the answer; every failure surfaces as
	 * WMSException.
	 */
	public static String getZUID(String uname) throws WMSException{
		try {
			if( CommonWMSUtil.isOrgWmsid(uname) || CommonWMSUtil.isSystemUser(uname)) {
				return uname;
			}
			// A numeric name is already a ZUID; anything else is resolved through IAM
			Long zuid = new Long(uname);
			// Reached only when parsing succeeded; the input string is returned rather than the
			// parsed value, so "007" stays "007".
			return uname;
		}catch(NumberFormatException nexp) {
			try{
				// A cache hit returns without any IAM call, and the read also marks the entry as
				// recently used.
				if(zuidmapping.get(uname) != null){
					return ""+zuidmapping.get(uname);
				}else{
					UserAPI userAPI = getIamUserAPI();
					StatsManager.addData("user_type_in_iam_calls",ConfManager.getProductId(),getUserType(uname),"UserAPI",ConfManager.getLocalIP(),1);
					StatsManager.addData("iam_calls",ConfManager.getProductId(),"UserAPI","getUser(String)",ConfManager.getLocalIP(),1);
					User userinfo = userAPI.getUser(uname);
					// Only the id string is cached; the User object is not kept.
					fillCache(uname,userinfo.getZuid());
					return userinfo.getZuid();
				}
			}catch(Exception exp) {
				LOGGER.log(Level.WARNING,"Exception while getting data from iam : "+uname,exp);
				throw new WMSException("Unable to getZUID for uname : ["+uname+"]");
			}
		}catch(Exception e) {
			LOGGER.log(Level.WARNING,"Exception while getting data from iam : "+uname,e);
			throw new WMSException("Unable to getZUID for uname : ["+uname+"]");
		}
	}

	/**
	 * Only keys that CommonWMSUtil treats as ZUIDs appear in the result; other keys are skipped
	 * silently, and one failed lookup throws for the whole table.
	 */
	public static Hashtable getDisplayName(Hashtable wmsids) throws WMSException {
		Hashtable wmsidsdname = new Hashtable();
		Enumeration e = wmsids.keys();
		while(e.hasMoreElements()){
			String wmsid = (String)e.nextElement();
			if(!CommonWMSUtil.isZuid(wmsid)){
				continue;
			}
			wmsidsdname.put(wmsid,getDisplayName(wmsid));
		}

		return wmsidsdname;


	}

	/**
	 * Resolves to an id first, so a known name costs no IAM call at all: it hits the ZUID cache,
	 * then the display-name cache keyed by that id.
	 */
	public static String getDisplayName(String uname) throws WMSException {
		try {
			if( CommonWMSUtil.isOrgWmsid(uname) || CommonWMSUtil.isSystemUser(uname)) {
				return uname;
			}
			String zuid = getZUID(uname);
			if(dnamemapping.get(zuid) != null ){
				return (String)dnamemapping.get(zuid);
			}else{
				UserAPI userapi = getIamUserAPI();
				StatsManager.addData("iam_calls",ConfManager.getProductId(),"UserAPI","getUserFromZUID(String)",ConfManager.getLocalIP(),1);
				User userinfo = userapi.getUserFromZUID(zuid);
				// Falls back from display name to full name to primary email, so the cached value
				// may be an email or an empty string, and an empty string is still a cache hit
				// later.
				String dname = getUserDisplayName(userinfo);
				dnamemapping.put(zuid,dname);
				return dname;

			}
		}catch(Exception exp) {
			LOGGER.log(Level.SEVERE,"Unable to get displayname for "+ uname,exp);
			throw new WMSException("Unable to get displayName for "+ uname);
		}
		
	}

	/**
	 * Lists the user's app accounts of the chat service's type and returns the id of the first
	 * whose app name equals that service name, or null when none match or the list is null; a
	 * non-numeric zuid fails parsing and is reported as WMSException.
	 */
	public static String getCliqAppAccountId(String zuid) throws WMSException {
		try {
			String zaaid = null;
			String chatservicename = "ZohoChat";
			StatsManager.addData("iam_calls",ConfManager.getProductId(),"AppAccountVOAPI","getAllAppAccounts(int,long)",ConfManager.getLocalIP(),1);
			List<AppAccount> appaccounts = getIamAppAccVOAPI().getAllAppAccounts(getIamAppAccType(chatservicename),Long.parseLong(zuid));
			if(appaccounts != null) {
				Iterator<AppAccount> itr = appaccounts.iterator();
				AppAccount appacc;
				while(itr.hasNext()) {
					appacc = itr.next();
					if( chatservicename.equals(appacc.getAppName()) ) {
						zaaid = appacc.getZaaid();
						break;
					}
				}
			}
			return zaaid;
		} catch (Exception exp) {
			throw new WMSException("Unable to get AppAccount Id");
		}
	}

	/**
	 * String form of the current service org id, or null when there is none or the lookup throws.
	 */
	public static String getCurrentServiceOrgId() {
		try {
			ServiceOrg currentServiceOrg = IAMUtil.getCurrentServiceOrg();
			if (currentServiceOrg != null) {
				 return String.valueOf(currentServiceOrg.getZSOID());
			}
		}catch(Exception exp) {
			LOGGER.log(Level.INFO,"Unable to get current SOID",exp.getMessage());
		}
		return null;
	}

	public static String getCurrentAppAccountId() {
		try {
			AppAccount currentAppAccount = IAMUtil.getCurrentAppAccount();
			if (currentAppAccount == null) {
				return null;
			}
			return currentAppAccount.getZaaid();
		}catch(Exception exp) {
			LOGGER.log(Level.INFO,"Unable to get current AAID",exp.getMessage());
			return null;
		}
	}

	/**
	 * Each getIam...API helper fetches the proxy singleton on every call and wraps any failure in
	 * WMSException; only the BulkUserAPI and AppAccountVOAPI variants pass on the cause message.
	 */
	static UserAPI getIamUserAPI() throws WMSException {
		try {
			IAMProxy proxy = IAMProxy.getInstance();
			return proxy.getUserAPI();
		}
		catch(Exception exp) {
			throw new WMSException("Unable to get UserAPI from IAM through proxy");
		}
	}

	static BulkUserAPI getIamBulkUserAPI() throws WMSException {	
		try {
			IAMProxy proxy = IAMProxy.getInstance();
			return proxy.getBulkUserAPI();
		}
		catch(Exception exp) {
			throw new WMSException("Unable to get BulkUserAPI from IAM through proxy",exp.getMessage());
		}
	}

	static AppAccountVOAPI getIamAppAccVOAPI() throws WMSException {	
		try {
			IAMProxy proxy = IAMProxy.getInstance();
			return proxy.getAppAccountVOAPI();
		}
		catch(Exception exp) {
			throw new WMSException("Unable to get AppAccountVOAPI from IAM through proxy",exp.getMessage());
		}
	}

	
	static int getIamAppAccType() throws WMSException {
		return getIamAppAccType(null);
	}
	/**
	 * A null name means the current service from IAMProxy; the name is mapped to its org type and
	 * that type's int code is returned.
	 */
	static int getIamAppAccType(String servicename) throws WMSException {
		try {
			if(servicename == null){
				servicename = getCurrentServiceName();
			}
			return AccountsConstants.OrgType.getAppAccountOrgType(servicename).getType();	
		}
		catch(Exception exp) {
			throw new WMSException("Unable to get AppAccount type");
		}
	}

	
	static OrgAPI getIamOrgAPI() throws WMSException {	
		try {
			IAMProxy proxy = IAMProxy.getInstance();
			return proxy.getOrgAPI();
		}
		catch(Exception exp) {
			throw new WMSException("Unable to get OrgAPI from IAM through proxy");
		}
	}

	static GroupAPI getIamGroupAPI() throws WMSException {	
		try {
			IAMProxy proxy = IAMProxy.getInstance();
			return proxy.getGroupAPI();
		} catch(Exception exp) {
			throw new WMSException("Unable to get GroupAPI from IAM through proxy");
		}
	}

	private static ContactAPI getIamContactAPI() throws WMSException {	
		try {
			IAMProxy proxy = IAMProxy.getInstance();
			return proxy.getContactAPI();
		} catch(Exception exp) {
			throw new WMSException("Unable to get ContactAPI from IAM through proxy");
		}
	}


	public static String getProfileServerUrl(){
		return IAMProxy.getProfileServerURL();
	}

	private static void fillCache(String uname,String zuid){
		zuidmapping.put(""+uname,""+zuid);
	}

	
	/**
	 * LRU map: access order is on, and after each insert the eldest entry is dropped once the size
	 * exceeds maxsize. With 200, the 201 requested slots round up to 256 and load factor 1.1 puts
	 * the resize point near 281, so the table never grows.
	 */
	static class DisplayNameCache extends LinkedHashMap {
		private int maxsize;

		public DisplayNameCache(int capacity){
			super(capacity + 1, 1.1f, true);
			maxsize = capacity;
		}

		/**
		 * Called by LinkedHashMap after every put; true evicts the least recently read or written
		 * entry.
		 */
		protected boolean removeEldestEntry(Map.Entry eldest) {
			return size() > maxsize;
		}
	}
	

	/**
	 * First email address, or an empty string when the list is null or empty or any call fails.
	 */
	public static String getContactEmail(UserContact cntct){
		try{
			List<ContactEmail> cemail = cntct.getEmails();
			return cemail.get(0).getEmailId();
		}catch(Exception e){
			return "";
		}
	}

	/**
	 * Prefers nickname, then full name, then first email; if all are empty the result is an empty
	 * string.
	 */
	public static String getContactName(UserContact cntct){
		if( !CommonUtil.isEmpty(cntct.getNickName()) ){
			return cntct.getNickName();
		}else if(! CommonUtil.isEmpty(cntct.getFullName()) ){
			return cntct.getFullName();
		}else if(! CommonUtil.isEmpty(getContactEmail(cntct))){
			return getContactEmail(cntct);
		}else{
			return "";
		}
	}
	
	/**
	 * Same fallback order as getContactName, over display name, full name and primary email.
	 */
	public static String getUserDisplayName(User cuser){
		if( !CommonUtil.isEmpty(cuser.getDisplayName()) ){
			return cuser.getDisplayName();
		}else if(!CommonUtil.isEmpty(cuser.getFullName())){
			return cuser.getFullName();
		}else if( !CommonUtil.isEmpty(cuser.getPrimaryEmail())){
			return cuser.getPrimaryEmail();
		}else{
			return "";
		}
	}

	/**
	 * Same LRU scheme as DisplayNameCache; for 5000, the 5001 requested slots round up to 8192, so
	 * eviction keeps it far below the resize point.
	 */
	static class ZUIDCache extends LinkedHashMap {
		private int maxsize;

		public ZUIDCache(int capacity){
			super(capacity + 1, 1.1f, true);
			maxsize = capacity;
		}

		protected boolean removeEldestEntry(Map.Entry eldest) {
			return size() > maxsize;
		}
	}

	/**
	 * Null when no user is logged in or the lookup throws; getLoginZUID below throws WMSException
	 * instead.
	 */
	public static String getLoginZUIDIfExists(){
		try{
			return IAMUtil.getCurrentUser().getZuid();
		}catch(Exception e){
			return null;
		}
	}

	public static String getLoginZUID() throws WMSException{
		try{
			return IAMUtil.getCurrentUser().getZuid();
		}catch(Exception exp){
			LOGGER.warning("Unable to getLoginZuid "+exp.getMessage());
			throw new WMSException("Unable to getLoginZUID");
		}

	}

	
	public static String getCurrentServiceName() throws WMSException{
		return IAMProxy.getServiceName();
	}

	public static String getIamServerUrl(){
		return IAMProxy.getIAMServerURL();
	}

	public static String getIamClientServerUrl(){
		return IAMProxy.getClientServerURL();
	}

	public static String getCurrentTicket(){
		return IAMUtil.getCurrentTicket();
	}

	public static HttpServletRequest getCurrentRequest(){
		return IAMUtil.getCurrentRequest(HttpServletRequest.class);
	}

	/**
	 * Either side may be an id or a name; both are resolved first, and any resolution or IAM
	 * failure returns false instead of throwing.
	 */
	public static boolean isMutualContact(String ownerIdZuidorEmail, String contactZuidorEmail){
		try{
			String zuid = getZUID(ownerIdZuidorEmail);
			String cntzuid = getZUID(contactZuidorEmail);
			ContactAPI cntapi = getIamContactAPI();
			StatsManager.addData("iam_calls",ConfManager.getProductId(),"ContactAPI","isMutualContact(long,long)",ConfManager.getLocalIP(),1);
			return cntapi.isMutualContact(new Long(zuid),new Long(cntzuid) );
		}catch(Exception e){
			LOGGER.warning("Exception while checking for mutual contact"+e.getMessage());
			return false;
		}
	}

	/**
	 * With the new org-buddy flow, orgid is ignored and both users must be org users of the same
	 * org. Otherwise, without orgid both users' org ids are fetched in bulk and compared; with
	 * orgid only whether the contact is an org user is checked. Any failure yields false.
	 */
	public static boolean isOrgBuddy(String ownerIdZuidorEmail, String contactZuidorEmail, String orgid){

		try{

			if(ConfManager.isNewOrgBuddyFlowEnabled()) {
				return isSameOrgUser(ownerIdZuidorEmail,contactZuidorEmail);
			}
			
			if(CommonUtil.isEmpty(orgid)){
				String zuid = getZUID(ownerIdZuidorEmail);
				String cntzuid = getZUID(contactZuidorEmail);
				HashSet<String> zuids = new HashSet<String>();
				zuids.add(zuid);
				zuids.add(cntzuid);
				// The set holds one id when both resolve to the same user; the same org id is then
				// read for both keys.
				Hashtable<Long,Long> orghash = getOrgIDs(zuids);
				return orghash.get(Long.parseLong(zuid)).equals(orghash.get(Long.parseLong(cntzuid)));
			}else{
				// The result is unused, but an unresolvable owner throws here and the method
				// returns false.
				getZUID(ownerIdZuidorEmail);
				long cntzuid = Long.parseLong(getZUID(contactZuidorEmail));
				UserAPI uapi = getIamUserAPI();
				StatsManager.addData("iam_calls",ConfManager.getProductId(),"UserAPI","isOrgUser(long)",ConfManager.getLocalIP(),1);
				return uapi.isOrgUser(cntzuid);
			}
		} catch(Exception e) {
			LOGGER.warning("Exception while checking for mutual contact"+e.getMessage());
			return false;
		}

	}

	/**
	 * Fetches both users in one bulk call; a user missing from the result raises an exception that
	 * the catch turns into false.
	 */
	private static boolean isSameOrgUser(String creator,String recipient) {
		try{
			creator = getZUID(creator);
			recipient = getZUID(recipient);

			HashSet<String> zuids = new HashSet<String>(); 
			zuids.add(creator); 
			zuids.add(recipient);
			BulkUserAPI buapi = getIamBulkUserAPI();
			StatsManager.addData("iam_calls",ConfManager.getProductId(),"BulkUserAPI","getUsers(HashSet<String>)",ConfManager.getLocalIP(),1);
			HashMap<String, User> orghash = (HashMap<String, User>)buapi.getUsers(zuids);
			// Both users must be org users before their org ids are compared.
			if( !orghash.get(creator).isOrgUser() || !orghash.get(recipient).isOrgUser() ) {
				return false;
			}
			else {
				return orghash.get(creator).getZoid().equals(orghash.get(recipient).getZoid());
			}
		} catch(Exception e) {
			LOGGER.log(Level.WARNING,"Exception while checking for Org user",e);
			return false;
		}
	}
	
	/**
	 * Asks IAM whether the current user is allowed by the org contacts chat policy.
	 */
	public static boolean isChatEnabledToCurrentUser() {
		return IAMUtil.isCurrentUserAllowed(OrgPolicy.Policy.ORG_CONTACTS_CHAT.getName());
	}

	/**
	 * Maps each returned user's id to its org id as Longs; any failure, including in the bulk
	 * call, is rethrown with the same UserAPI message and no cause.
	 */
	private static Hashtable<Long,Long> getOrgIDs(HashSet<String> zuids) throws WMSException{
		Hashtable<Long,Long> returnhash = new Hashtable<Long,Long>();
		try{
			BulkUserAPI buapi = getIamBulkUserAPI();
			StatsManager.addData("iam_calls",ConfManager.getProductId(),"BulkUserAPI","getUsers(HashSet<String>)",ConfManager.getLocalIP(),1);
			HashMap<String, User> users = (HashMap<String, User>)buapi.getUsers(zuids);
			for (Map.Entry<String,User> entry : users.entrySet()) {
				returnhash.put(entry.getValue().getZUID(),entry.getValue().getZOID());
			}
			
			return returnhash;
		}
		catch(Exception e) {
			throw new WMSException("Unable to get UserAPI from IAM through proxy");
		}
	}

	/**
	 * Null when there is no current user.
	 */
	public static String getCurrentUserZOID(){
		if(IAMUtil.getCurrentUser()!=null) {
			return IAMUtil.getCurrentUser().getZoid();
		}
		return null;
	}

	/**
	 * Only on a chat widget server: returns the logged-in user's "wmstourprops" value. Gives an
	 * empty string when not a widget server, nobody is logged in, or the property is absent; the
	 * UserAPI is fetched before the login check, so a proxy failure still throws.
	 */
	public static String getWmsTourProps() throws WMSException, IAMException{
		if(ConfManager.isChatWidgetServer()) {
		UserAPI userAPI = getIamUserAPI();
		String zuid = getLoginZUIDIfExists();
		if(zuid != null){

			StatsManager.addData("iam_calls",ConfManager.getProductId(),"UserAPI","getUserProperties(long)",ConfManager.getLocalIP(),1);
			List<AccountsProto.Account.User.Properties> userprops = userAPI.getUserProperties(Long.parseLong(zuid));
			if(userprops != null){
				Iterator itr = userprops.iterator();
				while(itr.hasNext()){
					AccountsProto.Account.User.Properties userproperty = (AccountsProto.Account.User.Properties) itr.next();
					String propertyName = userproperty.getPropName();
					if(propertyName.equals("wmstourprops"))
						return userproperty.getPropValue();	
				}
			}
		}
		}
		return "";
	}


	/**
	 * Stores the value under "wmstourprops" for the logged-in user and writes nothing when nobody
	 * is logged in; unlike the getter, it has no chat-widget-server check.
	 */
	public static void setWmsTourProps(String value) throws WMSException, IAMException{

		UserAPI userAPI = getIamUserAPI();
		String  zuid = getLoginZUIDIfExists();
		if(zuid != null){
			StatsManager.addData("iam_calls",ConfManager.getProductId(),"UserAPI","getUserProperties(long)",ConfManager.getLocalIP(),1);
			StatsManager.addData("iam_calls",ConfManager.getProductId(),"UserAPI","addUserProperty(long,String,String)",ConfManager.getLocalIP(),1);
			userAPI.getUserProperties(Long.parseLong(zuid));
			userAPI.addUserProperty(Long.parseLong(zuid),"wmstourprops",value);
		}

	}
	
	
	/**
	 * Delegates to SecurityUtil.sign and lets its exceptions propagate.
	 */
	public static String getISCSignature() throws Exception{
		return SecurityUtil.sign();
	}


}
