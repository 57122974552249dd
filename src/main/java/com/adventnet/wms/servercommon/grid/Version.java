/*
 * Builds a snapshot of one IP version from a raw table: its number, label, lock time, ports and a
 * serialized nested IP listing. The constructor flattens that listing, nested by cluster, country,
 * region and id, into a flat IP list. It also builds lookups from IP to country and region and a
 * country-to-region-to-IP-list tree. The query methods scan or read those lookups, and toString
 * writes back the raw table the object was built from.
 */
package com.adventnet.wms.servercommon.grid;

import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.common.HttpDataWraper;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Version {
	private static final Logger LOGGER = Logger.getLogger(Version.class.getName());
	private long version;
	protected String label;
	protected String lockedAt;
	private List<String> clusterList;
	private List<String> ipList;
	private List<String> ports;
	private Hashtable<String,String> ipCountryMap;
	private Hashtable<String,String> ipRegionMap;
	private Hashtable<String, Hashtable<String,List<String>>> ipListDetails;
	private Hashtable<String,Object> rawData;
	
	/**
	 * Any exception is logged and rethrown as an IllegalArgumentException.
	 * Callers get an error, not a half-built object.
	 */
	public Version(Hashtable<String,Object> rawData){
		try {
			// versionname must be an Integer. It is read as unsigned, so -1 becomes 4294967295 and
			// getVersion is never negative.
			this.version = Integer.toUnsignedLong((Integer)rawData.get("versionname")) ;
			this.label = (String)rawData.get("label");
			this.lockedAt = (String)rawData.get("lockedtime");
			
			this.ports = new ArrayList<>();
			
			String ports = (String)rawData.get("ports");
			// Each entry from CommonUtil.getList is copied into a new list held by this object.
			for( String port : CommonUtil.getList(ports) ){
				this.ports.add(port);
			}
			clusterList = new ArrayList<>();
			ipList = new ArrayList<>();
			ipRegionMap = new Hashtable<>();
			ipCountryMap = new Hashtable<>();
			ipListDetails = new Hashtable<>();
			
			// iplist is a serialized string that must decode to cluster, then country, then
			// region, then id mapping to an IP, or the cast or the loops throw.
			Hashtable<String, Hashtable<String,Hashtable<String,Hashtable<String, String>>>> ipDetails = (Hashtable<String, Hashtable<String,Hashtable<String,Hashtable<String, String>>>>) HttpDataWraper.getObject((String)rawData.get("iplist"));
			for(String cluster : ipDetails.keySet() ) {
				clusterList.add(cluster);
				Hashtable<String,Hashtable<String,Hashtable<String, String>>> countryRegionIdIpMap = ipDetails.get(cluster);
				for(String country:countryRegionIdIpMap.keySet()) {
					Hashtable<String,Hashtable<String, String>> regionIdIpMap = countryRegionIdIpMap.get(country);
					for(String region:regionIdIpMap.keySet()) {
						Hashtable<String, String> idIpMap = regionIdIpMap.get(region);
						for(String id:idIpMap.keySet()) {
							String ip = idIpMap.get(id);
							// ipList gets one entry per id, so an IP listed under two ids appears
							// twice there, while in the two maps the later placement wins.
							ipList.add(ip);
							ipRegionMap.put(ip, region);
							ipCountryMap.put(ip, country);
							// Fetch-or-create at both nesting levels. The puts below store a new
							// table and list the first time and re-store the same references after
							// that. Example: two IPs in country C, region R yield ipListDetails
							// {C: {R: [ip1, ip2]}}.
							Hashtable<String,List<String>> regionIpListMap = ipListDetails.get(country);
							if(CommonUtil.isEmpty(regionIpListMap)) {
								regionIpListMap = new Hashtable<>();
							}
							List<String> ips = regionIpListMap.get(region);
							if(CommonUtil.isEmpty(ips)) {
								ips = new ArrayList<>(); 
							}
							ips.add(ip);
							regionIpListMap.put(region, ips);
							ipListDetails.put(country, regionIpListMap);
						}
					}
				}
			}
			
			// Stored last, so it is set only once parsing has succeeded; toString uses it.
			this.rawData = rawData;
			
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,"IPVersioning--> Exception while forming Version Object. \nrawData: "+rawData,e);
			throw new IllegalArgumentException("IPVersioning--> Unable to form Version Object", e);
		}
	}
	
	public long getVersion(){
		return this.version;
	}
	
	public String getLockedAt(){
		return this.lockedAt;
	}
	
	public String getLabel(){
		return this.label;
	}
	
	/**
	 * These getters return the internal collections, so a caller's changes show in this object.
	 */
	public List<String> getClusterList(){
		return clusterList;
	}
	public List<String> getIpList(){
		return this.ipList;
	}
	
	public List<String> getPorts(){
		return ports;
	}
	
	public Hashtable<String, String> getIpCountryMap(){
		return this.ipCountryMap;
	}
	
	/**
	 * Linear scan over every IP. The result is a new list in Hashtable order, empty when no IP
	 * matches.
	 */
	public List<String> getIpsOfCountry(String country){
		List<String> ipList  = new ArrayList<String>();
		for(String ip : ipCountryMap.keySet()) {
			String tempCountry = ipCountryMap.get(ip);
			if(tempCountry.equals(country)) {
				ipList.add(ip);
			}
		}
		return ipList;
	}
	
	public List<String> getIpsOfRegion(String region){
		List<String> ipList  = new ArrayList<String>();
		for(String ip : ipRegionMap.keySet()) {
			String tempRegion = ipRegionMap.get(ip);
			if(tempRegion.equals(region)) {
				ipList.add(ip);
			}
		}
		return ipList;
	}
	
	public String getCountry(String ip){
		return ipCountryMap.get(ip);
	}
	
	public String getRegion(String ip){
		return ipRegionMap.get(ip);
	}
	
	public String toString(){
		return HttpDataWraper.getString(rawData);
	}
}
