package com.adventnet.iam;

import com.zoho.resource.URI;

import java.util.List;
import java.util.Map;

/**
 * AppPassword details.
 */
public class AppPassword extends VO
{
    private String appName = null;
    private String ipAddress = null;
    private String location = null;
    private String passwordId = null;
    /**
     * -1 marks an unset creation time; getData leaves CREATED_TIME out while it is -1.
     */
    private long createdTime = -1;

    public AppPassword()
    {

    }

    public AppPassword(Map<String, Object> map)
    {
        initialize(map);
    }

    @Override
    public void initialize(Map<String, Object> map)
    {
        // The base class reads its own keys first; the fields below are then filled from the same
        // map.
        super.initialize(map);
        passwordId = getString(map.get("PASSWORD_ID"));
        appName = getString(map.get("APP_NAME"));
        ipAddress = getString(map.get("IP_ADDRESS"));
        location = getString(map.get("LOCATION"));
        createdTime = getLong(map.get("CREATED_TIME"));
    }

    /**
     * Gets the application name for which password is set.
     * @return String application name.
     */
    public String getAppname()
    {
        return appName;
    }

    /**
     * Gets the id of the password
     * @return String password id.
     */
    public String getPasswordId()
    {
        return this.passwordId;
    }

    /**
     * Gets the ip address used when password is generated.
     * @return String ip address.
     */
    public String getIpAddress()
    {
        return this.ipAddress;
    }
    
    public String getLocation() 
    {
    	return this.location;
    }
   
    /**
     * Gets the time at which password is generated.
     * @return long time.
     */
    public long getCreatedTime() {
        return this.createdTime;
    }
    
    /**
     * Gets the IPLocation from the location string.
     * Will return null, if location is not valid
     * @return IPLocation
     */
    public IPLocation getIPLocation() {
    	if(IAMUtil.isValid(this.location)) {
    		// Location is stored as "~"-separated parts, and at least three are needed. For
    		// "a~b~c~d", the IPLocation is built from "a", "b" and "c", and "d" is ignored. Fewer
    		// than three parts yields null.
    		List<String> locSplit = URI.split(this.location, "~");
    		if(locSplit != null && locSplit.size() > 2) {
    			return new IPLocation(locSplit.get(0), locSplit.get(1), locSplit.get(2) );
    		}
    	}
    	return null;
    }

    @Override
    public Map<String, Object> getData()
    {
        Map<String, Object> map = super.getData();
        if (IAMUtil.isValid(passwordId)) {
            map.put("PASSWORD_ID", passwordId);
        }
        if (IAMUtil.isValid(appName)) {
            map.put("APP_NAME", appName);
        }
        if (IAMUtil.isValid(ipAddress)) {
            map.put("IP_ADDRESS", ipAddress);
        }
        // Unlike the other string fields, location is checked only against null rather than with
        // IAMUtil.isValid, so any non-null value is written back.
        if (location != null) {
            map.put("LOCATION", location);
        }
        if (createdTime != -1) {
            map.put("CREATED_TIME", createdTime);
        }
        return map;
    }
}
