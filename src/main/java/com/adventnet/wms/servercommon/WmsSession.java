/*
 * Holds the five strings that name a WMS session, plus an encrypted token built from them. The
 * first constructor makes the token by joining the fields with colons and encrypting the result.
 * The second constructor reverses this: it decrypts a token and splits it back into the fields.
 * Equality and hashing use the five fields, not the token.
 */
package com.adventnet.wms.servercommon;

import com.adventnet.wms.common.exception.WMSException;
import com.adventnet.wms.servercommon.util.WmsSecurityUtil;

/**
 * We maintain a central set of WmsSession for grid, that gets synced across the cluster of servers. <br>
 * WmsSession has information that are needed to create a WMS session to streams of WMS server 
 * 
 */
public class WmsSession
{	
    private String prd;
    private String sid;
    private String wmsid;
    private String config;
    private String orgid;
    private String wsid;

    public WmsSession(String prd,String sid,String wmsid,String config,String orgid) throws WMSException{
        this.prd=prd;
        this.sid=sid;
        this.wmsid=wmsid;
        this.config=config;
        this.orgid=orgid;
        // The plain text here is the same string toString builds, so a field that contains a colon
        // would shift the parts when the token is read back.
        this.wsid =  WmsSecurityUtil.encrypt(prd+":"+sid+":"+wmsid+":"+config+":"+orgid);
    }

    public WmsSession(String wsid) throws WMSException{
        this.wsid=wsid;
        // Expects the five-part colon layout made by the other constructor; fewer parts throw
        // ArrayIndexOutOfBoundsException.
        String[] p=WmsSecurityUtil.decrypt(wsid).split(":");
        this.prd=p[0];
        this.sid=p[1];
        this.wmsid=p[2];
        this.config=p[3];
        this.orgid=p[4];
    }

    public String getWsid(){
        return wsid;
    }

    public String getPrd(){
        return prd;
    }

    public String getSid(){
        return sid;
    }

    public String getWmsid(){
        return wmsid;
    }

    public String getConfig(){
        return config;
    }

    public String getOrgid(){
        return orgid;
    }
    
    public boolean equals(Object obj){
        if(!( obj instanceof WmsSession ))
            return false;
        WmsSession ws =(WmsSession)obj;
        // A null field in this object throws NullPointerException.
        return (this.prd.equals(ws.getPrd()) && this.sid.equals(ws.getSid()) && this.wmsid.equals(ws.getWmsid()) && this.config.equals(ws.getConfig()) && this.orgid.equals(ws.getOrgid()));
    }
    
    public int hashCode(){
        // Hashes the same five fields that equals compares, so equal sessions share a hash code.
        return toString().hashCode();
    }
    
    public String toString(){
    	String tempStr=this.prd+":"+this.sid+":"+this.wmsid+":"+this.config+":"+this.orgid;
    	return tempStr;
    }
}
