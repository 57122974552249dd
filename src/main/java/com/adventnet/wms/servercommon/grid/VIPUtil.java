/*
 * Holds the current VIP configuration as one parsed map and answers lookups between machine IPs,
 * VIPs and domains. storeVipInfo parses a serialized string, adds a reverse map from VIP to
 * machine IP, and swaps the whole map into a volatile static field, so readers see either the old
 * map or the new one. getVIP, getMachineIP and getDomain are single lookups into that map.
 * getMappedDomain chains machine IP to VIP to domain, and the two local methods feed the server IP
 * from StatsConf into those chains. Every lookup logs and returns null on failure instead of
 * throwing.
 */
package com.adventnet.wms.servercommon.grid;

import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.servercommon.stats.influx.conf.StatsConf;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class VIPUtil {
	
	private static final Logger LOGGER = Logger.getLogger(VIPUtil.class.getName());
	
	/**
	 * storeVipInfo replaces this map as a whole rather than changing it in place, and volatile
	 * makes the new reference visible to all threads at once. It starts empty, so lookups return
	 * null until the first successful store.
	 */
	private static volatile Map<String,Object> vipInfo = new HashMap<>();
	
	/**
	 * Returns true with the previous info kept when props is empty. vipInfo is assigned only after the
	 * reverse map is built, so a failure after the parse keeps the previous info.
	 */
	public static boolean storeVipInfo(String props) {
		try {
			LOGGER.info("VIP--> vipInfo: "+props);
			if(!CommonUtil.isEmpty(props)) {
				// props must parse to a map holding "machineip_vip_map". If that key is absent,
				// the loop below throws and the catch returns false.
				Map<String,Object> newVipInfo = (Map<String,Object>)HttpDataWraper.getObject(props);
				Map<String,String> vipMachineipMap = new HashMap<>();
				Map<String,String> machineipVipMap = (Map<String,String>)newVipInfo.get("machineip_vip_map");
				// If two machine IPs share a VIP, the reverse map keeps only one of them,
				// whichever the HashMap iteration visits last.
				for(String ip : machineipVipMap.keySet()) {
					vipMachineipMap.put(machineipVipMap.get(ip), ip);
				}
				newVipInfo.put("vip_machineip_map", vipMachineipMap);
				vipInfo = newVipInfo;
			}
			return true;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "VIP--> Exception while storing VIP Info, vipInfo: "+vipInfo,e);
		}
		return false;
	}
	
	public static List<String> getVipList(){
		try {
			// Returns the list held in vipInfo itself, or null when the key is absent. The generic
			// cast is unchecked, so a value of another type fails where the caller uses it, not
			// here.
			return (List<String>)vipInfo.get("vip_list");
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,"VIP--> Exception while getting VIP List",e);
		}
		return null;
	}
	
	public static List<String> getFreeVipList(){
		try {
			return (List<String>)vipInfo.get("freevips");
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,"VIP--> Exception while getting Free VIP List",e);
		}
		return null;
	}
	
	public static Map<String,String> getVipDomainMap(){
		try {
			return (Map<String,String>)vipInfo.get("vip_domain_info");
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,"VIP--> Exception while getting VIP-Domain info map",e);
		}
		return null;
	}
	
	public static Map<String,String> getMachineIpVipMap(){
		try {
			return (Map<String,String>)vipInfo.get("machineip_vip_map");
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,"VIP--> Exception while getting MachineIp-VIP map",e);
		}
		return null;
	}
	
	public static String getVIP(String machineip) {
		try {
			// Guards the case before the first store. A stored map missing "machineip_vip_map"
			// instead throws NullPointerException below, which the catch turns into null.
			if(CommonUtil.isEmpty(vipInfo)) {
				LOGGER.warning("VIP--> vipInfo: Empty");
				return null;
			}
			Map<String,String> machineipVipMap = (Map<String,String>)vipInfo.get("machineip_vip_map");
			return machineipVipMap.get(machineip);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,"VIP--> Exception while getting VIP for machineip: "+machineip,e);
		}
		return null;
	}
	
	public static String getMachineIP(String vip) {
		try {
			if(CommonUtil.isEmpty(vipInfo)) {
				LOGGER.warning("VIP--> vipInfo: Empty");
				return null;
			}
			Map<String,String> vipMachineipMap = (Map<String,String>)vipInfo.get("vip_machineip_map");
			// Reads the reverse map built in storeVipInfo: a stored map {m1: v1} gives
			// getMachineIP("v1") = "m1".
			return vipMachineipMap.get(vip);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,"VIP--> Exception while getting machineip for VIP: "+vip,e);
		}
		return null;
	}
	
	public static String getDomain(String vip) {
		try {
			if(CommonUtil.isEmpty(vipInfo)) {
				LOGGER.warning("VIP--> vipInfo: Empty");
				return null;
			}
			Map<String,String> vipDomainInfo = (Map<String,String>)vipInfo.get("vip_domain_info");
			return vipDomainInfo.get(vip);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,"VIP--> Exception while getting Domain for VIP: "+vip,e);
		}
		return null;
	}
	
	public static String getMappedDomain(String machineip) {
		try {
			if(CommonUtil.isEmpty(vipInfo)) {
				LOGGER.warning("VIP--> vipInfo: Empty");
				return null;
			}
			// An unknown machine IP gives a null VIP and stops here, so getDomain is never called
			// with null.
			String vip = getVIP(machineip);
			if(CommonUtil.isEmpty(vip)) {
				return null;
			}
			return getDomain(vip);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,"VIP--> Exception while getting Domain for machineip: "+machineip,e);
		}
		return null;
	}
	
	public static String getLocalVip(){
		try {
			if(CommonUtil.isEmpty(vipInfo)) {
				LOGGER.warning("VIP--> vipInfo: Empty");
				return null;
			}
			// Resolves the VIP bound to this server by passing the IP from StatsConf through
			// getVIP.
			return getVIP(StatsConf.getServerIp());
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,"VIP--> Exception while getting bindedVip of localMachine:"+StatsConf.getServerIp(),e);
		}
		return null;
	}
	
	
	public static String getLocalDomain(){
		try {
			if(CommonUtil.isEmpty(vipInfo)) {
				LOGGER.warning("VIP--> vipInfo: Empty");
				return null;
			}
			// Same chain for the domain: local server IP to VIP to domain, null if any step
			// misses.
			return getMappedDomain(StatsConf.getServerIp());
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,"VIP--> Exception while getting mapped domain of localMachine:"+StatsConf.getServerIp(),e);
		}
		return null;
	}
}
