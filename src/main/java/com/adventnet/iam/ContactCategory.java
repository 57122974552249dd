package com.adventnet.iam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//TODO: Consider thread-safe

/**
 * This class represents a contact category of a user.
 */

public class ContactCategory extends VO{
    /**
     * -1 for ZUID and categoryId and a null name mean the value was never set. Both the
     * no-argument constructor and the map constructor start from these defaults.
     */
    private long ZUID = -1;
    private String name = null;
    private List<UserContact> contacts = null;
    private long categoryId = -1;
    private int status = 0;

    /**
     * <br>The constant  used to deal with Status as normal.
     */
    public static final int NORMAL = 0;

    /**
     * <br>The constant  used to deal with Status for deleting.
     */
    public static final int DELETED = 1;

    /**
     * To create a ContactCategory object with the given details.
     */
    public ContactCategory(long ZUID, long categoryId, String name) {
        this.categoryId = categoryId;
        this.ZUID = ZUID;
        this.name = name;
    }

    /**
     * To create a ContactCategory object with the given details.
     */
    public ContactCategory(long ZUID, long categoryId, String name, List<UserContact> contacts) {
        this.categoryId = categoryId;
        this.ZUID = ZUID;
        this.name = name;
        this.contacts = contacts;
    }

    public ContactCategory(Map<String, Object> map) {
        super(map);
        initialize(map);
    }

    public ContactCategory() {

    }

    /**
     * @param map
     */
    public void initialize(Map<String, Object> map) {
        super.initialize(map);
        // ZID takes precedence over ZUID. getData writes both keys with the same value, so a map
        // it produced reads back the same ZUID either way.
        if (map.containsKey("ZID")) {
            ZUID = getLong(map.get("ZID"));
        } else {
            ZUID = getLong(map.get("ZUID"));
        }
        categoryId = getLong(map.get("CATEGORY_ID"));
        name = (String) map.get("CATEGORY_NAME");
        // Contacts are read from CONTACTS, which is the key that getData and setContacts write,
        // falling back to the class-name key. A missing STATUS is read as NORMAL.
        if (map.containsKey("CONTACTS")) {
            contacts = (List<UserContact>) map.get("CONTACTS");
        } else {
            contacts = (List<UserContact>) map.get("com.adventnet.iam.UserContact");
        }
        status = map.get("STATUS") != null ? (int) getLong(map.get("STATUS")) : NORMAL;

    }

    /**
     * The Data map has the keys as follows.
     * <b>ZID</b>, <b>ZUID</b>, <b>CATEGORY_ID</b>, <b>CATEGORY_NAME</b>, <b>CONTACTS</b>, <b>STATUS</b>
     * <br/><br>
     */
    public Map<String, Object> getData() {
        Map<String, Object> map = new HashMap<>();
        map.put("ZID", ZUID); // no i18n
        map.put("ZUID", ZUID);
        map.put("CATEGORY_ID", categoryId);
        map.put("CATEGORY_NAME", name);
        if (contacts != null) {
            map.put("CONTACTS", contacts);
        }
        // STATUS is written only when it is not NORMAL, so a reader must treat a missing STATUS as
        // NORMAL (0).
        if (status != NORMAL) {
            map.put("STATUS", status);
        }
        return map;
    }


    /**
     * Returns the ZUID value
     * @return ZUID
     */
    public long getZUID() {
        return ZUID;
    }

    /**
     * Sets the ZUID value
     * @param ZUID The ZUID value
     */
    public void setZUID(long ZUID) {
        this.ZUID = ZUID;
    }

    /**
     * Returns the Name value
     * @return Name
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the Name value
     * @param name The Name value
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the CategoryId value
     * @return categoryId
     */
    public long getCategoryId() {
        return categoryId;
    }

    /**
     * Sets the CategoryId value
     * @param categoryId The CategoryId value
     */
    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * Returns the Status value
     * @return status
     */
    public int getStatus() {
        return status;
    }

    /**
     * Sets the Status value
     * @param status The Status value
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Returns true if this category is deleted, otherwise false.
     *
     * @return true if this category is deleted, otherwise false.
     */
    public boolean isDeleted() {
        return status == DELETED;
    }

    /**
     * Returns the List of Contacts value
     *
     * @return contacts
     */
    public List<UserContact> getContacts() {
        return contacts;
    }

    /**
     * Sets the contact value into the object.
     */
    public void setContacts(List<UserContact> ucList) {
        this.contacts = ucList;
        // Also stores the list in the inherited data map. getData ignores that map and builds a
        // new one.
        this.data.put("CONTACTS", this.contacts);
    }

    /**
     * Adds the contact into the object.
     */
    public void addContact(UserContact uc) {
        if (uc != null) {
            if (contacts == null) {
                contacts = new ArrayList<>();
            }
            this.contacts.add(uc);
        }
        // Runs even when uc is null, so CONTACTS in data can map to null when no contact has been
        // added yet.
        this.data.put("CONTACTS", this.contacts);
    }

    /**
     * To check whether the contact is present in the category.
     *
     * @param contactId
     *
     * @return true if contact is present, otherwise false.
     */
    public boolean isContactPresent(long contactId) {
        // A category with no contact list reports every contact as absent instead of failing.
        if (contacts == null) {
            return false;
        }
        for (UserContact uc : contacts) {
            if (uc.getContactId() == contactId) {
                return true;
            }
        }
        return false;
    }

    /**
     * To check whether the contact is present in the category.
     *
     * @param emailId
     *
     * @return true if contact is present, otherwise false.
     */
    public boolean isContactPresent(String emailId) {
        if (contacts == null) {
            return false;
        }
        for (UserContact uc : contacts) {
            // The comparison ignores case. A null emailId never matches, because equalsIgnoreCase
            // returns false for null.
            if (uc.getPrimaryEmail().equalsIgnoreCase(emailId)) {
                return true;
            }
        }
        return false;
    }
}
