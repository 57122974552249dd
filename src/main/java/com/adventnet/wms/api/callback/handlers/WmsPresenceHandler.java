/*
 * Routes presence callback events to empty hook methods by their operation name. Join, quit and
 * update read flat event fields. The restore and modify-contact operations read theirs from the
 * decoded "details" map. Unknown operations are logged.
 */
package com.adventnet.wms.api.callback.handlers;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.service.callback.WMSServiceCBEvent;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WmsPresenceHandler extends WmsAbstractHandler{

  private static final Logger LOGGER = Logger.getLogger(WmsPresenceHandler.class.getName());
  
  @Override
  public void handle(WMSServiceCBEvent event) {
    String opr = event.getOpr();
    // Decoded for every operation but used only by the restore and modifycontact cases. Those
    // throw NullPointerException when details is absent.
    Hashtable details = (Hashtable) HttpDataWraper.getObject(event.getData("details"));
    String wmsid = null;
    Hashtable<String, String> forwardHash = null;
    switch (opr) {      
      case "joinpresence":
        // statechange is true only for the text "true", ignoring case. The same holds for the quit
        // case.
        handleJoinPresence(event.getData("presenceid"), event.getData("wmsid"), Boolean.parseBoolean(event.getData("statechange")), event.getData("addinfo"));
        break;
      case "quitpresence":
        handleQuitPresence(event.getData("presenceid"), event.getData("wmsid"), Boolean.parseBoolean(event.getData("statechange")), event.getData("addinfo"));
        break;
      case "presenceupdate":
        Hashtable cstatusinfo = (Hashtable) HttpDataWraper.getObject(event.getData("cstatusinfo"));
        handlePresenceUpdate(event.getData("presenceid"), event.getData("addinfo"), cstatusinfo);
        break;
      case "restoresubscribers":
        // String.valueOf turns a missing entry into the text "null", not a null reference.
        wmsid = String.valueOf(details.get("wmsid"));
        // Raw cast: the map's entries are not checked as String to String here.
        forwardHash = (Hashtable) details.get("forwardEventHash");
        restoreSubscriber(wmsid, forwardHash);
        break;
      case "restorecontacts":
        wmsid = String.valueOf(details.get("wmsid"));
        String presenceKey = String.valueOf(details.get("presencekey"));
        forwardHash = (Hashtable) details.get("forwardEventHash");
        restoreContact(wmsid, presenceKey, forwardHash);
        break;
      case "modifycontact":
        wmsid = String.valueOf(details.get("wmsid"));
        savePresenceSubscribers(wmsid);
        break;
      default:
        // Unknown operations are logged and not otherwise handled.
        LOGGER.log(Level.INFO, "WmsPresenceHandler Unsupported OPR : {0}", new Object[]{opr});
    }
  }
  
  public void handleJoinPresence(String presenceid, String wmsid, boolean statechange, String addinfo) {
    ///Overridable
  }
  
  public void handleQuitPresence(String presenceid, String wmsid, boolean statechange, String addinfo) {
    ///Overridable
  }
  
  public void handlePresenceUpdate(String presenceid, String addinfo, Hashtable cstatusinfo) {
    ///Overridable
  }
  
  public void restoreSubscriber(String wmsid, Hashtable<String, String> forwardHash) {
    //////Overridable
  }
  
  public void restoreContact(String wmsid, String presenceKey, Hashtable<String, String> forwardHash) {
    ////Overridable
  }
  
  public void savePresenceSubscribers(String wmsid) {
    //Overridable
  }

}
