/*
 * Exposes the BCI switches through WmsRuntime's getInfo. The request's "operation" key chooses
 * disable or enable, and the "component" and "class" keys choose the scope. The change is applied
 * to BCIConf and described in the returned Hashtable.
 */
package com.adventnet.wms.servercommon.instrumentation;

import com.adventnet.wms.servercommon.runtime.WmsRuntime;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BCIRuntime extends WmsRuntime {
	private static final Logger LOGGER = Logger.getLogger(BCIRuntime.class.getName());

    @Override
    public Hashtable getInfo(Hashtable hashtable) {
		Hashtable<String, Object> resultMap = new Hashtable<>();
		try {
			String opr = (String) hashtable.get("operation");
			// The match ignores case; a missing or unrecognised operation returns {invalid=input}.
			if ("disable".equalsIgnoreCase(opr)) {
				LOGGER.info("SH BCI --> disabling bci through runtime");
				// The scope follows the keys present: both keys target one class, component alone
				// targets a component, and anything else, including class without component,
				// switches all BCI off.
				if (hashtable.containsKey("component") && hashtable.containsKey("class")) {
					//disabling a class
					BCIConf.addDisabledClass((String) hashtable.get("component"), (String) hashtable.get("class"));
					resultMap.put("disabled class", (String)hashtable.get("class"));
				} else if (hashtable.containsKey("component")) {
					//disabling a component
					BCIConf.addDisabledComponent((String) hashtable.get("component"));
					resultMap.put("disabled component", (String)hashtable.get("component"));
				} else {
					//disabling BCI
					BCIConf.disableBCI();
					resultMap.put("disabled", "BCI");
				}
			}else if("enable".equalsIgnoreCase(opr)){
				LOGGER.info("SH BCI --> enabling bci through runtime");
				if (hashtable.containsKey("component") && hashtable.containsKey("class")) {
					//enabling a class
					BCIConf.enableClass((String) hashtable.get("component"), (String) hashtable.get("class"));
					resultMap.put("enabled class", (String)hashtable.get("class"));
				} else if (hashtable.containsKey("component")) {
					//enabling a component
					BCIConf.enableComponent((String) hashtable.get("component"));
					resultMap.put("enabled component", (String)hashtable.get("component"));
				} else {
					//enabling BCI
					BCIConf.enableBCI();
					resultMap.put("enabled", "BCI");
				}
			}else{
				resultMap.put("invalid", "input");
			}
		}catch(Exception e){
			// Any failure, such as a non-String value that causes a ClassCastException, discards
			// any partial results and returns only the error marker.
			resultMap = new Hashtable<>();
			resultMap.put("Got an_","Exception");
			LOGGER.log(Level.SEVERE, "SH BCI --> ERROR",e);
		}
		return resultMap;
    }
}
