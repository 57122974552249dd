/*
 * Copies the live server conf map into plain nested Hashtables of strings for the runtime query,
 * turning each property into its getString value.
 */
package com.adventnet.wms.servercommon.dc;

import com.adventnet.wms.servercommon.runtime.WmsRuntime;

import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runtime "configurations": the server conf of each label (key -> value), or of the one named by "label".
 */
public class ConfigurationsCLIRuntime extends WmsRuntime {

    @Override
    public Hashtable getInfo(Hashtable params) {
        Hashtable<String, Hashtable<String, String>> result = new Hashtable();
        for (Map.Entry<String, ConcurrentHashMap<String, ServerConfigProperty>> labelEntry : Configurations.getServerConfMap().entrySet()) {
            // Without a "label" parameter every label is copied. A label that matches none gives
            // an empty table.
            if (params.get("label") == null || labelEntry.getKey().equals(params.get("label"))) {
                Hashtable<String, String> labelConf = new Hashtable();
                for (Map.Entry<String, ServerConfigProperty> entry : labelEntry.getValue().entrySet()) {
                    labelConf.put(entry.getKey(), entry.getValue().getString());
                }
                result.put(labelEntry.getKey(), labelConf);
            }
        }
        return result;
    }
}
