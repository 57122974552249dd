/*
 * Gives one overridable callback per inventory kind. Each default only logs an info line naming
 * its kind, so a subclass overrides just the kinds it must act on.
 */
package com.adventnet.wms.servercommon.grid;

import java.util.logging.Logger;

public class TPInventoryHandler
{
    private static final Logger LOGGER = Logger.getLogger(TPInventoryHandler.class.getName());
    
    /**
     * None of these callbacks take arguments, so an override must fetch the changed inventory
     * itself.
     */
    public void handleIAMInventoryChange()
    {
        LOGGER.info("TPINVHANDLER--> Default IAM handler called");
    }
    
    public void handleCassandraInventoryChange()
    {
        LOGGER.info("TPINVHANDLER--> Default Cassandra handler called");
    }

    public void handleIPLocationInventoryChange()
    {
        LOGGER.info("TPINVHANDLER--> Default IP Location handler called");
    }

    public void handleRedisInventoryChange()
    {
        LOGGER.info("TPINVHANDLER--> Default Redis Location handler called");
    }

    public void handleInfluxInventoryChange()
    {
        LOGGER.info("TPINVHANDLER--> Default Influx Location handler called");
    }

    public void handleEARInventoryChange()
    {
        LOGGER.info("TPINVHANDLER--> Default EAR Location handler called");
    }
    
    /**
     * Every default message starts with TPINVHANDLER-->, which marks log lines written by this
     * class.
     */
    public void handleDFSInventoryChange()
    {
        LOGGER.info("TPINVHANDLER--> Default DFS handler called");
    }
    
    public void handleWFSInventoryChange()
    {
        LOGGER.info("TPINVHANDLER--> Default WFS handler called");
    }
    
    public void handleMIInventoryChange()
    {
        LOGGER.info("TPINVHANDLER--> Default MI handler called");
    }
}
