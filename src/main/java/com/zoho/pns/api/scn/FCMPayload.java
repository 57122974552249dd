/*
 * Wraps a string table of FCM notification fields with one getter per fixed key, all reading the
 * table handed to the constructor. getBadge and getExpiryTime parse their values as integers,
 * while the other getters return the raw string or null.
 */
package com.zoho.pns.api.scn;

import java.util.Hashtable;

public class FCMPayload
{

    Hashtable<String,String> dataTable;

    public FCMPayload(Hashtable<String,String> dataTable)
    {
        this.dataTable = dataTable;
    }

    public Integer getBadge()
    {
        if(dataTable.get ("badge") != null) {
            return Integer.parseInt (dataTable.get ("badge"));
        }

        return null;
    }

    public String getMessage()
    {
        return dataTable.get ("msg");
    }


    public String getRfid()
    {
        return dataTable.get ("rfid");
    }

    public String getType()
    {
        return dataTable.get ("type");
    }


    public String getAddInfo()
    {
        return dataTable.get ("addInfo");
    }

    /**
     * Unlike getBadge, this has no null check, so a missing "expirytime" key makes
     * Integer.parseInt throw NumberFormatException.
     */
    public int getExpiryTime()
    {
        int expirytime = Integer.parseInt (dataTable.get ("expirytime"));
        return expirytime;
    }

    public boolean isSilentMessage()
    {
        // The key is lowercase "issilentmessage" here, whereas ApnsPayload reads
        // "isSilentMessage"; a missing key or any value other than "true" gives false.
        boolean isSilentMessage = Boolean.parseBoolean (dataTable.get ("issilentmessage"));
        return isSilentMessage;
    }

    public String getValue(String key)
    {

        return dataTable.get (key);
    }
}
