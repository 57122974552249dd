/*
 * Holds an organisation's know-your-customer record: ids, org type, industry sector, staff count,
 * one contact person, an address and a list of KYCContact entries. initialize fills every field
 * from a map with upper-case keys, with setIndustrySectorData handling the four sector fields.
 * getData writes a smaller map back using the same keys.
 */
package com.zoho.accounts;

import com.adventnet.iam.Address;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.VO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KYCDetails extends VO {
	
	/**
	 * Numeric fields start at -1, the same value initialize passes as the default to getLongValue
	 * and getInteger.
	 */
	private long zid = -1L, zuid = -1L;
	private int orgType = -1, industrySectorType = -1, industrySubSectorType = -1, employeeCount = -1;
	private String organisationName = null, industrySector = null, industrySubSector = null;
	private String emailId = null, firstName = null, lastName = null, mobileNumber =null, designation = null;
	private Address address = null;
	private List<KYCContact> kycContacts = null;

	
	public KYCDetails() {
		
	}
	
	public KYCDetails(Map<String, Object> map) {
		super(map);
		initialize(map);
	}
	
	public void initialize(Map<String, Object> map) {
		this.zid = getLongValue(map, "ZID", -1L);
		this.orgType = getInteger(map, "ORG_TYPE", -1);
		this.zuid = getLongValue(map, "ZUID", -1L);
		// A plain cast keeps a missing name as a null reference, unlike the contact fields below.
		this.organisationName = (String) map.get("ORGANISATION_NAME");
		setIndustrySectorData(map);
		this.employeeCount = getInteger(map, "EMPLOYEE_COUNT", -1);
		// String.valueOf turns a missing key into the four-letter text "null" rather than a null
		// reference, so these five fields are never null after initialize.
		this.emailId = String.valueOf(map.get("EMAIL_ID"));
		this.firstName = String.valueOf(map.get("FIRST_NAME"));
		this.lastName = String.valueOf(map.get("LAST_NAME"));
		this.mobileNumber = String.valueOf(map.get("MOBILE_NUMBER"));
		this.designation = String.valueOf(map.get("DESIGNATION"));
		// Both values are cast without checks, so the map must already hold KYCContact objects
		// under CONTACTS and an Address under ADDRESS. Otherwise a ClassCastException is thrown;
		// for the list, that happens only when an element is read as KYCContact.
		this.kycContacts = (List<KYCContact>) map.get("CONTACTS");
		this.address = (Address) map.get("ADDRESS");
		super.initialize(map);
	}
	
	private void setIndustrySectorData(Map<String, Object> map) {
		// The type numbers pass through String.valueOf before IAMUtil.getInt, so an Integer and a
		// numeric String are both handed over as text. The sector names below stay null when
		// absent instead of becoming text.
		this.industrySectorType = IAMUtil.getInt(String.valueOf(map.get("INDUSTRY_SECTOR_TYPE")));
		this.industrySubSectorType = IAMUtil.getInt(String.valueOf(map.get("INDUSTRY_SUB_SECTOR_TYPE")));
		this.industrySector = map.get("INDUSTRY_SECTOR") != null ? map.get("INDUSTRY_SECTOR").toString() : null;
		this.industrySubSector = map.get("INDUSTRY_SUB_SECTOR") != null ? map.get("INDUSTRY_SUB_SECTOR").toString() : null;
	}
	
	public long getZID() {
		return this.zid;
	}
	
	public int getOrgType() {
		return this.orgType;
	}
	
	public long getZuid() {
		return this.zuid;
	}
	
	public String getOrganisationName() {
		return this.organisationName;
	}
	
	public int getIndustrySectorType() {
		return this.industrySectorType;
	}
	
	public int getIndustrySubSectorType() {
		return this.industrySubSectorType;
	}
	
	public String getIndustrySectorName() {
		return this.industrySector;
	}
	
	public String getIndustrySubSectorName() {
		return this.industrySubSector;
	}
	
	public int getEmployeeCount() {
		return this.employeeCount;
	}
	
	public String getContactEmail() {
		return this.emailId;
	}
	
	public String getFirstName() {
		return this.firstName;
	}
	
	public String getLastName() {
		return this.lastName;
	}
	
	public String getMobileNumber() {
		return this.mobileNumber;
	}
	
	public String getDesignation() {
		return this.designation;
	}
	
	public List<KYCContact> getKYCContacts() {
		return this.kycContacts;
	}
	
	public Address getAddress() {
		return this.address;
	}
	
	@Override
	public Map<String, Object> getData() {
		// Writes back the keys initialize reads except the two sector type numbers, CONTACTS and
		// ADDRESS. A KYCDetails rebuilt from this map therefore does not carry those four values
		// over.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ZID", this.zid);
		map.put("ORG_TYPE", this.orgType);
		map.put("ZUID", this.zuid);
		map.put("ORGANISATION_NAME", this.organisationName);
		map.put("INDUSTRY_SECTOR", this.industrySector);
		map.put("INDUSTRY_SUB_SECTOR", this.industrySubSector);
		map.put("EMPLOYEE_COUNT", this.employeeCount);
		map.put("EMAIL_ID", this.emailId);
		map.put("FIRST_NAME", this.firstName);
		map.put("LAST_NAME", this.lastName);
		map.put("MOBILE_NUMBER", this.mobileNumber);
		map.put("DESIGNATION", this.designation);

		return map;
	}

}
