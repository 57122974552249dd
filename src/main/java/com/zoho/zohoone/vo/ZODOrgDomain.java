/*
 * Models a domain identified by its name, with email and SPF verification flags, a verified_by
 * number, a source, an email id and a list of DKIM records. A domain is built either from its name
 * alone or from a JSON object, whose DKIM entries are checked one by one before being kept.
 * addDkimDetails appends further records in the same entry shape that the constructor reads.
 * toJSONObject writes the fields back through the inherited addProperty under the same keys,
 * omitting verified_by at -1 and the DKIM list when it is empty.
 */
package com.zoho.zohoone.vo;

import com.adventnet.iam.IAMUtil;
import com.zoho.zohoone.ZODUtil;
import com.zoho.zohoone.ZohoOneException;
import com.zoho.zohoone.ZohoOneUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZODOrgDomain extends ZODResourceObject {
	private String domainName;
	private boolean isEmailVerified;
	/**
	 * -1 marks verified_by as absent; toJSONObject leaves the key out while it holds.
	 */
	private long verifiedBy = -1;
	private JSONArray dkimJSONArr;
	private String source, emailId;
	private boolean isSpfVerified;
	
	public ZODOrgDomain(String domainName) {
		this.domainName = domainName;
	}
	
	public ZODOrgDomain(JSONObject domainJSON) throws ZohoOneException {
		if(domainJSON == null || !domainJSON.has("domain_name")) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
		}

		this.domainName = domainJSON.optString("domain_name");
		// Both flags are primitives, so a missing key leaves them false, and they are always
		// written on output.
		this.isEmailVerified = domainJSON.has("is_email_verified") ? domainJSON.optBoolean("is_email_verified") : this.isEmailVerified;
		this.emailId = domainJSON.has("email_id") ? domainJSON.optString("email_id") : this.emailId;
		this.verifiedBy = domainJSON.has("verified_by") ? ZODUtil.getLong(domainJSON.opt("verified_by")) : this.verifiedBy;
		this.source = domainJSON.has("source") ? domainJSON.optString("source") : this.source;
		this.isSpfVerified = domainJSON.has("is_spf_verified") ? domainJSON.optBoolean("is_spf_verified") : this.isSpfVerified;
		
		if(domainJSON.has("dkim_verification")) {
			JSONArray dkimJSONArray = domainJSON.optJSONArray("dkim_verification");
			// Every entry needs a dkim_selector that IAMUtil.isValid accepts and a
			// mail_service_name that MailServiceName.getInstance resolves. A single bad entry
			// throws INVALID_REQUST_DATA and the whole domain is refused. An array that
			// ZODUtil.isEmptyUsingJSONArray reports as empty is skipped, and dkimJSONArr stays
			// null.
			if(!ZODUtil.isEmptyUsingJSONArray(dkimJSONArray)) {
				for(int i = 0; i < dkimJSONArray.length(); i++) {
					JSONObject dkimDetails = dkimJSONArray.optJSONObject(i);
					if(!IAMUtil.isValid(dkimDetails.optString("dkim_selector")) || dkimDetails.optString("mail_service_name") == null 
							|| ZohoOneUtil.MailServiceName.getInstance(dkimDetails.optString("mail_service_name")) == null) {
						throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
					}
				}
				// The checked array reference itself is kept, so later addDkimDetails calls append
				// to that same array.
				this.dkimJSONArr = dkimJSONArray;
			}
		}
		
		this.json = domainJSON;
	}
	
	@Override
	public String getId() {
		// The domain name doubles as the id.
		return this.domainName;
	}

	@Override
	public ZODUtil.ZODResource getResource() {
		return ZODUtil.ZODResource.ORG_DOMAIN;
	}

	public String getDomainName() {
		return domainName;
	}

	public ZODOrgDomain setDomainName(String domainName) {
		this.domainName = domainName;
		return this;
	}

	public boolean isEmailVerified() {
		return isEmailVerified;
	}

	public ZODOrgDomain setEmailVerified(boolean isEmailVerified) {
		this.isEmailVerified = isEmailVerified;
		return this;
	}

	public long getVerifiedBy() {
		return verifiedBy;
	}

	public ZODOrgDomain setVerifiedBy(long verifiedBy) {
		this.verifiedBy = verifiedBy;
		return this;
	}

	public String getSource() {
		return source;
	}

	public ZODOrgDomain setSource(String source) {
		this.source = source;
		return this;
	}

	public boolean isSpfVerified() {
		return isSpfVerified;
	}

	public ZODOrgDomain setSpfVerified(boolean isSpfVerified) {
		this.isSpfVerified = isSpfVerified;
		return this;
	}

	public String getEmailId() {
		return emailId;
	}

	public ZODOrgDomain setEmailId(String emailId) {
		this.emailId = emailId;
		return this;
	}

	public JSONArray getDkimJSONArr() {
		return dkimJSONArr;
	}
	
	public ZODOrgDomain addDkimDetails(boolean isDkimVerified, String dkimSelector, ZohoOneUtil.MailServiceName mailServiceName) throws ZohoOneException {
		// Delegates with no keys, so the record gets only the verified flag, the selector and the
		// service name.
		return addDkimDetails(isDkimVerified, dkimSelector, mailServiceName, null, null);
	}
	
	public ZODOrgDomain addDkimDetails(boolean isDkimVerified, String dkimSelector, ZohoOneUtil.MailServiceName mailServiceName, String dkimPublicKey, String dkimPrivateKey) throws ZohoOneException {
		if(!IAMUtil.isValid(dkimSelector) || mailServiceName == null) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
		}
		JSONObject dkimDetails = new JSONObject();
		dkimDetails.putOpt("is_dkim_verified", isDkimVerified);
		dkimDetails.putOpt("dkim_selector", dkimSelector);
		// Stores the string from getMailServiceName() under the key that the JSON constructor
		// resolves with getInstance.
		dkimDetails.putOpt("mail_service_name", mailServiceName.getMailServiceName());
		// Each key is added only when IAMUtil.isValid accepts it; a key it rejects leaves that
		// field out of the record.
		if(IAMUtil.isValid(dkimPublicKey)) {
			dkimDetails.putOpt("dkim_public_key", dkimPublicKey);
		}
		if(IAMUtil.isValid(dkimPrivateKey)) {
			dkimDetails.putOpt("dkim_private_key", dkimPrivateKey);
		}
		if(getDkimJSONArr() == null) {
			this.dkimJSONArr = new JSONArray();
		}
		this.dkimJSONArr.put(dkimDetails);
		return this;
	}

	@Override
	public JSONObject toJSONObject() {
		addProperty("domain_name", domainName);
		addProperty("is_email_verified", isEmailVerified());
		if(verifiedBy != -1) {
			addProperty("verified_by", verifiedBy);
		}
		addProperty("email_id", emailId);
		addProperty("is_spf_verified", isSpfVerified());
		addProperty("source", source);
		if(!ZODUtil.isEmptyUsingJSONArray(dkimJSONArr)) {
			addProperty("dkim_verification", dkimJSONArr);
		}
		
		return super.toJSONObject();
	}
}
