/*
 * Static entry points that pack caller data into WmsEvent objects and hand them to
 * WmsApiDispatcher. They use dispatch, which returns nothing, or dispatchNow, whose result is
 * passed back to the caller. Each method opens with UsageTracker.enter and logs its own class,
 * name and signature only when it is the outermost tracked call on the thread. It calls exit in a
 * finally block, so enter and exit stay balanced on every return or exception. Tracker failures
 * are caught and ignored and never change a method's outcome. For example, sendCustomMessage
 * calling sendInfoMessage yields one usage record, the one for sendCustomMessage.
 */
package com.adventnet.wms.api.internal;

import com.adventnet.wms.api.ConfManager;
import com.adventnet.wms.api.DistributionManager;
import com.adventnet.wms.api.StatsManager;
import com.adventnet.wms.api.WmsApiDispatcher;
import com.adventnet.wms.api.instrument.UsageTracker;
import com.adventnet.wms.api.util.CommonIamUtil;
import com.adventnet.wms.api.util.WMSUtil;
import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.common.GroupUnsPush;
import com.adventnet.wms.common.HttpConnection;
import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.WMSTypes;
import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.common.exception.WMSException;

import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InternalApi {
	private static Logger logger = Logger.getLogger(InternalApi.class.getName());

	/**
	 * Always takes the per-user path of sendInfoMessage, with message type WM_CUSTOM and
	 * allConnections false, so pushmsg is added to each event when present.
	 */
	public static void sendCustomMessage(String recipants, Object msg, Object activesyncmsg, Object servermsg, Object pexmsg, GroupUnsPush pushmsg) throws Exception {
		try { if (UsageTracker.enter()) { UsageTracker.log("com.adventnet.wms.api.internal.InternalApi", "sendCustomMessage", "com.adventnet.wms.api.internal.InternalApi.sendCustomMessage(java.lang.String,java.lang.Object,java.lang.Object,java.lang.Object,java.lang.Object,com.adventnet.wms.common.GroupUnsPush)"); } } catch (Throwable t) {} try{
		sendInfoMessage(recipants, WMSTypes.WM_CUSTOM, msg, false, activesyncmsg, servermsg, pexmsg, pushmsg);
	}finally { try { UsageTracker.exit(); } catch (Throwable t) {} }}

	/**
	 * Recipients are resolved to WMS ids and grouped by DistributionManager into a table keyed by
	 * server, whose values are routing keys. One event is dispatched per server, and an empty
	 * table dispatches nothing.
	 */
	private static void sendInfoMessage(String recipants, int mtype, Object msg, boolean allConnections, Object mobilemsg, Object servermsg, Object pexmsg, GroupUnsPush pushmsg) throws WMSException {
		try { if (UsageTracker.enter()) { UsageTracker.log("com.adventnet.wms.api.internal.InternalApi", "sendInfoMessage", "com.adventnet.wms.api.internal.InternalApi.sendInfoMessage(java.lang.String,int,java.lang.Object,boolean,java.lang.Object,java.lang.Object,java.lang.Object,com.adventnet.wms.common.GroupUnsPush)"); } } catch (Throwable t) {} try{
		Hashtable rHash = new Hashtable();
		rHash = DistributionManager.getServerHash(CommonIamUtil.getWmsIds(recipants));
		Enumeration rKeys = rHash.keys();
		while (rKeys.hasMoreElements()){
			String server = (String)rKeys.nextElement();
			String rkey = (String)rHash.get(server);
			WmsEvent event = new WmsEvent();
			// When allConnections is true, the event takes the cross-product route and pushmsg is
			// ignored. Otherwise the per-user route also carries pushmsg, both in its legacy form
			// and as its raw hash.
			if ( allConnections == true ){
				event.setOpr("route.crossprdmsg");
				if (mobilemsg != null ){
					event.putData("mobilemsg",mobilemsg);
				}
			}
			else {
				event.setOpr("route.usermsg");
				if (mobilemsg != null ){
					event.putData("mobilemsg",mobilemsg);
				}
				if(pushmsg != null) {
					event.putData("pushmsg", WMSUtil.getLegacyUnsObject(pushmsg.getHash()));
					event.putData("newpushmsg", pushmsg.getHash());
				}
			}
			if (pexmsg != null ){
				event.putData("pexmsg",pexmsg);
			}
			event.setRKey(rkey);
			event.setTaskPriority(1);
			// The type travels as text. The same routing key both routes the event and fills
			// ulist. Null message payloads are left out of the event rather than put in as
			// entries.
			event.putData("mtype", ""+mtype);
			event.putData("ulist",rkey);
			if (msg != null ){
				event.putData("msg",msg);
			}
			if (servermsg != null ){
				event.putData("servermsg", servermsg);
			}
			WmsApiDispatcher.dispatch(event);
		}
	}finally { try { UsageTracker.exit(); } catch (Throwable t) {} }}

	public static String getUrl(String fn, String rkey)
	{
		try { if (UsageTracker.enter()) { UsageTracker.log("com.adventnet.wms.api.internal.InternalApi", "getUrl", "com.adventnet.wms.api.internal.InternalApi.getUrl(java.lang.String,java.lang.String)"); } } catch (Throwable t) {} try{
		return "http://" + DistributionManager.getRandomServer() +"/"+ fn;
	}finally { try { UsageTracker.exit(); } catch (Throwable t) {} }}

	public static URLConnection postTranscriptAndConvertToBinary(String chid) throws Exception {
		try { if (UsageTracker.enter()) { UsageTracker.log("com.adventnet.wms.api.internal.InternalApi", "postTranscriptAndConvertToBinary", "com.adventnet.wms.api.internal.InternalApi.postTranscriptAndConvertToBinary(java.lang.String)"); } } catch (Throwable t) {} try{
		HttpConnection con = new HttpConnection(InternalApi.getUrl("posttranscript",""+chid));
		con.addHeader("x-convert-binary", "true");
		con.addParameter("chid", chid);
		// A failed signature lookup is only logged, and the request still goes out without the
		// iscsignature parameter.
		try {
			String iscSignature = CommonIamUtil.getISCSignature();
			con.addParameter("iscsignature",iscSignature);
		}
		catch(Exception ex) {
			logger.info("Exception while getting isc signature "+ ex.getMessage());
		}
		return con.getConnection(true);
	}finally { try { UsageTracker.exit(); } catch (Throwable t) {} }}

	public static void handleMessageRead(String chid, String msguid, String wmsid) throws Exception {
		try { if (UsageTracker.enter()) { UsageTracker.log("com.adventnet.wms.api.internal.InternalApi", "handleMessageRead", "com.adventnet.wms.api.internal.InternalApi.handleMessageRead(java.lang.String,java.lang.String,java.lang.String)"); } } catch (Throwable t) {} try{
		// All three ids must be non-empty. The check runs before any event is built, so a bad call
		// dispatches nothing.
		if (CommonUtil.isEmpty(chid) || CommonUtil.isEmpty(msguid) || CommonUtil.isEmpty(wmsid)) {
			throw new IllegalArgumentException("Invalid Value chid : "+chid+" | msguid : "+msguid+" | wmsid : "+wmsid);
		}
		// The wmsid is sent under the reader key, the event is routed by chid, and from-api is set
		// to the string true.
		Hashtable details = new Hashtable();
		details.put("chid", chid);
		details.put("msguid", msguid);
		details.put("reader", wmsid);
		WmsEvent event = new WmsEvent();
		event.setOpr("chat.handlemsgread");
		event.setRKey(chid);
		event.putData("details", details);
		event.putData("from-api", "true");
		WmsApiDispatcher.dispatch(event);
	}finally { try { UsageTracker.exit(); } catch (Throwable t) {} }}

	/**
	 * Same validation and payload as handleMessageRead; only the operation name differs.
	 */
	public static void handleMultipleMessageRead(String chid, String msguid, String wmsid) throws Exception {
		try { if (UsageTracker.enter()) { UsageTracker.log("com.adventnet.wms.api.internal.InternalApi", "handleMultipleMessageRead", "com.adventnet.wms.api.internal.InternalApi.handleMultipleMessageRead(java.lang.String,java.lang.String,java.lang.String)"); } } catch (Throwable t) {} try{
		if (CommonUtil.isEmpty(chid) || CommonUtil.isEmpty(msguid) || CommonUtil.isEmpty(wmsid)) {
			throw new IllegalArgumentException("Invalid Value chid : "+chid+" | msguid : "+msguid+" | wmsid : "+wmsid);
		}
		Hashtable details = new Hashtable();
		details.put("chid", chid);
		details.put("msguid", msguid);
		details.put("reader", wmsid);
		WmsEvent event = new WmsEvent();
		event.setOpr("chat.handlemultiplemsgreadapi");
		event.setRKey(chid);
		event.putData("details", details);
		event.putData("from-api", "true");
		WmsApiDispatcher.dispatch(event);
	}finally { try { UsageTracker.exit(); } catch (Throwable t) {} }}

	public static String getPnsUserConfig(String wmsid) throws IllegalArgumentException {
		try { if (UsageTracker.enter()) { UsageTracker.log("com.adventnet.wms.api.internal.InternalApi", "getPnsUserConfig", "com.adventnet.wms.api.internal.InternalApi.getPnsUserConfig(java.lang.String)"); } } catch (Throwable t) {} try{
		if (CommonUtil.isEmpty(wmsid)) {
			throw new IllegalArgumentException("WMSID is empty");
		}

		WmsEvent eventObj = new WmsEvent();
		eventObj.putData("wmsid", wmsid);
		// Stays null if the synchronous call fails, so callers must expect null. The failure is
		// counted under sync_response_failures with the exception message, and then logged.
		String pnsuserconfig = null;
		try {
			pnsuserconfig = (String) WmsApiDispatcher.dispatchNow(eventObj, "getpnsuserconfig");
		} 
		catch (Exception ex) {
			StatsManager.addData("sync_response_failures", ConfManager.getProductId(), "getpnsuserconfig", ConfManager.getLocalIP(), ex.getMessage(), 1);
			logger.log(Level.SEVERE, "Exception while getting pnsuserconfig. Returning null.", ex);
		}
		return pnsuserconfig;
	}finally { try { UsageTracker.exit(); } catch (Throwable t) {} }}

	/**
	 * Both the key list and the wmsid must be non-empty, or an IllegalArgumentException is thrown.
	 * A failed synchronous call returns null after the same failure count and log as
	 * getPnsUserConfig.
	 */
	public static Hashtable getPresenceContacts(ArrayList<String> presenceKeys, String wmsid) throws IllegalArgumentException {
		try { if (UsageTracker.enter()) { UsageTracker.log("com.adventnet.wms.api.internal.InternalApi", "getPresenceContacts", "com.adventnet.wms.api.internal.InternalApi.getPresenceContacts(java.util.ArrayList,java.lang.String)"); } } catch (Throwable t) {} try{
		if (CommonUtil.isEmpty(presenceKeys)) {
			throw new IllegalArgumentException("PresenceKey List is empty/null. "+presenceKeys);
		}
		if (CommonUtil.isEmpty(wmsid)) {
			throw new IllegalArgumentException("wmsid is empty/null. "+wmsid);
		}

		WmsEvent eventObj = new WmsEvent();
		eventObj.putData("wmsid", wmsid);
		eventObj.putData("presencekey", presenceKeys);
		Hashtable<String, Hashtable<String, String>> presencecontact = null;
		try {
			presencecontact =  (Hashtable) WmsApiDispatcher.dispatchNow(eventObj, "getpresencecontact");
		} 
		catch (Exception ex) {
			StatsManager.addData("sync_response_failures", ConfManager.getProductId(), "getpresencecontact", ConfManager.getLocalIP(), ex.getMessage(), 1);
			logger.log(Level.SEVERE, "Exception while getting PresenceContacts. Returning null.", ex);
		}
		return presencecontact;
	}finally { try { UsageTracker.exit(); } catch (Throwable t) {} }}

	public static void migrateT121Title(String chid, Hashtable<String, String> t121Title) throws WMSException {
		try { if (UsageTracker.enter()) { UsageTracker.log("com.adventnet.wms.api.internal.InternalApi", "migrateT121Title", "com.adventnet.wms.api.internal.InternalApi.migrateT121Title(java.lang.String,java.util.Hashtable)"); } } catch (Throwable t) {} try{
		// Unlike the read handlers, this throws the checked WMSException on empty input. The title
		// table is turned into a string by HttpDataWraper before dispatch, and the event is routed
		// by chid.
		if(CommonUtil.isEmpty(t121Title) || CommonUtil.isEmpty(chid)) {
			throw new WMSException("Essential data cannot be null/empty");
		}
		WmsEvent event = new WmsEvent();
		event.putData("chid", chid);
		event.putData("t121t", HttpDataWraper.getString(t121Title));
		event.setOpr("route.migratet121title");
		event.setRKey(chid);
		WmsApiDispatcher.dispatch(event);
	}finally { try { UsageTracker.exit(); } catch (Throwable t) {} }}
}
