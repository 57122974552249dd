/*
 * Collects named slides in the order they are added and assembles them into one Hashtable,
 * together with the bot name, title, subtitle text, an optional endpoint key and an optional alert
 * category. pushToCliq wraps that table under an operation key and sends its string form through
 * QOSClient. An endpoint key must be set before pushing. When no subtitle is given, it is the
 * formatted time at construction.
 */
package com.adventnet.wms.servercommon.builder.cliq;

import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.exception.WMSException;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.grid.WMSAdminConstants;
import com.adventnet.wms.servercommon.qos.QOSClient;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

public class MessageBuilder {
	
	/**
	 * SimpleDateFormat keeps mutable state, so every use of this shared instance goes through
	 * formatNow, which synchronizes on it. The pattern gives the day name, day, month name, year,
	 * 24-hour time and time zone.
	 */
	private static final DateFormat DATE_FORMAT = new SimpleDateFormat("E, dd MMM, yyyy HH:mm z");
	
	private final String botName;
	private final String title;
	private final String subTitle;
	private String apiEndpointKey = null;
	private final List<String> order;
	private final Hashtable<String, Object> chatSlides;
	private Hashtable<String, Object> alertCategory = null;
	
	public MessageBuilder() {
		// The server type and "Alerts" are joined with no separator between them.
		this("WMSAdmin Alerts", DC.getServertype() + "Alerts");
	}

	public MessageBuilder(String botName, String title) {
		// The default subtitle is taken once here, at construction, not when build or pushToCliq
		// runs.
		this(botName, title, formatNow());
	}

	private static String formatNow() {
		synchronized (DATE_FORMAT) {
			return DATE_FORMAT.format(new Date(System.currentTimeMillis()));
		}
	}

	public MessageBuilder(String botName, String title, String subTitle) {
		this.botName = botName;
		this.title = title;
		this.subTitle = subTitle;
		this.chatSlides = new Hashtable<String, Object>();
		this.order = new ArrayList<String>();
	}
	
	public MessageBuilder add(String title, Builder slide) {
		// The slide is built when it is added. Reusing a title replaces the stored slide, but the
		// title is then listed twice in the order list.
		this.chatSlides.put(title, slide.build());
		this.order.add(title);
		return this;
	}
	
	public MessageBuilder setApiEndpointKey(String apiEndpointKey) {
		this.apiEndpointKey = apiEndpointKey;
		return this;
	}
	
	public MessageBuilder setAlertCategory(WMSAdminConstants.ComponentsAlertCategory alertCategory) {
		// Each call replaces the whole category table. The cluster is read at call time.
		this.alertCategory = new Hashtable<String, Object>();
		this.alertCategory.put("cluster", DC.getCluster());
		this.alertCategory.put("alertCategory", alertCategory);
		return this;
	}

	public Hashtable<String, Object> build() {
		// build writes into the builder's own slides table and puts that same table in the result,
		// so the result shares state with this builder.
		this.chatSlides.put(Constants.ORDER, order);
		Hashtable<String, Object> messageBuilder = new Hashtable<String, Object>();
		messageBuilder.put(Constants.CHAT_SLIDES, chatSlides);
		messageBuilder.put(Constants.BOT_NAME, botName);
		messageBuilder.put(Constants.TITLE, title);
		messageBuilder.put(Constants.TEXT, subTitle);
		if (apiEndpointKey != null) {
			messageBuilder.put(Constants.API_ENDPOINT, apiEndpointKey);
		}
		if (alertCategory != null) {
			messageBuilder.put(Constants.ALERT_CATEGORY, alertCategory);
		}
		return messageBuilder;
	}
	
	public void pushToCliq() throws WMSException {
		// Checked before build runs, so nothing is assembled or sent without an endpoint key.
		if (CommonUtil.isEmpty(apiEndpointKey)) {
			throw new WMSException("apiEndpointKey is empty");
		}
		Hashtable<String, Object> msgTable = new Hashtable<String, Object>();
		msgTable.put(Constants.OPR, Constants.MESSAGE_BUILDER);
		msgTable.put(Constants.MESSAGE_BUILDER, build());
		QOSClient.send(HttpDataWraper.getString(msgTable));
	}
	
}
