/*
 * Holds one activity's fields as entries in a single Hashtable, keyed by short names such as
 * "type", "fdk", "lrk", "prule" and "aowner", with most values stored as text (FDK and LRK through
 * toString, booleans and times as strings) and parsed back when read. Some setters enforce a
 * length limit by throwing ACSException; others only log a warning and store the value anyway.
 * Subclasses supply handleAction and handleRestore. validate is meant to run after the setters: it
 * checks the mandatory keys, the product prefix and the scope, and fills in the LRK and time when
 * they are missing.
 */
package com.zoho.acs.api;

import com.adventnet.iam.security.UploadedFileItem;
import com.zoho.acs.api.common.ACSException;
import com.zoho.acs.api.common.FailedEvent;
import com.zoho.acs.api.util.AcsDataUtil;
import com.zoho.acs.api.util.AcsUtil;
import com.zoho.pns.api.UnsPush;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

public abstract class AbstractActivity {
	private static Logger logger = Logger.getLogger(AbstractActivity.class.getName());
	/**
	 * Every setter and getter shares this table, and getData hands out this same instance; setData
	 * swaps in another table but leaves additionalPropertyCount unchanged.
	 */
	private Hashtable<String, Object> data = new Hashtable<String, Object> ();
	/**
	 * Counts the keys stored with the "ap_" prefix, so putAdditionalProperty can cap them without
	 * scanning the table.
	 */
	private AtomicInteger additionalPropertyCount =new AtomicInteger(0);
	
	
	public AbstractActivity() {
	
	}

	 
	/**
	 * fdk must be non-null because toString is called on it.
	 */
	public AbstractActivity(FDK fdk , String type) {
		data.put("type", type);
		data.put("fdk", fdk.toString());
	}

	public abstract Object handleAction(String actionType, String zuid,Hashtable previousData, ArrayList<UploadedFileItem> files,String ssoToken) throws ACSException,ACSActivityException;

	public abstract void handleRestore(FDK fdk, FailedEvent failedEvent) throws ACSException;
	
	public void setType(String type) {
		data.put("type",type);
	}

	public String getType() {
		return ((String)data.get("type"));
	}
	
	/**
	 * A null value is ignored and any earlier accFrom stays in place; a value longer than four
	 * characters, such as "MOBILE" with six, throws.
	 */
	public void setAccessFrom(String accFrom) throws ACSException{
		if(accFrom != null){
			if(accFrom.length() > 4){
				throw new ACSException("ACSAPI--> Activity: Accessed from. It can be one of WEB / IOS / AND / WIN / RST (rest api) / null");
			}
			data.put("accFrom",accFrom);
		}
	}

	public String getAccessFrom(){
		return ((String)data.get("accFrom"));
	}
	
	public void setFDK(FDK fdk) {
		data.put("fdk", fdk.toString());
	}

	public FDK getFDK() throws ACSException {
		return FDK.parse((String) data.get("fdk"));
	}

	public void setPrivate(boolean status){
		data.put("private",""+status);
	}
	
	/**
	 * When the flag is unset, equals is called on null and throws; the catch turns that into
	 * false.
	 */
	public boolean isPrivate(){
		try{
			return ((String)data.get("private")).equals("true");
		}
		catch(Exception npe){
			return false ;
		}
	}

	public void setParentFDK(FDK fdk) {
		if(fdk != null){
			data.put("parentfdk", fdk.toString());
		}
	}

	/**
	 * Returns null when no parent was set, whereas getFDK passes a missing value straight to
	 * FDK.parse.
	 */
	public FDK getParentFDK() throws ACSException {
		if (data.get("parentfdk") != null) {
			return FDK.parse((String) data.get("parentfdk"));	
		}
		return null;
	}
	
	public void setLRK(LRK lrk) {
		data.put("lrk", lrk.toString());
	}
	
	public LRK getLRK() throws ACSException {
		return LRK.parse((String) data.get("lrk"));
	}

	/**
	 * Titles of 601 to 1000 characters are stored after a warning, and longer ones throw; a null
	 * title throws NullPointerException on the first length check.
	 */
	public void setTitle(String title) throws ACSException {
		if(title.toString().length() > 600){    	
			logger.warning("ACSAPI--> Activity:title length can't exceed 600 characters, length=  "+title.toString().length());
		}
		if(title.toString().length() > 1000){    	
			throw new ACSException("ACSAPI--> Activity:title length can't exceed 600 characters, length=  "+title.toString().length());
		}
		data.put("title", title);
	}
	
	/**
	 * The length is measured on title.toString(), but title.getHash() is what gets stored, and
	 * getTitle rebuilds an I18NString from it when it is a Hashtable.
	 */
	public void setTitle(I18NString title) throws ACSException {
		if(title.toString().length() > 600){    	
			logger.warning("ACSAPI--> Activity:title length can't exceed 600 characters, length=  "+title.toString().length());
		}
		if(title.toString().length() > 1000){    	
			throw new ACSException("ACSAPI--> Activity:title length can't exceed 600 characters, length=  "+title.toString().length());
		}
		data.put("title", title.getHash());
	}

	/**
	 * Returns a stored String as it is, wraps a Hashtable in a new I18NString, and gives null for
	 * an unset title or any other value type.
	 */
	public Object getTitle()
	{
		Object t = data.get("title");
		if(t == null){
			return t;
		}
		if(t instanceof String){
			return t;
		}
		else if(t instanceof Hashtable)
        {
            return new I18NString((Hashtable)t);
        }
		return null;
	}

	/**
	 * Content over 2000 characters is cut by AcsDataUtil.trimStringToSpecifiedBytes with a limit
	 * of 2000, not rejected.
	 */
	public void setContent(String content) throws ACSException{
		if(content.toString().length() > 2000){    	
			logger.warning("ACSAPI--> Content lenght must be less 2000, lenght=  "+content.toString().length());
			content = AcsDataUtil.trimStringToSpecifiedBytes(content, 2000);
		}
		data.put("contents", content);
	}
	public String getContent(){
		return (String)data.get("contents");
	}	
	
	public void setTime(long time) {
		data.put("time", ""+time);
	}
	
	/**
	 * Returns 0 when the time is unset or not a valid long, because Long.parseLong throws
	 * NumberFormatException in both cases and it is swallowed.
	 */
	public long getTime() {
		long time = 0;
		
		try {
			time = Long.parseLong((String)data.get("time"));
		} catch (Exception e) {
		}
		
		return time;
	}
	
	public void applyPropertyFilter() {
		data.put("applyAPTFilter", "true");
	}
	
	/**
	 * Every propagateBy method writes prule, so the last call wins; validate requires prule, so
	 * one of them must be called first.
	 */
	public void propagateByServiceRule() {
		data.put("prule", "lrk");
	}
	
	/**
	 * plenient is stored as the text "true" or "false".
	 */
	public void propagateByServiceRule(boolean lenient) {
		propagateByServiceRule();
		data.put("plenient", ""+lenient);
	}
	
	public void propagateByActivityRule() {
		data.put("prule", "user");
	}
	
	public void propagateByActivityRule(boolean lenient) {
		propagateByActivityRule();
		data.put("plenient", ""+lenient);
	}

	public void setPropagationFilter(String userType) throws ACSException {
		if (userType.length() > 100) {
			throw new ACSException ("ACSAPI--> Activity: userType length can't exceed 100 characters");
		}
		
		data.put("pfilter",userType);
	}
	
	/**
	 * validate requires aowner but not owner; more than 25 characters throws, for example a
	 * 26-character id.
	 */
	public void setActionOwner(String user) throws ACSException {
		if (user.length() > 25) {
			throw new ACSException ("ACSAPI--> Activity: user length can't exceed 25 characters");
		}
		data.put("aowner",user);
	}
	public String getActionOwner(){
		return (String)data.get("aowner");
	}
	public void setOwner(String user) throws ACSException {
		if (user.length() > 25) {
			throw new ACSException ("ACSAPI--> Activity: user length can't exceed 25 characters");
		}
		data.put("owner",user);
	}

	public String getOwner(){
		return (String)data.get("owner");
	}

	public void skipActionOwner() {
		data.put("skipaowner", "true");
	}
	
	/**
	 * More than 20 comma-separated users only logs a warning and keeps the full string; for
	 * example, 21 names are stored as given. getFDK is called only to build the warning text.
	 */
	public void setAssociatedUsers(String userCsv) throws ACSException{
		
		String [] userList = userCsv.split(",");
		if (userList.length > 20) {
			logger.warning("ACSAPI--> [SM] more number of users as comma separated, use LRK instead :"+getFDK());
		}
		data.put("asusers", userCsv);
	}
	
	public String getAssociatedUsers(){
		return (String) data.get("asusers");
	}

	public void setConditionalFollowers(String userCsv) throws ACSException{
		
		String [] userList = userCsv.split(",");
		if (userList.length > 20) {
			logger.warning("ACSAPI--> [SM] more number of users as comma separated, use LRK instead :"+getFDK());
		}
		
		data.put("cfusers", userCsv);
	}
	
	public void setFollowers(String userCsv) throws ACSException{
		
		String [] userList = userCsv.split(",");
		if (userList.length > 20) {
			logger.warning("ACSAPI--> [SM] more number of users as comma separated, use LRK instead :"+getFDK());
		}
		
		data.put("followers", userCsv);
	}
	
	/**
	 * Joins the rules with AcsUtil.getCSV into followersSR, separate from the plain user list kept
	 * under followers; a CSV longer than 100 characters only logs a warning.
	 */
	public void setFollowers(LRK ... serviceRules) throws ACSException{
		
	String csv = AcsUtil.getCSV(Arrays.asList(serviceRules));
		
		if (csv.length() > 100) {
			logger.warning("ACSAPI--> set Followers length greater than expected, check with ACS Team :: fdk :"+getFDK());
		}
		
		data.put("followersSR", csv);
	}
	
	public String getFollowers(){
		return (String) data.get("followers");
	}
	
	public String getFollowersLRK(){
		return (String) data.get("followersSR");
	}
	
	public void setAutoFollowers(String userCsv) throws ACSException{
		
		String [] userList = userCsv.split(",");
		if (userList.length > 20) {
			logger.warning("ACSAPI--> [SM] more number of users as comma separated, use LRK instead :"+getFDK());
		}
		
		data.put("afusers", userCsv);
	}
	public void setAutoFollowers(LRK ...serviceRules) throws ACSException{
		String csv = AcsUtil.getCSV(Arrays.asList(serviceRules));
		
		if (csv.length() > 100) {
			logger.warning("ACSAPI--> set Followers length greater than expected, check with ACS Team :: fdk :"+getFDK());
		}
		
		data.put("autofollowersSR", AcsUtil.getCSV(Arrays.asList(serviceRules)));
	}
	
	/**
	 * Stores the mention notification and push under unsNtfnMention and unsPushMention; unlike
	 * setNotification, a null push throws NullPointerException here.
	 */
	public void setAutoFollowers(String userCsv, UnsNotification ntfn, UnsPush push) throws ACSException{
		
		String [] userList = userCsv.split(",");
		if (userList.length > 20) {
			logger.warning("ACSAPI--> [SM] more number of users as comma separated, use LRK instead :"+getFDK());
		}
		
		data.put("afusers", userCsv);
		data.put("unsNtfnMention", ntfn.getHash());
		data.put("unsPushMention", push.getHash());
	}
	
	/**
	 * Unlike the other user setters, more than 20 users here throws instead of warning. A null or
	 * empty userCsv leaves afusers untouched, while the LRK list and the group-mention payloads
	 * are still stored.
	 */
	public void setAutoFollowers(String userCsv, UnsNotification ntfn, UnsPush push, LRK ... serviceRules) throws ACSException{
		
		String csv = AcsUtil.getCSV(Arrays.asList(serviceRules));
		
		if (csv.length() > 100) {
			logger.warning("ACSAPI--> autofollowersSR length greater than expected, check with ACS Team :: fdk :"+getFDK());
		}
		if(userCsv != null && !"".equals(userCsv)){
		String [] userList = userCsv.split(",");
		if (userList.length > 20) {
			throw new ACSException("ACSAPI--> [SM] more number of users as comma separated, use LRK instead :"+getFDK());
		}
		data.put("afusers", userCsv);
		}
		data.put("autofollowersSR", AcsUtil.getCSV(Arrays.asList(serviceRules)));
		data.put("unsNtfnGroupMention", ntfn.getHash());
		data.put("unsPushGroupMention", push.getHash());
	}
	
	/**
	 * A null or empty list is ignored and any earlier unfollowers value stays; more than 100
	 * entries only logs a warning.
	 */
	public void setUnFollowers(List<String> unfollow){
		if(unfollow != null && unfollow.size()>0){
			if(unfollow.size()>100){
				logger.warning("ACSAPI--> unfollow length greater than expected, check with ACS Team :: unfollowsize :"+unfollow.size());
			}
			data.put("unfollowers", AcsUtil.getCSV(unfollow));
		}
	}
	
	public String getUnfollowers(){
		return (String) data.get("unfollowers");
	}

	public String getAutoFollowers(){
		return (String) data.get("afusers");
	}
	
	public String getAutoFollowersLRK(){
		return (String) data.get("autofollowersSR");
	}
	
	public String getConditionalFollowers(){
		return (String) data.get("cfusers");
	}

	public void putAdditionalProperty(String key, Object value) throws ACSException{
		// The limit is checked before incrementing, so 51 keys can be put (count 0 to 50) and a
		// new 52nd throws. Replacing an existing key does not add to the count.
		if(additionalPropertyCount.get()  > 50 && !data.containsKey("ap_" + key)){
			throw new ACSException("ACSAPI--> Activity: AdditionalProperty length can't exceed 20");
		}
		// Checked after the count test, so once the cap is reached a new key that is also too long
		// gets the count error first.
		if (key.length() > 50){
			throw new ACSException("ACSAPI--> Activity: AdditionalProperty key length can't exceed 50");
		}
		// Hashtable.put returns the previous value, so only a key that was absent raises the
		// count; a null value makes put throw NullPointerException before any counting.
		if(data.put("ap_" + key, value) == null)
		 additionalPropertyCount.getAndIncrement();
	}

	public Object getAdditionalProperty(String key){
		return data.get("ap_" + key);
	}
	
	/**
	 * Decrements only when the key was present, which keeps the count in step with the "ap_"
	 * entries actually stored.
	 */
	public void removeAdditionalProperty(String key){
		Object obj = data.remove("ap_" + key);
		 if(obj  != null)
		 additionalPropertyCount.decrementAndGet();
	}
	
	/**
	 * Polls are grouped in a nested Hashtable under "poll" that is created on first use; adding a
	 * second poll with the same name replaces the first one's options.
	 */
	public void addPoll(Poll poll) {
		Hashtable polls = (Hashtable) data.get("poll");
		if (polls == null) {
			polls = new Hashtable();
			data.put("poll", polls);
		} 
		polls.put(poll.getName(), poll.getOptions());
	}
	
	/**
	 * Works like addPoll, but the poll is kept under "staticpoll", apart from regular polls.
	 */
	public void addStaticPoll(Poll poll) {
		Hashtable polls = (Hashtable) data.get("staticpoll");
		if (polls == null) {
			polls = new Hashtable();
			data.put("staticpoll", polls);
		}
		polls.put(poll.getName(), poll.getOptions());
	}
	/**
	 * 
	 * @param ntfn //UnsNotification to set 
	 * @param push //UnsPush, optional
	 */
	public void setNotification(UnsNotification ntfn, UnsPush push) {
		data.put("unsNtfn", ntfn.getHash());
		if (push != null) {
			data.put("unsPush", push.getHash());
		}
	}
	
	/***
	 * set the role filter to receive 
	 * @param roleLRK
	 */
	public void setRoleFilter(String roleLRK){
		// A null or empty role LRK is ignored and any earlier filter stays.
		if(roleLRK != null && !"".equals(roleLRK)){
			data.put("rfilter", roleLRK);
		}
	}
	
	/**
	 * The mandatory check comes first so that the later startsWith cannot run on a null fdk, and
	 * the LRK default is stored before getLRK parses it.
	 */
	public final void validate() throws ACSException {
		String mandatory [] = {"type", "fdk", "prule", "aowner"};
		String v ;
		for (String key : mandatory) {
			v = (String) data.get(key);
			if (v == null || v.equals("")) {
				throw new ACSException(key + " not defined");
			}
		}

		// validate prd
		String fdk = (String) data.get("fdk");
		// The FDK must start with ConfManager.getPrd() followed by "_"; with a product "crm", for
		// example, "crm_42" passes and "desk_42" throws.
		if (!fdk.startsWith(ConfManager.getPrd() + "_")) {
			throw new ACSException("Service violation - " + getType() + " : " + fdk);
		}
		// LRK defaults to the FDK when not set
		String lrk = (String) data.get("lrk");
		if(lrk == null) {
			lrk = (String) data.get("fdk");
			data.put("lrk",lrk);
		}
		// When no LRK was set, both sides here parse the same fdk string.
		if (!getFDK().getScopeId().equals(getLRK().getScopeId())) {
			throw new ACSException("Scope violation - " + getType() + " : " + fdk + " <> " + lrk);
		}
		// Time defaults to the current epoch milliseconds only when unset, so validate changes
		// data as well as checking it.
		if((String)data.get("time") == null) {
			setTime(System.currentTimeMillis());
		}
		// getType cannot be null at this point because type passed the mandatory check; a type of
		// 26 or more characters throws.
		if(getType()!=null && getType().length() >25){
			throw new ACSException("ACSAPI--> Activity : type length can't be exceed 25 for fdk:"+fdk+"::type:"+ getType());	
		}
	}

	/**
	 * Returns the live table rather than a copy, so writes made through it skip every setter's
	 * checks and the property count.
	 */
	public final Hashtable getData() {
		return data;
	}
	
	public void setData(Hashtable data) {
		this.data = data;
	}

	/**
	 * Delegates with a null filter, so on this path the four-argument form returns aData unchanged
	 * unless a subclass overrides it.
	 */
	public Hashtable interceptor(String zuid, String viewKey, Hashtable aData) {
		aData = interceptor(zuid, viewKey, aData, null);
		return aData;
	}
	
	/**
	 * @Deprecated use the {@link #interceptor(String, String, Hashtable)} instead
	 */
	@Deprecated
	public Hashtable interceptor(String zuid, String viewKey, Hashtable aData, Hashtable filter) {
		if(filter == null)
		{
			return aData;
		}
		// Only the keys of removeProps are used: each one names an additional property whose "ap_"
		// entry is removed from aData, which is changed in place and then returned.
		Hashtable removeProps = (Hashtable)filter.get("removeProps");
		if(removeProps != null)
		{
			Enumeration keys = removeProps.keys();
			String propName = null;
			while(keys.hasMoreElements())
			{
				propName = (String)keys.nextElement();
				aData.remove("ap_"+propName);
			}
		}
		return aData;
	}
}
