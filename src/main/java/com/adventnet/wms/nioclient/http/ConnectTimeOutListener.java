/*
 * Closes HTTP requests whose connect phase has run past its deadline, as the shared TRACKER
 * singleton. The timer base class hands this class SelectionKey entries whose attachment is the
 * pending HttpRequest. isExpired and isInvalidEntry ask that request about its own connect
 * deadline. handleExpired closes each expired request and reports it to its context's event
 * dispatcher.
 */
package com.adventnet.wms.nioclient.http;

import com.adventnet.wms.nioclient.VariableTimeOutListenerV2;
import com.adventnet.wms.nioclient.util.NIOCommonUtil;

import java.nio.channels.SelectionKey;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ConnectTimeOutListener extends VariableTimeOutListenerV2
{
    private static Logger logger = Logger.getLogger(ConnectTimeOutListener.class.getName());
    /**
     * Passed to the constructor when TRACKER is created during class initialisation.
     */
    private static long timerinterval = 10000;
    
    public static final ConnectTimeOutListener TRACKER = new ConnectTimeOutListener(timerinterval);
    
    private ConnectTimeOutListener(long timerinterval)
    {
        super("NIO/ConnectTimeOutListener", timerinterval);
    }

    @Override
    public boolean isExpired(Object obj)
    {
        try
        {
            // A key whose attachment is missing or not an HttpRequest fails the cast or the call,
            // and the catch reports it as expired.
            HttpRequest req = (HttpRequest)((SelectionKey) obj).attachment();
            return req.isConnectExpired();
        }
        catch (Exception e)
        {
            return true;
        }
    }
    
    @Override
    public boolean isInvalidEntry(Object obj, long time)
    {
        try
        {
            HttpRequest req = (HttpRequest)((SelectionKey) obj).attachment();
            return req.isInvalidConnectExpireTime(time);
        }
        catch (Exception e)
        {
            // Failures count as invalid, the same as in isExpired.
            return true;
        }
    }

    @Override
    public void handleExpired(ArrayList list)
    {
        logger.log(Level.INFO, "Expired Connect list : {0}", list.size());

        Iterator itr = list.iterator();
        while (itr.hasNext())
        {
            SelectionKey key = null;
            try
            {
                key = (SelectionKey) itr.next();
                if (key != null)
                {
                    HttpRequest req = (HttpRequest) key.attachment();
                    if (req != null)
                    {
                        // The request is closed before the event is dispatched with -1 and true,
                        // so listeners see a request that is already closed.
                        req.close();
                        ContextManager.processEventDispatcher(req.getContext(), req, -1, true);
                    }
                    else
                    {
                        // With no request attached, only the key itself can be closed.
                        NIOCommonUtil.safeClose(key);
                    }
                    // Detaching means a later look at this key finds no request.
                    key.attach(null);
                }
            }
            catch (Exception ex)
            {
                // Errors are caught per key, so one bad entry does not stop the others from being
                // closed.
                logger.log(Level.INFO, "CONNECT TIMEOUT LISTENER ERROR : ", ex);
            }
        }
    }
    
    public static void setTimerInterval(long interval)
    {
        timerinterval = interval;
    }
}
