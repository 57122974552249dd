/*
 * Looks up localized message strings in a ResourceBundle. When the bundle or key is missing, it
 * returns the key with underscores turned into spaces. Placeholders $1, $2, ... in a message are
 * filled from a comma-separated params string, and getTrimmedValue makes spaces non-breaking.
 * getJsResource copies every key and value of a ResourceDir into a Hashtable.
 */
package com.adventnet.wms.api;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Logger;

public class WmsResourceBundle{
	private static Logger mainlogger = Logger.getLogger(WmsResourceBundle.class.getName());
	ResourceBundle resource = null;
	private static String path = "resources/WmsMessageResources";

	/**
	 * When the bundle for the locale cannot be loaded, the base bundle is used; a failure there
	 * propagates to the caller.
	 */
	public WmsResourceBundle(Locale loc){
		try{
			resource = ResourceBundle.getBundle(path,loc);
		}
		catch(Exception exp){
 			resource = ResourceBundle.getBundle(path);
		}
	}

	public WmsResourceBundle(String filename){
		resource = ResourceBundle.getBundle(filename);
	}

	public String getRealValue(String key){
		String value = null;
		try{
			if (resource == null)
				throw new Exception("Resource Bundle not intialized.");
			value= resource.getString(key);
			if(value==null) 
				throw new Exception("No such key found : "+ key);
		}
		catch(Exception e){
			// A missing key such as "File_not_found" comes back as "File not found".
			key=key.replace("_"," ");
			return key;
		}
		return value;
	}

	public String getRealValue(String key,String params){
		String value = getRealValue(key);
		value = replaceParams(value,params,-1);
		return value;
	}
	public String getRealValue(String key,String params,int paramscount){
		String value = getRealValue(key);
		value=replaceParams(value,params,paramscount);
		return value;
	}
	
	/**
	 * Spaces become &nbsp; so the text does not wrap in HTML, for example "Save file" gives
	 * "Save&nbsp;file".
	 */
	public String getTrimmedValue(String key){
		String value = null;
		try{
			value = getRealValue(key);
			value = value.replace(" ","&nbsp;");
			return value;
		}
		catch(Exception exp){
		}
		return key;
	}

	public String getTrimmedValue(String key,String params){
		String value = getTrimmedValue(key);
		value=replaceParams(value,params,-1);
		return value;
	}
	
	/**
	 * Replaces from the highest index down, so that "$1" does not overwrite part of "$10": with 10
	 * tokens, "$10" is replaced first. A count other than -1 limits the split, so the last token
	 * keeps any further commas.
	 */
	private String replaceParams(String value,String params,int count){
		String[]tokens=null; 
		if(count!=-1) 
			tokens = params.split(",",count);
		else 
			tokens = params.split(",");
		
		for(int i=tokens.length-1; i >= 0; i--){
			String token=tokens[i];	
			value=value.replace("$"+(i+1),token);
		}
		return value;
	}

	public static Hashtable getJsResource(String languageCode) {
		return getJsResource(languageCode,null);
	}

	public static Hashtable getJsResource(String languageCode, String rebrand){
		Hashtable res = new Hashtable();
		try{
			ResourceDir rs = ResourceDir.getInstance(languageCode,rebrand);
			Enumeration keys = rs.getKeys();
			while(keys.hasMoreElements()){
				String key=(String)keys.nextElement();
				res.put(key,rs.getValue(key)); 
			}
			return res;
		}
		catch(Exception e){
			mainlogger.warning("JSMessage Error..."+e.getMessage());
		}
		// Returns null on error, not an empty table.
		return null;
	}


}
