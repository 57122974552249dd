/*
 * Represents an organization account with a zid, a lowercased domain, display details, and lists
 * of admins and members, built either from plain values or parsed from JSON. Parsing pulls known
 * keys into typed fields and keeps the whole input object as a property bag, which getProperty and
 * setProperty read and extend. toJSON merges the two views back into one object and writes the
 * typed fields last, so they win over bag entries with the same name.
 */
package com.zoho.zohoone.vo;

import com.zoho.accounts.AccountsUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZohoOneAccount {

    private static final Logger LOGGER = Logger.getLogger(ZohoOneAccount.class.getName());

    /**
     * -1 marks an unset zid; toJSON omits the key while it holds this value.
     */
    private long zid = -1;
    private String domainName = null;
    private String displayName = null;
    private String description = null;
    private List<ZohoOneAccountMember> admins = null;
    private List<ZohoOneAccountMember> members = null;
    
    /**
     * Holds every key from the parsed input, including those also copied into typed fields, so it
     * can drift from them; toJSON resolves this in favor of the fields.
     */
    private JSONObject json;

    public ZohoOneAccount(String domainName, String displayName, String description) {
        this.setDomainName(domainName);
        this.displayName = displayName;
        this.description = description;
    }

    public ZohoOneAccount(JSONObject json) {
        this.init(json);
    }

    /**
     * Reads only the keys that are present, so absent keys leave the field defaults (-1 or null)
     * in place. Each admins or members entry becomes a ZohoOneAccountMember holding its own JSON.
     * The input object is kept by reference, not copied.
     */
    private void init(JSONObject json) {
        if (json.has("zid")) {
            this.zid = AccountsUtil.getLong(json.opt("zid"));
        }
        if (json.has("domain")) {
            this.setDomainName(json.optString("domain"));
        }
        if (json.has("display_name")) {
            this.displayName = json.optString("display_name");
        }
        if (json.has("description")) {
            this.description = json.optString("description");
        }
        if (json.has("admins")) {
            JSONArray array = json.optJSONArray("admins");
            List<ZohoOneAccountMember> list = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                list.add(new ZohoOneAccountMember(array.optJSONObject(i)));
            }
            this.setAdmins(list);
        }
        if (json.has("members")) {
            JSONArray array = json.optJSONArray("members");
            List<ZohoOneAccountMember> list = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                list.add(new ZohoOneAccountMember(array.optJSONObject(i)));
            }
            this.setMembers(list);
        }
        
       this.json = json;
    }

    public long getZid() {
        return zid;
    }

    public ZohoOneAccount setZid(long zid) {
        this.zid = zid;
        return this;
    }

    public String getDomainName() {
        return domainName;
    }

    /**
     * Lowercases on every write, including parsing; for example, "MyDomain" is stored as
     * "mydomain". Null stays null.
     */
    public ZohoOneAccount setDomainName(String domainName) {
        this.domainName = domainName != null ? domainName.toLowerCase() : null;
        return this;
    }

    public String getDisplayName() {
        return displayName;
    }

    public ZohoOneAccount setDisplayName(String displayName) {
        this.displayName = displayName;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public ZohoOneAccount setDescription(String description) {
        this.description = description;
        return this;
    }

    public List<ZohoOneAccountMember> getAdmins() {
        return admins;
    }

    public ZohoOneAccount setAdmins(List<ZohoOneAccountMember> admins) {
        this.admins = admins;
        return this;
    }

    public List<ZohoOneAccountMember> getMembers() {
        return members;
    }

    public ZohoOneAccount setMembers(List<ZohoOneAccountMember> members) {
        this.members = members;
        return this;
    }
    
    public long getLongProperty(String key)
    {
    	return json != null ? AccountsUtil.getLong(json.opt(key)) : -1l;
    }
    
	public Object getProperty(String key, Object defValue)
	{
		Object value = getProperty(key);
		return value != null ? value : defValue;
	}
    
    public Object getProperty(String key)
    {
    	return json != null ? json.opt(key) : null;
    }

    public ZohoOneAccount setProperty(String key, Object value) {
        // Accounts built from plain values start without a backing JSON object
        if (json == null) {
            json = new JSONObject();
        }
        try {
			// putOpt ignores a null key or value, so passing null does not clear an existing
			// property.
			json.putOpt(key, value);
		} catch (JSONException e) {
			LOGGER.log(Level.WARNING, null, e);
		}
        return this;
    }

    /**
     * Copies the bag first, then overwrites zid, domain, display_name, description, admins and
     * members from the typed fields, so a property set under one of those names is replaced in the
     * output. Any exception is logged and null is returned.
     */
    public JSONObject toJSON() {
        try {
            JSONObject jsonObj = new JSONObject();
            if(json != null)
            {
            	Iterator<String> keysIt = json.keys();
            	while(keysIt.hasNext())
            	{
            		String key = keysIt.next();
            		jsonObj.put(key, json.get(key));
            	}
            }
            if (this.zid != -1) {
                jsonObj.put("zid", this.zid);
            }
            // putOpt skips null fields, so an unset domain leaves a bag entry of the same name in
            // the output.
            jsonObj.putOpt("domain", this.domainName);
            jsonObj.putOpt("display_name", this.displayName);
            jsonObj.putOpt("description", this.description);
            // Each list is serialized member by member through toJSON; a null list leaves any bag
            // entry under that key untouched.
            if (this.admins != null || this.members != null) {
                if (this.admins != null) {
                    JSONArray adminsArr = new JSONArray();
                    for (ZohoOneAccountMember admin : this.admins) {
                        adminsArr.put(admin.toJSON());
                    }
                    jsonObj.putOpt("admins", adminsArr);
                }
                if (this.members != null) {
                    JSONArray membersArr = new JSONArray();
                    for (ZohoOneAccountMember member : this.members) {
                        membersArr.put(member.toJSON());
                    }
                    jsonObj.putOpt("members", membersArr);
                }
            }
            return jsonObj;
        } catch (Exception e) {
        	LOGGER.log(Level.WARNING, null, e);
        }
        return null;
    }
    
    @Override
    public String toString() {
        // String.valueOf turns a failed toJSON into the text "null" instead of throwing.
        return String.valueOf(this.toJSON());
    }
}
