/*
 * Holds one callback event as two string tables plus a creation time: header holds routing and
 * control fields, and data holds payload and results. wrap returns a table with header, data and
 * ctime, and the Hashtable constructor reads that table back. An event can therefore travel as a
 * plain table and be rebuilt with the same fields and time. The engine header, category.listener,
 * is the key ServiceCBManager uses to pick the listener and its executor.
 */
package com.adventnet.wms.common.service.callback;

import java.io.Serializable;
import java.util.Hashtable;

public class WMSServiceCBEvent implements Serializable {

	private Hashtable<String, String> header = new Hashtable<String, String>();
	private Hashtable<String, String> data = new Hashtable<String, String>();

	private long ctime = -1;

	public WMSServiceCBEvent(String prd, String category, String listener) {
		header.put("prd", prd);
		header.put("category", category);
		header.put("listener", listener);
		// engine is fixed here; setCategory and setListener change only their own entries and
		// leave engine as built.
		header.put("engine", category + "." + listener);
		// Response stays off until enableResponse stores true; isResponseEnabled returns the text,
		// not a boolean.
		header.put("response", "false");

		ctime = System.currentTimeMillis();
	}

	public WMSServiceCBEvent(Hashtable event) {
		header = (Hashtable<String, String>) event.get("header");
		data = (Hashtable<String, String>) event.get("data");
		if (event.containsKey("ctime")) {
			// ctime must be the Long that wrap stores; a table without it gets the current time
			// instead.
			ctime = (long) event.get("ctime");
		} else {
			ctime = System.currentTimeMillis();
		}

	}

	public void setPrd(String prd) {
		header.put("prd", prd);
	}

	public String getPrd() {
		return header.get("prd");
	}

	public void setCategory(String category) {
		header.put("category", category);
	}

	public String getCategory() {
		return header.get("category");
	}

	public void setListener(String listener) {
		header.put("listener", listener);
	}

	public String getListener() {
		return header.get("listener");
	}

	public String getEngine() {
		return header.get("engine");
	}

	public void setALSNfid(String nfid) {
		header.put("alsnfid", nfid);
	}

	public String getALSNfid() {
		return header.get("alsnfid");
	}

	public void setNfid(String nfid) {
		header.put("nfid", nfid);
	}

	public String getNfid() {
		return header.get("nfid");
	}

	public void setAppServerIp(String appServerIP) {
		header.put("appserverip", appServerIP);
	}

	public String getAppServerIp() {
		return header.get("appserverip");
	}

	public void setOpr(String opr) {
		header.put("opr", opr);
	}

	public String getOpr() {
		return header.get("opr");
	}

	public void setSourceIP(String ip) {
		header.put("sourceip", ip);
	}

	/**
	 * Returns the same entry as getSourceIP, just as getGetSourceCluster matches getSourceCluster.
	 */
	public String getGetSourceIP() {
		return header.get("sourceip");
	}

	public void setSourceCluster(String cluster) {
		header.put("cluster", cluster);
	}

	public String getGetSourceCluster() {
		return header.get("cluster");
	}

	public String getSourceIP() {
		return header.get("sourceip");
	}

	public String getSourceCluster() {
		return header.get("cluster");
	}

	public void setAPIName(String apiName) {
		header.put("apiname", apiName);
	}

	public String getAPIName() {
		return header.get("apiname");
	}

	/**
	 * The source that the API client's WCP stream delivering the callback registered under, less its
	 * setup: api-prd.
	 */
	public String getAPINameForWCP() {
		return getAPIName() + "-" + getPrd();
	}

	/**
	 * The routing key of the callback service; when the event names none, its subscribers' key:
	 * apiname-prd-category-listener.
	 */
	public void setSCNRkey(String rkey) {
		header.put("scnrkey", rkey);
	}

	/**
	 * Example: with no scnrkey set, apiname wmsapi, prd p, category WMS and listener L give
	 * wmsapi-p-WMS-L, the same format as CallBackSubscriber.getSCNRkey.
	 */
	public String getSCNRkey() {
		if (header.containsKey("scnrkey")) {
			return header.get("scnrkey");
		}
		return getAPIName() + "-" + getPrd() + "-" + getCategory() + "-" + getListener();
	}

	public void setRkey(String rkey) {
		header.put("rkey", rkey);
	}

	public String getRkey() {
		return header.get("rkey");
	}

	/**
	 * Absolute time in milliseconds after which the callback is dropped; -1 when none is set.
	 */
	public void setExpiryTime(long expiryTime) {
		header.put("expirytime", Long.toString(expiryTime));
	}

	public long getExpiryTime() {
		if (header.containsKey("expirytime")) {
			return Long.parseLong(header.get("expirytime"));
		}
		return -1L;
	}

	public void setErrorCode(String code) {
		// Error code, response code and response data go in data, not header.
		data.put("error_code", code);
	}

	public String getErrorCode() {
		return data.get("error_code");
	}

	public void enableResponse() {
		header.put("response", "true");
	}

	public String isResponseEnabled() {
		return header.get("response");
	}

	public void setTimeOut(long timeInMillis) {
		header.put("timeout", Long.toString(timeInMillis));
	}

	public long getTimeOut() {
		if (header.containsKey("timeout")) {
			return Long.parseLong(header.get("timeout"));
		}
		// Without a timeout entry the default is 2*60*1000 = 120000 ms, two minutes.
		return 2 * 60 * 1000l;
	}

	public void setDispatchTime(long time) {
		header.put("dispatchtime", Long.toString(time));
	}

	public long getDispatchTime() {
		if (header.containsKey("dispatchtime")) {
			return Long.parseLong(header.get("dispatchtime"));
		}
		// 0 means no dispatch time was recorded.
		return 0L;
	}

	public void setResponseData(String data) {
		this.data.put("response_data", data);
	}

	public String getResponseData() {
		return data.get("response_data");
	}

	public void setResponseCode(String code) {
		data.put("response_code", code);
	}

	public String getResponseCode() {
		return data.get("response_code");
	}

	public void putData(String key, String value) {
		data.put(key, value);
	}

	public void setRetryCount(String count) {
		header.put("retrycount", count);
	}

	public String getRetryCount() {
		return header.get("retrycount");
	}

	public Hashtable<String, String> getDataAsTable() {
		// The live table is returned, so changes made through it change this event.
		return data;
	}

	public String getData(String key) {
		return data.get(key);
	}

	public Hashtable wrap() {
		Hashtable event = new Hashtable();
		// The same header and data tables are put in, not copies, so later setters also change the
		// wrapped table.
		event.put("header", header);
		event.put("data", data);
		event.put("ctime", ctime);
		return event;
	}
}
