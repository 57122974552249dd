package com.adventnet.wms.api;

import com.adventnet.wms.api.util.ZVPUtil;
import com.adventnet.wms.common.exception.WMSException;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * <code>MediaFeature</code> class consists details about the particular media feature
 * 
 *
 */
public abstract class MediaFeature {
	
	/** Holds value of mediatype. */
    protected int mediatype;
    
    /** Holds value of layout_details. */
    protected Hashtable layout_details;
    
    private static ArrayList layout_nrsconstants = new ArrayList();
    
    public abstract Hashtable getDetails();
    
	/**
     * To set Layout details
     * @param layout_details - the layout details
     * @throws Exception 
     */
    public void setLayoutDetails(Hashtable layout_details) throws Exception {
        if((layout_details != null) && (ZVPUtil.isSupportedLayout(layout_details))){
             this.layout_details = layout_details;
        }
        else {
            throw new WMSException("Layout Detail is null or Unsupported Layout");
        }
    }
}
