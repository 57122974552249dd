/*
 * Holds an org's KYC record: ids, a reference org, employee count and industry sector data, filled
 * from a string-keyed map. initialize reads each key, with sector values handled by a private
 * helper, and getData writes a narrower map that leaves out the two sector type numbers. The
 * linked KYC contact is not part of the map; getKYCContact fetches it lazily through the
 * service-org API using the zsoid, org type and zuid already loaded, so it only works after
 * initialize or the setters have set those ids.
 */
package com.adventnet.iam;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ServiceOrgKYC extends VO
{
    private static final Logger LOGGER = Logger.getLogger(ServiceOrgKYC.class.getName());
    
    private long zsoid = -1;
    private int orgType = -1;
    private long zuid = -1;
    private long referenceZsoid = -1;
    private int referenceOrgType = -1;
    private int employeeCount = -1;
    private String industrySector = null;
    private String industrySubSector = null;
    /**
     * Set only after a lookup completes without an exception, so a stored result, even null, is
     * not fetched again.
     */
    private boolean isKYCContactInitialised = false;
    private ServiceOrgKYCContact kycContact = null;
    private int industrySectorType = -1;
    private int industrySubSectorType= -1;

    public ServiceOrgKYC()
    {
    }

    public ServiceOrgKYC(Map<String, Object> values)
    {
        super(values);
        initialize(values);
    }

    @Override
    public void initialize(Map<String, Object> values)
    {
        setZSOID(getLongValue(values, "ZSOID", -1));
        setOrgType(getInteger(values, "ORG_TYPE", -1));
        setZuid(getLongValue(values, "ZUID", -1));
        setReferenceZsoid(getLongValue(values, "REFERENCE_ZSOID", -1));
        setReferenceOrgType(getInteger(values, "REFERENCE_ORG_TYPE", -1));
        setEmployeeCount(getInteger(values, "EMPLOYEE_COUNT", -1));
        setIndustrySectorData(values);
        super.initialize(values);
    }

    public ServiceOrgKYC setZSOID(long id)
    {
        this.zsoid = id;
        return this;
    }

    public long getZSOID()
    {
        return this.zsoid;
    }

    public ServiceOrgKYC setOrgType(int orgType)
    {
        this.orgType = orgType;
        return this;
    }

    public int getOrgType()
    {
        return this.orgType;
    }

    public ServiceOrgKYC setZuid(long id)
    {
        this.zuid = id;
        return this;
    }

    public long getZuid()
    {
        return this.zuid;
    }

    public ServiceOrgKYC setReferenceZsoid(long id)
    {
        this.referenceZsoid = id;
        return this;
    }

    public long getReferenceZsoid()
    {
        return this.referenceZsoid;
    }

    public ServiceOrgKYC setReferenceOrgType(int orgType)
    {
        this.referenceOrgType = orgType;
        return this;
    }

    public int getReferenceOrgType()
    {
        return this.referenceOrgType;
    }

    public ServiceOrgKYC setEmployeeCount(int count)
    {
        this.employeeCount = count;
        return this;
    }

    public int getEmployeeCount()
    {
        return this.employeeCount;
    }
    
    private ServiceOrgKYC setIndustrySectorData(Map<String, Object> values)
    {
        // Both type numbers are parsed from the text of the map value, so a missing key hands the
        // string "null" to IAMUtil.getInt; these fields are assigned on every call, replacing the
        // declared -1.
        industrySectorType = IAMUtil.getInt(String.valueOf(values.get("INDUSTRY_SECTOR_TYPE")));
        industrySubSectorType = IAMUtil.getInt(String.valueOf(values.get("INDUSTRY_SUB_SECTOR_TYPE")));
        // Any non-null value is converted with toString, and a missing key gives null.
        industrySector = values.get("INDUSTRY_SECTOR") != null ? values.get("INDUSTRY_SECTOR").toString() : null;
        industrySubSector = values.get("INDUSTRY_SUB_SECTOR") != null ? values.get("INDUSTRY_SUB_SECTOR").toString() : null;
        return this;
    }

    public String getIndustrySector()
    {
        return this.industrySector;
    }

    public String getIndustrySubSector()
    {
        return this.industrySubSector;
    }
    
    public int getIndustrySectorType()
    {
        return this.industrySectorType;
    }

    public int getIndustrySubSectorType()
    {
        return this.industrySubSectorType;
    }
    
    @Override
    public Map<String, Object> getData()
    {
        // INDUSTRY_SECTOR_TYPE and INDUSTRY_SUB_SECTOR_TYPE are not written, so a map from here
        // fed back to the map constructor does not carry the parsed type numbers.
        Map<String, Object> attrMap = new HashMap<>();
        attrMap.put("ZSOID", this.zsoid);
        attrMap.put("ORG_TYPE", this.orgType);
        attrMap.put("ZUID", this.zuid);
        attrMap.put("REFERENCE_ZSOID", this.referenceZsoid);
        attrMap.put("REFERENCE_ORG_TYPE", this.referenceOrgType);
        attrMap.put("EMPLOYEE_COUNT", this.employeeCount);
        attrMap.put("INDUSTRY_SECTOR", this.industrySector);
        attrMap.put("INDUSTRY_SUB_SECTOR", this.industrySubSector);
        return attrMap;
    }

    public ServiceOrgKYCContact getKYCContact()
    {
        if (!isKYCContactInitialised) {
            try {
                // Without a zsoid and org type there is nothing to look up, so null is returned
                // and the flag stays false, letting a later call try again once the ids are set;
                // zuid may still be -1 when passed.
                if (zsoid == -1 || orgType == -1) {
                    return null;
                }
                kycContact = IAMProxy._getIAMInstance().getServiceOrgAPI().getServiceOrgKYCContact(orgType, zsoid, zuid);
                isKYCContactInitialised = true;
            }
            catch (Exception ex) {
                // A failed lookup is logged and the flag stays false, so the next call retries;
                // meanwhile whatever kycContact already held, null on a first failure, is
                // returned.
                LOGGER.log(Level.WARNING, null, ex);
            }
        }
        return kycContact;
    }
}
