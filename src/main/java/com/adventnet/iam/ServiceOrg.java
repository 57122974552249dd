package com.adventnet.iam;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stores its id as ZID in the AppService base and exposes it again as ZSOID. It is always marked
 * as not an app.
 */
public class ServiceOrg extends AppService {
  private static final Logger LOGGER                  = Logger.getLogger(ServiceOrg.class.getName());

  private boolean             isDomainsInitialized    = false;
  private List<ServiceOrgDomain>  domains                 = null;

  private boolean             isPropertiesInitialized = false;
  private VO                  properties              = null;

  public ServiceOrg() {
  }

  /**
   * @param zsoid
   * @param orgName
   * @param orgType
   * @param isEnabled
   * @deprecated Use ServiceOrg(long zsoid, String orgName, int orgType, long createdBy, boolean
   *             isEnabled) instead
   */
  @Deprecated
  public ServiceOrg(long zsoid, String orgName, int orgType, boolean isEnabled) {
    // Deprecated forms without createdBy pass -1 for it.
    this(zsoid, orgName, orgType, -1, isEnabled);
  }

  /**
   * Parameterized constructor
   * 
   * @param zsoid
   * @param orgName
   * @param orgType
   * @param createdBy
   * @param isEnabled
   */
  public ServiceOrg(long zsoid, String orgName, int orgType, long createdBy, boolean isEnabled) {
    Map<String, Object> data = new HashMap<>(4);
    data.put("ZSOID", zsoid);
    data.put("ORG_NAME", orgName);
    data.put("ORG_TYPE", orgType);
    data.put("CREATED_BY", createdBy);
    data.put("IS_ENABLED", isEnabled);
    initialize(data);
  }

  /**
   * This form sets no CREATED_BY or BUNDLE_TYPE at all, so initialize and the base see those keys
   * as absent.
   */
  @Deprecated
  public ServiceOrg(long zsoid, String orgName, int orgType, boolean isEnabled, int environment,
      long prodZid) {
    Map<String, Object> data = new HashMap<>(4);
    data.put("ZSOID", zsoid);
    data.put("ORG_NAME", orgName);
    data.put("ORG_TYPE", orgType);
    data.put("IS_ENABLED", isEnabled);
    data.put("ENVIRONMENT", environment);
    data.put("PROD_ZID", prodZid);
    initialize(data);
  }

  /**
   * @param zsoid
   * @param orgName
   * @param orgType
   * @param isEnabled
   * @param bundleType
   * @deprecated Use ServiceOrg(long zsoid, String orgName, int orgType, long createdBy, boolean
   *             isEnabled,int bundleType) instead
   */
  @Deprecated
  public ServiceOrg(long zsoid, String orgName, int orgType, boolean isEnabled, int bundleType) {
    this(zsoid, orgName, orgType, -1, isEnabled, bundleType);
  }

  /**
   * Parameterized constructor
   * 
   * @param zsoid
   * @param orgName
   * @param orgType
   * @param createdBy
   * @param isEnabled
   * @param bundleType
   */
  public ServiceOrg(long zsoid, String orgName, int orgType, long createdBy, boolean isEnabled,
      int bundleType) {
    Map<String, Object> data = new HashMap<>(4);
    data.put("ZSOID", zsoid);
    data.put("ORG_NAME", orgName);
    data.put("ORG_TYPE", orgType);
    data.put("CREATED_BY", createdBy);
    data.put("IS_ENABLED", isEnabled);
    data.put("BUNDLE_TYPE", bundleType);
    initialize(data);
  }

  /**
   * @param zsoid
   * @param orgName
   * @param orgType
   * @param isEnabled
   * @param bundleType
   * @param environment
   * @param prodZid
   * @deprecated Use ServiceOrg(long zsoid, String orgName, int orgType, long createdBy, boolean
   *             isEnabled,int bundleType,int environment,long prodZid) instead
   */
  @Deprecated
  public ServiceOrg(long zsoid, String orgName, int orgType, boolean isEnabled, int bundleType,
      int environment, long prodZid) {
    this(zsoid, orgName, orgType, -1, isEnabled, bundleType, environment, prodZid);
  }

  public ServiceOrg(long zsoid, String orgName, int orgType, long createdBy, boolean isEnabled,
      int bundleType, int environment, long prodZid) {
    Map<String, Object> data = new HashMap<>(4);
    data.put("ZSOID", zsoid);
    data.put("ORG_NAME", orgName);
    data.put("ORG_TYPE", orgType);
    data.put("CREATED_BY", createdBy);
    data.put("IS_ENABLED", isEnabled);
    data.put("BUNDLE_TYPE", bundleType);
    data.put("ENVIRONMENT", environment);
    data.put("PROD_ZID", prodZid);
    initialize(data);
  }

  /**
   * initialize writes ZID, IS_APP and ACCOUNT_STATUS into the caller's map. An unmodifiable map
   * fails with UnsupportedOperationException.
   */
  public ServiceOrg(Map<String, Object> data) {
    super(data);
    initialize(data);
  }

  @Override
  public void initialize(Map<String, Object> data) {
    // An explicit ZID wins. Otherwise it is taken from ZSOID.
    if (!data.containsKey("ZID")) {
      data.put("ZID", getString(data.get("ZSOID")));
    }

    // A service organization is never an app account
    data.put("IS_APP", false);

    // If ACCOUNT_STATUS key not exist then set ACCOUNT_STATUS according to IS_ENABLED
    if (!data.containsKey("ACCOUNT_STATUS")) {
      // A missing IS_ENABLED counts as enabled and gives ACCOUNT_STATUS 1. An explicit
      // ACCOUNT_STATUS is kept as it is.
      boolean isEnabled = getBoolean(data, "IS_ENABLED", true);
      data.put("ACCOUNT_STATUS", isEnabled ? 1 : 0);
    }

    super.initialize(data);
  }

  /**
   * @return The values associated to the AppService object
   */
  public Map<String, Object> getData() {
    Map<String, Object> obj = super.getData();

    // Adds ZSOID and IS_ENABLED back from the base values, so the map carries the keys these
    // constructors take.
    obj.put("ZSOID", super.getZid());
    obj.put("IS_ENABLED", super.isEnabled());
    return obj;
  }

  /**
   * @return The zsoid related to the organization
   */
  public long getZSOID() {
    return super.getZID();
  }

  /**
   * @return The zsoid related to the organization
   */
  public String getZsoid() {
    return super.getZid();
  }

  /**
   * @return Iterator for iterating all members of the organization
   * @throws IAMException If any exception occurs or invalid or missing parameters
   */
  public Iterator<ServiceOrgMember> getMembersIterator() throws IAMException {
    // Returns null, not an empty iterator, when the zsoid or the org type is -1.
    if (getZSOID() != -1 && super.getOrgType() != -1) {
      return IAMProxy._getIAMInstance().getServiceOrgAPI(getPortalId())
          .getMembersIterator(super.getOrgType(), getZSOID());
    }
    return null;
  }

  /**
   * @return Collection of domains which are added under the Organization
   */
  public List<ServiceOrgDomain> getDomains() {
    // The domains are cached only after a successful load. A -1 id or type returns null without
    // caching. An IAMException is logged, returns whatever is held (null on the first call) and
    // leaves the next call to retry.
    if (isDomainsInitialized == false) {
      try {
        if (getZSOID() == -1 || super.getOrgType() == -1) {
          return null;
        }
        domains = IAMProxy._getIAMInstance().getServiceOrgAPI(getPortalId())
            .getAllDomains(super.getOrgType(), getZSOID());
        isDomainsInitialized = true;
      }
      catch(IAMException e) {
        LOGGER.log(Level.WARNING, null, e);
      }
    }
    return domains;
  }

  /**
   * @param domain
   * @return Returns {@code null} if domain not found. Otherwise {@code ServiceOrgDomain} object
   */
  public ServiceOrgDomain getDomain(String domain) {
    List<ServiceOrgDomain> domainList = getDomains();
    if (domainList != null) {
      for (ServiceOrgDomain sod : domainList) {
        // The match ignores case. A null argument matches nothing, so the method returns null.
        if (sod.getDomain().equalsIgnoreCase(domain)) {
          return sod;
        }
      }
    }
    return null;
  }

  /**
   * @param domain
   * @return
   *         <ul>
   *         <li>{@code true} - if domain belongs to this organization</li>
   *         <li>{@code false} - if domain not exists for this organization</li>
   *         </ul>
   */
  public boolean isDomainExists(String domain) {
    return getDomain(domain) != null;
  }

  /**
   * @return The properties associated to an organization.
   */
  public VO getProperties() {
    // Uses the same load-once rule as getDomains: a -1 id or type, or a failed load, is not
    // cached.
    if (isPropertiesInitialized == false) {
      try {
        if (getZSOID() == -1 || super.getOrgType() == -1) {
          return null;
        }
        properties = IAMProxy._getIAMInstance().getServiceOrgAPI(getPortalId())
            .getServiceOrgProperties(super.getOrgType(), getZSOID());
        isPropertiesInitialized = true;
      }
      catch(IAMException e) {
        LOGGER.log(Level.WARNING, null, e);
      }
    }
    return properties;
  }

  /**
   * @param key
   * @return The property value of the given key.
   */
  public String getProperty(String key) {
    VO vo = getProperties();
    // Returns null both when the properties could not be loaded and when the key is missing.
    return vo != null ? vo.getProperty(key) : null;
  }
}
