/*
 * Holds a client's product, org, service tier and two flags, which getClientDetails turns into a
 * Hashtable.
 */
package com.adventnet.wms.api.zvp;

import java.util.Hashtable;

public class ZVPClientDetails {
    private String clientPRD = null;
    private String clientOrgId = null;
    private String clientServiceTier = null;
    private boolean isZohoCorpClient = false;
    private boolean isRTCPEntity = false;

    public String getClientPRD() {
        return clientPRD;
    }
    public void setClientPRD(String clientPRD) {
        this.clientPRD = clientPRD;
    }
    public String getClientOrgId() {
        return clientOrgId;
    }
    public void setClientOrgId(String clientOrgId) {
        this.clientOrgId = clientOrgId;
    }
    public String getClientServiceTier() {
        return clientServiceTier;
    }
    public void setClientServiceTier(String clientServiceTier) {
        this.clientServiceTier = clientServiceTier;
    }
    public boolean isZohoCorpClient() {
        return isZohoCorpClient;
    }
    public void setZohoCorpClient(boolean isZohoCorpClient) {
        this.isZohoCorpClient = isZohoCorpClient;
    }

    public boolean isRTCPEntity() {
        return isRTCPEntity;
    }

    public void setRTCPEntityStatus(boolean isRTCPEntity) {
        this.isRTCPEntity = isRTCPEntity;
    }

    /**
     * Needed because Hashtable rejects null values; a null value is skipped rather than stored.
     */
    void addIfNotNull(Hashtable<String, Object> clientDetails, String key, Object value){
        if(value != null)
            clientDetails.put(key, value);
    }
    
    /**
     * Builds a new table on each call. The three strings appear only when set, while both booleans
     * are autoboxed and so always appear. With only the org id set, the result has three entries:
     * clientOrgId, plus isRTCPEntity and the corp-client flag, both false.
     */
    public Hashtable getClientDetails(){
        Hashtable<String, Object> clientDetails = new Hashtable<>();
        addIfNotNull(clientDetails, "clientPrd", clientPRD);
        addIfNotNull(clientDetails, "clientOrgId", clientOrgId);
        addIfNotNull(clientDetails, "clientServiceTier", clientServiceTier);
        addIfNotNull(clientDetails, "isZohoCorpUser", isZohoCorpClient);
        addIfNotNull(clientDetails, "isRTCPEntity", isRTCPEntity);
        return clientDetails;
    }
}
