package com.zoho.accounts;

import com.adventnet.iam.VO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Country record ordered by display name; the states list is kept outside the VO map.
 */
public class CountryDetails extends VO implements Comparable<CountryDetails>{

	private String name;
	private String iso2;
	private int dialingCode;
	private String iso3;
	private List<String> states;

	/**
	 * States are not part of the map, so they are assigned directly; the list is held by
	 * reference. initialize overwrites the other defaults.
	 */
	public CountryDetails(String cCode ,String iso3Code ,String cName , int dCode, List<String> states) 
	{
		this.name = null;
		this.iso2 = null;
		this.iso3 = null;
		this.dialingCode = -1;
		this.states = null;

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ISO2_CODE",cCode);//No I18N
		map.put("DISPLAY_NAME",cName);//No I18N
		map.put("DIALING_CODE",dCode);//No I18N
		map.put("ISO3_CODE",iso3Code);//No I18N
		this.states=states;
		initialize(map);
	}

	/**
	 * Leaves states null, so toJSONObject omits STATES.
	 */
	public CountryDetails(Map<String, Object> map){
		initialize(map);
	}

	public CountryDetails()
	{
		this.name = null;
		this.iso2 = null;
		this.iso3 = null;
		this.dialingCode = -1;
		this.states = null;
	}

	@Override
	public void initialize(Map<String, Object> map){
		super.initialize(map);
		this.iso2 = (String) map.get("ISO2_CODE");//No I18N
		this.name = (String) map.get("DISPLAY_NAME");//No I18N
		this.dialingCode = getIntValue(map.get("DIALING_CODE"));//No I18N
		this.iso3 = (String) map.get("ISO3_CODE");//No I18N
	}

	public String getDisplayName()
	{
		return name;
	}

	public String getISO2CountryCode()
	{
		return iso2;
	}

	public String getISO3CountryCode()
	{
		return iso3;
	}

	public int getDialingCode()
	{
		return dialingCode;
	}

	/**
	 * STATES is written only when a states list exists, each entry wrapped as {"NAME": state}.
	 */
	public JSONObject toJSONObject(){
		JSONObject jobj = new JSONObject();
		jobj.put("ISO2_CODE",iso2);//No I18N
		jobj.put("DISPLAY_NAME",name);//No I18N
		jobj.put("DIALING_CODE",dialingCode);//No I18N
		jobj.put("ISO3_CODE",iso3); //No I18N
		if(states!=null){
			JSONArray statesArr = new JSONArray();
			for(String state : states){
				JSONObject stateJson = new JSONObject();
				stateJson.put("NAME",state);//No I18N
				statesArr.put(stateJson);
			}
			jobj.put("STATES",statesArr);//No I18N
		}
		return jobj;
	}

	@Override 
	public String toJSONString(){
		return (toJSONObject()).toString();
	}

	/**
	 * Case-sensitive ordering by display name. A null name, own or other, sorts as empty, before
	 * any other name.
	 */
	@Override
	public int compareTo(CountryDetails o) {
		String otherName = (o.getDisplayName() != null)?o.getDisplayName():""; //No I18N
		return (this.name != null)?this.name.compareTo(otherName):"".compareTo(otherName); //No I18N
	}
}
