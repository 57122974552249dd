package com.adventnet.wms.api;

import com.adventnet.wms.common.constants.EntityTypes;

import java.util.Hashtable;

/**
 * This class contains the URL details of an entity.
 * 
 */
 
public class ChatContext {

	private String weburl;
	private String iosurl;
	private String androidurl;
	private String windowsurl;
	private String previewurl;
	private String openurl;
	private EntityTypes type;
	
	/**
 	 * Constructor for the class which accepts the following parameters.
	 * @param type Any supported entity type
 	 */
 	
	public ChatContext(EntityTypes type)
	{
		// type may be null. In that case getObject omits entitytype.
		this.type = type;
	}
	
	/**
	 * This method is to set the openURL to be used to navigate to the entity. 
	 * @param url_scheme The openURL
	 */
	
	public void setOpenURL(String url_scheme)
	{
		this.openurl = url_scheme;
	}
	
	/**
	 * This method is to set the preview URL.
	 * @param url_scheme The preview URL
	 */
	
	public void setPreviewURL(String url_scheme)
	{
		this.previewurl = url_scheme;
	}
	 

/**
	 * This method is to set the ios URL.
	 * @param url_scheme The ios URL
	 */
	
	public void setIOSUrl(String url_scheme)
	{
		this.iosurl = url_scheme;
	}
	
/**
	 * This method is to set the android URL.
	 * @param url_scheme The android URL
	 */
	
	public void setAndroidUrl(String url_scheme)
	{	
		this.androidurl = url_scheme;
	}
/**
	 * This method is to set the Windows URL.
	 * @param url_scheme The Windows URL
	 */
	
	public void setWindowsUrl(String url_scheme)
	{	
		this.windowsurl = url_scheme;
	}
/**
	 * This method is to set the web URL 
	 * @param url_scheme The WEB URL
	 */
	public void setWebURL(String url_scheme)
	{ 
		this.weburl = url_scheme;
	}

/**
	 * This method is to get the URLs as a hashtable.
	 * @return the result in hashtable form.
	 */
	
	public Hashtable getObject()
	{
		// A new table is built on each call. Hashtable rejects null values, so unset URLs are left
		// out rather than put.
		Hashtable returnobj = new Hashtable();
		if(this.openurl != null) returnobj.put("openurl",this.openurl);
		if(this.weburl != null) returnobj.put("weburl",this.weburl);
		if(this.androidurl != null) returnobj.put("androidurl", this.androidurl);
		if(this.windowsurl != null) returnobj.put("windowsurl", this.windowsurl);
		if(this.iosurl != null) returnobj.put("iosurl", this.iosurl);
		if(this.previewurl != null) returnobj.put("previewurl", this.previewurl);
		// The entity type is sent as its toString text, not as the enum itself.
		if(this.type != null) returnobj.put("entitytype", this.type.toString());
		return returnobj;
	}
}
