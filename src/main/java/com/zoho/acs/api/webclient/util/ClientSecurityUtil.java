/*
 * Checks keys and counts that web actions take from request parameters. It throws ACSException
 * when a value does not belong to the logged-in user or has the wrong form. A null view key or
 * null UUID passes without checks.
 */
package com.zoho.acs.api.webclient.util;

import com.zoho.acs.api.ConfManager;
import com.zoho.acs.api.FDK;
import com.zoho.acs.api.common.ACSException;
import com.zoho.acs.api.util.CommonIamUtil;

import java.util.UUID;

public class ClientSecurityUtil
{
	public static final int MIN_FEEDCOUNT = 25, MAX_FEEDCOUNT=100;
	
	public static void validateViewKey(String viewKey) throws ACSException
	{
		try
		{
			if(viewKey != null)
		    {
		    	String zuid = null;
		    	// The part before the first '$' is split on '_'. The owner id is the third field
		    	// of a three-part key or the whole of a one-part key, and other part counts are
		    	// rejected. For example, "a_b_123$x" gives 123.
		    	String[] arr = viewKey.split("\\$")[0].split("_");
		    	if(arr.length == 3)
		    	{
		    		zuid = arr[2];
		    	}
		    	else if(arr.length==1)
		    	{
		    		zuid = arr[0];
		    	}
		    	else
		    	{
		    		throw new ACSException("Invalid viewKey format, key= "+viewKey);
		    	}
		    	// The text between the first and second '-' must also start with the product code
		    	// and '_'. A key without '-' throws an index exception, which is reported below as
		    	// unauthorised access.
		    	if(!(zuid.equals(CommonIamUtil.getLoginZUID())) || !(viewKey.split("-")[1]).startsWith(ConfManager.getPrd()+"_"))
		    	{
		    		throw new ACSException("Unauthorised Access,key= "+viewKey);
		    	}
		    }
		}
		catch(ACSException ae)
		{
			throw ae;
		}
		catch(Exception e)
		{
			throw new ACSException("Unauthorised Access,key= "+viewKey);
		}
	}
	
	public static void validateUUID(String tuuid) throws ACSException
	{
		try
		{
			if(tuuid != null)
			{
				UUID.fromString(tuuid);
			}
		}
		catch(Exception e)
		{
			throw new ACSException("Invalid Key");
		}
	}
	public static void validateFDK(String fdk) throws ACSException
	{
		FDK.parse(fdk);
	}
	public static int getValidFeedCount(String strCount)
	{
		int count;
		try
		{
			count = Integer.parseInt(strCount);
			if(count < 1)
			{
				return MIN_FEEDCOUNT;
			}
		}
		catch(Exception e)
		{
			return MIN_FEEDCOUNT;
		}
		// Values above 100 become 100. So "500" gives 100, while "0" and "abc" both give 25.
		return count>MAX_FEEDCOUNT ? MAX_FEEDCOUNT : count;
	}
	
}
