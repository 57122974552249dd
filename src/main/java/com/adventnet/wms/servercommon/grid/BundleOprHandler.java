/*
 * Dispatches a bundle request, given as a string map, to abstract hooks that a subclass
 * implements. handleBundleEvent reads the operation from "bundleopr" and the target from
 * "bundlename", and passes "operationtype" to the hook unchanged. It returns the hook's result, or
 * false when validation fails or the operation is unknown.
 */
package com.adventnet.wms.servercommon.grid;

import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.common.HttpDataWraper;

import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class BundleOprHandler {
    
    private static final Logger LOGGER = Logger.getLogger(BundleOprHandler.class.getName());
    
    public static final String LOAD         = "load";
    public static final String UNLOAD       = "unload";
    public static final String LOADALL       = "loadall";
    public static final String UNLOADALL     = "unloadall";
    public static final String BUNDLE_OPR   = "bundleopr";
    public static final String BUNDLE_NAME  = "bundlename";
    public static final String OPERATION_TYPE = "operationtype";
    public static final String SHUTDOWN_ALL = "shutdownall";
    public static final String LIST_BUNDLES = "list";
     
    public boolean handleBundleEvent(final Map<String, String> params) {
        String bundleOpr = params.get(BUNDLE_OPR);
        String bundleName = params.get(BUNDLE_NAME);
        String operationType = params.get(OPERATION_TYPE);
        
        // Validation runs before any hook, and each failure is logged and reported as false.
        if (CommonUtil.isEmpty(bundleOpr)) {
            LOGGER.severe("BUNDLE_OPR --> [EMPTY]["+BUNDLE_OPR+"]");
            return false;
        }
        // Only single-bundle load and unload need a name; the all-bundle and list operations
        // ignore bundlename even when it is given.
        if (((LOAD.equals(bundleOpr) || UNLOAD.equals(bundleOpr)) && CommonUtil.isEmpty(bundleName))) {
        	LOGGER.severe("BUNDLE_OPR --> [EMPTY]["+BUNDLE_NAME+"][must present inorder to perform load/unload]");
            return false;
        }
        
        boolean status = false;
        switch (bundleOpr) {
            case LOAD:
                LOGGER.info("WDPDEBUG --> loadBundleCalled.[bundleName :"+ bundleName +"][operationalType : "+ operationType+"]");
            	status = loadBundle(bundleName, operationType);
                break;
            case UNLOAD:
                LOGGER.info("WDPDEBUG --> unLoadBundleCalled.[bundleName :"+ bundleName +"][operationalType : "+ operationType+"]");
            	status = unLoadBundle(bundleName, operationType);
                break;
            case LOADALL:
                LOGGER.info("WDPDEBUG --> loadAllBundleCalled.[bundleName :"+ bundleName +"][operationalType : "+ operationType+"]");
                status = loadAllbundle(operationType);
                break;
            case UNLOADALL:
            // unloadall and shutdownall share one branch, so both reach shutdownAllBundles.
            case SHUTDOWN_ALL:
                LOGGER.info("WDPDEBUG --> unLoadAllBundleCalled.[bundleName :"+ bundleName +"][operationalType : "+ operationType+"]");
                status = shutdownAllBundles(operationType);
                break;
            case LIST_BUNDLES:
            	// Listing only logs the bundles, serialised through HttpDataWraper, and reports
            	// true once listBundles returns; the list itself is not passed back to the caller.
            	Hashtable<String, Object> bundleList = this.listBundles();
            	LOGGER.info("BUNDLE_OPR --> [BundleList : " + HttpDataWraper.getString(bundleList) + "]");
                status = true;
                break;
            default:
            	LOGGER.log(Level.SEVERE, "BUNDLE_OPR --> [Unknown bundleopr : {0}]", new Object[]{bundleOpr});
                // Returns directly instead of breaking, so an unknown operation yields false and
                // no hook runs.
                return false;
        }
        
        return status;
    }
    
    /**
     * The boolean each hook returns becomes the result of handleBundleEvent unchanged.
     */
    abstract public boolean loadAllbundle(String operationType);
    
    abstract public boolean loadBundle(String bundleName, String operationType);
    
    abstract public boolean unLoadBundle(String bundleName, String operationType);
    
    abstract public boolean shutdownAllBundles(String operationType);
    abstract public Hashtable<String, Object> listBundles();

}
