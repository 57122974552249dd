package com.adventnet.iam;

import java.util.HashMap;
import java.util.Map;

/**
 * This class represents an email of a contact.
 */
public class ContactEmail extends VO {
    @SuppressWarnings("CanBeFinal")
    private long contactId = -1L;
    @SuppressWarnings("CanBeFinal")
    private long ZID = -1L;
    private long contactZUID = -1L;
    @SuppressWarnings("CanBeFinal")
    private int contactEmailStatus = PRIMARY;
    @SuppressWarnings("CanBeFinal")
    private String emailId = null;
    private long createdTime = -1L;

    private long updatedTime = -1L;
    private int usageCount = 0;

    /**
     * Status codes: 0 is the primary email, 1 is a secondary email, and 2 through 9 are
     * instant-messaging ids. isEmail is true only for 0 and 1.
     */
    public final static int PRIMARY = 0;
    public final static int SECONDARY = 1;
    public final static int AOL_IM = 2;
    public final static int ICQ_IM = 3;
    public final static int MSN_IM = 4;
    public final static int YAHOO_IM = 5;
    public final static int JABBER_IM = 6;
    public final static int SKYPE_IM = 7;
    public final static int GOOGLE_IM = 8;
    public final static int OTHER_IM = 9;
    /**
     * Creates ContactEmail Object
     */
    public ContactEmail() {
    }


    public ContactEmail(Map<String, Object> map) {
        super(map);
        initialize(map);
    }

    /**
     * Creates ContactEmail Object for the given contactId,ZUID,emailId
     */
    public ContactEmail(long contactId, long ZID, String emailId) {
        // This constructor does not go through super(map). VO's own initialize is still reached
        // through the super.initialize call at the end of initialize(Map). With no
        // CONTACT_EMAIL_STATUS key, the status stays PRIMARY.
        Map<String, Object> map = new HashMap<>();
        map.put("CONTACT_EMAIL_ID", emailId);
        map.put("ZID", ZID);
        map.put("CONTACT_ID", contactId);
        initialize(map);
    }

    /**
     * Creates ContactEmail Object for the given contactId,ZUID,emailId and Status
     */
    public ContactEmail(long contactId, long ZID, String emailId, int contactEmailStatus) {
        Map<String, Object> map = new HashMap<>();
        map.put("CONTACT_EMAIL_ID", emailId);
        map.put("ZID", ZID);
        map.put("CONTACT_ID", contactId);
        map.put("CONTACT_EMAIL_STATUS", contactEmailStatus);
        initialize(map);
    }

    /**
     * Creates ContactEmail Object for the given contactZUID,emailId and Status
     */
    public ContactEmail(long contactZUID, String emailId, int contactEmailStatus) {
        Map<String, Object> map = new HashMap<>();
        map.put("CONTACT_EMAIL_ID", emailId);
        map.put("CONTACT_ZUID", contactZUID);
        map.put("CONTACT_EMAIL_STATUS", contactEmailStatus);
        initialize(map);
    }

    /**
     * Initializes the map value into the Object.<br><br>
     * This method have these keys <br><br>
     * emailId,contactId,contactZID,ZUID,status
     *
     * @param map
     */
    public void initialize(Map<String, Object> map) {
        // ZID and CONTACT_ID are read in both branches. Each branch sets only its own fields and
        // leaves the rest unchanged. A CONTACT_AUTO_ID map never sets contactZUID or createdTime.
        // Any other map never sets updatedTime or usageCount.
        this.ZID = getLong(map, "ZID", -1L);
        this.contactId = getLong(map, "CONTACT_ID", -1L);
        // Maps carrying CONTACT_AUTO_ID use a different set of column names.
        if (map.containsKey("CONTACT_AUTO_ID")) {
            this.emailId = (String) map.get("EMAIL_ID");
            this.ZID = getLong(map, "ZID", -1L);
            // If TYPE is missing, the status falls back to its current value, which is PRIMARY on
            // a new object.
            this.contactEmailStatus = getInteger(map, "TYPE", this.contactEmailStatus);
            this.updatedTime = getLong(map, "UPDATED_TIME", -1L);
            this.usageCount = getInteger(map, "USAGE_COUNT", 0);
        } else {
            this.emailId = (String) map.get("CONTACT_EMAIL_ID");
            this.contactZUID = getLong(map, "CONTACT_ZUID", -1L);
            this.contactEmailStatus = getInteger(map, "CONTACT_EMAIL_STATUS", this.contactEmailStatus);
            this.createdTime = getLong(map, "CREATED_TIME", -1L);
        }
        super.initialize(map);

    }

    /**
     * Parses the form that toString writes: fields separated by <cml> in the order ZID, email,
     * status, contactId, contactZUID, createdTime. A key is added only for each position that is
     * present. For example, "5<cml>a@b<cml>1" gives ZID 5, email a@b and status 1, while contactId
     * stays -1. String.split drops trailing empty fields, and a value made only of separators
     * splits to an empty array.
     */
    @Override
    public void initialize(String value) {
        if (value == null || value.trim().equals("")) {
            return;
        }
        String[] args = value.split("<cml>");
        if (args.length == 0) {
            return;
        }
        Map<String, Object> m = new HashMap<>();
        if (args.length > 0) {
            m.put("ZID", getLong(args[0]));
        }
        if (args.length > 1) {
            m.put("CONTACT_EMAIL_ID", args[1]);
        }
        if (args.length > 2) {
            m.put("CONTACT_EMAIL_STATUS", getInteger(args[2]));
        }
        if (args.length > 3) {
            m.put("CONTACT_ID", getLong(args[3]));
        }
        if (args.length > 4) {
            m.put("CONTACT_ZUID", getLong(args[4]));
        }
        if (args.length > 5) {
            m.put("CREATED_TIME", getLong(args[5]));
        }
        initialize(m);
    }

    /**
     * Returns the map object of this ContactEmail.<br>
     * This method have these keys <br><br>
     * CONTACT_ID,ZID,CONTACT_ZUID,CONTACT_EMAIL_STATUS,CONTACT_EMAIL_ID,CREATED_TIME
     *
     * @return <VO>Map</VO> the map object of ContactEmail
     */
    public Map<String, Object> getData() {
        // Always emits the key set of the branch without CONTACT_AUTO_ID. updatedTime and
        // usageCount are not included, so they do not survive a round trip through this map.
        Map<String, Object> map = new HashMap<>();
        map.put("ZID", ZID);
        map.put("CONTACT_ID", contactId);
        map.put("CONTACT_ZUID", contactZUID);
        map.put("CONTACT_EMAIL_ID", emailId);
        map.put("CONTACT_EMAIL_STATUS", contactEmailStatus);
        map.put("CREATED_TIME", createdTime);
        return map;
    }

    /**
     * Returns the String object of this ContactEmail.<br>
     * This method join the argument in this order <br><br>
     * ZID,CONTACT_EMAIL_ID,CONTACT_EMAIL_STATUS,CONTACT_ID,CONTACT_ZUID,CREATED_TIME
     *
     * @return <VO>String</VO> the String object of ContactEmail
     */
    public String toString() {
        // The field order must match initialize(String), which reads the fields back by position.
        return concat("<cml>", new Object[]{ZID, emailId, contactEmailStatus, contactId, contactZUID, createdTime});
    }


    /**
     * Sets the email of the user
     *
     * @param emailId email Id to be set.
     */
    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    /**
     * Returns the email Id of the ContactEmail
     *
     * @return emailId email Id of the ContactEmail
     */
    public String getEmailId() {
        return emailId;
    }

    /**
     * To set the created time
     *
     * @param createdTime
     */
    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    /**
     * To get the created time of the ContactEmail
     *
     * @return createdTime
     */
    public long getCreatedTime() {
        return createdTime;
    }

    /**
     * To set the contact id
     */
    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    /**
     * To get the contact id of the ContactEmail
     *
     * @return contact id
     */
    public long getContactId() {
        return contactId;
    }

    /**
     * To set the contact ZUID
     */
    public void setContactZUID(long contactZUID) {
        this.contactZUID = contactZUID;
    }

    /**
     * To get the contact ZUID of the ContactEmail
     *
     * @return contact ZUID
     */
    public long getContactZUID() {
        return contactZUID;
    }

    /**
     * To set the ContactEmail status
     *
     * @param contactEmailStatus
     */
    public void setStatus(int contactEmailStatus) {
        this.contactEmailStatus = contactEmailStatus;
    }

    /**
     * To get the ContactEmail status of the ContactEmail
     *
     * @return ContactEmail status
     */
    public int getStatus() {
        return contactEmailStatus;
    }

    /**
     * To set the ZUID of the user
     */
    public void setZID(long ZID) {
        this.ZID = ZID;
    }

    /**
     * To get the Zuid of the user of the ContactEmail
     *
     * @return user ZUID
     */
    public long getZID() {
        return ZID;
    }

    public boolean isPrimary() {
        return contactEmailStatus == PRIMARY;
    }

    public boolean isSecondary() {
        return contactEmailStatus == SECONDARY;
    }

    /**
     * IM entries (status 2 to 9) are not counted as email addresses. The static overload applies
     * the same rule to a raw status code.
     */
    public boolean isEmail() {
        return isPrimary() || isSecondary();
    }

    public static boolean isEmail(int status) {
        return status == PRIMARY || status == SECONDARY;
    }
}
