package com.zoho.pns.api;

import com.zoho.pns.common.util.PnsUtil;

import java.util.Base64;
import java.util.Hashtable;

public class PnCredentialsResponse {


	private String service = null;
	private String appid = null;
	private String scope = null;
	private String pnsKey = null;
	private String appUniqueID = null; 
	private String oscode = null;
	private int status = 0;
	private String md5Hash = null;
	private String apnsmode = null;
	private String password = null;
	private byte[] certificate = null;

	/**
	 * oscode and status must be present: a null oscode or missing status throws
	 * NullPointerException. For IOS, certificate must be a Base64 string, else decoding throws.
	 */
	public PnCredentialsResponse(Hashtable t){

		this.service = (String)t.get("service");
		this.appid = (String)t.get("appid");
		this.scope = (String)t.get("scope");
		this.pnsKey = (String)t.get("pnsKey");
		this.appUniqueID = (String)t.get("appUniqueID");
		this.oscode = (String)t.get("oscode");
		this.status = (Integer)t.get("status");
		this.md5Hash = (String)t.get("md5Hash");
		// For other OS codes apnsmode, certificate and password stay null.
		if (this.oscode.equals("IOS")) {
			this.apnsmode = (String)t.get("apnsmode");
			this.certificate = Base64.getDecoder().decode((String) t.get("certificate"));
			this.password = (String)t.get("password");
		}

	}

	public int getStatus(){
		return this.status;
	}

	public String getMd5Hash(){
		return this.md5Hash;
	}

	/**
	 * Function to get the  expiry date of the p12file
	 * @return Expiry date of P12 if the os code is IOS
	 * "Not a IOS Credentials" if the os code other than IOS
	 * @throws Exception
	 */
	public String getExpiryDate() throws Exception{
		// Non-IOS credentials return this fixed text instead of a date.
		if (this.oscode.equals("IOS")) { 
			return PnsUtil.getExpiryDateOfP12(this.certificate, this.password);
		}
		return "Not a IOS Credentials";
	}

	/**
	 * Function to check if the p12file has expired
	 * @return true-if the p12 is expired
	 * false - if its not expired
	 * @throws Exception
	 */
	public boolean isP12FileExpired() throws Exception{
		// Non-IOS credentials are never reported as expired.
		if (this.oscode.equals("IOS")) {
			return PnsUtil.isP12FileExpired(this.certificate, this.password);
		}
		return false;
	}
}
