/*
 * Holds one service's settings, read from a key/value map by initialize, which calls
 * super.initialize first and then copies each key into a field, using the inherited getInteger and
 * getBoolean for numbers and flags. The host name fields are derived from the web URL during that
 * same pass. toProperties writes a subset of the fields back out under mostly the same keys.
 * Setters change only their own field, except setPublicKey, which also updates the inherited data
 * map.
 */
package com.adventnet.iam;

import java.util.Map;
import java.util.Properties;

public class Service extends VO {
    /**
     * Service type codes 1 to 6; the serviceType field and the SERVICE_TYPE fallback in initialize
     * both use 1, PRODUCTIVITY.
     */
    public static final int PRODUCTIVITY  = 1;
    public static final int COLLABORATION = 2;
    public static final int BUSINESS      = 3;
    public static final int HELPDESK      = 4;
    public static final int FINANCE       = 5;
    public static final int HUMANRESOURCES= 6;

    /**
     * Stays -1 until initialize or setServiceId assigns it.
     */
    private int serviceId = -1;
    private String serviceName = null;
    private String aliasName   = null;
    private String displayName = null;
    private String description = null;
    private String webUrl = null;
    private String signUpUrl = null;
    private String homePage  = null;
    /**
     * These true defaults hold only when initialize never runs, as with the no-arg constructor;
     * initialize overwrites all of them, except that isLoginNameNeeded keeps its value when
     * LOGINNAME is absent.
     */
    private boolean allowRegistration = true ;
    private boolean autoRegistration = true;
    private boolean isPublic = true;
    private String hostName = null;
    private String hostNameWithPort = null;
    private boolean isLoginNameNeeded = true;
    private String readOnlyUrl = null;
    private String publicKey   = null;
    private int serviceType    = PRODUCTIVITY;
    private int serviceOrder = 1;       
    private boolean isServiceOrg = false;	
    private boolean isAppAccount = false;	
    /**
     * No setter touches these four, so only initialize can change them from 1.
     */
    private int serviceOrgAccountType = 1;
    private int appAccAccountType = 1;
    private int parentServiceOrgType = 1;
    private int parentAppAccOrgType = 1;
     private String serviceCode = null; 
     private String service = null;
    

    /**
     * Codes run from 1 to 4. getType turns a code back into a constant.
     */
    public static enum OrgType {

        APPACCOUNT(1), SERVICEORG(2), APPACCOUNT_SERVICEORG(3), ADMIN_TOOL(4);

        int serviceType;

        OrgType(int stype) {
            serviceType = stype;
        }

        public int getValue() {
            return this.serviceType;
        }

        /**
         * Returns null for any code outside 1 to 4, so callers must check for null before using
         * the result.
         */
        public static OrgType getType(int sType) {

            // Linear scan over the four constants; for example, getType(3) matches
            // APPACCOUNT_SERVICEORG on the third pass.
            for (OrgType or : OrgType.values()) {
                if (or.getValue() == sType) {
                    return or;
                }
            }
            return null;
        }
    }

    /**
     * Unlike OrgType, this enum has no lookup from a code back to a constant; SINGLE is 1 and
     * MULTIPLE is 2.
     */
    public static enum OrgModel {
    	SINGLE(1),MULTIPLE(2);
    	int serviceType;
        OrgModel(int stype) {
            serviceType = stype;
        }

        public int getValue() {
            return this.serviceType;
        }
    }
    
    public Service() {
    }

    /**
     * Runs the parent constructor with the map, then this class's initialize on the same map.
     */
    public Service(Map<String, Object> obj) {
    	super(obj);
    	initialize(obj);
    }
    
    
    public void initialize(Map<String, Object> obj) 
    {
    	super.initialize(obj);
    	// String values are cast directly: a missing key gives null, and a non-String value throws
    	// ClassCastException.
    	this.serviceName = (String)obj.get("SERVICE_NAME");
    	this.serviceId   = getInteger(obj.get("SERVICE_ID"));
     	this.displayName = (String)obj.get("DISPLAY_NAME");
    	this.description = (String)obj.get("DESCRIPTION");
    	this.webUrl      = (String)obj.get("WEB_URL");
    	this.signUpUrl   = (String)obj.get("SIGNUP_URL");
    	this.homePage    = (String)obj.get("HOME_PAGE");
    	this.readOnlyUrl = (String)obj.get("RO_WEB_URL");
    	this.allowRegistration = getBoolean(obj.get("ALLOW_REGISTRATION"));
    	this.autoRegistration  = getBoolean(obj.get("AUTO_REGISTRATION"));
    	this.isPublic    = getBoolean(obj.get("IS_PUBLIC"));
    	// A missing LOGINNAME keeps the current field value, which is true unless it was changed
    	// before this call.
    	this.isLoginNameNeeded = getBoolean(obj, "LOGINNAME", isLoginNameNeeded);
    	this.publicKey = (String) obj.get("PUBLIC_KEY");
    	// Both host fields are derived from webUrl, so they must be set after it. setWebUrl only
    	// changes webUrl and leaves these two stale.
    	this.hostName  = getHost(webUrl);
    	this.hostNameWithPort = getHostWithPort(webUrl);
    	// Defaults to 1, which is PRODUCTIVITY, when SERVICE_TYPE is absent.
    	this.serviceType = getInteger(obj, "SERVICE_TYPE", 1);
        // A missing SERVICE_ORDER gives 1, matching the field default.
        this.serviceOrder = getInteger(obj, "SERVICE_ORDER", 1);
        this.serviceCode  = (String)obj.get("SERVICE_CODE");
        this.aliasName = (String)obj.get("ALIAS_NAME");
        // Both flags fall back to false when their key is absent, matching the field defaults.
        this.isAppAccount = getBoolean(obj, "APPACCOUNT_SERVICE", false);
        this.isServiceOrg = getBoolean(obj, "SOID_SERVICE", false);
        // These four fall back to -1 when absent, not to the field defaults of 1.
        this.serviceOrgAccountType = getInteger(obj, "SERVICE_ORG_ACCOUNT_TYPE", -1);
        this.appAccAccountType = getInteger(obj, "APP_ACC_ACCOUNT_TYPE", -1);
        this.parentServiceOrgType = getInteger(obj,"PARENT_SORG_TYPE",-1);
        this.parentAppAccOrgType  = getInteger(obj,"PARENT_APP_TYPE",-1);
        this.service = (String)obj.get("SERVICE");
    }

    /**
     * Properties rejects null values with a NullPointerException. serviceName, webUrl and homePage
     * are stored as they are, so they must be non-null. The fields joined with ""
     * turn null into the text "null". webUrl is written under DOMAIN_NAME.
     */
    public Properties toProperties() {
    	Properties p = new Properties();
    	// Fields written: serviceName, webUrl, homePage, signUpUrl, isLoginNameNeeded,
    	// serviceType, serviceOrder, publicKey, serviceCode, aliasName, isAppAccount,
    	// isServiceOrg, parentServiceOrgType, parentAppAccOrgType, service. Fields not written:
    	// serviceId, displayName, description, readOnlyUrl, the registration and public flags, and
    	// the two account types. Because webUrl goes out as DOMAIN_NAME, passing these properties
    	// back through initialize would not restore WEB_URL.
    	p.setProperty ("SERVICE_NAME", this.serviceName);
    	p.setProperty ("DOMAIN_NAME", this.webUrl);
    	p.setProperty ("HOME_PAGE", this.homePage);
    	p.setProperty ("SIGNUP_URL", signUpUrl + "");
    	p.setProperty ("LOGINNAME", isLoginNameNeeded + "");
    	p.setProperty ("SERVICE_TYPE", this.serviceType + "");    
    	p.setProperty ("SERVICE_ORDER", this.serviceOrder + "");   
    	p.setProperty ("PUBLIC_KEY", this.publicKey + "");   
    	p.setProperty ("SERVICE_CODE", this.serviceCode + "");
        p.setProperty ("ALIAS_NAME", this.aliasName + "");
        p.setProperty ("APPACCOUNT_SERVICE", this.isAppAccount + "");
        p.setProperty ("SOID_SERVICE", this.isServiceOrg + "");
        p.setProperty ("PARENT_SORG_TYPE", this.parentServiceOrgType +"");
        p.setProperty ("PARENT_APP_TYPE", this.parentAppAccOrgType +"");
        p.setProperty ("SERVICE", this.service + "");
    	return p;
    }
    
	public static void main (String s[]) {
		
		
	}
	
	
	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getServiceCode() {
		return this.serviceCode;
	}
        
	public String getService() {
		return this.service;
	}

	public void setServiceCode(String code) {
		this.serviceCode = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getWebUrl() {
		return webUrl;
	}
	
	public String getRoUrl() {
		// Falls back to the web URL when no RO_WEB_URL was given.
		return readOnlyUrl != null ? readOnlyUrl : getWebUrl();
	}

	public String getSignUpUrl() {
		return this.signUpUrl;
	}

	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}

	public String getHomePage() {
		return homePage;
	}

	public void setHomePage(String homePage) {
		this.homePage = homePage;
	}

	public boolean isAllowRegistration() {
		return allowRegistration;
	}

	public void setAllowRegistration(boolean allowRegistration) {
		this.allowRegistration = allowRegistration;
	}

	public boolean isPublic() {
		return isPublic;
	}

	public void setPublic(boolean isPublic) {
		this.isPublic = isPublic;
	}

	public int getServiceId() {
		return serviceId;
	}
	
	public void setServiceId(int serviceId) {
		this.serviceId = serviceId;
	}
	
	public boolean isAutoRegistration() {
		return autoRegistration;
	}

	public void setAutoRegistration(boolean auto) {
		this.autoRegistration = auto;
	}
	
	public String getHostName() {
		return hostName;
	}
	
	public String getHostNameWithPort() {
		return hostNameWithPort;
	}
	
	/**
	 * Delegates to IAMUtil.getDomain, which fills hostName; getHostWithPort below fills
	 * hostNameWithPort.
	 */
	static String getHost(String completeURL) {
		return IAMUtil.getDomain(completeURL);
	}
	
	public static String getHostWithPort(String completeURL) {
		if(completeURL == null) {
			return null;
		}
		String domain = completeURL.startsWith("http://") ? completeURL.substring("http://".length()) : completeURL;
		// Tests completeURL, not domain, so at most one prefix is ever removed.
		domain = completeURL.startsWith("https://") ? completeURL.substring("https://".length()) : domain;
		int index = domain.indexOf('/');
		domain = index != -1 ? domain.substring(0, index) : domain;
		return domain;
	}
	
	public boolean isLoginNameNeeded() {
		return isLoginNameNeeded; 
	}
	
	public String getPublicKey() {
		 return this.publicKey;
	}
	
	/**
	 * Unlike the other setters, this one also writes the key into the inherited data map, so the
	 * map and the field agree.
	 */
	public void setPublicKey(String pk) {
		 // The map is written before the field; the two end up agreeing only if the put succeeds.
		 data.put("PUBLIC_KEY", pk);
		 publicKey = pk;
	}
	
	public int getServiceType() {
		return serviceType;
	}
	
	/**
	 * Any int is accepted here; it is not checked against the six type constants.
	 */
	public void setServiceType(int serviceType) {
		this.serviceType = serviceType;
	}
	
	public int getServiceOrder() {
		return this.serviceOrder;	
	}	

	public void setServiceOrder(int order) {
		this.serviceOrder = order;
	}

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    public String getAliasName() {    
        return this.aliasName;
    }
    
    public boolean isServiceOrgEnabled() {
    	return this.isServiceOrg;
    }
    
	public boolean isAppAccountEnabled() {
		return this.isAppAccount;
	}
	
	public int getServiceOrgAccountType() {
		return this.serviceOrgAccountType;
	}
        
        /**
         * Returns -1 when APP_ACC_ACCOUNT_TYPE was absent at initialize, but 1 if initialize never
         * ran.
         */
        public int getAppaccAccountType() {
		return this.appAccAccountType;
	}
        
        /**
         * Same pattern: -1 if PARENT_SORG_TYPE was missing during initialize, and the field
         * default of 1 if initialize was never called.
         */
        public int getParentServiceOrgType() {
		return this.parentServiceOrgType;
	}

        public int getParentAppAccountOrgType() {
		return this.parentAppAccOrgType;
	}
}
