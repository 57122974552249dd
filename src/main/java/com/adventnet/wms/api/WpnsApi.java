/*
 * Sends push-account updates, deletions and lookups for the evernote_push and gmail_push services
 * to the push server named by ConfManager. Each method builds a WmsEvent with an operation name,
 * routes it by the account id, and puts the id and service in its data. Update and delete events
 * go through Dispatcher.dispatch with one shared static thread pool, while getGmailAccount uses
 * dispatchNow and casts the reply.
 */
package com.adventnet.wms.api;

import com.adventnet.wms.common.WmsEvent;

import java.util.Hashtable;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

/**
 * Utility for dispatching push account events to the WPNS server.
 *
 */
public class WpnsApi {

	private static Logger logger = Logger.getLogger(WpnsApi.class.getName());
	private static ArrayBlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>(ConfManager.getWPNSDispatchQueSize());
	/**
	 * Queue capacity and pool sizes are read from ConfManager once, when the class loads; threads
	 * above the core count exit after 100 ms idle.
	 */
	private static ThreadPoolExecutor reqpoolex = new ThreadPoolExecutor(ConfManager.getWPNSDispatchThreadCount(), ConfManager.getWPNSMaxDispatchThreadCount(), 100L,TimeUnit.MILLISECONDS, queue);

	public static void updateEvernoteAccount(String id,Hashtable info) throws Exception
	{
		WmsEvent we=new WmsEvent();
		we.setOpr("route.pushupdate");
		we.setRKey(id);
		we.putData("id", id);
		we.putData("service", "evernote_push");
		we.putData("info", info);
		Dispatcher.dispatch(reqpoolex, ConfManager.getWPNServer(),we);
	}

	public static void deleteEvernoteAccount(String id) throws Exception
	{
		WmsEvent we=new WmsEvent();
		we.setOpr("route.pushdelete");
		we.setRKey(id);
		we.putData("id", id);
		we.putData("service", "evernote_push");
		Dispatcher.dispatch(reqpoolex, ConfManager.getWPNServer(),we);
	}

	public static void updateGmailAccount(String id,Hashtable info) throws Exception
	{
		WmsEvent we=new WmsEvent();
		we.setOpr("route.pushupdate");
		we.setRKey(id);
		we.putData("id", id);
		we.putData("service", "gmail_push");
		we.putData("info", info);
		Dispatcher.dispatch(reqpoolex, ConfManager.getWPNServer(),we);
	}

	/**
	 * Sends the same event as the one-argument overload below, plus the account info in the data.
	 */
	public static void deleteGmailAccount(String id, Hashtable info) throws Exception
	{
		WmsEvent we=new WmsEvent();
		we.setOpr("route.pushdelete");
		we.setRKey(id);
		we.putData("id", id);
		we.putData("service", "gmail_push");
		we.putData("info", info);
		Dispatcher.dispatch(reqpoolex, ConfManager.getWPNServer(),we);
	}

	public static void deleteGmailAccount(String id) throws Exception
	{
		WmsEvent we=new WmsEvent();
		we.setOpr("route.pushdelete");
		we.setRKey(id);
		we.putData("id", id);
		we.putData("service", "gmail_push");
		Dispatcher.dispatch(reqpoolex, ConfManager.getWPNServer(),we);
	}

	/**
	 * Unlike the other methods this one waits for a reply; "route" is passed through to
	 * dispatchNow, and a reply that is not a Hashtable fails the cast with ClassCastException.
	 */
	public static Hashtable getGmailAccount(String id) throws Exception
	{
		WmsEvent we=new WmsEvent();
		we.setOpr("route.pushget");
		we.setRKey(id);
		we.putData("id", id);
		we.putData("service", "gmail_push");
		return (Hashtable)(Dispatcher.dispatchNow(ConfManager.getWPNServer(),we,"route"));
	}
}
