/*
 * Dispatches debug-patch requests by the "opr" key of the incoming table to the static methods of
 * DynamicClassInventory. The "load" operation reads the patch jar for the named server and records
 * the build label and changeset. After that, "getclasses", "getmethods", "listall" and "execute"
 * work on the classes it read; until a load succeeds, they report that nothing was found. An
 * unknown or missing operation returns an empty table.
 */
package com.adventnet.wms.servercommon.components.ClassLoader;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.servercommon.runtime.WmsRuntime;

import java.util.Hashtable;
import java.util.List;
import java.util.logging.Logger;

public class DebugPatchRuntime extends WmsRuntime {
    private static Logger logger = Logger.getLogger(DebugPatchRuntime.class.getName());
    @Override
    public Hashtable getInfo(Hashtable hm) {
        Hashtable<String, Object> result = new Hashtable();
        
        String opr = (String) hm.get("opr");
        if(opr!=null){
            if("execute".equals(opr)) {
                if(hm.containsKey("param")) {
                    // The param value is a serialized list that HttpDataWraper turns back into
                    // strings, and it is passed on as one String[] argument, so only methods that
                    // take a single String[] can be called this way.
                    List<String> arguments = (List<String>) HttpDataWraper.getObject((String) hm.get("param"));
                    String[] params = arguments.toArray(new String[0]);
                    return DynamicClassInventory.invoke((String) hm.get("file"), (String) hm.get("method"), params);
                }
                return DynamicClassInventory.invoke((String) hm.get("file"), (String) hm.get("method"));
            } else if("listall".equals(opr)) {
                Hashtable ht = new Hashtable();
                return DynamicClassInventory.listAll();
            } else if("getclasses".equals(opr)) {
                result.put("classes", DynamicClassInventory.getAllClassNames());
            } else if("getmethods".equals(opr)) {
                result.put("methods", DynamicClassInventory.getAllMethodNames((String) hm.get("file")));
            } else if("load".equals(opr)) {
                String serverName = (String) hm.get("servername");
                String buildlabel = (String) hm.get("buildlabel");
                String changeset = (String) hm.get("changeset");
                // A null server name skips the load and reports failed, and the build info is
                // stored only after the jar was read successfully.
                if(serverName != null && DynamicClassInventory.readAllbytes(serverName)) {
                    DynamicClassInventory.setBlogInfo(buildlabel, changeset);
                    result.put("status", "success");
                } else {
                    result.put("status", "failed");
                }
            }
        }
        return result;
    }
}
