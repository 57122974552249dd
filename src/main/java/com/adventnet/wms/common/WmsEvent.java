/*
 * Carries a routed message as two Hashtables: a header of routing and control values and a data
 * table holding the message itself. wrap() and the Hashtable constructor convert between the event
 * and a table with "header" and "data" entries, and duplicate() goes through both of them via
 * HttpDataWraper's string form. Most header values are stored as strings and parsed back by
 * getters that fall back to a default when the header is absent. Opr, rkey and the "msg" data feed
 * both task lookup and the sign/isTampered hash, while trackOpr reports each stage to listeners
 * registered statically for all events.
 */
package com.adventnet.wms.common;

import com.adventnet.wms.common.exception.WMSEventException;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@SuppressWarnings("unchecked")
public class WmsEvent implements Serializable
{
    /**
     * Shared by every event; the copy-on-write list lets listeners be registered while trackOpr is
     * iterating over it.
     */
    private static final List<WmsEventListener> LISTENERS = new CopyOnWriteArrayList<WmsEventListener>();


    /**
     * Hashtable rejects null keys and values, so any setter here given null throws
     * NullPointerException.
     */
    private Hashtable header = new Hashtable();
    private Hashtable data = new Hashtable();

    public WmsEvent()
    {
    }

    /**
     * Expects "header" and "data" entries holding Hashtables; a missing entry leaves that field
     * null, and later access then throws NullPointerException.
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

    public void putHeader(String key, Object value)
    {
        header.put(key, value);
    }

    /**
     * Throws ClassCastException if the value was stored through the Object overload and is not a
     * String.
     */
    public String getHeader(String key)
    {
        return (String) header.get(key);
    }

    public Object getHeaderAsObject(String key)
    {
        return header.get(key);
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
        // Removes as it reads, so after this call isBounced returns false and a second call
        // returns null.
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

    public void reroute() throws WMSEventException
    {
        // The count is kept as a string. With no header it starts at 0, the first call stores "1"
        // and the second "2". The third call reaches 3 and throws, leaving "2" stored, so at most
        // two reroutes succeed.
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
        // Stores the current time in milliseconds as a string, which getRetryTime and
        // getRetryDuration parse back.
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
        // Gives the milliseconds since the last updateRetryTime, or 0 if it was never called.
        String retrytime = (String) header.get("retrytime");
        if (retrytime == null)
        {
            return 0;
        }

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
        // Throws NumberFormatException when the value is absent or is not a whole number.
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
        // The first rkey is stored as it is. Later ones parse the stored value into a table via
        // CommonUtil, add the new key with an empty value and store the table back, so a repeated
        // key replaces its own entry instead of being added twice.
        String oldrkey = (String) header.get("rkey");
        if (oldrkey == null)
        {
            header.put("rkey", rkey);
        }
        else
        {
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
        try
        {
            // A missing header makes length() throw, and the catch turns that into a path starting
            // with this route; with "a" stored, updateRoute("b") gives "a,b".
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
        // prd, mtype and msg must all be set, because a null value makes the Hashtable put throw.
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
        return data.containsKey("opr") && data.containsKey("prd") && data.containsKey("msg");
    }

    public WmsEvent duplicate()
    {
        return new WmsEvent((Hashtable) HttpDataWraper.getObject(HttpDataWraper.getString(wrap())));
    }

    /**
     * The manager (TaskExecutorService's TaskManager name) that runs the event, kept in the
     * "tmname" header; null means the default task manager.
     */
    public void setManager(String manager)
    {
        header.put("tmname", manager);
    }

    public String getManager()
    {
        return (String) header.get("tmname");
    }

    /**
     * The task engine is the opr up to its first dot: "route.sendchatmsg" runs in engine "route".
     */
    public String getTaskEngine()
    {
        String opr = getOpr();
        // With no dot the whole opr is returned; "a.b.c" gives engine "a".
        return opr == null ? null : opr.split("\\.")[0];
    }

    /**
     * The task name is the rest of the opr after its first dot: "sendchatmsg" for
     * "route.sendchatmsg".
     */
    public String getTaskName()
    {
        String opr = getOpr();
        // Only the first dot splits, so later dots stay in the name: "a.b.c" gives "b.c". With no
        // dot the whole opr is returned, and a null opr gives null.
        int index = opr == null ? -1 : opr.indexOf('.');
        return index < 0 ? opr : opr.substring(index + 1);
    }

    public void setSeqID(String seqID)
    {
        header.put("seqID", seqID);
    }

    public String getSeqID()
    {
        return (String) header.get("seqID");
    }

    public void setIsolationKey(String key)
    {
        header.put("isolationkey", key);
    }

    public String getIsolationKey()
    {
        return (String) header.get("isolationkey");
    }

    /**
     * Absolute time in milliseconds after which the event is dropped; -1 when none is set.
     */
    public void setExpiryTime(long expiryTime)
    {
        header.put("expirytime", Long.toString(expiryTime));
    }

    public long getExpiryTime()
    {
        String expirytime = (String) header.get("expirytime");
        // Stored as a string; an absent header reads as -1.
        return expirytime == null ? -1L : Long.parseLong(expirytime);
    }

    public void setTaskPriority(int priority)
    {
        header.put("priority", Integer.toString(priority));
    }

    public int getTaskPriority()
    {
        String priority = (String) header.get("priority");
        // Stored as a string; an absent header reads as 0.
        return priority == null ? 0 : Integer.parseInt(priority);
    }

    public void setEntityId(String entityId)
    {
        header.put("entityid", entityId);
    }

    public String getEntityId()
    {
        return (String) header.get("entityid");
    }

    public void setVersion(String version)
    {
        header.put("version", version);
    }

    public String getVersion()
    {
        return (String) header.get("version");
    }

    /**
     * Appends the stage to the "oprtrack" header: "d" for delegate and "c" for chain, so a chained
     * event reads "d,c".
     */
    public void trackOpr(String stage)
    {
        String track = (String) header.get("oprtrack");
        header.put("oprtrack", track == null ? stage : track + "," + stage);
        // Listeners run on the calling thread after the header is updated, so they already see the
        // new stage in "oprtrack".
        for (WmsEventListener listener : LISTENERS)
        {
            listener.onTrack(this, stage);
        }
    }

    /**
     * Listeners told of each stage an event is tracked through (trackOpr).
     */
    public static void registerEventListner(WmsEventListener listener)
    {
        LISTENERS.add(listener);
    }

    public void enableTrace()
    {
        header.put("trace", "true");
    }

    public boolean isTraceEnabled()
    {
        return "true".equals(header.get("trace"));
    }

    /**
     * Stores in the "sign" header a hash of what routes the event (opr, rkey) and of its message,
     * so that isTampered tells whether they changed after it was handed to the task engine.
     */
    public void sign()
    {
        header.put("sign", Integer.toString(signature()));
    }

    public boolean isTampered()
    {
        String sign = (String) header.get("sign");
        // An event that was never signed is never reported as tampered.
        return sign != null && !sign.equals(Integer.toString(signature()));
    }

    private int signature()
    {
        // A null opr or rkey becomes the text "null" in the joined string, so it still hashes the
        // same way in sign and in isTampered.
        return (getOpr() + "|" + getRKey() + "|" + HttpDataWraper.getString(data.get("msg"))).hashCode();
    }

    public boolean isDataExists(String key)
    {
        return data.containsKey(key);
    }

    public String getDebugString()
    {
        return toString();
    }

    /**
     * Like getDebugString, with the value of the given data key replaced by its length.
     */
    public String getMaskedDebugString(String key)
    {
        // Copies the data table, so masking leaves the event's own data unchanged. A value
        // "secret" shows as "*****(6)", and an absent key prints the same as toString.
        Hashtable masked = new Hashtable(data);
        Object value = masked.get(key);
        if (value != null)
        {
            masked.put(key, "*****(" + String.valueOf(value).length() + ")");
        }
        return "header=" + header + " data=" + masked;
    }

    @Override
    public String toString()
    {
        return "header=" + header + " data=" + data;
    }
}
