package com.zoho.zohoone;

import com.zoho.zohoone.dashboard.Widget;
import com.zoho.zohoone.vo.ZohoOneUser;

import org.json.JSONObject;

/**
 * The service's part in suite-dashboard integrations (named by ZohoOneHandler.getIntegrationHandlerClass):
 * creating, reading, changing and removing the service's integrations of an org, their settings, and
 * the dashboard widgets the service fills.
 */
public abstract class ZOIntegrationHandler
{
	public abstract boolean isIntegrationEnabled(ZohoOneURI uri, long zid, String integratedId, JSONObject params) throws ZohoOneException;

	public abstract JSONObject createIntegration(ZohoOneURI uri, long zid, JSONObject integrationData) throws ZohoOneException;

	public abstract JSONObject deleteIntegration(ZohoOneURI uri, long zid, String integratedId, JSONObject params) throws ZohoOneException;

	public abstract Widget getWidgetInfo(ZohoOneURI uri, ZohoOneUser user, long zid, JSONObject params) throws ZohoOneException;

	public abstract JSONObject getIntegrationInfo(ZohoOneURI uri, long zid, String integratedId, String action, JSONObject params) throws ZohoOneException;

	public abstract JSONObject updateIntegrationInfo(ZohoOneURI uri, long zid, String integratedId, String action, String actionId, JSONObject integrationInfo, JSONObject params) throws ZohoOneException;

	public abstract JSONObject getExistingIntegratedDetails(ZohoOneURI uri, long zid, JSONObject params) throws ZohoOneException;

	public abstract JSONObject changeIntegrationStatus(ZohoOneURI uri, long zid, String integratedId, boolean enable, JSONObject params) throws ZohoOneException;

	public abstract JSONObject getServiceDetails(ZohoOneURI uri, String action, JSONObject params) throws ZohoOneException;

	public abstract JSONObject getIntegConfiguration(ZohoOneURI uri, long zid, JSONObject params) throws ZohoOneException;

	public abstract JSONObject updateIntegConfiguration(ZohoOneURI uri, long zid, JSONObject configuration, JSONObject params) throws ZohoOneException;

	/** Whether the user may use the integration module of the org though not its admin. */
	public abstract boolean isAllowedIntegrationModule(long zid, long zuid) throws ZohoOneException;
}
