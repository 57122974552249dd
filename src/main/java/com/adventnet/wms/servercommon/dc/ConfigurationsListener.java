/*
 * Configurations calls this once per changed key, and value is null when the key was removed.
 */
package com.adventnet.wms.servercommon.dc;

public interface ConfigurationsListener {
    void valueChanged(String label, String key, String value);
}
