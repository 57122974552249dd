/*
 * Builds thread-monitor chat messages and sends them through QOSClient. A static block builds a
 * title from the data-centre id and server type, plus a label set with the host IP and cluster.
 * getMessageBuilder reuses both in every message and adds a table of build labels. postMessage and
 * resetExceptionCounter share one counter, so only a few messages go out between resets and the
 * rest are folded into one summary.
 */
package com.adventnet.wms.servercommon.components.threadinfo;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.servercommon.blog.ComponentsBlogRuntime;
import com.adventnet.wms.servercommon.builder.cliq.LabelBuilder;
import com.adventnet.wms.servercommon.builder.cliq.MessageBuilder;
import com.adventnet.wms.servercommon.builder.cliq.TableBuilder;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.qos.QOSClient;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ThreadMessageBuilder {
	static Logger logger = Logger.getLogger(ThreadMessageBuilder.class.getName());
	private static String sqmTitle;
	private static LabelBuilder lb ;
	/**
	 * Sent with every payload so the receiver can tell whether grid alerts are on; the two methods
	 * below toggle it.
	 */
	private static boolean isGridAlertsEnabled=false;
    
	/**
	 * Counts postMessage calls since the last reset, suppressed ones included.
	 */
	private static AtomicLong exceptionCounter = new AtomicLong();

	private static int maxExceptionLimit = 5;
	
    static{
    	StringBuilder sb = new StringBuilder();
    	sb.append("[").append(DC.getDCId().toUpperCase()).append("] ").append(DC.getServertype());
    	sqmTitle = sb.toString();
		lb = new LabelBuilder();	    	
    	try{
    	// If the host lookup throws, neither label is added, because Cluster comes after it; the
    	// catch only logs.
    	lb.addLabel("ServerIP", InetAddress.getLocalHost().getHostAddress() );
		lb.addLabel("Cluster", DC.getCluster());
    	}catch(Exception e){
    		logger.log(Level.SEVERE,"Thread Monitor --> Exeption while adding label", e);
    	}
    }
    
    public static void enableGridAlerts(){
    	isGridAlertsEnabled=true;
    }
    
    public static void disabelGridAlerts(){
    	isGridAlertsEnabled=false;
    }
    
    /**
     * Returns a new builder on each call, or null if any lookup throws, so callers must check for
     * null as resetExceptionCounter does.
     */
    public static MessageBuilder getMessageBuilder(){    
    	try {
			String serverType = DC.getServertype().toUpperCase();
			String serverBuild = DC.getBLogValue("BuildLabel");
    		
    		MessageBuilder mb = new MessageBuilder("Thread Monitor Bot", sqmTitle);
    		
    		mb.add("IP Details",lb);	
    		
    		List<String> Buildheaders = Arrays.asList(serverType,"ServerCommon","Common","AWSFramework");
    		TableBuilder tb = new TableBuilder(Buildheaders);
    		// One row keyed by the same header strings, so each build value lands under its
    		// column; blog indexes 0 to 2 fill the last three headers.
    		Hashtable ht = new Hashtable();
    		ht.put(Buildheaders.get(0),serverBuild);
    		ht.put(Buildheaders.get(1),ComponentsBlogRuntime.getBlog(0));
    		ht.put(Buildheaders.get(2),ComponentsBlogRuntime.getBlog(1));
    		ht.put(Buildheaders.get(3),ComponentsBlogRuntime.getBlog(2));
    		tb.addRow(ht);
    		
    		mb.add("__Blog Info__",tb);
    		return mb;
    	}
    	catch (Exception e) {
			logger.log(Level.SEVERE,"Thread Monitor --> MessageBuilder Exception",e);
			return null;
		}
    	
    }
    
    public static void postMessage(MessageBuilder mb)
    {
    	// The counter is raised before the check. With a limit of 5, only the calls that take it
    	// to 1 through 4 post; the fifth call since a reset reaches 5 and is dropped, as is every
    	// later call.
    	if(maxExceptionLimit > exceptionCounter.incrementAndGet())
    	{	
	    	Hashtable ht1= new Hashtable();
	        ht1.put("__thread_monitor", mb.build());
	        ht1.put("cluster", DC.getCluster());
	        ht1.put("isGridAlertsEnabled", isGridAlertsEnabled);
	        QOSClient.send(HttpDataWraper.getString(ht1));
	        logger.info("Thread Monitor --> posted "+ht1);
    	}
    }
    
    protected static void resetExceptionCounter()
    {
    	// Once the limit is reached, one summary carrying the counted total is posted in place of
    	// the suppressed messages. The count is read here, before it is taken off below.
    	long count = exceptionCounter.get();
    	if(count >= maxExceptionLimit)
    	{
    		MessageBuilder mb = getMessageBuilder();
    		if(mb != null)
    		{
    		List<String> header = Arrays.asList("Count ",String.valueOf(count));
    		TableBuilder tb = new TableBuilder(header);
    		mb.add("__Uncaught Exception In Last One Minute__",tb);
    		
    		Hashtable ht1= new Hashtable();
	        ht1.put("__thread_monitor", mb.build());
	        ht1.put("cluster", DC.getCluster());
	        ht1.put("isGridAlertsEnabled", isGridAlertsEnabled);
	        QOSClient.send(HttpDataWraper.getString(ht1));
    		}
    	}
    	// Subtracting the value read above, instead of setting zero, keeps any increments that
    	// arrived after the get.
    	exceptionCounter.addAndGet(-count);
    }
}
