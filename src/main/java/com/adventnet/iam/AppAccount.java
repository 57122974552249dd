package com.adventnet.iam;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * <p>
 * AppAccount object that represents an application account. An App Account
 * can have members and these members are app users.
 * </p>
 * <p>
 * It is recommended that the details of an App Account be assessed using the getter methods
 * provided.
 * </p>
 */
public class AppAccount extends AppService {

    /**
     * No-arg constructor.
     */
    public AppAccount() {

    }
    /**
     * App Account Constructor.
     * @param zoid ID of the user.
     * @param zaaid App Account ID of the organization.
     * @param orgName Name of the organization.
     * @param screenName Prefix of the organization.
     * @param orgType type of the organization.
     * @param createdBy creator of the organization.
     */
    public AppAccount(long zoid, long zaaid, String orgName, String screenName, int orgType, long createdBy) {
      // A missing description becomes "", not null.
      this(zoid, zaaid, orgName, screenName, "", orgType, createdBy);
    }
    /**
     * App Account Constructor.
     * @param zoid ID of the user.
     * @param zaaid App Account ID of the organization.
     * @param orgName Name of the organization.
     * @param screenName Prefix of the organization.
     * @param description Description of the organization
     * @param orgType type of the organization.
     * @param createdBy creator of the organization.
     */
    public AppAccount(long zoid, long zaaid, String orgName, String screenName, String description, int orgType, long createdBy) {
      this(zoid, zaaid, orgName, screenName,description,null,orgType,createdBy);
    }
     /**
     * App Account Constructor.
     * @param zoid ID of the user.
     * @param zaaid App Account ID of the organization.
     * @param orgName Name of the organization.
     * @param screenName Prefix of the organization.
     * @param description Description of the organization
     * @param orgType type of the organization.
     * @param createdBy creator of the organization.
     * @param bundleType type of the bundle.
     */
    public AppAccount(long zoid, long zaaid, String orgName, String screenName, String description, int orgType, long createdBy, int bundleType) {
      this(zoid, zaaid, orgName, screenName,description,null,orgType,createdBy, bundleType);
    }
    /**
     * App Account Constructor.
     * @param zoid ID of the user.
     * @param zaaid App Account ID of the organization.
     * @param orgName Name of the organization.
     * @param screenName Prefix of the organization.
     * @param description Description of the organization
     * @param partnerZOID ZOID of the partner organization
     * @param orgType type of the organization.
     * @param createdBy creator of the organization.
     */
    public AppAccount(long zoid, long zaaid, String orgName, String screenName, String description, String partnerZOID, int orgType, long createdBy) {
      // BundleType is -1 when not supplied.
      this(zoid, zaaid, orgName, screenName, description, partnerZOID, orgType, createdBy, -1);
    }
    /**
     * App Account Constructor.
     * @param zoid ID of the user.
     * @param zaaid App Account ID of the organization.
     * @param orgName Name of the organization.
     * @param screenName Prefix of the organization.
     * @param description Description of the organization
     * @param partnerZOID ZOID of the partner organization
     * @param orgType type of the organization.
     * @param createdBy creator of the organization.
     * @param bundleType type of the bundle.
     */
    public AppAccount(long zoid,long zaaid,String orgName, String screenName, String description, String partnerZOID, int orgType, long createdBy, int bundleType) {
      // Nine entries fit an initial capacity of 9, which rounds up to a table of 16 with a resize
      // threshold of 12, so no rehash occurs while filling.
      Map<String, Object> data = new HashMap<String, Object>(9);
      data.put("ZOID", zoid);
      data.put("ZAAID", zaaid);
      data.put("ORG_NAME", orgName);
      data.put("SCREEN_NAME", screenName);
      data.put("DESCRIPTION", description);
      data.put("ORG_TYPE", orgType);
      data.put("CREATED_BY", createdBy);
      // PartnerZOID may be null through the shorter constructors.
      data.put("PARTNER_ZOID", partnerZOID);
      data.put("BUNDLE_TYPE", bundleType);
      initialize(data);
    }    
    
    public AppAccount(Map<String, Object> data) {
        super(data);
        initialize(data);
    }
    /**
     * This method writes into the caller's map. Keys added here are visible to the caller
     * afterwards and to the parent initialize.
     */
    @Override
    public void initialize(Map<String, Object> data) {
        // The app account ID is stored as the parent's ZID, and an existing ZID takes precedence
        // over ZAAID. getZAAID and getZaaid read it back through the parent.
        if(!data.containsKey("ZID")) {
            data.put("ZID", getString(data.get("ZAAID")));
        }
        // IS_APP is always forced to true, overriding any value in the map.
        data.put("IS_APP", true);
        if(!data.containsKey("ACCOUNT_STATUS")) {
			// A map without ACCOUNT_STATUS and without IS_ENABLED ends with ACCOUNT_STATUS 1.
			// IS_ENABLED false gives 0. An ACCOUNT_STATUS already present is kept as is.
			boolean isEnabled = getBoolean(data, "IS_ENABLED", true);
			data.put("ACCOUNT_STATUS", isEnabled?1:0);
		}
        // The parent must run after the keys above are added, because it reads ZID, IS_APP and
        // ACCOUNT_STATUS from this map.
        super.initialize(data);
    }
    /**
    * Returns the Service Account ID of this account.
    * @return zaaid The SERVICE ACCOUNT ID bound to the user
    */
    public long getZAAID() {
        return super.getZID();
    }

    /**
    * Returns the Service Account ID of this account.
    * @return zaaid The SERVICE ACCOUNT ID bound to the user
    */
    public String getZaaid() {
        return super.getZid();
    }
    
    /**
     * @return Details of the AppAccount.
     */
    public Map<String, Object> getData() {
    	Map<String, Object> data = super.getData();
    	// ZAAID is added back so that the map can rebuild an AppAccount through the Map
    	// constructor.
    	data.put("ZAAID", super.getZid());
    	return data;
    }
    
    /**
    * Returns the iterator of members of this organization.
    * @return The iterator of members.
    * @throws IAMException members could not be accessed!
    */
    public Iterator<AccountMember> getMembersIterator() throws IAMException
    {
        // An ORG_TYPE of -1 means no organization type. Without an ID and a type the result is
        // null rather than an empty iterator, so callers must check for null.
        if(getZaaid()!=null && super.getOrgType() != -1)
        {
            AppAccountVOAPI apivo = IAMProxy._getIAMInstance().getAppAccountVOAPI(getPortalId());
            return apivo.getMembersIterator(super.getOrgType(),getZAAID());
        }
        return null;
    }
    /**
    * Returns the instance of AppAccountService for this organization.
    * @return The instance of AppAccountService.
    */
     public AppAccountService getAppAccountService()
    {
        if(getZaaid()!=null && super.getOrgType() != -1)
        {
            // The service is built from a new map produced by getData.
            return new AppAccountService(this.getData());
        }
        return null;
    }

}
