/*
 * Supplies WCP with a server-to-server access token as its AuthHandler. The token is the string
 * "serverIp@localServerType@remoteServerType@currentMillis", encrypted with AES through
 * WMSSecurityUtil under "server2server". The remote type and the local type are passed as the key
 * parts. On failure it logs, records an error count in StatsDB and WCPStats, and returns null.
 * Seed list and domain are always null.
 */
package com.adventnet.wms.servercommon.components.net.security;

import com.adventnet.wms.servercommon.components.constants.ComponentConstants;
import com.adventnet.wms.servercommon.components.net.WCPConfManager;
import com.adventnet.wms.servercommon.components.net.stats.WCPStats;
import com.adventnet.wms.servercommon.components.security.CryptoAlgorithm;
import com.adventnet.wms.servercommon.components.security.WMSSecurityUtil;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import com.zoho.wms.wcp.common.wcputil.AuthHandler;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ServerAccessTokenProviderImpl implements AuthHandler {
	private static final Logger LOGGER = Logger.getLogger(ServerAccessTokenProviderImpl.class.getName());
	private String poolName, serverType, remoteServerType, clusterName, remoteClusterName;
	
	public ServerAccessTokenProviderImpl(String poolName, String serverType, String remoteServerType , String clusterName , String remoteClusterName ) {
		this.poolName = poolName;
		this.serverType = serverType;
		this.remoteServerType = remoteServerType;
		this.clusterName = clusterName;
		this.remoteClusterName = remoteClusterName;
	}
	
	@Override
	public String getAccessToken() {
		try {
			StringBuilder data = new StringBuilder();
			data.append(WCPConfManager.getServerIp());
			data.append("@");
			data.append(DC.getServertype());
			data.append("@");
			data.append(this.remoteServerType);
			data.append("@");
			data.append(System.currentTimeMillis());
			// The field order matches what WCPSecurityUtil.verifyServerAccessToken splits on the
			// receiving side: dataList[1] is the sender type and [2] the receiver type. The
			// receiver decrypts with (its own type, the sender type), which names the same pair as
			// the (remoteServerType, local type) given here.
			String accessToken = WMSSecurityUtil.encrypt(CryptoAlgorithm.ALGORITHM.AES, "server2server", remoteServerType, DC.getServertype(), data.toString());
			return accessToken;
			
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while getAccessToken. remoteServerType="+this.remoteServerType+" poolName="+this.poolName+" clusterName="+this.clusterName, e);
			StatsDB.recordError(ComponentConstants.WCP_ENUM.getModuleCode(), ComponentConstants.WCP_ENUM.EXCEPTION_IN_GET_ACCESS_TOKEN.getErrorCode(), 1L);
			WCPStats.addWCPErrorStats("EXCEPTION_IN_GET_ACCESS_TOKEN", "[remoteServerType : "+this.remoteServerType+"][poolName : "+this.poolName+"]");
		}
		// Reached only when an exception was caught above.
		return null;
	}
	
	@Override
	public List<String> getSeedList() {
		return null;
	}
	
	@Override
	public String getDomain() {
		return null;
	}

}
