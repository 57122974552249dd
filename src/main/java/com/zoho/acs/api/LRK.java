package com.zoho.acs.api;

import com.zoho.acs.api.common.ACSException;

/**
 * A rule key naming the users of an activity (followers, audience): prd_scopeid_rule, in the scope of the activity's
 * FDK (an unset LRK is the FDK itself, AbstractActivity.validate).
 */
public class LRK
{
	private String prd, scopeId, rule;

	public LRK(String prd, String scopeId, String rule)
	{
		this.prd = prd;
		this.scopeId = scopeId;
		this.rule = rule;
	}

	public static LRK parse(String lrk) throws ACSException
	{
		String[] parts = lrk == null ? new String[0] : lrk.split("_", 3);
		if(parts.length < 3 || parts[0].isEmpty() || parts[1].isEmpty() || parts[2].isEmpty())
		{
			throw new ACSException("Invalid LRK, key= " + lrk);
		}
		return new LRK(parts[0], parts[1], parts[2]);
	}

	public String getScopeId()
	{
		return scopeId;
	}

	@Override
	public String toString()
	{
		return prd + "_" + scopeId + "_" + rule;
	}
}
