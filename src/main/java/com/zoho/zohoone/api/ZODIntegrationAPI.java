package com.zoho.zohoone.api;

import com.zoho.zohoone.ZohoOneAPIUtil;
import com.zoho.zohoone.ZohoOneException;
import com.zoho.zohoone.vo.ZohoOneOrg;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * <p><b>Description</b> : <br></br>
 *				API class for Integration related operations via ZOHO One.<br></br>
 *				    		
 * <p><b>Methods</b> : <br></br>
 *		public static boolean createIntegration(ZohoOneOrg zohoOneOrg, String appName, String zid, JSONObject resourceJson, JSONObject params) throws ZohoOneException<br></br>
 *		public static boolean changeIntegrationStatus(ZohoOneOrg zohoOneOrg, String appName, String zid, String integId, boolean isActive, JSONObject params) throws ZohoOneException<br></br>
 *      public static boolean deleteIntegration(ZohoOneOrg zohoOneOrg, String appName, String zid, String integId, JSONObject params) throws ZohoOneException<br></br>
 *      public static boolean updateIntegrationDetails(ZohoOneOrg zohoOneOrg, String appName, String zid, String integId, JSONObject resourceJson, JSONObject params) throws ZohoOneException<br></br>
 *   	
 **/
public class ZODIntegrationAPI 
{
    private static final Logger LOGGER = Logger.getLogger(ZODIntegrationAPI.class.getName());
	
	/**
	 * <p> This method is used to create integration for a specific service in ZohoOne.
	 * @param 	zohoOneOrg		ZohoOneOrg object corresponding to the organization.
	 * @param 	appName			App name of the service for which the integration has to be created.
	 * @param 	zid	 			Zoho ID of the ZohoOne user.
     	@param 	resourceJson	JSON containing the required properties for integration creation.
	 * @param 	params			optional parameter.
	 * @return boolean
	 * @throws ZohoOneException
	 */
	public static boolean createIntegration( ZohoOneOrg zohoOneOrg, String appName, String zid, JSONObject resourceJson, JSONObject params ) throws ZohoOneException
	{
		// The resource JSON is sent as given. A null one is rejected by the shared helper with
		// INVALID_REQUST_DATA.
		return sendIntegNotification(zohoOneOrg, appName, zid, "service.integration.create", resourceJson, params);
	}
	
	/**
	 * <p> This method is used to change the status of an integration created via ZohoOne.
	 * @param   zohoOneOrg	ZohoOneOrg object corresponding to the organization.
	 * @param  	appName		App name of the service to which the integration belongs.
	 * @param 	zid	 		Zoho ID of the ZohoOne user.
	 * @param 	integId	 	Integration ID of the integration whose status is to be changed.
	 * @param 	isActive	if true, integration is active, if false, integration is inactive.
	 * @param 	params		optional parameter.
	 * @return boolean
	 * @throws 	ZohoOneException
	 */
	public static boolean changeIntegrationStatus( ZohoOneOrg zohoOneOrg, String appName, String zid, String integId, boolean isActive, JSONObject params ) throws ZohoOneException
	{
		// This check is needed because putOpt skips null values, so a null ID would otherwise go
		// out as a request with no integ_id key at all.
		if( integId == null )
		{
			LOGGER.log( Level.WARNING, "Integ Id is null. Please send valid Integ Id." );
			throw new ZohoOneException( ZohoOneException.ErrorCode.INVALID_REQUST_DATA );
		}
		JSONObject resourceJson = new JSONObject();
		resourceJson.putOpt( "integ_id", integId );
		// A primitive boolean is never null, so is_active is always present in the resource
		// object.
		resourceJson.putOpt( "is_active", isActive );
		
		return sendIntegNotification(zohoOneOrg, appName, zid, "service.integration.change.status", resourceJson, params);		
	}
	
	/**
	 * <p> This method is used to delete an integration created via ZohoOne.
	 * @param   zohoOneOrg	ZohoOneOrg object corresponding to the organization.
	 * @param  	appName		App name of the service to which the integration belongs.
	 * @param 	zid	 		Zoho ID of the ZohoOne user.
	 * @param	integId	 	Integration ID of the integration to be deleted.
	 * @param 	params 		optional parameter.
	 * @return 	boolean
	 * @throws 	ZohoOneException
	 */
	public static boolean deleteIntegration( ZohoOneOrg zohoOneOrg, String appName, String zid, String integId, JSONObject params ) throws ZohoOneException
	{
		if( integId == null )
		{
			LOGGER.log( Level.WARNING, "Integ Id is null. Please send valid Integ Id." );
			throw new ZohoOneException( ZohoOneException.ErrorCode.INVALID_REQUST_DATA );
		}
		JSONObject resourceJson = new JSONObject();
		resourceJson.putOpt( "integ_id", integId );
		
		return sendIntegNotification(zohoOneOrg, appName, zid, "service.integration.delete", resourceJson, params);
	}
	
	/**
	 * <p> This method is used to update the integration details of an integration created via ZohoOne.
	 * @param 	zohoOneOrg	ZohoOneOrg object corresponding to the organization.
	 * @param 	appName		App name of the service to which the integration belongs.
	 * @param 	zid	 		Zoho ID of the ZohoOne user.
	 * @param 	integId	 	Integration ID of the integration to be updated.
     	@param 	resourceJson	JSON containing the required properties for integration updation.
	 * @param 	params		optional parameter.
	 * @return 	boolean	
	 * @throws 	ZohoOneException
	 */
	public static boolean updateIntegrationDetails( ZohoOneOrg zohoOneOrg, String appName, String zid, String integId, JSONObject resourceJson, JSONObject params ) throws ZohoOneException
	{
		// The integration ID goes into the resource object, as in the calls above. A null resource
		// object is rejected in the helper.
		if( resourceJson != null )
		{
			resourceJson.putOpt( "integ_id", integId );
		}
		return sendIntegNotification(zohoOneOrg, appName, zid, "service.integration.update", resourceJson, params);
	}
	
	/**
	 * <p> This is a helper method used to make integration related requests to ZohoOne Internal API.
	 * @param 	zohoOneOrg	ZohoOneOrg object corresponding to the organization.
	 * @param 	appName		App name of the service to which the integration belongs.
	 * @param 	zid	 		Zoho ID of the ZohoOne user.
	 * @param 	actionName	Name of the integration action to be notified.
     	@param 	resourceJson 	JSON containing the required properties for integration which has to be sent to ZohoOne API.
	 * @param 	params 		optional parameter.
	 * @return 	boolean 
	 * @throws 	ZohoOneException
	 */
	private static boolean sendIntegNotification(ZohoOneOrg zohoOneOrg, String appName, String zid, String actionName, JSONObject resourceJson, JSONObject params) throws ZohoOneException
	{
		// A missing org is reported as UNSUPPORTED_OPERATION rather than INVALID_REQUST_DATA. It
		// is checked first, so it wins when several arguments are null.
		if( zohoOneOrg == null )
		{
			LOGGER.log(Level.WARNING, "ZohoOneOrg object is null. Please send valid ZohoOneOrg object.");
			throw new ZohoOneException( ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION );
		}
		if( ( resourceJson == null ) || ( zid == null ) || ( appName == null ) )
		{
			LOGGER.log(Level.WARNING, "Resource JSON or ZID or App Name is null. Resource JSON : {0}, ZID : {1}, App Name : {2}", new Object[]{ resourceJson, zid, appName }  );
			throw new ZohoOneException( ZohoOneException.ErrorCode.INVALID_REQUST_DATA );
		}
		try
		{
			String zohoOneAPIBaseURL = ZohoOneAPIUtil.getZohoOneInternalAPIBaseURL(zohoOneOrg);
			String actionURL = zohoOneAPIBaseURL + "/serviceinteg/orgs/" + zohoOneOrg.getOrgId() + "/integnotification";
			// The caller's params object is reused, not copied. The four keys below are added to
			// it and overwrite any entries of the same name. Its other keys travel in the request
			// body too.
			JSONObject dataJson = (params == null) ? new JSONObject() : params;
			dataJson.putOpt( "action",actionName );
 			// The user ID goes out under the key zaaid.
 			dataJson.putOpt( "zaaid",zid );
 			dataJson.putOpt( "resource_object",resourceJson );
 			dataJson.putOpt( "app_name",appName );
			// This wraps the payload in an envelope, e.g.
			// {"integnotification":{"action":"service.integration.delete","zaaid":"123","resource_object":{"integ_id":"7"},"app_name":"crm"}}.
			dataJson = new JSONObject().put("integnotification", dataJson);
			
 			return ZohoOneAPIUtil.getRequestStatus(actionURL, null, "POST", dataJson, false);
		}
		catch( ZohoOneException ex )
		{
			// Rethrown unchanged so its error code survives. Only other exceptions are wrapped as
			// UNKNOWN_ERROR below.
			throw ex;
		}
		catch( Exception ex )
		{
			throw new ZohoOneException( ZohoOneException.ErrorCode.UNKNOWN_ERROR, ex );
		}
	}
}
