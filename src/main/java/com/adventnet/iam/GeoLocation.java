/*
 * Describes one named geographic location with a country, an optional state and city, a location
 * type code and the auth modes it applies to, packed as bits in an int. The validating constructor
 * builds a map and passes it to initialize, which the map constructor also uses, so every way of
 * building reads the same keys. getAuthModesList unpacks the bit mask into a cached list on first
 * use, and addAllOtherAuthMode keeps that list, the mask and the inherited data map in step.
 * getData writes back only the fields that hold a set value.
 */
package com.adventnet.iam;

import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsUtil;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GeoLocation extends VO{

	private String name=null;
	/**
	 * -1 marks an unset mask or type; getData leaves out a field that still holds it.
	 */
	private int  authModes=-1;
	private int locationType=-1;
	private String country=null;
	private String state=null;
	private String city=null;
	/**
	 * 0 marks an unset time, and getData omits it.
	 */
	private long createdTime=0;
	private long modifiedTime=0;
	
	/**
	 * Cache filled lazily by getAuthModesList from authModes; initialize does not touch it.
	 */
	List<AccountsConstants.AuthMode> authModeList = new ArrayList<AccountsConstants.AuthMode>();
	
	public GeoLocation(){
		super();
    }
	
	public GeoLocation(Map<String,Object> map){
		this.initialize(map);
    }
	
	public GeoLocation(String name, List<AccountsConstants.AuthMode> authModesList,AccountsConstants.LocationType locationType, String country, String state, String city)throws IAMException{
		
		Map<String, Object> map = new HashMap<String, Object>();
		// Checks run in the order name, type, country, so a call missing all three fails with
		// GEO101; state and city are not checked.
		if (!IAMUtil.isValid(name)) 
		{
			throw new IAMException(IAMException.IAMErrorCode.GEO101);
		}
		if (locationType==null) 
		{
			throw new IAMException(IAMException.IAMErrorCode.GEO102);
		}
		if (!IAMUtil.isValid(country)) 
		{
			throw new IAMException(IAMException.IAMErrorCode.GEO103);
		}

		// Each auth mode is a bit; sign-in alone when none is given
		BitSet bs = new BitSet();
		if(authModesList==null || authModesList.isEmpty()){
			bs.set(AccountsConstants.AuthMode.SIGNIN.getValue(), true);
   		} else {
   			for(AccountsConstants.AuthMode authMode : authModesList){
   				bs.set(authMode.getValue(), true);
   			}
   		}
		map.put("NAME",name);
		map.put("LOCATION_TYPE",locationType.getIntType());
		// Mode with value v sets bit v, matching the 1 << value shift used in addAllOtherAuthMode.
		map.put("AUTH_MODES",AccountsUtil.toInt(bs));
		map.put("COUNTRY",country);
		map.put("STATE",state);
		map.put("CITY",city);
		this.initialize(map);
    }
	
	@Override
	public void initialize(Map<String,Object> map){
		super.initialize(map);
		this.name = (String)map.get("NAME");
		// The default mask has only the SIGNIN bit set (2 raised to its value), the same mask the
		// constructor builds for an empty mode list.
		this.authModes = getInteger(map, "AUTH_MODES", (int)Math.pow(2, AccountsConstants.AuthMode.SIGNIN.getValue()));
		this.locationType=getInteger(map, "LOCATION_TYPE", -1);
		this.country = (String)map.get("COUNTRY");
		this.state = (String)map.get("STATE");
		this.city = (String)map.get("CITY");
		this.createdTime=getLong(map, "CREATED_TIME", 0L);
		// Defaults to the created time, so a map with only CREATED_TIME gives equal created and
		// modified times.
		this.modifiedTime=getLong(map, "MODIFIED_TIME", this.createdTime);
	}
	
	public String getCountry() {
		return country;
	}
	public String getState() {
		return state;
	}
	public String getCity() {
		return city;
	}
	public int getAuthModes() {
		return authModes;
	}
	public int getLocationType() {
		return locationType;
	}
	public String getName() {
		return name;
	}
	public long getCreatedTime(){
		return this.createdTime;
    }
    public long getModifiedTime(){
		return this.modifiedTime;
    }
    public List<AccountsConstants.AuthMode> getAuthModesList(){
		// Goes through every AuthMode in enum order and keeps those whose bit is set. The list is
		// built once and the same mutable object is returned afterwards, so a caller that changes
		// it changes this cache.
		if(this.authModeList.isEmpty()){
			BitSet bitSet = AccountsUtil.toBitSet(this.authModes);
			for(AccountsConstants.AuthMode authMode : AccountsConstants.AuthMode.values()){
				if(bitSet.get(authMode.getValue())){
					this.authModeList.add(authMode);
				}
			}
		}
		return this.authModeList;
	}
	public void addAllOtherAuthMode(){
		List<AccountsConstants.AuthMode> authModesList = getAuthModesList();
		// Adds ALL_OTHER only once; the OR below also leaves the mask unchanged on repeated calls.
		// Writing to data keeps the inherited map in step with the new mask.
		if(!authModesList.contains(AccountsConstants.AuthMode.ALL_OTHER)){
			authModesList.add(AccountsConstants.AuthMode.ALL_OTHER);
		}
		this.authModeList = authModesList;
		this.authModes = this.authModes|(1<<AccountsConstants.AuthMode.ALL_OTHER.getValue());
		data.put("AUTH_MODES", authModes);
	}
	@Override
	public Map<String, Object> getData() {
		Map<String,Object> map = new HashMap<String, Object>();
		// Unset values are left out so that initialize applies its own defaults when it reads this
		// map back.
		if(IAMUtil.isValid(name))
			map.put("NAME",name);
		if(this.authModes!=-1)
			map.put("AUTH_MODES", authModes);
		if(locationType!=-1)
			map.put("LOCATION_TYPE",locationType);
		if(IAMUtil.isValid(country))
			map.put("COUNTRY",country);
		if(IAMUtil.isValid(state))
			map.put("STATE",state);
		if(IAMUtil.isValid(city))
			map.put("CITY",city);
		if(createdTime!=0)
			map.put("CREATED_TIME",createdTime);
		if(modifiedTime!=0)
			map.put("MODIFIED_TIME",modifiedTime);
		return map;
	}
}
