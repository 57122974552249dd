/*
 * Routes transcript events, such as message edits, deletions, mentions, moderation revokes and
 * third-party messages, to empty hook methods. chid, sender and prd are read for every operation
 * before the switch. Each case then reads its own fields and parses the numeric or list-valued
 * ones. Unknown operations are logged.
 */
package com.adventnet.wms.api.callback.handlers;

import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.service.callback.WMSServiceCBEvent;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WmsTranscriptHandler extends WmsAbstractHandler {
  private static final Logger LOGGER = Logger.getLogger(WmsTranscriptHandler.class.getName());
  @Override
  public void handle(WMSServiceCBEvent event) {
    String opr = event.getOpr();
    String chid = event.getData("chid");
    String sender = event.getData("sender");
    String prd = event.getData("prd");
    switch (opr) {
      case "editmessage":
        String msguid = event.getData("msguid");
        // The event field is spelled "recipants", and its value is split into a list by
        // CommonUtil.split.
        ArrayList<String> recipants = CommonUtil.split(event.getData("recipants"));
        String msg = event.getData("msg");
        handleEditMessage(chid, msguid, sender, recipants, prd, msg);
        break;
      case "deletemessage":
        // These variables were declared in the earlier case, because all cases share one scope, so
        // here they are only reassigned.
        msguid = event.getData("msguid");
        recipants = CommonUtil.split(event.getData("recipants"));
        String origin_time = event.getData("origin_time");
        String origin_msg = event.getData("origin_msg");
        handleDeleteMessage(chid, msguid, sender, recipants, prd, origin_time, origin_msg);
        break;
      case "handlemention":
        msg = event.getData("msg");
        // Long.parseLong and Integer.parseInt throw NumberFormatException if msgtime or ctype is
        // missing or not a number.
        long msgtime = Long.parseLong(event.getData("msgtime"));
        int chatType = Integer.parseInt(event.getData("ctype"));
        String mentions = event.getData("mentions");
        String meta = event.getData("meta");
        Hashtable tag_details = null;
        // tag_details is optional, and the hook gets null when the event has none.
        if(event.getData("tag_details")!=null) {
        	tag_details = (Hashtable)HttpDataWraper.getObject(event.getData("tag_details"));
        }
        handleMention(chid,sender,msg,msgtime,chatType,prd,mentions,meta, tag_details);
        break;
      case "revokemoderation":
        msguid = event.getData("msguid");
        recipants = CommonUtil.split(event.getData("recipants"));
        // prd is read for every operation but is not passed to this hook.
        handleRevokeModeration(chid, msguid, sender, recipants);
        break;
      case "thirdpartymsgcallback":
        String detailsStr = event.getData("details");
        Hashtable details = (Hashtable) HttpDataWraper.getObject(detailsStr);
        // The presence of a "data" key selects the multiple-chat hook. A missing details field
        // throws NullPointerException here.
        if(details.containsKey("data")){
          handleMultipleThirdPartyChats(chid, sender, details);
        }else{
          handleThirdPartyChats(chid, sender, details);
        }
        break;
      default:
        LOGGER.log(Level.INFO, "WmsTranscriptHandler Unsupported OPR : {0}", new Object[]{opr});
    }
  }
  
  public void handleMention(String chid, String sender, String msg, long msgtime, int ctype, String prd, String mentions, String meta, Hashtable tags) {
    ///Overridable
  }
  
  public void handleDeleteMessage(String chid, String msguid, String sender, ArrayList recipants, String prd, String origin_time, String origin_msg) {
    //Overridable
  }
  
  public void handleEditMessage(String chid, String msguid, String sender, ArrayList recipants, String prd, String msg) {
    //Overridable
  }
  
  public void handleRevokeModeration(String chid, String msguid, String sender, ArrayList<String> recipants) {
    //Overridable
  }
  
  public void handleThirdPartyChats(String chid,String sender, Hashtable data) {
    //Overridable
  }
  
  public void handleMultipleThirdPartyChats(String chid,String sender, Hashtable data) {
    //Overridable
  }
  
}
