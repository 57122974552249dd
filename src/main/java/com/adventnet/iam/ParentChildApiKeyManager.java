package com.adventnet.iam;

/**
 * Validates an API key of a parent service used by its child service (the child signs its name
 * into the custom header).
 */
public class ParentChildApiKeyManager extends APIKeyManager
{
	protected final String childService;

	public ParentChildApiKeyManager(String ticket, String childService)
	{
		super(ticket);
		this.childService = childService;
	}
}
