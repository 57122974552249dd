/*
 * Holds one failed sign-in audit record built from a column map. initialize copies the account and
 * user IDs, audit time, client IP, referrer and user agent, then turns the numeric request type
 * and error code into their enum forms. The raw numbers stay available through getTypeCode and
 * getErrorCode next to the enum getters. The superclass initialization runs only after these
 * fields are set, and the no-argument constructor leaves every field at its default.
 */
package com.adventnet.iam;

import com.zoho.accounts.AccountsAuditConstants;

import java.util.Map;

public class FailedLoginRecord extends VO 
{
	private String zaid, zuid;
	private long time;
	private int errorCode, requestType;
	private AccountsAuditConstants.SignInFailedRequestType type;
	private IAMStatusCode.StatusCode sc;
	private String ipAddress, referrer, userAgent;
	
	public FailedLoginRecord()
	{	
	}
	
	public FailedLoginRecord(Map<String, Object> map)
    {
    	super(map);
    	initialize(map);
    }
	
	/**
	 * Initializes the object with the values in the map.
	 * @param map Map of the values to be set
	 */
	@Override
    public void initialize(Map<String, Object> map)
    {
		zaid = getString(map.get("Zaid"));
		zuid = getString(map.get("Zuid"));
		time = getLongValue(map.get("AuditedTime"));
		requestType = getIntValue(map.get("RequestType"));
		errorCode = getIntValue(map.get("ErrorCode"));
		ipAddress = getString(map.get("IpAddress"));
		referrer = getString(map.get("Referrer"));
		userAgent = getString(map.get("UserAgent"));
		// Both enum lookups use the int values read just above, so they must come after those
		// assignments.
		type = AccountsAuditConstants.SignInFailedRequestType.getInstance(requestType);
		sc = IAMStatusCode.StatusCode.getInstance(errorCode);
		super.initialize(map);
    }
	
	public String getZaid()
	{
		return zaid;
	}
	
	public String getZuid()
	{
		return zuid;
	}
	
	public long getTime()
	{
		return time;
	}
	
	public int getErrorCode()
	{
		return errorCode;
	}
	
	public IAMStatusCode.StatusCode getError()
	{
		return sc;
	}
	
	public int getTypeCode()
	{
		return requestType;
	}
	
	public AccountsAuditConstants.SignInFailedRequestType getRequestType()
	{
		return  type;
	}
	
	public String getIpAddress()
	{
		return ipAddress;
	}
	
	public String getReferrer()
	{
		return referrer;
	}
	
	public String getUserAgent()
	{
		return userAgent;
	}
}
