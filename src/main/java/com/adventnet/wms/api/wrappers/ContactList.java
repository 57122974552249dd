package com.adventnet.wms.api.wrappers;

import com.adventnet.wms.common.HttpDataWraper;

import java.util.ArrayList;
import java.util.List;

/**
 * Defines the list that holds the details of a contact.
 * */
public class ContactList {

    /**
     * Contacts keep insertion order, and duplicates are not checked.
     */
    private final List<ContactData> contactList = new ArrayList<>();

    /**
     * Use to add contact data to the list.
     * @param contactData The details of an item.
     */
    public void addContactItem(ContactData contactData)
    {
        this.contactList.add(contactData);
    }

    /**
     * Use to get the contact list as serialized data.
     * @return The serialized data of an item.
     */
    public List<String> getSerializedEventData()
    {
        // There is one serialized string per contact, in insertion order; an empty list gives an
        // empty result.
        List<String> serializedData = new ArrayList<>();
        for(ContactData subItem : this.contactList)
        {
            ArrayList<String> subItemList = new ArrayList<>();
            // The positions are the format. These eight fields must stay in this order, since each
            // one is identified only by its index.
            subItemList.add(subItem.getSubscribeToWmsid());
            subItemList.add(String.valueOf(subItem.getSubscribeUntil()));
            subItemList.add(String.valueOf(subItem.isMyContact()));
            subItemList.add(String.valueOf(subItem.isCarriesMyContact()));
            subItemList.add(subItem.getCName());
            subItemList.add(String.valueOf(subItem.getUsageCount()));
            subItemList.add(subItem.getEmailId());
            subItemList.add(subItem.getAddInfo());
            serializedData.add(HttpDataWraper.getString(subItemList));
        }
        return serializedData;
    }

    public boolean isEmpty(){
        return contactList.isEmpty();
    }
}
