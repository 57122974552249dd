package com.zoho.zohoone.api;

import com.zoho.accounts.AccountsUtil;
import com.zoho.zohoone.ZohoOneAPIUtil;
import com.zoho.zohoone.ZohoOneException;
import com.zoho.zohoone.vo.ZODOrgDomain;
import com.zoho.zohoone.vo.ZODResourceObject;
import com.zoho.zohoone.vo.ZohoOneOrg;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * <p><b>Description</b> : <br></br>
 *				API class for domain related operations via ZOHO One.<br></br>
 *				    		
 * <p><b>Methods</b> : <br></br>
 *		public static ZODResourceObject getOrgDomain(ZohoOneOrg zoOrg, long zaaid, String appName, String domainName, String params) throws ZohoOneException<br></br>
 *		public static boolean updateOrgDomain(ZohoOneOrg zoOrg, long zaaid, String appName, ZODOrgDomain orgDomain, JSONObject params) throws ZohoOneException<br></br>
 * 		public static boolean deleteOrgDomain(ZohoOneOrg zoOrg, long zaaid, String appName, String domainName, JSONObject params) throws ZohoOneException<br></br>
 **/
public class ZODOrgDomainAPI
{
	private static final Logger LOGGER = Logger.getLogger(ZODOrgDomainAPI.class.getName());
	
	/**
	 * These are the shared checks for every domain call. A null org gives UNSUPPORTED_OPERATION,
	 * while a zaaid of -1 or a null app name gives INVALID_REQUST_DATA. Only -1 is rejected, so
	 * other negative IDs pass.
	 */
	private static void validateDomainRequest( ZohoOneOrg zoOrg, long zaaid, String appName) throws ZohoOneException{
		if(zoOrg == null)
		{
			LOGGER.log(Level.WARNING, "ZohoOneOrg object is null. Please send valid ZohoOneOrg object.");
			throw new ZohoOneException( ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION );
		}
		if( ( zaaid == -1 ) || ( appName == null ) )
		{
			throw new ZohoOneException( ZohoOneException.ErrorCode.INVALID_REQUST_DATA );
		}
	}
	
	/**
	 * <p> This method is used to get the details of an existing domain in ZohoOne.
	 * @param 	zoOrg		ZohoOneOrg object corresponding to the organization.
	 * @param 	zaaid		Zoho ID of the ZohoOne user.
     	@param 		appName			Name of the ZohoOne app.
	 * @param 	domainName	Name of the domain.
	 * @param 	params		optional parameter.
	 * @return 	ZODResourceObject, or null if the domain is not found.
	 * @throws 	ZohoOneException
	 */
	public static ZODResourceObject getOrgDomain(ZohoOneOrg zoOrg, long zaaid, String appName, String domainName, String params) throws ZohoOneException{	
		try {
			
			// Checked before the shared validation, so a null domain name is reported even when
			// the org is also null.
			if(domainName == null)
			{
				throw new ZohoOneException( ZohoOneException.ErrorCode.INVALID_REQUST_DATA );
			}
			
			validateDomainRequest(zoOrg, zaaid, appName);
			
			// Caller params come first, joined by an ampersand. With params "sort=asc", zaaid 42
			// and app "mail" the query is sort=asc&filter_zaaid=42&filter_appname=mail.
			StringBuilder paramsBuilder = params != null ? new StringBuilder(params).append("&") : new StringBuilder();
			paramsBuilder.append("filter_zaaid=" + zaaid).append("&filter_appname=" + appName);
		
			String apiURL = ZohoOneAPIUtil.getOrgDomainURL(zoOrg.getOrgId()) + "/" + domainName;
			String responseStr = ZohoOneAPIUtil.getResponseAsString(apiURL,paramsBuilder.toString(),"GET",null,true,true);
			LOGGER.log( Level.FINER, "Response received from ZohoOne. API URL : {0}, Response : {1}", new Object[]{ apiURL,responseStr } );
			JSONObject responseJson = new JSONObject( responseStr );
			// Success is read from the status_code field in the response body, not from the HTTP
			// status.
			int statusCode = AccountsUtil.getInt(responseJson.opt("status_code"));
			// Not found is an expected result and is returned as null, not thrown.
			if( statusCode == 404)
			{
				return null;
			}
			else if( statusCode != 200 )
			{
				LOGGER.log( Level.FINE, "Invalid API Response. Status Code : {0}", statusCode );
				ZohoOneException zex = new ZohoOneException( ZohoOneException.ErrorCode.INVALID_API_RESPONSE );
				if( responseJson.has( "errors" ) )
				{
					// Only the first error's code becomes the custom code. The full body is kept
					// as error info below.
					zex.setCustomErrorCode( responseJson.optJSONArray( "errors" ).optJSONObject( 0 ).optString( "code" ) );
				}
				zex.setErrorInfo( responseJson );
				throw zex;
			}

			return new ZODResourceObject(responseJson.optJSONObject("domains"));
			
		}
		catch( Exception e ) {
			// Exceptions thrown inside the try, including validation failures, keep their own
			// code. Anything else becomes UNKNOWN_ERROR.
			if( e instanceof ZohoOneException ) {
				throw (ZohoOneException)e;
			}
			else {
				throw new ZohoOneException( ZohoOneException.ErrorCode.UNKNOWN_ERROR, e );
			}
		}	
	}
	
	private static boolean processOrgDomainsRequest(ZohoOneOrg zoOrg, long zaaid, String appName, JSONObject resourceObject, String actionName, JSONObject params) throws ZohoOneException{
		
		try {
			
			validateDomainRequest(zoOrg, zaaid, appName);
			
			// The caller's params object is reused and gains the keys below, overwriting
			// same-named entries. The whole object is then wrapped under "domains".
			JSONObject dataJson = ( params == null ) ? new JSONObject() : params;
			dataJson.putOpt( "action",actionName );
			dataJson.putOpt( "zaaid", zaaid );
			dataJson.putOpt( "app_name", appName );
			dataJson.putOpt( "resource_object", resourceObject);
			dataJson = new JSONObject().put( "domains",dataJson );
			String apiURL = ZohoOneAPIUtil.getOrgDomainURL(zoOrg.getOrgId());
			
			return ZohoOneAPIUtil.getRequestStatus(apiURL, null, "POST", dataJson, true);
		}
		catch( Exception e ) {
			if( e instanceof ZohoOneException ) {
				throw (ZohoOneException)e;
			}
			else {
				throw new ZohoOneException( ZohoOneException.ErrorCode.UNKNOWN_ERROR, e );
			}
		}	
	}
	
	/**
	 * <p> This method is used to update the details of an existing domain in ZohoOne.
	 * @param 	zoOrg		ZohoOneOrg object corresponding to the organization.
	 * @param 	zaaid		Zoho ID of the ZohoOne user.
     	@param 		appName			Name of the ZohoOne app.
	 * @param 	orgDomain	ZODOrgDomain object containing the domain details to be updated.
	 * @param 	params		optional parameter.
	 * @return boolean
	 * @throws 	ZohoOneException
	 */
	public static boolean updateOrgDomain(ZohoOneOrg zoOrg, long zaaid, String appName, ZODOrgDomain orgDomain, JSONObject params) throws ZohoOneException{
		// This check is needed because toJSONObject is called before the shared validation runs.
		if(orgDomain == null)
		{
			throw new ZohoOneException( ZohoOneException.ErrorCode.INVALID_REQUST_DATA );
		}
		return processOrgDomainsRequest(zoOrg, zaaid, appName, orgDomain.toJSONObject(), "org.domain.update", params);
	}
	
	/**
	 * <p> This method is used to delete an existing domain from ZohoOne.
	 * @param 	zoOrg		ZohoOneOrg object corresponding to the organization.
	 * @param 	zaaid		Zoho ID of the ZohoOne user.
     	@param 		appName			Name of the ZohoOne app.
	 * @param 	domainName	Name of the domain.
	 * @param 	params		optional parameter.
	 * @return boolean
	 * @throws 	ZohoOneException
	 */
	public static boolean deleteOrgDomain(ZohoOneOrg zoOrg, long zaaid, String appName, String domainName, JSONObject params) throws ZohoOneException{
		if(domainName == null)
		{
			throw new ZohoOneException( ZohoOneException.ErrorCode.INVALID_REQUST_DATA );
		}
		// Deletion sends only the domain name as the resource object.
		return processOrgDomainsRequest(zoOrg, zaaid, appName, new JSONObject().putOpt("domain_name", domainName), "org.domain.delete", params);
	}
	
}
