package com.adventnet.wms.common.service.callback;

import com.adventnet.wms.common.HttpDataWraper;

import java.util.Hashtable;

/**
 * Details are kept as a string table so the subscriber can be sent as text with HttpDataWraper and
 * rebuilt from it.
 */
public class CallBackSubscriber {

	Hashtable<String, String> details = new Hashtable<String, String>();

	@SuppressWarnings("unchecked")
	public CallBackSubscriber(Hashtable details) {
		this.details = details;
	}

	public CallBackSubscriber(String event) {
		details = (Hashtable<String, String>) HttpDataWraper.getObject(event);
	}

	public CallBackSubscriber(String prd, String subscriberIP, String category, String listener,
			int maxConcurrentRequest, String apiName) {
		details.put("prd", prd);
		details.put("category", category);
		details.put("listener", listener);
		details.put("ip", subscriberIP);
		details.put("apiname", apiName);
		// Stored as text; getMaxConcurrentRequest parses it back and throws NumberFormatException
		// if the key is absent.
		details.put("maxconcurrentrequest", Integer.toString(maxConcurrentRequest));
	}

	public String getPrd() {
		return details.get("prd");
	}

	public String getAPIName() {
		return details.get("apiname");
	}

	public String getSubscriberIP() {
		return details.get("ip");
	}

	public String getCategory() {
		return details.get("category");
	}

	public String getListener() {
		return details.get("listener");
	}

	public int getMaxConcurrentRequest() {
		return Integer.parseInt(details.get("maxconcurrentrequest"));
	}

	@Override
	public String toString() {
		return HttpDataWraper.getString(details);
	}
}
