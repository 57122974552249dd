package com.zoho.zohoone;

/**
 * The service's handler of suite-dashboard requests that come from a client portal (named by
 * ZohoOneHandler.getClientPortalHandlerClass); it answers the same account and member requests as
 * the service's ZohoOneHandler.
 */
public abstract class ZOClientPortalHandler implements ZohoOneCommonHandler
{
}
