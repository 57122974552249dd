package com.adventnet.wms.common.service.callback;

import com.adventnet.wms.common.HttpDataWraper;

import java.util.Hashtable;

/**
 * Details are kept as a string table so the subscriber can be sent as text with HttpDataWraper and
 * rebuilt from it.
 */
public class CallBackSubscriber {

	Hashtable<String, String> details = new Hashtable<String, String>();

	long madeAt = System.currentTimeMillis();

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

	/**
	 * As the six-argument form, with the time the subscriber was registered.
	 */
	public CallBackSubscriber(String prd, String subscriberIP, String category, String listener,
			int maxConcurrentRequest, String apiName, long registeredTime) {
		this(prd, subscriberIP, category, listener, maxConcurrentRequest, apiName);
		details.put("registered_at", Long.toString(registeredTime));
	}

	/**
	 * The time the subscriber was registered; when not given, the time this subscriber was made (on
	 * a node, the time the node registered it).
	 */
	public long getRegisteredTime() {
		String time = details.get("registered_at");
		return time == null ? madeAt : Long.parseLong(time);
	}

	/**
	 * The routing key of the subscriber in the callback service: apiname-prd-category-listener.
	 */
	public String getSCNRkey() {
		return getAPIName() + "-" + getPrd() + "-" + getCategory() + "-" + getListener();
	}

	public void setSubscriberIP(String ip) {
		details.put("ip", ip);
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
