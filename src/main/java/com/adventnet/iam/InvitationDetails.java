/*
 * Holds a reduced invitation record of an id, email, status and creation time, kept both in VO's
 * data map and in typed fields. The keyed constructor writes the four values under ZID, EMAIL_ID,
 * CREATED_TIME and INVITE_STATUS and parses them back through initialize, the same path the row
 * constructor takes for an existing map. Setters afterwards change only the fields, not the map.
 */
package com.adventnet.iam;

import java.util.HashMap;
import java.util.Map;

public class InvitationDetails extends VO
{
    private long ZID           = -1l;
    private String emailId      = null;
    private int status          = 0;
    private long createdTime    = -1l;
    
    public InvitationDetails() {}
    
    public InvitationDetails(long ZID,String emailId,int status,long createdTime) {
        this.data = new HashMap<String, Object>();
        this.data.put("ZID",ZID);
        this.data.put("EMAIL_ID",emailId);
        this.data.put("CREATED_TIME",createdTime);
        this.data.put("INVITE_STATUS",status);
        initialize(this.data);
    }
    
    public  InvitationDetails(Map<String, Object> row){
        super(row);
        initialize(row);
    }
    
    /**
     * status falls back to its current value when INVITE_STATUS is missing, while the other three
     * fields are overwritten on every call.
     */
    public void initialize(Map<String, Object> row){
        emailId      = (String) row.get("EMAIL_ID");
        ZID          = getLongValue(row.get("ZID"));
        createdTime  = getLongValue(row.get("CREATED_TIME"));
        status       = getInteger(row,"INVITE_STATUS",status);
        super.initialize(row);
    }
    
    public long getCreatedTime(){
        return createdTime;
    }
    
    public void setCreatedTime(long createdTime){
        this.createdTime = createdTime;
    }
    
    public int getStatus(){
        return status;
    }
    
    public void setStatus(int status){
        this.status = status;
    }
    
    public void setEmailId(String emailId){
        this.emailId = emailId;
    }
        
    public String getEmailId(){
        return emailId;
    }
    
    public long getZID() {
        return ZID;
    }
    
    /**
     * Decimal text of ZID; for example, 42 gives "42".
     */
    public String getZIDStr() {
      return String.valueOf(ZID);
    }
    
    public void setZID(long ZID) {
        this.ZID = ZID;
    }
    
}
