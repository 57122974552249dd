package com.zoho.acs.api;

import com.zoho.acs.api.common.ACSException;

/**
 * The key of an activity's feed: prd_scopeid_id (the product prefix first, as AbstractActivity.validate checks).
 * Activities and comments compare scope ids.
 */
public class FDK
{
	private String prd, scopeId, id;

	public FDK(String prd, String scopeId, String id)
	{
		this.prd = prd;
		this.scopeId = scopeId;
		this.id = id;
	}

	/**
	 * "crm_10_55" gives prd crm, scope 10, id 55; the id may hold "_". Fewer than three non-empty parts throws.
	 */
	public static FDK parse(String fdk) throws ACSException
	{
		String[] parts = fdk == null ? new String[0] : fdk.split("_", 3);
		if(parts.length < 3 || parts[0].isEmpty() || parts[1].isEmpty() || parts[2].isEmpty())
		{
			throw new ACSException("Invalid FDK, key= " + fdk);
		}
		return new FDK(parts[0], parts[1], parts[2]);
	}

	public String getScopeId()
	{
		return scopeId;
	}

	@Override
	public String toString()
	{
		return prd + "_" + scopeId + "_" + id;
	}
}
