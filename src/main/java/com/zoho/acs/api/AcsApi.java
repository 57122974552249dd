/*
 * Every operation goes through AcsEventDispatcher: addActivity and addComment validate their
 * object, then post wraps it in a WmsEvent whose routing key is its FDK and dispatches it, while
 * the Internal and Notification reads build a Hashtable of request parameters and call doPost or
 * doProgressive with a path and a name. initialize must succeed before anything is posted, since
 * post checks the shared initialized flag. Read parameters come from params helpers, with optional
 * values added through putIfNotNull.
 */
package com.zoho.acs.api;

import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.common.pex.io.ProgressiveJSONInputStream;
import com.zoho.acs.api.common.ACSException;

import java.util.Hashtable;
import java.util.logging.Logger;

/**
 * The activity-stream (ACS) API of a product: initialize loads the conf (ConfManager) and the activity, comment and
 * view classes (AcsActionManager) and sets up the route to the ACS servers (DistributionManager); activities and
 * comments are posted as events (AcsEventDispatcher.dispatch: WCP, acked or retried); Internal and Notification read
 * views, comments and notifications back from the ACS server of the user (AcsEventDispatcher.doPost, doProgressive).
 */
public class AcsApi
{
	private static Logger logger = Logger.getLogger(AcsApi.class.getName());
	/**
	 * Set only by initialize; it stays false after a failed attempt, so the next initialize call
	 * tries the whole load again.
	 */
	private static boolean initialized = false;

	/**
	 * Synchronized so that concurrent first callers load the conf and action classes once; after a
	 * success, later calls return true without reloading.
	 */
	public static synchronized boolean initialize()
	{
		if(!initialized)
		{
			// The && short-circuits: when ConfManager.initialize returns false,
			// AcsActionManager.initialize is not called at all.
			initialized = ConfManager.initialize() && AcsActionManager.initialize();
			logger.info("[ACSAPI] VNR --> AcsApi initialized=" + initialized + ", wcp=" + DistributionManager.isWCPInitialized());
		}
		return initialized;
	}

	public static boolean isInitialized()
	{
		return initialized;
	}

	/**
	 * Posts an activity (opr "addactivity", routed by its FDK); the server's ack, error or restore comes back through
	 * the WCP callback listener.
	 */
	public static String addActivity(AbstractActivity activity) throws ACSException
	{
		// Validation runs before post, so it happens even ahead of the initialization check.
		activity.validate();
		// The FDK's string form becomes the event's routing key, and the activity data travels
		// under the name activity.
		return post("addactivity", activity.getFDK().toString(), "activity", activity.getData());
	}

	public static String addComment(AbstractComment comment) throws ACSException
	{
		comment.validate();
		return post("addcomment", comment.getFDK().toString(), "comment", comment.getData());
	}

	/**
	 * The result is the event's reqid header, read only after dispatch returns, so a header set
	 * during dispatch is the one returned.
	 */
	private static String post(String opr, String rkey, String name, Hashtable data) throws ACSException
	{
		// Checked before any event is built, so nothing is dispatched while uninitialized.
		if(!initialized)
		{
			throw new ACSException("ACSAPI--> AcsApi is not initialized");
		}
		WmsEvent evt = new WmsEvent();
		evt.setOpr(opr);
		evt.setRKey(rkey);
		evt.putData(name, data);
		AcsEventDispatcher.dispatch(evt);
		return evt.getHeader("reqid");
	}

	/**
	 * Hashtable rejects null values, so zuid, viewKey and from must be non-null or put throws
	 * NullPointerException; count is sent as text, so 20 becomes "20".
	 */
	private static Hashtable params(String zuid, String viewKey, int count, String from)
	{
		Hashtable params = new Hashtable();
		params.put("accessByZuid", zuid);
		params.put("viewKey", viewKey);
		params.put("count", count + "");
		params.put("from", from);
		return params;
	}

	/**
	 * A null value leaves the key absent instead of making Hashtable.put throw
	 * NullPointerException.
	 */
	private static void putIfNotNull(Hashtable params, String key, Object value)
	{
		if(value != null)
		{
			params.put(key, value);
		}
	}

	/**
	 * Views, more, comments, autocorrect and timeline of a user's view (the web client's actions).
	 */
	public static class Internal
	{
		/**
		 * The reply from doPost is cast to Hashtable, so any other reply type throws
		 * ClassCastException.
		 */
		public static Hashtable getView(String zuid, String viewKey, int count, String from) throws ACSException
		{
			return (Hashtable) AcsEventDispatcher.doPost(zuid, "/view", "view", params(zuid, viewKey, count, from));
		}

		/**
		 * Same parameters and path as getView, but the reply comes back as a progressive JSON
		 * stream rather than one Hashtable.
		 */
		public static ProgressiveJSONInputStream getViewStream(String zuid, String viewKey, int count, String from) throws ACSException
		{
			return AcsEventDispatcher.doProgressive(zuid, "/view", "view", params(zuid, viewKey, count, from));
		}

		public static Hashtable getMore(String zuid, String viewKey, String moreKey, int count, String from) throws ACSException
		{
			Hashtable params = params(zuid, viewKey, count, from);
			putIfNotNull(params, "morekey", moreKey);
			return (Hashtable) AcsEventDispatcher.doPost(zuid, "/more", "more", params);
		}

		public static ProgressiveJSONInputStream getMoreStream(String zuid, String viewKey, String moreKey, int count, String from) throws ACSException
		{
			Hashtable params = params(zuid, viewKey, count, from);
			putIfNotNull(params, "morekey", moreKey);
			return AcsEventDispatcher.doProgressive(zuid, "/more", "more", params);
		}

		/**
		 * Unlike the other reads, fdk rather than zuid is doPost's first argument; fdk is put
		 * directly, so a null fdk throws NullPointerException.
		 */
		public static Hashtable getComments(String zuid, String viewKey, String skey, String fdk, String cmore, int count, String from) throws ACSException
		{
			Hashtable params = params(zuid, viewKey, count, from);
			params.put("fdk", fdk);
			putIfNotNull(params, "skey", skey);
			putIfNotNull(params, "cmore", cmore);
			return (Hashtable) AcsEventDispatcher.doPost(fdk, "/comments", "comments", params);
		}

		public static Hashtable autoCorrect(String zuid, String viewKey, String skey, int count, String from) throws ACSException
		{
			Hashtable params = params(zuid, viewKey, count, from);
			putIfNotNull(params, "skey", skey);
			return (Hashtable) AcsEventDispatcher.doPost(zuid, "/autocorrect", "autocorrect", params);
		}

		/**
		 * start and end are each optional; a null bound is simply not sent.
		 */
		public static Hashtable timeline(String zuid, String viewKey, String start, String end, int count, String from) throws ACSException
		{
			Hashtable params = params(zuid, viewKey, count, from);
			putIfNotNull(params, "start", start);
			putIfNotNull(params, "end", end);
			return (Hashtable) AcsEventDispatcher.doPost(zuid, "/timeline", "timeline", params);
		}
	}

	/**
	 * A user's notifications on a channel: badge count, and the lists (all, unread, scoped, mentioned, flagged).
	 */
	public static class Notification
	{
		/**
		 * Shadows the outer params: zuid goes under the key zuid rather than accessByZuid, with no
		 * viewKey or count; only nfchannel may be null.
		 */
		private static Hashtable params(String zuid, String nfchannel, String from)
		{
			Hashtable params = new Hashtable();
			params.put("zuid", zuid);
			putIfNotNull(params, "nfchannel", nfchannel);
			params.put("from", from);
			return params;
		}

		public static Hashtable getBadgeCount(String zuid, String nfchannel, String from) throws ACSException
		{
			return (Hashtable) AcsEventDispatcher.doPost(zuid, "/notification/badge", "badge", params(zuid, nfchannel, from));
		}

		/**
		 * Differs from getBadgeCount only in the path; both use the name badge and the same
		 * parameters.
		 */
		public static Hashtable resetBadgeCount(String zuid, String nfchannel, String from) throws ACSException
		{
			return (Hashtable) AcsEventDispatcher.doPost(zuid, "/notification/resetbadge", "badge", params(zuid, nfchannel, from));
		}

		/**
		 * count and both flags are sent as text, so markRead true becomes "true"; scope, morekey,
		 * skey and lbrtime are sent only when non-null.
		 */
		private static Hashtable getList(String list, String zuid, String nfchannel, String scope, int count, String moreKey, String skey, String lbrtime, boolean markRead, boolean isSublist, String from) throws ACSException
		{
			Hashtable params = params(zuid, nfchannel, from);
			params.put("list", list);
			params.put("count", count + "");
			params.put("markread", markRead + "");
			params.put("sublist", isSublist + "");
			putIfNotNull(params, "scope", scope);
			putIfNotNull(params, "morekey", moreKey);
			putIfNotNull(params, "skey", skey);
			putIfNotNull(params, "lbrtime", lbrtime);
			return (Hashtable) AcsEventDispatcher.doPost(zuid, "/notification/list", "notification", params);
		}

		/**
		 * The public list methods only choose the list name (all, unread, mentioned or flagged)
		 * and whether a scope is passed.
		 */
		public static Hashtable getList(String zuid, String nfchannel, int count, String moreKey, String skey, String lbrtime, boolean markRead, boolean isSublist, String from) throws ACSException
		{
			return getList("all", zuid, nfchannel, null, count, moreKey, skey, lbrtime, markRead, isSublist, from);
		}

		public static Hashtable getUnReadList(String zuid, String nfchannel, int count, String moreKey, String skey, String lbrtime, boolean markRead, boolean isSublist, String from) throws ACSException
		{
			return getList("unread", zuid, nfchannel, null, count, moreKey, skey, lbrtime, markRead, isSublist, from);
		}

		public static Hashtable getScopedList(String zuid, String nfchannel, String scope, int count, String moreKey, String skey, String lbrtime, boolean markRead, boolean isSublist, String from) throws ACSException
		{
			// Same all list as getList, narrowed only by the scope parameter when it is non-null.
			return getList("all", zuid, nfchannel, scope, count, moreKey, skey, lbrtime, markRead, isSublist, from);
		}

		public static Hashtable getUnReadScopedList(String zuid, String nfchannel, String scope, int count, String moreKey, String skey, String lbrtime, boolean markRead, boolean isSublist, String from) throws ACSException
		{
			return getList("unread", zuid, nfchannel, scope, count, moreKey, skey, lbrtime, markRead, isSublist, from);
		}

		public static Hashtable getMentionedList(String zuid, String nfchannel, int count, String moreKey, String skey, String lbrtime, boolean markRead, boolean isSublist, String from) throws ACSException
		{
			return getList("mentioned", zuid, nfchannel, null, count, moreKey, skey, lbrtime, markRead, isSublist, from);
		}

		public static Hashtable getFlaggedList(String zuid, String nfchannel, int count, String moreKey, String skey, String lbrtime, boolean markRead, boolean isSublist, String from) throws ACSException
		{
			return getList("flagged", zuid, nfchannel, null, count, moreKey, skey, lbrtime, markRead, isSublist, from);
		}
	}
}
