/*
 * Handles runtime admin commands that switch the version 1 and version 2 session recording flags
 * of GlobalSessionRecorder on or off, chosen by the "opr" parameter, and replies with a table
 * holding a single Status entry.
 */
package com.adventnet.wms.servercommon.components.sqm.sessions.gsr;

import com.adventnet.wms.servercommon.components.sqm.sessions.GlobalSessionRecorder;
import com.adventnet.wms.servercommon.runtime.WmsRuntime;

import java.util.Hashtable;

public class GSRRuntime extends WmsRuntime {

    @Override
    public Hashtable<String, String> getInfo(Hashtable params) {
        final Hashtable<String, String> response = new Hashtable<>();

        // Without an "opr" key nothing changes and the usage hint is returned; a value that is not
        // a String fails at the cast below, and an unknown value changes nothing and yields
        // "Invalid opr".
        if (params.containsKey("opr")) {
            final String opr = (String) params.get("opr");
            switch (opr) {
                case "enablev1": {
                    GlobalSessionRecorder.setV1Enabled(true);
                    // The v1 and v2 branches reply with the same Status text, so the reply does
                    // not say which version changed.
                    response.put("Status", "Enabled GSR");
                    break;
                }
                case "disablev1": {
                    GlobalSessionRecorder.setV1Enabled(false);
                    response.put("Status", "Disabled GSR");
                    break;
                }
                case "enablev2": {
                    GlobalSessionRecorder.setV2Enabled(true);
                    response.put("Status", "Enabled GSR");
                    break;
                }
                case "disablev2": {
                    GlobalSessionRecorder.setV2Enabled(false);
                    response.put("Status", "Disabled GSR");
                    break;
                }
                default: {
                    response.put("Status", "Invalid opr");
                    break;
                }
            }
        } else response.put("Status", "Unsupported command options. Check man for usage.");

        return response;
    }
}
