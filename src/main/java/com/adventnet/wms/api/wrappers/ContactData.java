package com.adventnet.wms.api.wrappers;

import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.exception.WMSException;

import java.util.Hashtable;

/**
 * Defines the contact data that holds the details of a contact.
 *
 */
public class ContactData {
    /**
     * Fields are final and set once in the constructor; only addInfo refers to a mutable table.
     */
    private final String subscribeToWmsid;
    private final long subscribeUntil;
    private final boolean isMyContact;
    private final boolean carriesMyContact;
    private final String cname;
    private final long usageCount;
    private final String emailId;
    private final Hashtable<String, String> addInfo;

    /**
     * The limit applies to the length of the serialized addInfo string in chars, not bytes. A
     * length of exactly 1024 is accepted and 1025 throws.
     */
    private static final int SIZE = 1024; // 1 KB

    /**
     * Constructor definition.
     * @param subscribeToWmsid The WMSID for the contact(subscription key).
     * @param subscribeUntil The time until which the contact has to be subscribed.
     * @param isMyContact Whether the contact has to be carrying my contact info.
     * @param carriesMyContact Whether the contact is carryingMyContact or not.
     * @param cname The contact name.
     * @param usageCount The usage count of the contact.
     * @param emailId The contact email id.
     * @throws WMSException The Wrapper with information about various issues.
     */
    public ContactData(String subscribeToWmsid, long subscribeUntil, boolean isMyContact,
                       boolean carriesMyContact, String cname, long usageCount, String emailId) throws WMSException
    {
        // Passing null addInfo skips the size check; getAddInfo then serializes an empty table
        // instead.
        this(subscribeToWmsid, subscribeUntil, isMyContact, carriesMyContact, cname, usageCount, emailId, null);
    }

    /**
     * Constructor definition.
     * <br/><br/>
     * <b>Note:</b>
     *   *The limit for additional hashtable info must be in 1KB.
     * @param subscribeToWmsid The WMSID for the contact(subscription key).
     * @param subscribeUntil The time until which the contact has to be subscribed.
     * @param isMyContact Whether the contact has to be carrying my contact info.
     * @param carriesMyContact Whether the contact is carryingMyContact or not.
     * @param cname The contact name.
     * @param usageCount The usage count of the contact.
     * @param emailId The contact email id.
     * @param addInfo The additional info data associated with the contact.
     * @throws WMSException The Wrapper with information about various issues.
     */
    public ContactData(String subscribeToWmsid, long subscribeUntil, boolean isMyContact,
                       boolean carriesMyContact, String cname, long usageCount, String emailId, Hashtable<String, String> addInfo) throws WMSException
    {
        this.subscribeToWmsid=subscribeToWmsid;
        this.subscribeUntil=subscribeUntil;
        this.isMyContact=isMyContact;
        this.carriesMyContact=carriesMyContact;
        this.cname=cname;
        this.usageCount=usageCount;
        this.emailId=emailId;
        // The other fields are already assigned at this point, but throwing here means the object
        // is never returned.
        if(addInfo!=null && HttpDataWraper.getString(addInfo).length() > SIZE){
            throw new WMSException("Add Info size: "+ CommonUtil.getMemSize(HttpDataWraper.getString(addInfo).length())+", Which must be less than 1KB");
        }
        // The table is stored as passed, not copied, so entries added to it afterwards are not
        // checked against SIZE.
        this.addInfo=addInfo;
    }

    /**
     * Use to get the WMSID for the subscription key.
     * @return WMSID for the contact.
     */
    public String getSubscribeToWmsid()
    {
        return subscribeToWmsid;
    }

    /**
     * Use to get the time until which the contact has to be subscribed.
     * @return long value which represents the duration for subscription.
     */
    public long getSubscribeUntil()
    {
        return this.subscribeUntil;
    }

    /**
     * Use to know whether WMS needs to carry my contact info.
     * @return true if need to carry myContact, false otherwise.
     */
    public boolean isMyContact()
    {
        return  this.isMyContact;
    }

    /**
     * Use to know whether WMS needs to carry the contact info.
     * @return true if need to carry whomSubscrtibing contacts, false otherwise.
     */
    public boolean isCarriesMyContact()
    {
        return  this.carriesMyContact;
    }

    /**
     * Use to get the contact name.
     * @return the name of contact.
     */
    public String getCName()
    {
        return this.cname;
    }

    /**
     * Use to get the usage count key.
     * @return the usageCount.
     */
    public long getUsageCount()
    {
        return  this.usageCount;
    }

    /**
     * Use to get the contact E-mail id.
     * @return the emailId for contact.
     */
    public String getEmailId()
    {
        return this.emailId;
    }

    /**
     * Use to get the additional info.
     * @return The additional Info as <i>String</i>
     */
    public String getAddInfo()
        {
        // Null never reaches the caller: a missing table serializes as an empty one, so
        // ContactList always gets a value for this position.
        if(addInfo != null){
                    return HttpDataWraper.getString(this.addInfo);
                }
                else{
                    return HttpDataWraper.getString(new Hashtable<String, String>());
                }
    }
}
