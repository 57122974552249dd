/*
 * Holds a policy's allowed IP ranges and geo-locations as a VO whose fields mirror its data map.
 * The full constructor builds a map under the keys that initialize reads and then calls
 * initialize, so both ways of building fill the fields alike. setGeoLocationList updates the
 * fields and the inherited data map together. getGeoLocations and getIPRanges filter the stored
 * lists by auth mode or client app, and isIPWithinRange can test an address against such a result.
 * getData builds a new map from the fields, leaving out null lists and a false enforcement flag.
 */
package com.adventnet.iam;

import com.zoho.accounts.AccountsConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GeoInfo extends VO{

	private List<IPRange> ipinfos=null;
	private List<GeoLocation> geoLocs=null;
	private boolean isGeoLoctionPopulated=false;
	private boolean isUserAllowedIPEnforced = false;
	
	public GeoInfo(){
		super();
    }
	
	public GeoInfo(List<IPRange> ipinfos,List<GeoLocation> geoLocs, boolean isGeoLocationPopulated,boolean isOtherAuthModesEnforced,boolean isUserAllowedIPEnforced){
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("com.adventnet.iam.IPRange",ipinfos);
		// When other auth modes are enforced, each location gets the ALL_OTHER mode before being
		// stored; the objects are changed in place, so the caller's list sees the change too.
		if(geoLocs!=null && isOtherAuthModesEnforced){
    		for(GeoLocation geoLocation : geoLocs){
    			geoLocation.addAllOtherAuthMode();
    		}
    	}
		map.put("com.adventnet.iam.GeoLocation",geoLocs);
		map.put("IS_GLOC_POPULATED",isGeoLocationPopulated);
		map.put("IS_USER_IP_ENFORCED",isUserAllowedIPEnforced);
		this.initialize(map);
    }
	
	@Override
	public void initialize(Map<String,Object> map){
		super.initialize(map);
		this.ipinfos = (List<IPRange>) map.get("com.adventnet.iam.IPRange");
		this.geoLocs = (List<GeoLocation>) map.get("com.adventnet.iam.GeoLocation");
		this.isGeoLoctionPopulated=getBooleanValue(map, "IS_GLOC_POPULATED", false);
		this.isUserAllowedIPEnforced=getBooleanValue(map, "IS_USER_IP_ENFORCED", false);
	}
	/**
	 * Unlike the constructor, this sets the populated flag to true even when geoLocs is null. It
	 * also writes both values into the inherited data map so that map stays in step with the
	 * fields.
	 */
	public void setGeoLocationList(List<GeoLocation> geoLocs, boolean isOtherAuthModesEnforced){
		this.geoLocs = geoLocs;
		this.isGeoLoctionPopulated = true;
		if( geoLocs != null && isOtherAuthModesEnforced){
			for(GeoLocation geoLocation : geoLocs){
				geoLocation.addAllOtherAuthMode();
			}
		}
		this.data.put("com.adventnet.iam.GeoLocation", geoLocs);
		this.data.put("IS_GLOC_POPULATED", this.isGeoLoctionPopulated);
	}
	public boolean isUserAllowedIPEnforced(){
		return this.isUserAllowedIPEnforced;
	}
	public boolean isGeoLoctionPopulated(){
		return this.isGeoLoctionPopulated;
	}
	public List<IPRange> getAllAllowedIPList(){
		return this.ipinfos;
	}
	public List<GeoLocation> getAllGeoLocationList(){
		return this.geoLocs;
	}
	/**
	 * Returns null when no locations are stored, but an empty list when locations exist and none
	 * carries authMode.
	 */
	public List<GeoLocation> getGeoLocations(AccountsConstants.AuthMode authMode){
		if(this.geoLocs == null || this.geoLocs.isEmpty()){
			return null;
		}
		List<GeoLocation> fetchedLocs = new ArrayList<GeoLocation>();
		for(GeoLocation geoLoc : this.geoLocs){
			if(geoLoc.getAuthModesList().contains(authMode)){
				fetchedLocs.add(geoLoc);
			}
		}
		return fetchedLocs;
	}
	/**
	 * Same contract as getGeoLocations: null for no stored ranges, an empty list when none allows
	 * clientApp.
	 */
	public List<IPRange> getIPRanges(ConditionalPolicy.ClientApp clientApp){
		if(this.ipinfos == null || this.ipinfos.isEmpty()){
			return null;
		}
		List<IPRange> fetchedIPRange = new ArrayList<IPRange>();
		for(IPRange ipRange : this.ipinfos){
			if(ipRange.getAllowedClientsList().contains(clientApp)){
				fetchedIPRange.add(ipRange);
			}
		}
		return fetchedIPRange;
	}
	
	// An empty or missing range list places no restriction on the address
	public boolean isIPWithinRange(String ipAddress,List<IPRange> filteredList){
		// An empty list from getIPRanges, meaning ranges exist but none is for the client app,
		// also returns true here.
		if(filteredList == null || filteredList.isEmpty()){
			return true;
		}
		// One matching range is enough; with ranges A and B where only B holds the address, the
		// loop returns true at B.
		for(IPRange ipr : filteredList){
			if(ipr.isWithinRange(ipAddress)){
				return true;
			}
		}
		return false;
	}
	@Override
	public Map<String, Object> getData() {
		Map<String,Object> map = new HashMap<String, Object>();
		if(this.ipinfos!=null)
			map.put("com.adventnet.iam.IPRange",ipinfos);
		if(this.geoLocs!=null)
			map.put("com.adventnet.iam.GeoLocation",geoLocs);
		map.put("IS_GLOC_POPULATED",isGeoLoctionPopulated);
		if(isUserAllowedIPEnforced)
			map.put("IS_USER_IP_ENFORCED",isUserAllowedIPEnforced);
		return map;
	}
}
