/*
 * Holds a comment's fields in one Hashtable under short keys, storing the timestamp as a decimal
 * string and parsing it back on read. Setters apply length limits before writing to the map: they
 * throw on some values, only warn on others, and trim long content. validate checks the mandatory
 * keys and the FDK's product prefix, and validate(activity) checks that the comment and its
 * activity share a scope id. Both read what the constructor and setters wrote, so they only pass
 * after those calls. getData exposes the live map, and setData swaps it out.
 */
package com.zoho.acs.api;

import com.zoho.acs.api.common.ACSException;
import com.zoho.acs.api.util.AcsDataUtil;
import com.zoho.pns.api.UnsPush;

import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

/**
 * Same key-value storage as the activity, but additional properties use the "ap." prefix.
 */
public abstract class AbstractComment { 
	private Hashtable<String, Object> data = new Hashtable<String, Object> ();
	/**
	 * Counts "ap." entries added through putAdditionalProperty and removeAdditionalProperty;
	 * setData does not reset it.
	 */
	private AtomicInteger additionalPropertyCount =new AtomicInteger(0);
	/**
	 * Leaves type and fdk unset; no setter here writes them, so validate throws "type not defined"
	 * unless setData supplies a filled map.
	 */
	public AbstractComment() {
		
	}

	private static Logger logger = Logger.getLogger(AbstractComment.class.getName());
	
	public AbstractComment(FDK fdk, String type) throws ACSException {
		// Type length is enforced at construction here; a null type throws NullPointerException.
		if(type.length() > 25){
			throw new ACSException("ACSAPI--> Comment : type length can't be exceed 25 characters");	
		}
		data.put("type", type);
		data.put("fdk", fdk.toString());
	}
	
	public String getType() {
		return (String)data.get("type");
	}
	
	/**
	 * Null leaves any earlier value in place; only length is checked, so any value of up to 4
	 * characters is accepted.
	 */
	public void setAccessFrom(String accFrom) throws ACSException{
		if(accFrom != null){
			if(accFrom.length() > 4){
				throw new ACSException("ACSAPI--> Comment: Accessed from. It can be one of WEB/ IOS/ AND/ WIN / null");
			}
			data.put("accFrom",accFrom);
		}
	}

	public String getAccessFrom(){
		return ((String)data.get("accFrom"));
	}
	
	public FDK getFDK() throws ACSException{
		return FDK.parse((String)data.get("fdk"));
	}

	/**
	 * Above 600 characters only warns; above 1000 throws. For example, a 700-character title is
	 * stored with a warning. A null title throws NullPointerException.
	 */
	public void setTitle(String title) throws ACSException{
		if(title.toString().length() > 600){    	
			logger.warning("ACSAPI--> comment:title length can't exceed 600 characters, length=  "+title.toString().length());
		}
		if(title.toString().length() > 1000){    	
			throw new ACSException("ACSAPI--> comment:title length can't exceed 600 characters, length=  "+title.toString().length());
		}
		data.put("title",title);	
	}
	
	/**
	 * Length is measured on toString, but the stored value is the hash table, which getTitle wraps
	 * back into an I18NString.
	 */
	public void setTitle(I18NString title) throws ACSException{
		if(title.toString().length() > 600){    	
			logger.warning("ACSAPI--> comment:title length can't exceed 600 characters, length=  "+title.toString().length());
		}
		if(title.toString().length() > 1000){    	
			throw new ACSException("ACSAPI--> comment:title length can't exceed 600 characters, length=  "+title.toString().length());
		}
		data.put("title", title.getHash());
	}

	/**
	 * A String is returned as is and a Hashtable is wrapped; any other stored type gives null.
	 */
	public Object getTitle()
	{
		Object t = data.get("title");
        if(t == null)
        {
            return t;
        }
        else if(t instanceof String)
        {
            return t;
        }
        else if(t instanceof Hashtable)
        {
            return new I18NString((Hashtable)t);
        }
		return null;
	}

	/**
	 * Content over 2000 characters is passed through trimStringToSpecifiedBytes with limit 2000;
	 * shorter content is stored unchanged.
	 */
	public void setContent(String content)throws ACSException{
		if(content.toString().length() > 2000){    	
			logger.warning("ACSAPI--> Content lenght must be less 2000, lenght=  "+content.toString().length());
			content = AcsDataUtil.trimStringToSpecifiedBytes(content, 2000);
		}
		data.put("contents",content);
	}
	
	public String getContent(){
		return (String)data.get("contents");
	}

	public void setCommentedBy(String zuid){
		data.put("by", zuid);
	}

	public String getCommentedBy(){
		return (String)data.get("by");
	}

	/**
	 * Stored as a decimal string, so 1500 becomes "1500", which validate sees as non-empty.
	 */
	public void setCommentedAt(long time) {
		data.put("at", Long.toString(time));
	}
	
	/**
	 * A missing or unparsable value reads as 0.
	 */
	public long getCommentedAt() {
		long time = 0;
		
		try {
			time = Long.parseLong((String)data.get("at"));
		} catch (Exception e) {
		}
		
		return time; 
	}
	
	public void putAdditionalProperty(String key, Object value) throws ACSException{
		// The check runs before incrementing, so 50 distinct keys succeed and a new 51st throws.
		if(additionalPropertyCount.get()  >= 50 && !data.containsKey("ap." + key)){
			throw new ACSException("ACSAPI--> Comment: AdditionalProperty length can't exceed 50");
		}
		if (key.length() > 50){
			throw new ACSException("ACSAPI--> Comment: AdditionalProperty key length can't exceed 50");
		}

		if (data.put("ap." + key, value) == null)
			additionalPropertyCount.getAndIncrement();
		
	}

	/**
	 * The count drops only when the key existed, so it tracks real entries.
	 */
	public void removeAdditionalProperty(String key){
		Object obj = data.remove("ap." + key);
		if(obj != null)
		  additionalPropertyCount.decrementAndGet();
	}

	public Object getAdditionalProperty(String key){
		return data.get("ap." + key);
	}

	/**
	 * Polls are keyed by name, so adding a poll with an existing name replaces its options.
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
	 * ntfn is dereferenced and must be non-null; a null push leaves any earlier unsPush in place.
	 */
	public void setNotification(UnsNotification ntfn, UnsPush push) {
		data.put("unsNtfn", ntfn.getHash());
		if (push != null) {
			data.put("unsPush", push.getHash());
		}
	}
	
	public final void validate() throws ACSException {
		// Title may be a Hashtable, so values are read as Object and equals("") matches only an
		// empty String. Nothing is defaulted here, so "at" must be set first.
		String mandatory [] = {"type", "fdk", "by","at","title"};
		Object v ;
		for (String key : mandatory) {
			v = data.get(key);
			if (v == null || v.equals("")) {
				throw new ACSException(key + " not defined");
			}
		}

		// validate prd
		String fdk = (String) data.get("fdk");
		// The mandatory loop above guarantees fdk is non-null here.
		if (!fdk.startsWith(ConfManager.getPrd() + "_")) {
			throw new ACSException("Service violation - " + getType() + " : " + fdk);
		}
	}
	
	/**
	 * Compares only scope ids. Both FDKs must be set and parseable, or getFDK fails.
	 */
	public final void validate(AbstractActivity activity) throws ACSException {
		if (!getFDK().getScopeId().equals(activity.getFDK().getScopeId())) {
			throw new ACSException("Scope violation - activity " + activity.getType() + " : " + activity.getFDK() + " : "  + getFDK());
		}		
	}
	public final Hashtable getData() {
		return data;
	}
	
	public void setData(Hashtable data) {
		this.data = data;
	}
	
/**
 * Returns cmtData unchanged; subclasses override to alter it.
 */
public Hashtable interceptor(String fdk, Hashtable cmtData) {
		
		return cmtData;
	}
}
