/*
 * Carries the email address and user name of an org's KYC contact as a value object, filled from a
 * map by initialize and written back by getData under the same two keys.
 */
package com.adventnet.iam;

import java.util.HashMap;
import java.util.Map;

public class ServiceOrgKYCContact extends VO
{
    private String emailId = null;
    private String userName = null;

    public ServiceOrgKYCContact()
    {

    }

    public ServiceOrgKYCContact(Map<String, Object> values)
    {
        super(values);
        initialize(values);
    }

    @Override
    public void initialize(Map<String, Object> values)
    {
        // Both values are cast to String, so a value of another type under either key throws
        // ClassCastException, while a missing key leaves the field null.
        setEmailId((String) values.get("EMAIL_ID"));
        setUserName((String) values.get("USERNAME"));
        super.initialize(values);
    }

    public ServiceOrgKYCContact setEmailId(String emailId)
    {
        this.emailId = emailId;
        return this;
    }

    public String getEmailId()
    {
        return this.emailId;
    }

    public ServiceOrgKYCContact setUserName(String userName)
    {
        this.userName = userName;
        return this;
    }

    public String getUserName()
    {
        return this.userName;
    }

    @Override
    public Map<String, Object> getData()
    {
        Map<String, Object> attrMap = new HashMap<>();
        attrMap.put("EMAIL_ID", this.emailId);
        attrMap.put("USERNAME", this.userName);
        return attrMap;
    }
}
