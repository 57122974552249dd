package com.adventnet.wms.api.wrappers;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Defines the list that holds messages from various sources.
 *
 */
public class MultiMessageList {

    /**
     * Each message is its own single-entry map keyed by sender WMSID, so one sender can have
     * several messages in order without overwriting.
     */
    private final ArrayList<HashMap<String, Object>> msgList = new ArrayList<>();
    /**
     * Each sender has one display name and one service id; a later append for the same sender
     * replaces the earlier value.
     */
    private final HashMap<String, String> senderDnameMap = new HashMap<>();
    private final HashMap<String, String> senderSidMap = new HashMap<>();

    /**
     *
     * Use to append a message to the existing list.
     * @param messageObject the message that needs to be appended to the list.
     * @param senderWmsid The WMSID of the sender from whom it has to be delivered.
     * @param senderDname The friendly name of the sender.
     * @throws NullPointerException if senderDname is <i>null</i>.
     */
    public void appendMessage(Object messageObject,String senderWmsid,String senderDname) throws NullPointerException{
        this.appendMessage(messageObject, senderWmsid, senderDname, null);
    }

     /**
     *
     * Use to append a message to the existing list.
     * @param messageObject the message that needs to be appended to the list.
     * @param senderWmsid The WMSID of the sender from whom it has to be delivered.
     * @param senderDname The friendly name of the sender.
     * @param senderSid The serviceId for the sender.
     * @throws NullPointerException if senderDname is <i>null</i>.
     */
    public void appendMessage(Object messageObject,String senderWmsid,String senderDname, String senderSid) throws NullPointerException{
        HashMap<String, Object> msgItem=new HashMap<>();
        msgItem.put(senderWmsid, messageObject);
        this.msgList.add(msgItem);
        if(senderDname == null){
            throw new NullPointerException("senderDname can't be null");
        }
        this.senderDnameMap.put(senderWmsid, senderDname);
        // A null senderSid leaves any service id stored earlier for this sender in place.
        if(senderSid!=null){
            this.senderSidMap.put(senderWmsid, senderSid);
        }
    }

    /**
     * Throws on an empty list instead of returning it. The list returned is the live one, so
     * callers see later appends.
     */
    public ArrayList<HashMap<String, Object>> getMsgList() throws Exception{
        if(msgList.size()==0){
            throw new Exception("the message list is empty. The msgListMap is empty");
        }
        return msgList;
    }

    public HashMap<String, String> getSenderDnameMap(){
        return this.senderDnameMap;
    }

    public HashMap<String, String> getSenderSidMap(){
        return this.senderSidMap;
    }
}
