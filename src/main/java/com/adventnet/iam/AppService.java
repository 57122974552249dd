/*
 * Holds one org or app account record, filled from a column-keyed map by initialize and written
 * back to a map by getData. toServiceOrg and toAppAccount pass that map to the constructors of
 * those types. The convenience constructors build a small map and run it through initialize, so
 * every key they leave out gets initialize's default. Keys and fields do not line up by name: zaid
 * is read from and written to "ZOID", and portalId uses "ZAID". getCreatedBy and getOwner share
 * one field, which is kept apart from creator.
 */
package com.adventnet.iam;

import com.zoho.accounts.AccountsConstants;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class AppService extends VO {

	private static final Logger LOGGER = Logger.getLogger(AppService.class.getName());

	/**
	 * Filled from the "ZOID" key, while portalId below is filled from "ZAID"; getData writes them
	 * back under the same swapped keys.
	 */
	private String zid          = null;
	private String zaid         = null;
	private String portalId		= null;

	private String orgName		= null;
	private String screenName	= null;
	private String appName		= null;
	private String description = null;

	/**
	 * -1 marks the value as unset; accountStatus starts at 1, which isEnabled treats as enabled.
	 */
	private int    orgType		= -1;
	private int    accountStatus= 1;

	private long createdBy = -1;
	private long creator = -1;

	private boolean migratedToOrg	= false;
	private long parentZaaid		= -1;
	private int parentOrgType		= -1;
	private long directoryZaaid 	= -1;
	/**
	 * Stored as an int and returned as one by isExposed(); isExposedOrgType gives the boolean
	 * meaning. Its starting value of 1 is also initialize's fallback when IS_EXPOSED is absent.
	 */
	private int isExposed = 1;

	/**
	 * initialize uses the current value as the default for ENVIRONMENT, so a missing key keeps it
	 * at 1 on a new object.
	 */
	private int environment = 1;

	private long createdTime    = -1;
	private long modifiedTime   = -1;

	/**
	 * Set only from IS_APP in initialize and used as the default for MIGRATED_TO_ORG; getData does
	 * not write it.
	 */
	private boolean isApp	    = true;

	/**
	 * Partner org id, read from and written to "PARTNER_ZOID".
	 */
	private String superZid = null;
	/**
	 * -1 means not a partner org, as getIsPartnersOrg tests.
	 */
	private int accountType = -1;
	private String crmMarkJson = null;
	private int bundleType = -1;
	private long productionZid = -1;
	private boolean isCRMPushEnabled = true;
	private boolean isInviteMandate = false;

	public AppService(){
		super();
	}

	public AppService(Map<String, Object> map) {
		super(map);
	}

	/**
	 * IS_APP is derived from the org type, so migratedToOrg defaults to whether that type counts
	 * as an app account. No CREATED_BY is given, so creator and owner both end up -1.
	 */
	public AppService(String zid, String org_name, int org_type, int account_status) {
		super();
		Map<String, Object> map = new HashMap<String, Object>(4);
		map.put("ZID", zid);
		map.put("ORG_NAME", org_name);
		map.put("ORG_TYPE", org_type);
		map.put("IS_APP", AccountsConstants.OrgType.isAppAccountType(org_type));
		map.put("ACCOUNT_STATUS", account_status);
		initialize(map);
	}

	public AppService(String zid, String org_name, int org_type, int account_status, int bundle_type) {
		super();
		Map<String, Object> map = new HashMap<String, Object>(4);
		map.put("ZID", zid);
		map.put("ORG_NAME", org_name);
		map.put("ORG_TYPE", org_type);
		map.put("IS_APP", AccountsConstants.OrgType.isAppAccountType(org_type));
		map.put("ACCOUNT_STATUS", account_status);
		map.put("BUNDLE_TYPE", bundle_type);
		initialize(map);
	}

	/**
	 * The first argument goes under "ZOID" and so lands in zaid, not portalId. created_by fills
	 * both creator and owner because no CREATOR key is set.
	 */
	public AppService(String zoid, String zid, String org_name, String screen_name, String desc, int org_type, long created_by) {
		super();
		Map<String,Object> map=new HashMap<String,Object>(5);
		map.put("ZOID", zoid);
		map.put("ZID", zid);
		map.put("ORG_NAME", org_name);
		map.put("SCREEN_NAME", screen_name);
		map.put("DESCRIPTION", desc);
		map.put("ORG_TYPE", org_type);
		map.put("IS_APP", AccountsConstants.OrgType.isAppAccountType(org_type));
		map.put("CREATED_BY", created_by);
		initialize(map);
	}

	public String getZid() {
		return zid;
	}

	public long getZID(){
		return IAMUtil.getLong(getZid());
	}

	public AppService setZid(String zid) {
		this.zid = zid;
		return this;
	}

	public AppService setZID(long ZID){
		return setZid(getString(ZID));
	}

	public String getZaid() {
		return zaid;
	}

	public long getZOID() {
		return IAMUtil.getLong(getZaid());
	}

	public AppService setZaid(String zoid) {
		this.zaid = getString(zoid);
		return this;
	}
	
	public String getPortalId() {
    	return portalId;
    }
	
	public AppService setPortalId(String zoid) {
    	this.portalId = getString(zoid);
    	return this;
    }

	public AppService setZOID(long ZOID) {
		return setZaid(getString(ZOID));
	}

	public String getOrgName() {
		return orgName;
	}

	public AppService setOrgName(String orgName) {
		this.orgName = orgName;
		return this;
	}

	public String getScreenName() {
		return screenName;
	}

	public AppService setScreenName(String screenName) {
		this.screenName = screenName;
		return this;
	}

	public String getAppName() {
		return appName;
	}

	public AppService setAppName(String appName) {
		this.appName = appName;
		return this;
	}

	public String getDescription() {
		return description;
	}

	public AppService setDescription(String description) {
		this.description = description;
		return this;
	}

	public int getOrgType() {
		return orgType;
	}

	public AppService setOrgType(int orgType) {
		this.orgType = orgType;
		return this;
	}

	public int getAccountStatus() {
		return accountStatus;
	}

	public AppService setAccountStatus(int accountStatus) {
		this.accountStatus = accountStatus;
		return this;
	}

	/**
	 * Only status 1 is enabled and only 2 is closed; any other value is neither.
	 */
	public boolean isEnabled() {
		return getAccountStatus() == 1;
	}

	public boolean isClosed() {
		return getAccountStatus() == 2;
	}

	@Deprecated
	public long getCreatedBy() {
		return createdBy;
	}

	@Deprecated
	public AppService setCreatedBy(long createdBy) {
		this.createdBy = createdBy;
		return this;
	}

	public long getCreator() {
		return creator;
	}

	public AppService setCreator(long creator) {
		this.creator = creator;
		return this;
	}

	/**
	 * Backed by the same field as 'getCreatedBy'
	 */
	public long getOwner() {
		return createdBy;
	} 

	/**
	 * Writes createdBy, so getCreatedBy and getOwner always return the same value, which is
	 * independent of creator.
	 */
	public AppService setOwner(long owner) {
		this.createdBy = owner;
		return this;
	}

	public boolean isMigratedToOrg() {
		return migratedToOrg;
	}

	public AppService setMigratedToOrg(boolean migratedToOrg) {
		this.migratedToOrg = migratedToOrg;
		return this;
	}

	public long getParentZaaid() {
		return parentZaaid;
	}

	public AppService setParentZaaid(long parentZaaid) {
		this.parentZaaid = parentZaaid;
		return this;
	}

	public int getParentOrgType() {
		return parentOrgType;
	}

	public AppService setParentOrgType(int parentOrgType) {
		this.parentOrgType = parentOrgType;
		return this;
	}

	public long getDirectoryZaaid() {
		return directoryZaaid;
	}

	public AppService setDirectoryZaaid(long directoryZaaid) {
		this.directoryZaaid = directoryZaaid;
		return this;
	}

	public int isExposed() {
		return isExposed;
	}

	public AppService setExposed(int isExposed) {
		this.isExposed = isExposed;
		return this;
	}

	public int getEnvironment() {
		return environment;
	}

	public AppService setEnvironment(int environment) {
		this.environment = environment;
		return this;
	}

	public long getCreatedTime() {
		return createdTime;
	}

	public AppService setCreatedTime(long createdTime) {
		this.createdTime = createdTime;
		return this;
	}

	public long getModifiedTime() {
		return modifiedTime;
	}

	public AppService setModifiedTime(long modifiedTime) {
		this.modifiedTime = modifiedTime;
		return this;
	}

	private void setIsAppAccount(boolean isAppAccount){
		this.isApp = isAppAccount;
	}

	@Override
	public void initialize(Map<String, Object> map){
		// A ZID value that is not a String throws ClassCastException at this cast.
		setZid((String)map.get("ZID"));
		// Each id is replaced only when its key is present, so a missing key keeps the earlier
		// value.
		if(map.containsKey("ZAID")){
		setPortalId(getString(map.get("ZAID")));
		}
		if(map.containsKey("ZOID")){
			setZaid(getString(map.get("ZOID")));
		}

		// Must run before MIGRATED_TO_ORG is read, because that key falls back to isApp. A missing
		// IS_APP counts as true.
		setIsAppAccount(getBooleanValue(map, "IS_APP", true));

		setOrgName((String)map.get("ORG_NAME"));
		setScreenName((String)map.get("SCREEN_NAME"));
		setAppName((String)map.get("APP_NAME"));
		setDescription((String)map.get("DESCRIPTION"));

		setOrgType(getInteger(map, "ORG_TYPE", -1));
		setAccountStatus(getInteger(map, "ACCOUNT_STATUS", 1));

		// CREATOR falls back to CREATED_BY. {CREATED_BY:42} gives creator 42 and owner 42, while
		// {CREATED_BY:42, CREATOR:7} gives creator 7 and owner 42.
		Long createdBy = getLongValue(map, "CREATED_BY", -1);
		setCreator(getLongValue(map, "CREATOR", createdBy));
		setOwner(createdBy);

		setMigratedToOrg(getBooleanValue(map, "MIGRATED_TO_ORG", isApp));
		setParentZaaid(getLongValue(map, "PARENT_ZAAID", -1));
		setParentOrgType(getInteger(map, "PARENT_ORG_TYPE", -1));
		setDirectoryZaaid(getLongValue(map, "DIRECTORY_ZAAID", -1));
		// The defaults here are the current field values, so an absent key leaves the exposure
		// flag and environment unchanged.
		setExposed(getInteger(map, "IS_EXPOSED", isExposed));

		setEnvironment(getInteger(map, "ENVIRONMENT", environment));
		setCreatedTime(getLongValue(map, "CREATED_TIME", -1));
		setModifiedTime(getLongValue(map, "MODIFIED_TIME", -1));
		setProductionZid(getLongValue(map, "PROD_ZID", -1));

		// The partner id is only touched when the key exists; otherwise the earlier value stays.
		if(map.containsKey("PARTNER_ZOID")){
			setPartnerZID((String)map.get("PARTNER_ZOID"));
		}

		// IS_PARTNERS_ORG is read first; ACCOUNT_TYPE overrides it when present
		if(map.containsKey("IS_PARTNERS_ORG")){
			// true maps to 1 and false to -1, so getIsPartnersOrg reports the same flag that was
			// read.
			setAccountType(getBoolean(map,"IS_PARTNERS_ORG",false)== true ? 1 : -1);
		}
		if(map.containsKey("ACCOUNT_TYPE")){
			setAccountType(getInteger(map, "ACCOUNT_TYPE" ,-1));
		}

		if(map.containsKey("CRM_MARK_JSON")){
			setCRMMarkData((String)map.get("CRM_MARK_JSON"));
		}
		// Always overwritten, with -1 when the key is absent; getData then leaves BUNDLE_TYPE out.
		setBundleType(getInteger(map,"BUNDLE_TYPE",-1));
		// These two flags change only when their keys are present, so their starting values true
		// and false otherwise hold.
		if(map.containsKey("IS_CRM_PUSH_NEEDED")){
			setIsCRMPushNeeded(getBooleanValue(map,"IS_CRM_PUSH_NEEDED",true));
		}
		if(map.containsKey("INVITE_MANDATE")){
			setInviteMandate(getBooleanValue(map,"INVITE_MANDATE",false));
		}
		// Runs after every field here is set and gets the same map.
		super.initialize(map);
	}

	@Override
	public Map<String, Object> getData() {
		// Keys mirror those initialize reads. isApp is never written, and CRM_MARK_JSON and
		// BUNDLE_TYPE are left out while they are unset.
		Map<String, Object> map = new HashMap<String, Object>(6);
		map.put("ZID", zid);
		map.put("ZOID", zaid);
		map.put("ZAID", portalId);
		map.put("ORG_NAME", orgName);
		map.put("SCREEN_NAME", screenName);
		map.put("APP_NAME", appName);
		map.put("DESCRIPTION", description);
		map.put("ORG_TYPE", orgType);
		map.put("ACCOUNT_STATUS", accountStatus);
		map.put("CREATED_BY", createdBy);
		map.put("CREATOR", creator);
		map.put("MIGRATED_TO_ORG", migratedToOrg);
		map.put("PARENT_ZAAID", parentZaaid);
		map.put("DIRECTORY_ZAAID", directoryZaaid);
		map.put("PARENT_ORG_TYPE", parentOrgType);
		map.put("CREATED_TIME", createdTime);
		map.put("MODIFIED_TIME", modifiedTime);
		map.put("IS_EXPOSED", isExposed);
		map.put("ENVIRONMENT", environment);
		map.put("PROD_ZID", productionZid);
		map.put("PARTNER_ZOID", superZid);
		map.put("ACCOUNT_TYPE", accountType);
		if(crmMarkJson != null){
			map.put("CRM_MARK_JSON", crmMarkJson);
		}
		if(bundleType != -1){
			map.put("BUNDLE_TYPE",bundleType);
		}
		map.put("IS_CRM_PUSH_NEEDED",isCRMPushEnabled);
		map.put("INVITE_MANDATE",isInviteMandate);
		return map;
	}

	/**
	 * Returns {@link ServiceOrg} by taking this {@link AppService} data
	 *
	 * @return instance of {@link ServiceOrg}
	 */
	public ServiceOrg toServiceOrg() {
		// getData builds a new map on every call, so the returned object gets this one's values as
		// of the call.
		return new ServiceOrg(getData());
	}

	/**
	 * Returns {@link AppAccount} by taking this {@link AppService} data
	 *
	 * @return instance of {@link AppAccount}
	 */
	public AppAccount toAppAccount() {
		return new AppAccount(getData());
	}

	public AppService setAccountType(int accountType){
		this.accountType = accountType;
		return this;
	}

	public int getAccountType(){
		return accountType;
	}

	/**
	 * Any accountType other than -1 counts, including 0 and values read straight from
	 * ACCOUNT_TYPE.
	 */
	public boolean getIsPartnersOrg(){
		return accountType != -1;
	}

	private AppService setPartnerZID(String superOrgZID){
		this.superZid = superOrgZID;
		return this;
	}

	public String getPartnerZID(){
		return superZid;
	}

	public void setCRMMarkData(JSONObject markData){
		// Stores only the JSON text; a null argument throws NullPointerException at toString.
		this.crmMarkJson = markData.toString();
	}

	private void setCRMMarkData(String markData){
		this.crmMarkJson = markData;
	}

	/**
	 * Parses the stored text on each call, so changes to the returned object are not kept. It
	 * returns null when the text fails IAMUtil.isValid or fails to parse; a parse failure is
	 * logged at SEVERE, and callers must handle null.
	 */
	public JSONObject getCRMMarkData(){
		JSONObject userMarkJson= null;
		if(IAMUtil.isValid(crmMarkJson)){
			try {
				userMarkJson = new JSONObject(crmMarkJson);
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE,"Exception while fetching the crm marketing json",e);
			}
		}
		return userMarkJson;
	}

	private void setBundleType(int bundleType){
		this.bundleType = bundleType;
	}

	public int getBundleType(){
		return bundleType;
	}

	public void setIsCRMPushNeeded(boolean isCRMSalesDataPushNeeded){
		this.isCRMPushEnabled= isCRMSalesDataPushNeeded ;
	}

	public boolean isCRMPushEnabled(){
		return isCRMPushEnabled;
	}

	public AppService setProductionZid(long zid){
		this.productionZid=zid;
		return this;

	}
	public long getProductionZid(){
		return productionZid;
	}

	private void setInviteMandate(boolean inviteOnly){
		this.isInviteMandate =inviteOnly;
	}

	public boolean isInviteMandate(){
		return isInviteMandate;
	}

	public boolean isExposedOrgType(){
		// An isExposed value with no matching OrgExposedTypes entry counts as exposed.
		AccountsConstants.OrgExposedTypes ot = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(isExposed);
		return ot != null ? ot.getIsExposed(): true;
	}
}
