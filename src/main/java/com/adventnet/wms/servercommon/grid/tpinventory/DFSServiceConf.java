/*
 * Pairs one service name with its settings, which are copied from a Map into a new Properties
 * object.
 */
package com.adventnet.wms.servercommon.grid.tpinventory;

import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class DFSServiceConf {
    private String service;
    private Properties dfsProperties;

    public DFSServiceConf(String service, Map<String,String> conf) {
        this.service = service;
        this.dfsProperties = new Properties();
        Set<String> confList = conf.keySet();
        // String.valueOf turns a null map value into the text "null", which Properties would
        // otherwise reject.
        for (String key: confList) {
            dfsProperties.put(key,String.valueOf(conf.get(key)));
        }
    }

    public String getService() {
        return service;
    }

    public Properties getProperties(){
        return dfsProperties;
    }
}
