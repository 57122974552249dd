package com.adventnet.iam;

/**
 * Validates an OAuth token of a parent service used by its child service (the child signs its name
 * into the custom header).
 */
public class ParentChildOAuthTokenManager extends NormalOAuthTokenManager
{
	protected final String childService;

	public ParentChildOAuthTokenManager(String ticket, String childService)
	{
		super(ticket);
		this.childService = childService;
	}
}
