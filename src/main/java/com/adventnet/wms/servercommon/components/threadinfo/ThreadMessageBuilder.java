/*
 * Builds Thread Monitor alerts and posts them through the QOS client. getMessageBuilder starts
 * each message with the host's IP labels and a build table. postAlert wraps the built message with
 * the cluster and the grid-alert flag, then sends it. postException posts only the first few
 * uncaught exceptions in a window and counts the rest in a shared atomic counter.
 * resetExceptionCounter turns that count into one summary and then drains it.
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
    /**
     * Built once as "[DC id in upper case] server type" and used as every message's title.
     */
    private static String sqmTitle;
    private static LabelBuilder lb;
	private static boolean isGridAlertsEnabled = false;
	private static AtomicLong exceptionCounter = new AtomicLong();
	private static int maxExceptionLimit = 5;
    
    static {
        StringBuilder sb = new StringBuilder();
        sb.append("[").append(DC.getDCId().toUpperCase()).append("] ").append(DC.getServertype());
        sqmTitle = sb.toString();

        lb = new LabelBuilder();
        // A failed lookup here is only logged, so lb keeps whatever labels were added before the
        // exception.
        try{
            lb.addLabel("ServerIP", InetAddress.getLocalHost().getHostAddress());
            lb.addLabel("Cluster", DC.getCluster());
        }catch(Exception e){
            logger.log(Level.SEVERE,"Thread Monitor --> Exeption while adding label",e);
        }
    }

	public static void enableGridAlerts() {
		isGridAlertsEnabled = true;
	}
	
	public static void disabelGridAlerts() {
		isGridAlertsEnabled = false;
	}
	
    public static MessageBuilder getMessageBuilder() {

        // Returns null when any lookup or build step throws, so callers must check the result
        // before use.
        try{
            String serverType = DC.getServertype().toUpperCase();
            String serverBuild = DC.getBLogValue("BuildLabel");
            MessageBuilder mb = new MessageBuilder("Thread Monitor Bot",sqmTitle);
            mb.add("IP Details",lb);

            // The header order fixes the column order: the server's own build label, then
            // component blogs 0, 1 and 2.
            List<String> Buildheaders = Arrays.asList(new String[]{serverType,"ServerCommon","Common","AWSFramework"});
            TableBuilder tb = new TableBuilder(Buildheaders);
            Hashtable ht = new Hashtable();
            ht.put(Buildheaders.get(0),serverBuild);
            ht.put(Buildheaders.get(1),ComponentsBlogRuntime.getBlog(0));
            ht.put(Buildheaders.get(2),ComponentsBlogRuntime.getBlog(1));
            ht.put(Buildheaders.get(3),ComponentsBlogRuntime.getBlog(2));
            tb.addRow(ht);
            mb.add("__Blog Info__",tb);

            return mb;
        }catch(Exception e){
            logger.log(Level.SEVERE,"Thread Monitor --> MessageBuilder Exception",e);
            return null;
        }
    }
    
    public static void postException(MessageBuilder mb) {
    	// The counter is incremented before the compare, so with a limit of 5 the first four
    	// exceptions (counter 1 to 4) are posted. The fifth and later ones only raise the count
    	// until the next reset.
    	if(maxExceptionLimit > exceptionCounter.incrementAndGet() ) {
    		postAlert(mb);
    	}
    }
    
    public static void postAlert(MessageBuilder mb) {
        Hashtable ht1 = new Hashtable();
        ht1.put("__thread_monitor", mb.build());
        ht1.put("cluster", DC.getCluster());
        ht1.put("isGridAlertsEnabled", isGridAlertsEnabled);

        QOSClient.send(HttpDataWraper.getString(ht1));
        logger.info("Thread Monitor --> posted " + ht1);
    }

	/**
	 * Once the limit was reached, one summary carrying the total count for the window is sent. The
	 * counted exceptions are cleared whether or not a summary went out.
	 */
	protected static void resetExceptionCounter() {
		long count = exceptionCounter.get();
		// For example, after 7 exceptions count is 7, so a summary reporting 7 is sent. After 3
		// nothing is sent, since those three were already posted one by one.
		if (count >= maxExceptionLimit) {    // Resetting the exception counter for each min.
			MessageBuilder mb = getMessageBuilder();
			if (mb != null) {
			List<String> header = Arrays.asList(new String[] { "Count ", String.valueOf(count) });
			TableBuilder tb = new TableBuilder(header);
			mb.add("__Uncaught Exception In Last One Minute__", tb);

			Hashtable ht1 = new Hashtable();
			ht1.put("__thread_monitor", mb.build());
			ht1.put("cluster", DC.getCluster());
			ht1.put("isGridAlertsEnabled", isGridAlertsEnabled);

			QOSClient.send(HttpDataWraper.getString(ht1));
			}
		}
		// Subtracting the sampled count instead of setting zero keeps any increments that landed
		// after the get. They count toward the next window.
		exceptionCounter.addAndGet(-count);
	}
}
