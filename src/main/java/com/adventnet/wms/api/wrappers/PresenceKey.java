package com.adventnet.wms.api.wrappers;

import com.adventnet.wms.api.ConfManager;
import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.common.exception.WMSException;

/**
 *
 * Defines the presence key which contains the data of prd, wmsid, and category.
 *
 */
public class PresenceKey {
    
    private final String prd;
    private final String wmsid;
    private final String category;

    /**
     * Constructor defines the prd, wmsid, category given by user.
     * @param prd the productId. 
     * @param wmsid the wmsid.
     * @param category the category.
     * @throws WMSException Wrapper with information about various issues.
     */
    public PresenceKey(String prd, String wmsid, String category) throws WMSException
    {
        // The checks run in this order and stop at the first failure; prd must equal the
        // configured product id exactly.
        if(CommonUtil.isEmpty(prd) ) {
            throw new WMSException("prd : "+prd+", can't be null or empty");
        } else if(!prd.equals(ConfManager.getWmsProductId())) {
            throw new WMSException("prd : "+prd+", does not match with appServer prd "+ ConfManager.getWmsProductId());
        } else if(CommonUtil.isEmpty(wmsid)) {
            throw new WMSException("wmsid : "+wmsid+", can't be null or empty");
        } else if(CommonUtil.isEmpty(category)) {
            throw new WMSException("presenceKey : "+category+", can't be null or empty");
        }
        // keep only alphanumeric characters; the resulting key must be shorter than 10 chars
        category=category.replaceAll("[^a-zA-Z0-9]", "");
        // Length is checked after stripping, so "Status_01" becomes "Status01" (8 chars) and
        // passes, while 10 alphanumerics throw.
        if(category.length() >= 10){
            throw new WMSException("PresenceKey must be less than 10 chars");
        }

        this.prd = prd;
        this.wmsid = wmsid;        
        this.category = category;
    }
    
    /**
     * Use to get the wmsid for the presence key.
     * @return WMSID for which presence will be updated.
     */
    public String getWmsid()
    {
        return this.wmsid;
    }
    
    /**
     * Use to get the productId.
     * @return the productId holds product id for WMS.
     */
    public String getPrd()
    {
        return this.prd;
    }
    
    /**
     * Use to get the category.
     * @return the category for presence update.
     */
    public String getCategory()
    {
        return this.category;
    }

    @Override
    public String toString() {
        // The stripped category holds no underscore, so the last "_" always marks where it starts,
        // even if prd or wmsid contain one.
        return prd+"_"+wmsid+"_"+category;
    }
}
