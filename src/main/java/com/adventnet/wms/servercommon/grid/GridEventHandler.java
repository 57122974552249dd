/*
 * Declares the callbacks a component implements to react to grid events, plus two hooks that have
 * defaults and so need no override.
 */
package com.adventnet.wms.servercommon.grid;

import com.adventnet.wms.servercommon.dc.ERCInfo;

import java.util.Map;

public interface GridEventHandler
{
	public boolean handleCVChange(String changeClusterInfo);
	public boolean handleNotification(String notifyInfo);
	public boolean handleSwitch(final Map<String, String> dcSwitchInfo);
        public boolean handleVipInfoChange();
    
        // return the DC's analysis for the failed ip and port
        public default ERCInfo ercChecker(String failedIP, String failedPort, String country, String region, String cluster)  {
            // Unless this is overridden, every check reports FAILURE with a message naming the
            // default handler.
            return new ERCInfo(ERCInfo.ERC_STATUS.FAILURE, "default handler triggered");
        }
        
        public default void handleSACKey(String statAccessKey){
        }
    
}
