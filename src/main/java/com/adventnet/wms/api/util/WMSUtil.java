/*
 * Static helpers for the WMS API. They convert data (a legacy UNS object, a Hashtable decoded from
 * a string), filter inline CSS down to a fixed set of allowed properties, add a scheme to bare
 * domains, fill in 1-to-1 chat fields in a details table, validate a system sender value, and
 * produce encrypted payloads and access tokens through WMSSecurityAgent for the configured API
 * name. The only shared static state is the logger and the read-only ALLOWEDKEYS list.
 * setSortedWmsid and setOneToOneTitle both read the "recipants" entry and throw WMSException
 * unless it holds exactly two ids.
 */
package com.adventnet.wms.api.util;

import com.adventnet.wms.api.ConfManager;
import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.exception.WMSException;
import com.adventnet.wms.common.util.CommonWMSUtil;
import com.zoho.wms.security.api.WMSSecurityAgent;
import com.zoho.wms.security.common.exception.WMSSecurityException;
import com.zoho.wms.security.common.util.AlgorithmType;
import com.zoho.wms.security.common.util.WMSSecureMessage;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Contains utility methods used by the WMS API.
 *
 */
public class WMSUtil {

	private static final Logger LOGGER = Logger.getLogger(WMSUtil.class.getName());
	/**
	 * Property names are compared by exact, case-sensitive match after trimming.
	 */
	private static final List<String> ALLOWEDKEYS= Arrays.asList( "font-weight", "font-style", "text-decoration", "background-color", "color", "font-family");

    public static String getWMSPortalUser(String soid,String zuid){
		return CommonWMSUtil.getWMSPortalUser(ConfManager.getProductId(),soid,zuid);
    }
    public static Hashtable getLegacyUnsObject(Hashtable unsobject){
        // The clone is shallow, so the caller's table keeps "customunspush" while the nested
        // tables are shared with it.
        Hashtable returnobject = (Hashtable)unsobject.clone();
        // On the copy, "customunspush" is replaced by two flat maps keyed by wmsid, one for sound
        // files and one for badges.
        Hashtable unspushhash = (Hashtable) returnobject.remove("customunspush");
        Hashtable customsoundfiles = new Hashtable();
        Hashtable custombadges = new Hashtable();
        if((unspushhash != null) && (!unspushhash.isEmpty())){
            Enumeration en = unspushhash.keys();
            while (en.hasMoreElements()) {
                String wmsid = (String)en.nextElement();
                Hashtable customunsprops = (Hashtable)unspushhash.get(wmsid);
                if(customunsprops.get("soundfile") != null){
                   customsoundfiles.put(wmsid,customunsprops.get("soundfile"));
                }
                if(customunsprops.get("custombadge") != null){
                   // The badge is stored as a string, whatever type the original value had.
                   custombadges.put(wmsid,""+customunsprops.get("custombadge"));
                }
            }
        }
        // Both maps are always added, even when empty, so readers of the result can rely on both
        // keys being present.
        returnobject.put("customsoundfiles", customsoundfiles);
        returnobject.put("custombadges", custombadges);
        return returnobject;
    }

	/**
	 * To get the Validated Style
	 * Only the following Styles are kept:
	 * font-weight:
	 * font-style:
	 * text-decoration:
	 * background-color:
	 * color:
	 * font-family:
	 * 
	 * @param style
	 * @return String style
	 */
	public static String getValidatedStyle(String style)
	{
		if(!CommonUtil.isEmpty(style)) {
			style = style.trim();
			String validatedStyle = "";
			// Only the text before the first colon is trimmed for the allow-list check; the stored
			// text keeps its spaces, and anything after a second colon is dropped. For example,
			// "color:red; width:1px;font-weight : bold" becomes "color:red;font-weight : bold;".
			String[] stylelist = style.split(";");
			for (int i=0;i<stylelist.length;i++)
			{
				String[] values = stylelist[i].split(":");
				if(values.length > 1 && ALLOWEDKEYS.contains(values[0].trim())){
					validatedStyle += (values[0]+":"+values[1]+";");
				}
			}
			return validatedStyle.toString();
		}
		else{
			return "";
		}

	}
	
	public static String formURL(String domain){
		if(domain!=null){
			// The "http" prefix test also accepts "https" but is case-sensitive; a null domain is
			// returned as null.
			return domain.startsWith("http") ? domain : ("http://"+domain);
		}else{
			return domain;
		}
	}
	
	/**
	 * Gets Hashtable from Object
	 * @param obj
	 * @return Hashtable
	 */

	public static Hashtable getHashtable(Object obj){
		if(obj instanceof String){
			// The string is decoded by HttpDataWraper.getObject; the cast throws
			// ClassCastException if the decoded value is not a Hashtable. Any other non-Hashtable
			// argument, including null, yields an empty Hashtable.
			return (Hashtable)HttpDataWraper.getObject((String)obj);
		}
		return (obj instanceof Hashtable) ? (Hashtable)obj : new Hashtable();
	}

	/**
	 * Method used to sort wmsid's and set the first id as sorted wmsid.
	 * @param params
	 * @param details
	 * @throws WMSException
	 */
	public static void setSortedWmsid(Hashtable<String,String> params ,Hashtable details) throws WMSException{
		ArrayList<String> recipients= CommonIamUtil.getWmsIdsList((String)details.get("recipants"));
		if(recipients.size() == 2){
			// The ids are sorted as strings, so either order of the same pair gives the same key;
			// for example, "1000" sorts before "200".
			Collections.sort(recipients);
			// Both rkey and rkey_header are set to the first of the two sorted ids.
			params.put("rkey", recipients.get(0));
			params.put("rkey_header", recipients.get(0));
		}else{
			throw new WMSException("To create 1to1 chat ,Participant should be two.");
		}
	}

	
	public static void setOneToOneTitle(Hashtable details) throws WMSException {
		ArrayList<String> recipants = CommonIamUtil.getWmsIdsList((String)details.get("recipants"));
		if(recipants.size()==2){
			// An existing t121 entry is left as it is and never recomputed.
			if(!details.containsKey("t121")){
				Hashtable one2oneinfo = new Hashtable();
				try{
					// Only ids recognised as a ZUID or an org wmsid get a display name. If a
					// lookup throws, t121 is still stored with whatever names were collected
					// before the failure.
					if(CommonWMSUtil.isZuid(recipants.get(0)) || CommonWMSUtil.isOrgWmsid(recipants.get(0))){
						one2oneinfo.put(recipants.get(0), CommonIamUtil.getDisplayName(recipants.get(0)));
					}

					if(CommonWMSUtil.isZuid(recipants.get(1)) || CommonWMSUtil.isOrgWmsid(recipants.get(1))){
						one2oneinfo.put(recipants.get(1), CommonIamUtil.getDisplayName(recipants.get(1)));
					}
				}catch(Exception e){
					LOGGER.info("Unable to get t121 title "+e.getMessage());
				}
				details.put("t121", one2oneinfo);
			}
		}else{
			throw new WMSException("To create 1to1 chat ,Participant should be two.");
		}
	}
	
	public static String formHttpsURL(String domain){
		if(domain!=null){
			return domain.startsWith("http") ? domain : ("https://"+domain);
		}else{
			return domain;
		}
	}
	
	public static boolean isValidSystemUser(String syssenders) throws WMSException{
		// Throws when the value is empty, longer than 10 characters, or yields more than one entry
		// from CommonUtil.getList; it never returns false.
		if(CommonUtil.isEmpty(syssenders) || syssenders.length()>10 || CommonUtil.getList(syssenders).size() > 1){
			throw new WMSException("Inavlid system sender value");
		}
		return true;
	}
        public static WMSSecureMessage getWmsSecureMessage(String wmsid,Object msg) {
            WMSSecureMessage message = null;
            try {
                Hashtable<String, Object> orig_msg = new Hashtable<String, Object>();
                // The message is wrapped under "orig_msg" and serialized with
                // HttpDataWraper.getString before it is encrypted.
                orig_msg.put("orig_msg", msg);
                message = WMSSecurityAgent.getInstance(ConfManager.getAPIName()).encrypt("usermsg", HttpDataWraper.getString(orig_msg), AlgorithmType.WMSAlgorithm.PAYLOAD_ALONE_ENCRYPTION);
            } catch (Exception | WMSSecurityException e) {
                LOGGER.log(Level.SEVERE, "Unable to get secure message", e);
            }
            // Null when encryption fails; the cause is logged at SEVERE.
            return message;
        }
         public static String getWmsAccessTokenForAnnonUser(String wmsid,String prd) throws WMSSecurityException{
            try{
                // An empty prd falls back to ConfManager.getWmsProductId, and the "time" claim
                // holds the current time in milliseconds as a string.
                return WMSSecurityAgent.getInstance(ConfManager.getAPIName()).getAccessTokenBuilder().setClaim("wmsid", wmsid).setClaim("prd", (CommonUtil.isEmpty(prd)? ConfManager.getWmsProductId():prd)).setClaim("time", ""+System.currentTimeMillis()).setExpiration(-1L).compact();
            }catch(WMSSecurityException exp){
                LOGGER.log(Level.SEVERE,MessageFormat.format("Unable to generate access token for user {0}",wmsid),exp);
                throw exp;
            }
         }
}
