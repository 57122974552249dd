/*
 * Serves localized message strings from a resource bundle, caching one wrapper per locale. Lookups
 * never fail outward: a missing key comes back as the key itself, and an I18NString's $N
 * placeholders are filled from its values. getJsResource renders every key of a locale and rebrand
 * directory as a brace-delimited object literal string for scripts.
 */
package com.zoho.acs.api;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AcsResourceBundle
{
	private static final Logger MAINLOGGER = Logger.getLogger(AcsResourceBundle.class.getName());
	ResourceBundle resource = null;
	private static String path = "acsresources/MessageResources";
	private static Hashtable<Locale,AcsResourceBundle> getAcsResourceMap = new Hashtable<Locale,AcsResourceBundle>();

	/**
	 * If loading the bundle for the locale throws, it falls back to the default-locale bundle at
	 * the same path.
	 */
	public AcsResourceBundle (Locale loc)
	{
		try {
			resource = ResourceBundle.getBundle(path, loc);
		}  catch(Exception exp) {
			resource = ResourceBundle.getBundle(path);
		}
	}

	public AcsResourceBundle (String filename)
	{
		resource = ResourceBundle.getBundle(filename);
	}

	public static AcsResourceBundle getResourceInstance(Locale loc)
        {
		// A null locale is treated as English, so it and Locale.ENGLISH share one cached entry.
		if(loc == null)
		{
			loc = Locale.ENGLISH;
		}
                if(getAcsResourceMap.get(loc) == null)
                {
                        getAcsResourceMap.put(loc,new AcsResourceBundle(loc));
                }
                return getAcsResourceMap.get(loc);
        }

	/**
	 * ResourceBundle.getString throws for a missing key, which lands in the catch. The key then
	 * comes back with underscores turned into spaces, e.g. "no_data" becomes "no data".
	 */
	public String getRealValue (String key)
	{
		String value;
		try 
		{
			if(resource == null)
			{
				throw new Exception("Resource Bundle not intialized.");
			}
			value = resource.getString(key);
			if(value == null) {
				throw new Exception("No such key found : " + key);
			}
			else {
				return value;
			}
		}
		catch (Exception e) 
		{
			key = key.replace("_"," ");
			return key;
		}
	}

	public String getRealValue(I18NString str)
	{
		try
		{
			String realString = getRealValue(str.getString());
			List<I18NValue> values = str.getValues();
			// Substitutes from the highest index down so that with ten values "$10" is replaced
			// before "$1" could match its first two characters.
			for(int token = values.size(); token > 0; token--)
			{
				I18NValue v = values.get(token - 1);
				realString = realString.replace("$"+token, v.getDefaultValue());
			}
			return realString;
		}
		catch(Exception e)
		{
			MAINLOGGER.log(Level.INFO,"[ACSAPI] VNR --> exception while getting real value, str=" + str.getString() + ", error="+ e.getMessage(),e);
		}
		return str.getString();
	}

	/**
	 * Each entry is written as "key" : "value", with ", " between entries. Any failure returns
	 * null instead of a partial string.
	 */
	public static String getJsResource(Locale locale, String rebrand){
        StringBuilder buff = new StringBuilder(512);
        try{
            ResourceDir rs = ResourceDir.getInstance(locale, rebrand);
			Enumeration keys = rs.getKeys();
			buff.append("{");
            while (keys.hasMoreElements()){
                String key =(String) keys.nextElement();
                buff.append("\"").append(key).append("\" : \"").append(rs.getValue(key)).append("\"");
				if (keys.hasMoreElements()){
					buff.append(", ");
				}
            }
			buff.append("}");
		}catch(Exception e){
			MAINLOGGER.log(Level.WARNING,"JSMessage Error...{0}",e.getMessage());
			return null;
		}
			return buff.toString();
    }
}
