package com.adventnet.wms.servercommon.dc;

/**
 * The older form of ConfigurationsListener: told the label of every server conf that is set.
 */
public interface ConfigurationsHandler {

    void confChanged(String label);
}
