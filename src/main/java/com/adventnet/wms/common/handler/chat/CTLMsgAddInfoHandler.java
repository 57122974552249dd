/*
 * Builds the extra info attached to a chat's latest message, and returns the current message's
 * "lmsgaddinfo" table. When the current message is a broadcast, it also stamps an "lmtime" value
 * into that table's "data" map. The value is carried forward from the previous message's addinfo
 * when both are broadcasts from the same sender. Otherwise it falls back to the previous message's
 * "time", and then to the current message's own "time".
 */
package com.adventnet.wms.common.handler.chat;

import com.adventnet.wms.common.CommonUtil;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CTLMsgAddInfoHandler implements LMsgAddInfoHandler {

    private static Logger logger = Logger.getLogger(CTLMsgAddInfoHandler.class.getName());

    /**
     * Returns null unless both messages are Hashtables; the put calls below change the table held
     * inside currMsgObj itself.
     */
    public Object getLMsgAddInfo(String wmsid, String chid, Object prevMsgObj, Object currMsgObj) {
        Hashtable lastMsgAddInfo = null;
        try {
            if(prevMsgObj instanceof Hashtable && currMsgObj instanceof Hashtable ) {
                Hashtable currMsgHash = (Hashtable)currMsgObj;
                Hashtable prevMsgHash = (Hashtable)prevMsgObj;
                lastMsgAddInfo = (Hashtable)currMsgHash.get("lmsgaddinfo");
                if(isBroadcastMsg(currMsgHash)) {
                    // A missing "lmsgaddinfo" or "data" throws here; the catch below logs it and
                    // the table read so far is still returned.
                    Hashtable data = (Hashtable)lastMsgAddInfo.get("data");
                    if(isBroadcastMsg(prevMsgHash) && currMsgHash.get("sender").equals(prevMsgHash.get("sender")) && prevMsgHash.containsKey("addinfo") ) {
                        Hashtable prevData = (Hashtable) ((Hashtable)prevMsgHash.get("addinfo")).get("data");
                        data.put("lmtime", prevData.get("lmtime"));
                    } else if(!CommonUtil.isEmpty(prevMsgHash) && prevMsgHash.containsKey("time")) {
                        data.put("lmtime", prevMsgHash.get("time"));
                    } else {
                        data.put("lmtime", currMsgHash.get("time"));
                    }    
                }
           }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception in CTLMsgAddInfoHandler. wmsid : " + wmsid + " | chid : " + chid, ex);
        }      
        return lastMsgAddInfo;
    }

    /**
     * Only the presence of a "broadcast" key counts, not its value; "meta" must be a Hashtable or
     * the cast throws.
     */
    private boolean isBroadcastMsg(Hashtable msgHash) {
        return (msgHash.containsKey("meta") && ((Hashtable)msgHash.get("meta")).containsKey("broadcast"));
    }
}
