/*
 * Wraps a string-to-string table of APNS notification fields and exposes each field through a
 * getter that looks up one fixed key. Every getter reads the table passed to the constructor,
 * which is stored rather than copied, so later changes to that table show through. Most getters
 * return null when their key is absent. getBadge parses its value as an int, and
 * geti18NalertValues decodes its stored string back into a list through HttpDataWraper.
 */
package com.zoho.pns.api.scn;

import com.adventnet.wms.common.HttpDataWraper;

import java.util.Hashtable;
import java.util.List;
import java.util.logging.Logger;

public class ApnsPayload
{

    private static Logger logger = Logger.getLogger (ApnsPayload.class.getName ());
    Hashtable<String,String> dataTable;


    public ApnsPayload(Hashtable<String,String> dataTable)
    {
        this.dataTable = dataTable;
    }

    /**
     * Returns null rather than a number when no badge key is present; a non-numeric value such as
     * "abc" makes Integer.parseInt throw NumberFormatException.
     */
    public Integer getBadge()
    {
        if(dataTable.get ("badge") != null) {
            return Integer.parseInt (dataTable.get ("badge"));
        }

        return null;
    }


    public String getAPNSMode()
    {
        return dataTable.get ("apnsmode");
    }

    public String getSoundFile()
    {
        return dataTable.get ("soundfile");
    }

    public String getRfid()
    {
        return dataTable.get ("rfid");
    }

    public String getType()
    {
        return dataTable.get ("type");
    }

    public String getAlertBody()
    {
        return dataTable.get ("alertbody");
    }

    public String getI18NAlertKey()
    {
        return dataTable.get ("i18NalertKey");
    }

    public List<String> geti18NalertValues()
    {
        // The stored value is a serialized form decoded by HttpDataWraper, and the unchecked cast
        // assumes it decodes to a list of strings.
        return (List<String>)HttpDataWraper.getObject (dataTable.get ("i18NalertValues"));
    }

    public String getTargetContentId()
    {
        return dataTable.get ("targetContentId");
    }


    public String getThreadId()
    {
        return dataTable.get ("threadid");
    }


    public String getSummaryArg()
    {
        return dataTable.get ("summaryarg");
    }

    public String getSummaryArgCount()
    {
        return dataTable.get ("summaryargcount");
    }

    public String getAddInfo()
    {
        return dataTable.get ("addInfo");
    }

    public boolean isSilentMessage()
    {
        // Boolean.parseBoolean yields true only for "true" in any letter case, so a missing key or
        // any other text gives false; the key here is mixed-case "isSilentMessage".
        boolean isSilentMessage = Boolean.parseBoolean (dataTable.get ("isSilentMessage"));
        return isSilentMessage;
    }

    /**
     * Generic lookup for keys that none of the named getters cover.
     */
    public String getValue(String key)
    {

        return dataTable.get (key);
    }
}
