package com.adventnet.wms.common;

import com.adventnet.wms.common.exception.WMSEventException;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Holds an event as two tables, header for routing state and data for the payload; wrap() yields
 * the same "header"/"data" shape the Hashtable constructor reads.
 */
@SuppressWarnings("unchecked")
public class WmsEvent implements Serializable
{

    private Hashtable header = new Hashtable();
    private Hashtable data = new Hashtable();

    public WmsEvent()
    {
    }

    /**
     * A map lacking "header" or "data" leaves that field null, and later accessors then throw
     * NullPointerException.
     */
    public WmsEvent(Hashtable event)
    {
        header = (Hashtable) event.get("header");
        data = (Hashtable) event.get("data");
    }

    public Hashtable wrap()
    {
        Hashtable event = new Hashtable();
        event.put("header", header);
        event.put("data", data);
        return event;
    }

    public void putHeader(String key, String value)
    {
        header.put(key, value);
    }

    public String getHeader(String key)
    {
        return (String) header.get(key);
    }

    public Object removeHeader(String key)
    {
        return header.remove(key);
    }

    public void setBounceDetails(Hashtable details)
    {
        header.put("bounce", details);
    }

    public Hashtable getBounceDetails()
    {
        // Removes the entry, so a second call returns null and isBounced() turns false.
        return (Hashtable) header.remove("bounce");
    }

    public void putData(String key, Object value)
    {
        data.put(key, value);
    }

    public boolean isBounced()
    {
        return header.containsKey("bounce");
    }

    /**
     * Counter kept as a string: calls store "1", then "2", and the third throws without storing. A
     * non-numeric value throws NumberFormatException.
     */
    public void reroute() throws WMSEventException
    {
        String strCount = (String) header.get("reroute");
        if (strCount == null)
        {
            strCount = "0";
        }
        int count = new Integer(strCount);
        if (++count >= 3)
        {
            throw new WMSEventException("Max Reroute exceeded");
        }
        header.put("reroute", count + "");
    }

    public void updateRetryTime()
    {
        header.put("retrytime", System.currentTimeMillis() + "");
    }

    public long getRetryTime()
    {
        String retrytime = (String) header.get("retrytime");
        if (retrytime == null)
        {
            return 0;
        }
        return Long.parseLong(retrytime);
    }

    public long getRetryDuration()
    {
        String retrytime = (String) header.get("retrytime");
        if (retrytime == null)
        {
            return 0;
        }

        // Milliseconds since the last updateRetryTime(), or 0 if it was never called.
        return System.currentTimeMillis() - Long.parseLong(retrytime);
    }

    public Object getData(String key)
    {
        return data.get(key);
    }

    public String getDataAsString(String key)
    {
        return (String) getData(key);
    }

    public long getDataAsLong(String key)
    {
        // Throws NumberFormatException for a missing or non-numeric value.
        return (new Long(getDataAsString(key))).longValue();
    }

    public Object removeData(String key)
    {
        return data.remove(key);
    }

    public void setRCV(String rcv)
    {
        header.put("rcv", rcv);
    }

    public String getRCV()
    {
        return (String) header.get("rcv");
    }

    public void setOpr(String opr)
    {
        header.put("opr", opr);
    }

    public String getOpr()
    {
        return (String) header.get("opr");
    }

    public void clearRKey()
    {
        removeHeader("rkey");
    }

    public void setRKey(String rkey)
    {
        header.put("rkey", rkey);
    }

    public void addRKey(String rkey)
    {
        String oldrkey = (String) header.get("rkey");
        if (oldrkey == null)
        {
            header.put("rkey", rkey);
        }
        else
        {
            // Extra keys are kept as Hashtable keys, so adding the same key twice stores it once.
            Hashtable rkeys = CommonUtil.getHash(oldrkey);
            rkeys.put(rkey, "");
            header.put("rkey", CommonUtil.getString(rkeys));
        }
    }

    public String getRKey()
    {
        return (String) header.get("rkey");
    }

    public void updateRoute(String route)
    {
        String rpath = (String) header.get("rpath");
        // A null path is caught below and starts with route; otherwise "a" plus "b" gives "a,b".
        try
        {
            if (rpath.length() > 0)
            {
                rpath = rpath + "," + route;
            }
        }
        catch (NullPointerException npe)
        {
            rpath = route;
        }
        header.put("rpath", rpath);
    }

    public String getRPath()
    {
        return (String) header.get("rpath");
    }

    public String getMessage()
    {
        // Hashtable rejects null values, so a missing prd, mtype or msg throws
        // NullPointerException.
        Hashtable msg = new Hashtable();
        msg.put("prd", getData("prd"));
        msg.put("mtype", getData("mtype"));
        msg.put("msg", getData("msg"));
        return HttpDataWraper.getString(msg);
    }

    public Hashtable getMessageObj()
    {
        return (Hashtable) HttpDataWraper.getObject(getMessage());
    }

    public boolean isValidMessage()
    {
        // Checks "opr" in data; setOpr() writes the header, which does not count here.
        return data.containsKey("opr") && data.containsKey("prd") && data.containsKey("msg");
    }

    public WmsEvent duplicate()
    {
        return new WmsEvent((Hashtable) HttpDataWraper.getObject(HttpDataWraper.getString(wrap())));
    }

    @Override
    public String toString()
    {
        return "header=" + header + " data=" + data;
    }
}
