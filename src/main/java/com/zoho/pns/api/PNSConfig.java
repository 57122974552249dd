/*
 * Collects notification options as key-value pairs in one Hashtable that getHash exposes; setters
 * only add or replace entries.
 */
package com.zoho.pns.api;

import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

public class PNSConfig
{
	/**
	 * Values are mostly Strings, with "true" for flags, but the two call type setters store
	 * Integer and the exclusion setters store the Set or Map itself; Hashtable rejects null, so a
	 * null argument throws NullPointerException.
	 */
	private Hashtable data=new Hashtable();

	public void setNfChannel(String nfchannel)
	{
		data.put("nfchannel",nfchannel);
	}

	public void setNfGroupId(String nfGroupId)
	{
		data.put("nfGroupId",nfGroupId);
	}

	public void setAppGroup(String appGroup)
	{
		data.put("appGroup",appGroup);
	}

	public void setBindedInsid(String bindedInsid)
	{
		data.put("bindedInsid",bindedInsid);
	}
	
	public String getBindedInsid()
	{
		return (String) data.get("bindedInsid");
	}

	public void enableIsVoipMsg()
	{
		data.put("isVoipMsg","true");
	}

	public void enableForceVoipMsg()
	{
		data.put("forceVoipMsg","true");
	}

	public void enableNotifyOnNoDevice()
	{
		data.put("notifyOnNoDevice","true");
	}
	
	public void enablePushMobileOnly()
	{
		data.put("pushMobileOnly","true");
	}
	
	public void sendOnlyToEncryptedDevices(){
		data.put("sendOnlyToEncryptedDevices", "true");
	}
	
	public void setBindedOs(String bindedos)
	{
		data.put("bindedos",bindedos);
	}
	
	public void setBindedAcstoken(String bindedacstoken){
		data.put("bindedacstoken",bindedacstoken);
	}

	public void enableSkipMutableForVoip() {
		data.put("skipMutableForVoip","true");
	}

	public void enableSkipAuthExpiryNtfn() {
		data.put("skipAuthExpiryNtfn","true");
	}

	public void setNrsCallType(int nrsCallType) {
		data.put("nrsCallType",nrsCallType);
	}

	public void setNrsCallID(String nrsCallID) {
		data.put("nrsCallID",nrsCallID);
	}

	public void setPnsCallNotifType(int pnsCallNotifType) {
		data.put("pnsCallNotifType",pnsCallNotifType);
	}

	public void removeCGNEntry() {
		data.put("removeCGNEntry","true");
	}
	
	/**
	 * A custom key equal to a built-in one, such as "bindedos", replaces that option's value.
	 */
	public void setCustomValue(String customKey, String customValue){
		data.put(customKey, customValue);
	}
	
	public void setMinimumVersion(int version) {
		// Stored as text, so version 3 becomes "3".
		data.put("minimumNotificationVersion", Integer.toString(version));
	}
	
	public Hashtable getHash()
	{
		// Returns the live table, not a copy, so it reflects later setter calls.
		return data;
	}
	
	public void setExcludeInsidsList(Set<String> list) {
		data.put("excludedinsidslist",list);
	}
	
	public void setExcludedInsidsMap(Map<String, Set<String>> excludedInsidsMap) {
		data.put("excludedinsidsmap", excludedInsidsMap);
	}
}
