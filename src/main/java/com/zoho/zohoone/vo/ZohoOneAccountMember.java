/*
 * Represents one member of an account as a zuid and a user role parsed from JSON. The input JSON
 * is kept as a property bag that also holds extra keys such as profile_id, role_id and
 * departments. The IAM User for the zuid is fetched lazily and cached, and toJSON writes the bag
 * back out with zuid and any explicit role laid over it.
 */
package com.zoho.zohoone.vo;

import com.adventnet.iam.AppServiceMember;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.User;
import com.zoho.accounts.AccountsUtil;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZohoOneAccountMember {

    private static final Logger LOGGER = Logger.getLogger(ZohoOneAccountMember.class.getName());

    private long zuid = -1;
    /**
     * -1 means no role was given; getUserRole then reports the NORMAL role, while toJSON leaves
     * user_role out.
     */
    private int userRole = -1;
    private User user;
    private JSONObject json;

    public ZohoOneAccountMember(JSONObject json) {
        this.init(json);
    }

    private void init(JSONObject json) {
        if (json.has("zuid")) {
            this.zuid = AccountsUtil.getLong(json.opt("zuid"));
        }
        if (json.has("user_role")) {
            this.userRole = AccountsUtil.getInt(json.opt("user_role"));
        }
        
        this.json = json;
    }

    public long getZuid() {
        return zuid;
    }

    public ZohoOneAccountMember setZuid(long zuid) {
        this.zuid = zuid;
        return this;
    }

    public int getUserRole() {
        return this.userRole != -1 ? this.userRole : AppServiceMember.UserRole.NORMAL.getRoleInt();
    }

    public ZohoOneAccountMember setUserRole(int userRole) {
        this.userRole = userRole;
        return this;
    }

    public ZohoOneAccountMember setUser(User user) {
        this.user = user;
        return this;
    }

    /**
     * The first call looks the user up through IAM by zuid and caches it, so later calls, and
     * values given to setUser, are returned without a lookup. An IAMException surfaces as an
     * unchecked RuntimeException.
     */
    public User getUser() {
        if (this.user == null) {
            try {
                this.user = IAMProxy._getIAMInstance().getUserAPI().getUser(this.getZuid());
            } catch (IAMException exp) {
                throw new RuntimeException(exp);
            }
        }
        return this.user;
    }
    
    public ZohoOneAccountMember setProfileId(long profileId)
    {
    	return this.setProperty("profile_id",profileId);
    }
    
    /**
     * Stored only in the bag, so it round-trips through toJSON under profile_id.
     */
    public long getProfileId()
    {
    	return getLongProperty("profile_id");
    }
    
    public ZohoOneAccountMember setRoleId(long roleId)
    {
    	return this.setProperty("role_id",roleId);
    }
    
    public long getRoleId()
    {
    	return getLongProperty("role_id");
    }
    
    /**
     * The cast fails with ClassCastException if departments holds something other than a
     * JSONArray; an absent key gives null.
     */
    public JSONArray getDepartments()
    {
    	return (JSONArray)this.getProperty("departments");
    }
    
    public ZohoOneAccountMember setDepartments(JSONArray departments)
    {
    	return this.setProperty("departments",departments);
    }
    
    public long getLongProperty(String key)
    {
    	return json != null ? AccountsUtil.getLong(json.opt(key)) : -1;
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
    
    /**
     * Writes into the JSON supplied at construction, which this object shares with whoever passed
     * it in; putOpt skips a null key or value.
     */
    public ZohoOneAccountMember setProperty(String key, Object value)
    {
    	try
		{
			json.putOpt(key, value);
		}
		catch(JSONException e)
		{
			LOGGER.log(Level.WARNING, null,e);
		}
    	return this;
    }
    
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
            // zuid is always written, even as -1, unlike the role, which is written only when set.
            jsonObj.putOpt("zuid", this.zuid);
            if(this.userRole != -1)
            {
            	jsonObj.putOpt("user_role", this.userRole);
            }
            return jsonObj;
        } catch (Exception e) {
        	LOGGER.log(Level.WARNING, null, e);
        }
        return null;
    }
    
    @Override
    public String toString() {
        return String.valueOf(this.toJSON());
    }
}
