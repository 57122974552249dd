/*
 * Routes chat callback events to hook methods by their operation name, and every hook is empty
 * until a subclass overrides it. handle decodes the "details" field into a Hashtable and wraps it
 * in a ChatMeta when it is present. Most operations pass that ChatMeta, which is null when details
 * is absent. Other operations read their own event fields instead, and an unknown operation is
 * only logged.
 */
package com.adventnet.wms.api.callback.handlers;

import com.adventnet.wms.api.callback.wrappers.ChatMeta;
import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.service.callback.WMSServiceCBEvent;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WmsChatHandler extends WmsAbstractHandler {
    private static final Logger LOGGER = Logger.getLogger(WmsChatHandler.class.getName());
    @Override
    public void handle(WMSServiceCBEvent event) {
      String opr = event.getOpr();
      // Both details and chat stay null when the event carries no decodable details. Cases that
      // call methods on details then throw NullPointerException.
      Hashtable details = (Hashtable) HttpDataWraper.getObject(event.getData("details"));
      ChatMeta chat = null;
      if (details != null) {
          chat = new ChatMeta(details);
      }
      // A switch on a null String throws NullPointerException, so every event must carry an
      // operation.
      switch (opr) {
          case "newchat":
              handleNewChat(chat);
              break;
          case "modifychat":
              handleModifyChat(chat);
              break;
          case "archivechat":
              String chid = event.getData("chid");
              // The cast is unchecked, so a non-string element fails only when the hook uses it.
              ArrayList<String> wmsids = (ArrayList<String>) HttpDataWraper.getObject(event.getData("wmsids"));
              // parseBoolean returns true only for "true", ignoring case. A missing or any other
              // value goes to the unarchive hook.
              if (Boolean.parseBoolean(event.getData("isarchived"))) {
                  handleArchiveChat(chid, wmsids);
              }
              else {
                  handleUnArchiveChat(chid, wmsids);
              }
              break;
          case "activate":
              // Unlike the other cases, this passes the raw details map rather than the ChatMeta.
              handleActivateChat(details);
              break;
          case "deactivate":
              handleDeactivateChat(chat);
              break;
          case "createcollab":
              handleCreateCollaboration(chat, event.getData("creator"));
              break;
          case "joincollab":
              handleJoinCollaboration(chat, event.getData("uname"));
              break;
          case "quitcollab":
              handleQuitCollaboration(chat, event.getData("uname"));
              break;
          case "modifyentitychat":
              handleModifyEntityChat(chat);
              break;
          case "deactivateentitychat":
              handleDeactivateEntityChat(chat);
              break;
          case "makeentityunread":
              handleEntityChatUnread(chat, CommonUtil.getList(event.getData("ulist")));
              break;
          case "makeunread":
              handleMakeUnread(chat, CommonUtil.getList(event.getData("ulist")));
              break;
          case "makeread":
              handleMakeRead(event.getData("wmsid"), CommonUtil.split(event.getData("unreadchids")));
              break;
          case "addmember":
              // Removes "added" from details after ChatMeta was built from it. A missing key
              // throws NullPointerException on toString.
              handleAddMember(chat, CommonUtil.getList(details.remove("added").toString()), event.getData("eventtime"));
              break;
          case "deletemember":
              // "deleted" and "addinfo" are both required and are both removed from details.
              handleDeleteMember(chat, CommonUtil.getList(details.remove("deleted").toString()), details.remove("addinfo").toString(), event.getData("eventtime"));
              break;
          case "restorechat":
              // Decodes the details field a second time and passes the map with the raw chid and
              // restore key, not a ChatMeta.
              Hashtable addlDetails = (Hashtable) HttpDataWraper.getObject(event.getData("details"));
              handleRestoreChat(event.getData("chid"), event.getData("restorekey"), addlDetails);
              break;
          case "customchat":
              handleCustomChat(chat);
              break;
          case "titlechange":
              // "mtitle" is required in details and is removed before the hook runs.
              handleTitleChange(chat, details.remove("mtitle").toString(), event.getData("eventtime"));
              break;
          case "getlast121chat":
              getLast121Chat(event.getData("wmsid"), event.getData("contactid"));
              break;
          case "getentitychatid":
              getEntityChatId(event.getData("wmsid"), event.getData("entityid"));
              break;
          case "zohomessage":
              Hashtable userinfo = (Hashtable) HttpDataWraper.getObject(event.getData("userinfo"));
              // callbackowner counts as true only for the text "true", ignoring case.
              handleZohoMessage(userinfo, Boolean.parseBoolean(event.getData("callbackowner")));
              break;
          default:
              // Unknown operations are logged at INFO and dropped without an exception.
              LOGGER.log(Level.INFO, "[SCN] Unsupported OPR : {0}", new Object[]{opr});
      }
    }
    
    /**
     * Each hook below does nothing by default, so a subclass overrides only the operations it
     * handles.
     */
    public void handleNewChat (ChatMeta chat) {
      ///Overridable
    }
    
    public void handleModifyChat (ChatMeta chat) {
      ///Overridable
    }
    
    public void handleArchiveChat (String chid, ArrayList<String> wmsids) {
      ///Overridable
    }
    
    public void handleUnArchiveChat (String chid, ArrayList<String> wmsids) {
      ///Overridable
    }
    
    public void handleActivateChat (Hashtable details) {
      ///Overridable
    }
    
    public void handleDeactivateChat (ChatMeta chat) {
      ///Overridable
    }
    
    public void handleCreateCollaboration (ChatMeta chat, String creator) {
      ///Overridable
    }
    
    /**
     * Receives the event's "uname" field, as does handleQuitCollaboration.
     */
    public void handleJoinCollaboration (ChatMeta chat, String wmsid) {
      ///Overridable
    }
    
    public void handleQuitCollaboration (ChatMeta chat, String wmsid) {
      ///Overridable
    }
    
    public void handleModifyEntityChat (ChatMeta chat) {
      ///Overridable
    }
    
    public void handleDeactivateEntityChat (ChatMeta chat) {
      ///Overridable
    }
    
    public void handleEntityChatUnread (ChatMeta chat, ArrayList<String> users) {
      ///Overridable
    }
    
    public void handleMakeUnread (ChatMeta chat, ArrayList<String> users) {
      ///Overridable
    }
    
    /**
     * unreadChatIds comes from CommonUtil.split on the "unreadchids" field.
     */
    public void handleMakeRead (String wmsid, ArrayList<String> unreadChatIds) {
      ///Overridable
    }
    
    public void handleAddMember (ChatMeta chat, ArrayList<String> addedUsers, String eventTime) {
      ///Overridable
    }
    
    public void handleDeleteMember (ChatMeta chat, ArrayList<String> deletedUsers, String additionalInfo, String eventTime) {
      ///Overridable
    }
    
    public void handleRestoreChat (String chid, String restoreKey, Hashtable details) {
      ///Overridable
    }
    
    public void handleCustomChat (ChatMeta chat) {
      ///Overridable
    }
    
    public void handleTitleChange (ChatMeta chat, String modifiedTitle, String eventTime) {
      ///Overridable
    }
    
    public void getLast121Chat (String wmsid, String contactId) {
      ///Overridable
    }
    public void getEntityChatId(String wmsid, String entityId) {
      ///Overridable
    }
    
    public void handleZohoMessage(Hashtable userinfo, boolean callbackowner) {
      ///Overridable
    }
    
}
