/*
 * Routes actions, restores, view and comment interception to handler classes that are created by
 * reflection for each call. The class names come from three type-to-class maps that initialize()
 * fills from ConfManager properties when the class loads. invoke() runs an activity's action on
 * the caller's thread. restore() and callback() hand work to a fixed-size thread pool with an
 * unbounded queue. Each restore's fdk stays in restoreMap, with counters for raised, completed and
 * failed restores, until removeFromRestoreMap() or a restore error removes it.
 */
package com.zoho.acs.api;

import com.adventnet.iam.security.UploadedFileItem;
import com.zoho.acs.api.common.ACSException;
import com.zoho.acs.api.common.FailedEvent;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AcsActionManager
{	
	private static final Logger LOGGER = Logger.getLogger(AcsActionManager.class.getName());
	private static ConcurrentHashMap<String,String> activityMap = new ConcurrentHashMap<String,String>();
	private static ConcurrentHashMap<String,String> commentMap = new ConcurrentHashMap<String,String>();
	private static ConcurrentHashMap<String,String> viewMap = new ConcurrentHashMap<String,String>();
        /**
         * Minimum age in milliseconds an event must reach, measured from its "evctime" header,
         * before its restore runs; see delayIfConfigured.
         */
        private static long delay = ConfManager.getTimeToDelayRestore();

	private static LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
	/**
	 * Core and maximum sizes are equal, so the pool stays at the configured thread count and extra
	 * restores and callbacks wait in the unbounded queue.
	 */
	private static ThreadPoolExecutor thpoolex = new ThreadPoolExecutor(ConfManager.getEventRestoreThreadCount(), ConfManager.getEventRestoreThreadCount(),100L, TimeUnit.MILLISECONDS,queue);	
	/**
	 * Maps fdk string to activity type for restores that have started but are not yet confirmed
	 * complete; its size is the pending count in the stats log.
	 */
	private static ConcurrentHashMap<String,String> restoreMap= new ConcurrentHashMap<String,String>();
	private static AcsCallbackInterface cb = null;
	/**
	 * Static initializers run in textual order, so the maps above must be declared before this
	 * block or initialize() would see them null.
	 */
	static
	{
		initialize();
	}

	private static long restoreRaised = 0L;
	private static long restoreCompleted= 0L;
	private static long restoreError= 0L;

	/**
	 * Copies each enabled property set into its map as type to implementation class name, then
	 * optionally loads the callback class. A bad callback class is only logged, leaving cb null,
	 * while any other failure makes it return false. Calling it again adds or overwrites keys and
	 * never clears old ones.
	 */
	public static boolean initialize()
	{
		try
		{
			if(ConfManager.isActivityPropsEnabled())
			{
				Properties props = ConfManager.getAcsActivityProperties();
				Enumeration en = props.propertyNames();
				while(en.hasMoreElements())
				{
					String type = (String)en.nextElement();
					String impl = props.getProperty(type);
					activityMap.put(type, impl);
				}
			}
			if(ConfManager.isCommentsPropsEnabled())
			{
				Properties cmtprops = ConfManager.getAcsCommentProperties();
				if(cmtprops!= null)
				{
					Enumeration en = cmtprops.propertyNames();
					while(en.hasMoreElements())
					{
						String type = (String)en.nextElement();
						String impl = cmtprops.getProperty(type);
						commentMap.put(type, impl);
					}
				}
			}
			if(ConfManager.isViewPropsEnabled())
			{
				Properties viewprops = ConfManager.getAcsViewProperties();
				if(viewprops!= null)
				{
					Enumeration en = viewprops.propertyNames();
					while(en.hasMoreElements())
					{
						String type = (String)en.nextElement();
						String impl = viewprops.getProperty(type);
						viewMap.put(type, impl);
					}
				}
			}
			if(ConfManager.getCallbackClassName() != null)
			{
				try
				{
					cb = (AcsCallbackInterface)Class.forName(ConfManager.getCallbackClassName()).newInstance();
				}
				catch(Exception ex)
				{
					LOGGER.warning("Exception while loading callback class" + ex.getMessage());
				}
			}
			LOGGER.info("[ACSAPI] VNR --> AcsActionManager initialized ,act="+ activityMap + " cmts= "+ commentMap + " view= "+ viewMap );
			return true;
		}
		catch(Exception e)
		{
			LOGGER.log(Level.INFO,"[ACSAPI] VNR --> error initializing AcsActionManager, error="+ e.getMessage(),e);
		}
		return false;
	}

	/**
	 * Builds a fresh activity for the type, gives it the parsed FDK and delegates to handleAction.
	 * ACSActivityException passes through unchanged. Any other failure, including an unmapped type
	 * (whose class name is null), is logged and turned into a generic ACSException.
	 */
	public static Object invoke(String activityType,String fdk,String by,String action,Hashtable data,ArrayList<UploadedFileItem> filesList, String accFrom) throws ACSException, ACSActivityException 
	{
		 try
                {
			LOGGER.fine("[ACSAPI] VNR --> AcsActionManager type= "+ activityType + " fdk="+fdk+ " by="+ by + " action=" + action + " accFrom="+accFrom + " data="+data );
			AbstractActivity activity = (AbstractActivity)Class.forName(activityMap.get(activityType)).newInstance();
			activity.setType(activityType);
			activity.setFDK(FDK.parse(fdk));
			return activity.handleAction(action,by,data,filesList,accFrom);
		}
		catch(ACSActivityException aae)
		{
			throw aae;
		}
                catch(Exception e)
		{
			LOGGER.log(Level.INFO,"[ACSAPI] VNR --> error invoking handleAction of activity object, activityType="+ activityType+", fdk=" + fdk + ", by=" + by + ", action=" + action + ", error=" + e.getMessage(),e);
		}
		throw new ACSException("Unable to invoke action");	
	}

	/**
	 * Returns at once; the restore runs later on a pool thread.
	 */
	public static void restore(FailedEvent fe)
	{
		thpoolex.execute(new AcsRestoreExecutor(fe));
	}

	static void callback(String cbOpr,Hashtable cbData)
	{
		thpoolex.execute(new AcsCallbackExecutor(cbOpr,cbData));
	}

	/**
	 * Runs a callback operation on a pool thread. Only "notifyOnNoDevice" is acted on, passing
	 * cbData's "user" to the loaded callback; other operations do nothing, and failures are only
	 * logged.
	 */
	static class AcsCallbackExecutor implements Runnable
	{
		private String cbOpr = null;
		private Hashtable cbData = null;
		
		private AcsCallbackExecutor(String cbOpr,Hashtable cbData)
		{
			this.cbOpr = cbOpr;
			this.cbData = cbData;
		}	

		public void run()
		{
			try
			{
				if("notifyOnNoDevice".equals(cbOpr))
				{
					cb.handleNoDevice((String)cbData.get("user"));
				}	
			}
			catch(Exception e)
			{
				LOGGER.info("[ACSAPI] VNR --> AcsCallbackExecutor execution failed = " + e.getMessage() + " fe=" + cbData);
			}		
		}
	}

	static class AcsRestoreExecutor implements Runnable
	{
		private FailedEvent fe = null;
		private String reqid = null;
		public AcsRestoreExecutor(FailedEvent fe)
		{
			this.fe = fe;
			// Read here, not in run(), so the finally block can report it even if run() fails
			// early.
			this.reqid = fe.getHeader("reqid");
		}

		/**
		 * Counts the restore, waits out any configured delay, then builds the activity for the
		 * event's "actType" and "fdk" headers. Before handing the event to handleRestore, it turns
		 * the raw "activity" and "comment" Hashtables into objects. On failure the error is
		 * counted and the fdk leaves restoreMap. In every case the dispatcher is told the restore
		 * was triggered.
		 */
		public void run()
		{
			try
			{
				synchronized(AcsActionManager.class) { restoreRaised++; }
				LOGGER.fine("[ACSAPI] VNR --> AcsActionManager restore fe= "+ fe );
                                delayIfConfigured();

				String activityType = fe.getHeader("actType");
				FDK fdk = FDK.parse(fe.getHeader("fdk"));
				AbstractActivity activity = (AbstractActivity)Class.forName(activityMap.get(activityType)).newInstance();
				activity.setType(activityType);
				activity.setFDK(fdk);
				if(fe.getData("activity") != null)
				{
					// A second instance of the same activity class that only carries the stored
					// data; it replaces the raw Hashtable in the event.
					AbstractActivity act = (AbstractActivity)Class.forName(activityMap.get(activityType)).newInstance();
					act.setData((Hashtable)fe.getData("activity"));
					fe.putData("activity",act);
				}
				if(fe.getData("comment") != null)
        	                {
        	                        TextComment tc = new TextComment();
                	                tc.setData((Hashtable)fe.getData("comment"));
                        	        fe.putData("comment",tc);
                        	}
				// Marked pending before handleRestore so a completion reported during the call
				// finds the entry to remove.
				restoreMap.put(fdk.toString(),activityType);
				activity.handleRestore(fdk,fe);
			}
			catch(Exception e)
			{
				synchronized(AcsActionManager.class) { restoreError++; }
				LOGGER.log(Level.INFO,"[ACSAPI] VNR --> AcsActionManager restore error = " + e.getMessage() + " fe=" + fe,e);
				LOGGER.info("[ACSAPI] VNR --> Restore Stats OnError - restore raise/completed/error =" +restoreRaised +"/"+ restoreCompleted +"/" + restoreError + " Pending count [" + restoreMap.size() + "] = "+ restoreMap);
				restoreMap.remove(fe.getHeader("fdk"));
			}
			finally
			{
				AcsEventDispatcher.restoreTriggered(reqid);
			}
		}
		
		/**
		 * Sleeps only for what remains of the delay. Example: delay 5000 and evctime 2000 ms ago
		 * gives a 3000 ms sleep. A negative elapsed time, or one already past the delay, means no
		 * wait. A missing or unparseable header is ignored and the restore runs at once.
		 */
		public void delayIfConfigured()
                {
                        try
                        {

                                long evcElapsed = System.currentTimeMillis() - Long.parseLong(fe.getHeader("evctime"));
                                if(evcElapsed >= 0 && evcElapsed < delay)
                                {
					LOGGER.info("[ACSAPI] VNR --> AcActionManager Restore Delaying by " + (delay-evcElapsed) + " ms");
                                	Thread.sleep(delay - evcElapsed);
                                }
                        }
			catch(InterruptedException ie)
			{
				LOGGER.info("[ACSAPI] VNR --> AcsActionManger restore delay interrupted " + ie.getMessage());	
			}
			catch(Exception e)
                        {
                                //ignore
                        }
                }

	}

	/**
	 * Records one completed restore and clears its pending entry; the stats line is logged on
	 * every tenth completion (10, 20, ...). The pre-increment inside the lock gives each caller
	 * its own count, so exactly one caller logs each tenth.
	 */
	public static void removeFromRestoreMap(String fdk)
	{
		try
		{
			long completed;
			synchronized(AcsActionManager.class) { completed = ++restoreCompleted; }
			restoreMap.remove(fdk);
			if(completed %10L == 0L)
			{
				LOGGER.info("[ACSAPI] VNR --> Restore Stats - restore raise/completed/error =" +restoreRaised +"/"+ restoreCompleted +"/" + restoreError + " Pending count [" + restoreMap.size() + "] = "+ restoreMap);
			}
		}
		catch(Exception e)
		{
			//ignore
		}	
	}

	/**
	 * Returns false when no view class is mapped for the type; reflection and handler exceptions
	 * propagate to the caller.
	 */
	public static boolean viewHandler(String type,Object value,String data) throws Exception
	{
		if(viewMap.get(type) != null)
		{
			AbstractView view = (AbstractView)Class.forName(viewMap.get(type)).newInstance();
			return view.handleError(value,data);		
		}
		return false;
	}

        /**
         * Picks the activity class from aData's "type" and calls the filtered interceptor overload
         * when a filter is given, otherwise the plain one. On any failure the input aData is
         * returned as is.
         */
        public static Hashtable viewInterceptor(String zuid, String viewKey, Hashtable aData, Hashtable filter)
        {
                String type = null;
                try
                {
                        type = (String)aData.get("type");
			Hashtable removeFilter = null;
                        AbstractActivity activity = (AbstractActivity)Class.forName(activityMap.get(type)).newInstance();
			if(filter != null)
			{
				removeFilter = (Hashtable)filter.get(type);
				aData = activity.interceptor(zuid, viewKey, aData, filter);
			}
			else
			{
               			aData = activity.interceptor(zuid, viewKey, aData);
			}
                        return aData;
                }
                catch(Exception e)
                {
                        LOGGER.log(Level.SEVERE, "[ACSAPI][EXCEPTION]-->AcsActionManager.viewInterceptor,unable to get Data EX ::" + viewKey + "::" + type, e);
                }
                return aData;
        }

	public static Hashtable activityInterceptor(String zuid, String viewKey, Hashtable aData, Hashtable filter)
        {
                String type = null;
                try
                {
                        type = (String)aData.get("type");
                        AbstractActivity activity = (AbstractActivity)Class.forName(activityMap.get(type)).newInstance();
			if(filter != null)
			{
				aData = activity.interceptor(zuid, viewKey, aData, filter);
			}
			else
			{
               			aData = activity.interceptor(zuid, viewKey, aData);
			}
                        return aData;
                }
                catch(Exception e)
                {
                        LOGGER.log(Level.SEVERE, "[ACSAPI][EXCEPTION]-->AcsActionManager.activityInterceptor,unable to get Data EX ::" + viewKey + "::" + type, e);
                }
                return aData;
        }

        /**
         * Builds a new table holding all of cmtData's top-level entries and swaps "comments" for a
         * list where each entry has passed through the interceptor for its type. Entries whose
         * type is not mapped use TextComment. If any step fails, the untouched cmtData is returned
         * rather than a partial result.
         */
        public static Hashtable commentInterceptor(final String fdk, Hashtable cmtData)
        {
                try
                {
			Hashtable resultData = new Hashtable();
			resultData.putAll(cmtData);
			ArrayList<Hashtable> cData = (ArrayList<Hashtable>)cmtData.get("comments");
			ArrayList<Hashtable> result = new ArrayList<Hashtable>();
			AbstractComment comments = null;	
			for(Hashtable data : cData)
			{
				String type = (String)data.get("type");
				if(commentMap.get(type) != null)
					comments = (AbstractComment)Class.forName(commentMap.get(type)).newInstance();
				else
					comments = new TextComment();
				data = comments.interceptor(fdk, data);
				result.add(data);
			}
			resultData.put("comments",result);
                        return resultData;
                }
                catch(Exception e)
                {
                        LOGGER.log(Level.SEVERE, "[ACSAPI][EXCEPTION]-->AcsActionManager.commentInterceptor,unable to get Data EX ::" + fdk, e);
                }
                return cmtData;
        }

}
