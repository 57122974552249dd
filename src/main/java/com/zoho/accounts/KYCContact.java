/*
 * Holds one contact person of a KYC record: an email, a first and last name, and five yes/no duty
 * flags. They are read from a map with upper-case keys and written back to a map with the same
 * keys.
 */
package com.zoho.accounts;

import com.adventnet.iam.VO;

import java.util.HashMap;
import java.util.Map;

public class KYCContact extends VO {
	
	/**
	 * These stay null, and each flag stays false, until initialize runs, which the no-argument
	 * constructor never calls.
	 */
	private String emailId = null, firstName = null, lastName = null, roles = null;
	private boolean dataProtectionOfficer = false, privacyRepresentative = false, accountDisputeResolution = false, breachNotification = false, subProcessorNotification = false;
	
	public KYCContact() {
		
	}
	
	public KYCContact(Map<String, Object> map) {
		super(map);
		this.initialize(map);
	}
	
	public void initialize(Map<String, Object> map) {
		this.emailId = (String) map.get("EMAIL_ID");
		this.firstName = (String) map.get("FIRST_NAME");
		this.lastName = (String) map.get("LAST_NAME");
		// Each flag is cast to Boolean and unboxed, so the map must hold a Boolean under DPO, PR,
		// ADR, BN and SPN; a missing key yields null, and unboxing it throws NullPointerException.
		this.dataProtectionOfficer = (Boolean) map.get("DPO");
		this.privacyRepresentative = (Boolean) map.get("PR");
		this.accountDisputeResolution = (Boolean) map.get("ADR");
		this.breachNotification = (Boolean) map.get("BN");
		this.subProcessorNotification = (Boolean) map.get("SPN");
		super.initialize(map);
	}
	
	public String getEmailId() {
		return this.emailId;
	}
	
	public String getFirstName() {
		return this.firstName;
	}
	
	public String getLastName() {
		return this.lastName;
	}
	
	public String setRoles() {
		return this.roles;
	}
	
	public boolean getDataProtectionOfficer() {
		return this.dataProtectionOfficer;
	}
	
	public boolean getPrivacyRepresentative() {
		return this.privacyRepresentative;
	}
	
	public boolean getAccountDisputeResolution() {
		return this.accountDisputeResolution;
	}
	
	public boolean getBreachNotification() {
		return this.breachNotification;
	}
	
	public boolean getSubProcessorNotification() {
		return this.subProcessorNotification;
	}
	
	@Override
	public Map<String, Object> getData() {
		// Uses the same keys initialize reads, so passing this map back to initialize restores the
		// email, names and five flags; roles is not written.
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("EMAIL_ID", this.emailId);
		map.put("FIRST_NAME", this.firstName);
		map.put("LAST_NAME", this.lastName);
		map.put("DPO", this.dataProtectionOfficer);
		map.put("PR", this.privacyRepresentative);
		map.put("ADR", this.accountDisputeResolution);
		map.put("BN", this.breachNotification);
		map.put("SPN", this.subProcessorNotification);

		return map;
	}
}
