package com.zoho.pns.api.internal;

import com.zoho.pns.api.ConfManager;
import com.zoho.pns.common.exception.PNSException;
import com.zoho.pns.common.util.PnsUtil;

import java.util.Base64;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class PnCredentials {
	
	private static final Logger LOGGER = Logger.getLogger(PnCredentials.class.getName());

	//PNSETTINGS
	protected String service 		= null;//Prd
	protected String scope  		= null;//live or testing
	protected String appid 			= null;//bundle id or project number
	protected String oscode  		= null;//IOS or AND
	protected boolean isSCNEnabled 	= false;// Send Silent Content
	protected String provider 		= null;
	protected String appUniqueID 	= null;

	//APKETTINGS
	protected String apnsmode 		= null;// DEV or PRD
	protected boolean status   		= true;

	//APNSCERTIFICATES
	protected String password 		= null;
	protected String comments 		= null;
	protected String certificate 	= null;
	protected String md5Hash 		= null;
	protected boolean isWhiteLabel 	= false;
	

	/**
	 * Constructor
	 * @param oscode
	 */
	public PnCredentials(String oscode) { 
		// oscode must be non-null, since equals is called on it. Android credentials always get
		// apnsmode "PRD" so they pass the mode check in validate.
		this.oscode 	= oscode;
		this.service 	= ConfManager.getPrd();
		if(oscode.equals("AND")) {	this.apnsmode 	= "PRD"; }
	}

	
	/**
	 * Constructor
	 * @param oscode
	 * @param certificate
	 * @param password
	 * @param comments
	 */
	public PnCredentials(String oscode, String certificate, String password, String comments) {
		this.oscode 	= oscode;
		this.certificate = certificate;
		this.password 	= password;
		this.comments 	= comments;
		this.service 	= ConfManager.getPrd();
		if(oscode.equals("AND")) {	this.apnsmode 	= "PRD"; }
	}

	/**
	 * Sets the service name. The given value is ignored and the configured product name is used.
	 * @param service The service name
	 */
	@Deprecated
	public void setService(String service){
		// The argument is ignored and the configured product name is always used.
		this.service = ConfManager.getPrd();
		
	}
	
	/**
	 * Sets the scope of the service.
	 * @param scope The api scope
	 */
	public void setScope(final String scope) {
		this.scope = scope;
	}

	/**
	 * For IOS, the bundle identity of the app. 
	 * For ANDROID, the project number that has been registered with GCM/FCM
	 * @param appid The ApplicationID
	 */
	public void setAppid(final String appid) {
		this.appid = appid;
	}


	/**
	 * Allows SilentContent to be sent to a device
	 */
	public void enableSCN() {
		// With SCN enabled, validate skips the p12 bundle and expiry checks for IOS.
		setMd5Hash("md5Hash");
		this.isSCNEnabled = true;
	}

	
	/**
	 * Sets the mode of the server
	 * @param apnsmode The mode name
	 */
	protected void setMode(String apnsmode){
		
		this.apnsmode = apnsmode;
	}


	/**
	 *ApplicationID for IOS, ProjectKey for Android
	 * @param appUniqueID The ApplicationID
	 */
	public void setAppUniqueID(String appUniqueID) {
		this.appUniqueID = appUniqueID;
	}


	/**
	 * Status of the project for IOS
	 * @param status True or false depending on whether to send notification or not
	 */
	public void setStatus(boolean status) {
		this.status = status;
	}


	/**
	 * Sets the MD5 hash for the 'certificate's text.
	 * @param md5Hash The MD5 hash of the certificate
	 */
	protected void setMd5Hash(final String md5Hash) {
		this.md5Hash = md5Hash;
	}


	/**
	 * Sets the service provider.
	 * @param provider The service provider
	 */
	public void setProvider(final String provider) {
		this.provider = provider;
	}
	
	/**
	 * Checks if the app id passed for the push registration has been whitelabeled.
	 * @return True or false depending on whether the application has been whitelabeled or not
	 * @throws PNSException 
	 */
	public boolean isAppIdWhiteLabeled(String whiteLabelId) throws PNSException { 
		
		// The prefix match is case-sensitive, and null gives false.
		if ((whiteLabelId != null) && (whiteLabelId.startsWith("WhiteLabel")) ) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Fetched the Application ID or Package Name to be used for further processing in the implementing class
	 * @return appid Configured Application ID or Package name
	 */
	public String getAppId() {
		return appid;
	}
	
	/**
	 * Fetched the Scope of the configured Application to be used for further processing in the implementing class
	 * @return scope - Configured Application's Scope Value
	 */
	public String getScope() {
		return scope;
	}

	/**
	 * <p>
	 * Returns the map containing PNS credential details for PNS(push notification service).
	 * For IOS & Android the credential will be certificate, password.
	 * </p>
	 * @return The mapping object of the current objects
	 */
	public Hashtable getHash(){

		Hashtable info = new Hashtable();

		// Hashtable rejects null values, so service, scope, oscode, appid, apnsmode and
		// appUniqueID must be set. validate guarantees this. Other oscodes get no password entry.
		info.put("service", this.service);
		info.put("scope", this.scope);
		
		info.put("oscode", 	this.oscode);
		info.put("appid", this.appid);
		info.put("apnsmode", this.apnsmode);
		info.put("appUniqueID", this.appUniqueID);
		info.put("status", this.status+"");
		info.put("isSCNEnabled", this.isSCNEnabled+"");

		if(oscode.equals("IOS")) {
			info.put("password", this.password);
		}
		else if(oscode.equals("AND")) {
			info.put("password", this.password);
		}

		if(comments != null) { info.put("comments", this.comments); }
		if(provider != null) { info.put("serviceprovider", this.provider); }

		if(certificate != null) { info.put("certificate", this.certificate); }

		return info;
	}

	

/**
 * Validation for every Credentials
 * @throws PNSException
 */
	public void validate() throws PNSException {
		// Checks run in order, and the first missing field decides the error. appid and
		// appUniqueID share PNS_2025, and several fields share PNS_2023.
		if(service == null) { throw new PNSException(PNSException.ErrorResponse.PNS_2023); }
		if(scope == null) { throw new PNSException(PNSException.ErrorResponse.PNS_2024); }
		if(appUniqueID == null) { throw new PNSException(PNSException.ErrorResponse.PNS_2025); }
		if(appid == null) { throw new PNSException(PNSException.ErrorResponse.PNS_2025); }
		if(apnsmode == null) { throw new PNSException(PNSException.ErrorResponse.PNS_2019); }
		if(oscode == null) {	throw new PNSException(PNSException.ErrorResponse.PNS_2017); }
		if(oscode.equals("IOS") && certificate == null) { throw new PNSException(PNSException.ErrorResponse.PNS_2023); }
		if(oscode.equals("IOS") && password == null) { throw new PNSException(PNSException.ErrorResponse.PNS_2023); }		
		if(oscode.equals("AND") && password == null) 	{ throw new PNSException(PNSException.ErrorResponse.PNS_2023);}		

		if(!isSCNEnabled && oscode.equals("IOS"))
		{
			/*Check the bundle id and the expiry of the p12 file*/
			boolean isP12FileExpired = false;
			// Decoding and the expiry check sit outside the try. Invalid Base64 therefore
			// propagates as IllegalArgumentException rather than PNS_3000.
			byte[] p12file = Base64.getDecoder().decode(certificate);
			isP12FileExpired = PnsUtil.isP12FileExpired(p12file, password);
			try
			{
				String p12Appid = PnsUtil.getAppidOfP12(p12file,password);
				// In VPRD and VSBX modes the bundle id inside the p12 is not compared.
				if(apnsmode.equals("VPRD") || apnsmode.equals("VSBX"))
				{
					//DO nothing
				}
				else
				{
					String bundleID = appid;
					if (appid != null && appid.startsWith("WhiteLabel_")) {
						// A white-label appid splits into at most four parts, and the fourth part
						// is the bundle id, underscores included. "WhiteLabel_a_b_com.x_y" gives
						// "com.x_y". With fewer parts the whole appid is compared.
						String[] pnsinfo = appid.split("_",4);
						if (pnsinfo.length == 4) { bundleID = pnsinfo[3]; }
					}
					if (!p12Appid.equals(bundleID)) {
						LOGGER.info("PNS --> validation failed appid mismatch appid from file = "+p12Appid + " given appid = "+ bundleID);
						throw new PNSException(PNSException.ErrorResponse.PNS_2043);
					}	
				}
			}
			catch (PNSException pne){
				LOGGER.log(Level.SEVERE,"PNS --> Exception in validation",pne);
				throw pne;
			}
			catch(Exception e)
			{
				LOGGER.log(Level.SEVERE,"PNS --> Exception in validation",e);
				throw new PNSException(PNSException.ErrorResponse.PNS_3000);
			}
			// Expiry is checked only after the bundle id matches, so a mismatch is reported first.
			if(isP12FileExpired){ throw new PNSException(PNSException.ErrorResponse.PNS_2041);}

		}
	}
}
