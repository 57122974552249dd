/*
 * Records hit counts and durations from instrumented methods into StatsDB as two measurements.
 * Server hits are tagged with the build label, and component hits with a repo and its blog value.
 * Both methods first check the BCIConf switches in the same order and return silently when stats
 * are off.
 */
package com.adventnet.wms.servercommon.instrumentation;

import com.adventnet.wms.servercommon.blog.ComponentsBlogRuntime;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;

import java.util.logging.Level;
import java.util.logging.Logger;

public class MethodCallStatsCounter {

	private static final Logger LOGGER = Logger.getLogger(MethodCallStatsCounter.class.getName());

	/**
	 * Skips when BCI is off, when the component is disabled, or when the class is disabled under
	 * this same component; a class disabled under another component is still recorded.
	 */
	public static void addServerHitsStats(String component,String className,String methodName, String lineNumber, int hits, long duration, int count){
		try {
			if (!BCIConf.bciEnabled)
				return;
			// checking if the component is disabled
			if (BCIConf.disabledComponent.containsKey(component) && BCIConf.disabledComponent.get(component))
				return;
			// checking if the class is disabled
			if (BCIConf.disabledClass.containsKey(className) && BCIConf.disabledClass.get(className).equals(component))
				return;
			// adding stats
			StatsDB.addBCIData("bci_server_hits", DC.getCluster(), DC.getBLogValue("BuildLabel"), component,
					className, methodName, lineNumber, hits, duration, count);
		} catch (Exception e) {
			// Any Exception, including one from StatsDB, is logged and not rethrown, so a stats
			// failure never reaches the instrumented caller.
			LOGGER.log(Level.SEVERE, "SH --> Error while adding stats.", e);
		}
	}

	public static void addComponentHitsStats(String repo,String component,String className,String methodName,String lineNumber,int hits,long duration, int count) {
		try {
			if (!BCIConf.bciEnabled)
				return;
			// checking if the component is disabled
			if (BCIConf.disabledComponent.containsKey(component) && BCIConf.disabledComponent.get(component))
				return;
			// checking if the class is disabled
			if (BCIConf.disabledClass.containsKey(className) && BCIConf.disabledClass.get(className).equals(component))
				return;
			// adding stats
			String blogValue = null;
			// Maps the repo name, ignoring case, to a ComponentsBlogRuntime index; any other repo
			// leaves blogValue null, and a null repo throws and is caught below.
			if (repo.equalsIgnoreCase("servercommon"))
				blogValue = ComponentsBlogRuntime.getBlog(0);
			else if (repo.equalsIgnoreCase("common"))
				blogValue = ComponentsBlogRuntime.getBlog(1);
			else if (repo.equalsIgnoreCase("awsframework"))
				blogValue = ComponentsBlogRuntime.getBlog(2);
			StatsDB.addBCIData("bci_component_hits", DC.getCluster(), repo, blogValue,
					component, className, methodName, lineNumber, hits, duration, count);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "SH --> Error while adding stats.", e);
		}
	}
    
}
