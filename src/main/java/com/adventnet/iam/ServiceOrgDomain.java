/*
 * Holds one domain row of a service org as a value object, filled from a string-keyed map and
 * turned back into one. initialize reads nine keys, each with a fallback equal to the field's
 * declared default, and getData writes the same nine keys, so a map from getData can feed the map
 * constructor. The two convenience constructors build a small map and send it through initialize,
 * so every field not in that map takes its fallback. Setters other than setZSOID return this for
 * chaining.
 */
package com.adventnet.iam;

import java.util.HashMap;
import java.util.Map;

public class ServiceOrgDomain extends VO
{
    private long zsoid = -1;
    private int orgType = -1;
    private String domain = null;
    private boolean isPrimary = false;
    /**
     * A domain counts as verified unless the map says otherwise, and environment starts at 1
     * rather than at a -1 sentinel like the ids and timestamps.
     */
    private boolean isVerified = true;
    private int domainType = 0;
    private int environment = 1;
    private long modifiedTime = -1;
    private long createdTime = -1;

    public ServiceOrgDomain()
    {
    }

    public ServiceOrgDomain(Map<String, Object> values)
    {
        super(values);
        initialize(values);
    }

    /**
     * Builds only a three-key map and skips super(values); ZSOID, ORG_TYPE, verification,
     * environment and both timestamps come from the fallbacks passed in initialize.
     */
    public ServiceOrgDomain(String domain, boolean isPrimary, int domainType)
    {
        Map<String, Object> input = new HashMap<>(3);
        input.put("DOMAIN", domain);
        input.put("IS_PRIMARY", isPrimary);
        input.put("DOMAIN_TYPE", domainType);
        initialize(input);
    }

    /**
     * Same as the three-argument form but without DOMAIN_TYPE, so the domain type falls back to 0
     * and isDomain reports false.
     */
    public ServiceOrgDomain(String domain, boolean isPrimary)
    {
        Map<String, Object> input = new HashMap<>(2);
        input.put("DOMAIN", domain);
        input.put("IS_PRIMARY", isPrimary);
        initialize(input);
    }

    @Override
    public void initialize(Map<String, Object> values)
    {
        setZSOID(getLongValue(values, "ZSOID", -1));
        setOrgType(getInteger(values, "ORG_TYPE", -1));
        // DOMAIN is cast directly, so a non-String value there throws ClassCastException, while a
        // missing key leaves the domain null.
        setDomain((String) values.get("DOMAIN"));
        setPrimary(getBooleanValue(values, "IS_PRIMARY", false));
        setVerified(getBooleanValue(values, "IS_VERIFIED", true));
        setDomainType(getInteger(values, "DOMAIN_TYPE", 0));
        setEnvironment(getInteger(values, "ENVIRONMENT", 1));
        setModifiedTime(getLongValue(values, "MODIFIED_TIME", -1));
        setCreatedTime(getLongValue(values, "CREATED_TIME", -1));
        super.initialize(values);
    }

    public long getZSOID()
    {
        return this.zsoid;
    }

    /**
     * Returns nothing, unlike the other setters, so it cannot be chained.
     */
    public void setZSOID(long id)
    {
        this.zsoid = id;
    }

    public int getOrgType()
    {
        return this.orgType;
    }

    public ServiceOrgDomain setOrgType(int orgType)
    {
        this.orgType = orgType;
        return this;
    }

    public String getDomain()
    {
        return this.domain;
    }

    public ServiceOrgDomain setDomain(String domain)
    {
        this.domain = domain;
        return this;
    }

    public boolean isPrimary()
    {
        return this.isPrimary;
    }

    public ServiceOrgDomain setPrimary(boolean isPrimary)
    {
        this.isPrimary = isPrimary;
        return this;
    }

    public boolean isVerified()
    {
        return this.isVerified;
    }

    public ServiceOrgDomain setVerified(boolean isVerified)
    {
        this.isVerified = isVerified;
        return this;
    }

    public long getModifiedTime()
    {
        return this.modifiedTime;
    }

    public ServiceOrgDomain setModifiedTime(long modifiedTime)
    {
        this.modifiedTime = modifiedTime;
        return this;
    }

    public long getCreatedTime()
    {
        return this.createdTime;
    }

    public ServiceOrgDomain setCreatedTime(long createdTime)
    {
        this.createdTime = createdTime;
        return this;
    }

    @Override
    public Map<String, Object> getData()
    {
        Map<String, Object> attrMap = new HashMap<>(5);
        attrMap.put("ZSOID", this.zsoid);
        attrMap.put("ORG_TYPE", this.orgType);
        attrMap.put("DOMAIN", this.domain);
        attrMap.put("IS_PRIMARY", this.isPrimary);
        attrMap.put("IS_VERIFIED", this.isVerified);
        attrMap.put("DOMAIN_TYPE", this.domainType);
        attrMap.put("ENVIRONMENT", this.environment);
        attrMap.put("MODIFIED_TIME", modifiedTime);
        attrMap.put("CREATED_TIME", createdTime);
        return attrMap;
    }

    public int getDomainType()
    {
        return domainType;
    }

    public ServiceOrgDomain setDomainType(int domainType)
    {
        this.domainType = domainType;
        return this;
    }

    /**
     * True only for domain type 1; the default 0, and any other value, give false.
     */
    public boolean isDomain()
    {
        return domainType == 1;
    }
    
    public int getEnvironment()
    {
        return this.environment;
    }
    
    public ServiceOrgDomain setEnvironment(int environment)
    {
        this.environment = environment;
        return this;
    }
}
