/*
 * Base servlet for the "sqm/gslistner" path. The "type" parameter chooses between returning every
 * local session id and re-syncing a list of ids the caller sends. Subclasses supply both
 * operations, and a response is sent in every case.
 */
package com.adventnet.wms.servercommon.components.sqm.sessions;

import com.adventnet.wms.common.HttpDataWraper;
import com.zoho.wms.wcp.common.servlet.WCPRequest;
import com.zoho.wms.wcp.common.servlet.WCPResponse;
import com.zoho.wms.wcp.common.servlet.WCPServlet;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbsGSRListener implements WCPServlet {

    private static final Logger LOGGER = Logger.getLogger(AbsGSRListener.class.getName());
    public static final String GET_ALL_SIDS ="get_all_sids";
    public static final String REQUEST_MISSING_SIDS ="request_missing_sids";
    
    @Override
    public void wcpService(WCPRequest req, WCPResponse res) throws Exception {
        try {
            // A missing "type" makes the String switch throw NullPointerException, which is
            // logged; an unknown type matches no case and yields an empty reply.
            switch(req.getParam("type")) {
                case GET_ALL_SIDS : res.setResponseData(HttpDataWraper.getString(getAllSessionIds()));
                break;
                case REQUEST_MISSING_SIDS : 
					// The request body must deserialize to a list of session ids; nothing is
					// written back for this case.
					reSyncSessions((ArrayList<String>)HttpDataWraper.getObject(req.getData()));
				break;
            }
        }catch(Exception e) {
            LOGGER.log(Level.SEVERE,"PS --> Error in AbsGSRecSidListener",e);
        }finally {
            res.sendResponse();
        }
    }

    public  abstract ArrayList<String> getAllSessionIds();

    public  abstract void reSyncSessions(ArrayList<String> remoteSidList);
    
}
