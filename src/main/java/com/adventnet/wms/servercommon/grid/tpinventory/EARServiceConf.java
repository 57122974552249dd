package com.adventnet.wms.servercommon.grid.tpinventory;

import java.util.Map;
import java.util.Properties;

/**
 * Settings of one encryption (EAR) service from the third-party inventory, as the admin server
 * sends them (TPInventoryManager.EAR).
 */
public class EARServiceConf {
    private String service;
    private Properties earProperties;

    public EARServiceConf(String service, Map<String,String> conf) {
        this.service = service;
        this.earProperties = new Properties();
        for (String key : conf.keySet()) {
            earProperties.put(key, String.valueOf(conf.get(key)));
        }
    }

    public String getService() {
        return service;
    }

    public Properties getProperties() {
        return earProperties;
    }
}
