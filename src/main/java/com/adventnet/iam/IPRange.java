package com.adventnet.iam;

import com.adventnet.iam.ConditionalPolicy.ClientApp;
import com.zoho.accounts.AccountsUtil;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is represents the IP ranges of an organization.
 */

public class IPRange extends VO {

    private long IPID = -1;
    private long fromIp = -1;
    private long toIp = -1;
    private long createdTime = -1;
    private String name = null;
    private String userAgent = null;
    private String fromIPStr = null;
    private String toIPStr = null;
    BitSet bitSet = new BitSet();
    private int allowedClients;
    
    public IPRange(Map<String, Object> map) {
        // Every instance starts allowing only the web client. In the map constructor, this must
        // happen before initialize so that a map without ALLOWED_CLIENTS keeps that default.
        bitSet.set(ClientApp.WEBCLIENT.getValue(), true);
        allowedClients = AccountsUtil.toInt(bitSet);
        initialize(map);

    }
    
    public IPRange() {
        bitSet.set(ClientApp.WEBCLIENT.getValue(), true);
        allowedClients = AccountsUtil.toInt(bitSet);
    }
    
    public IPRange(String fromIp, String toIp) {
        this(null, fromIp, toIp);
    }

    public IPRange(String ipName, String fromIp, String toIp) {
        this(ipName, fromIp, toIp, null);
    }

    /**
     * Creates an instance of <code>IPRange</code> class.
     * @param fromIp start of the IP range.
     * @param toIp end of the IP range.
     */
    public IPRange(String ipName, String fromIp, String toIp, List<ClientApp> allowedClientsList) {
        bitSet.set(ClientApp.WEBCLIENT.getValue(), true);
        allowedClients = AccountsUtil.toInt(bitSet);
        Map<String, Object> map = new HashMap();
        // Non-IPv4 input, such as an IPv6 address, is stored as -1. Only its string form is kept,
        // and the string getters fall back to it.
        map.put("FROM_IP", IAMUtil.isIP4(fromIp) ? com.adventnet.iam.security.IPUtil.IP_LONG(fromIp) : -1L);
        map.put("TO_IP", IAMUtil.isIP4(toIp) ? com.adventnet.iam.security.IPUtil.IP_LONG(toIp) : -1L);
        map.put("FROM_IPSTR", fromIp);
        map.put("TO_IPSTR", toIp);
        map.put("NAME", ipName);
        // This local set shadows the field. A null or empty list leaves the web-client-only
        // default.
        BitSet bitSet = new BitSet();
        if(allowedClientsList != null) {
            for (ClientApp client : allowedClientsList) {
                bitSet.set(client.getValue(), true);
            }
        }
        map.put("ALLOWED_CLIENTS", bitSet.isEmpty() ? allowedClients : AccountsUtil.toInt(bitSet));
        
        initialize(map);
    }

    @Override
    public void initialize(Map<String, Object> map) {
        super.initialize(map);
        // Without IPID in the map, the current value is kept, which is -1 on a new instance.
        this.IPID = getLong(map, "IPID", IPID);
        this.fromIp = getLong(map, "FROM_IP", -1l);
        this.toIp = getLong(map, "TO_IP", -1l);
        this.fromIPStr = (String) map.get("FROM_IPSTR");
        this.toIPStr = (String) map.get("TO_IPSTR");
        this.createdTime = getLong(map, "CREATED_TIME", -1l);
        this.name = (String) map.get("NAME");
        this.userAgent = (String) map.get("USER_AGENT");
        // Without ALLOWED_CLIENTS, the value set before initialize is kept.
        this.allowedClients = getInteger(map, "ALLOWED_CLIENTS", allowedClients);
        
    }

    /**
     * Checks, whether the ip falls under the range.
     * @param ip long representation of an IP address.
     * @return <code>true</code> the provided ip in the in IPRange.
     * @deprecated
     */
    @Deprecated
    public boolean isWithinRange(long ip) {
        // A start-only range, with toIp -1, still matches its exact start address.
        if(ip == getFromIP()){
            return true;
        }
        
        // Both ends are inclusive.
        boolean fromIncluded = ip <= getToIP(),toIncluded = ip >= getFromIP();
        return (fromIncluded && toIncluded) ? true : false;
    }
    
    /**
     * Checks whether the given string ip address falls under this range.
     * @param ipAddress  ip address in String. Ex: ::1 or 10.21.23.123
     * @return <code>true</code> if the provided ip lies in the IPRange
     */
    public boolean isWithinRange(String ipAddress){
        // A start-only range matches only this exact string. Without a valid end, no other address
        // is in range.
        if(getFromIPAsString().equals(ipAddress))
        {
            return true;
        }
        if(IAMUtil.isValid(getToIPAsString())){
            return com.adventnet.iam.security.IPUtil.IS_IP_IN_RANGE(ipAddress, getFromIPAsString(), getToIPAsString());
        }
        return false;
    }

    /**
     * Sets the start of the IP range.
     * @param from long start of the IP range.
     * @deprecated
     */
    @Deprecated
    public void setFromIP(long from) {
        this.fromIp = from;
    }

    /**
     * Returns the start of IP range.
     * @return long
     * @deprecated
     */
    @Deprecated
    public long getFromIP() {
        return this.fromIp;
    }
    
    /**
     * Returns the start of the IP range.
     */
    public String getFromIPAsString(){
        return this.fromIp != -1 ? com.adventnet.iam.security.IPUtil.IP_STRING(this.fromIp) : this.fromIPStr;
    }

    /**
     * Set end of the IP range
     * @param to long
     * @deprecated
     */
    @Deprecated
    public void setToIP(long to) {
        this.toIp = to;
    }

    /**
     * Returns the end of IP range
     * @return long
     * @deprecated
     */
    @Deprecated
    public long getToIP() {
        return this.toIp;
    }
    
    /**
     * Returns the end of the IP range in String.
     * @return ip address in string. Ex: ::1 or 10.12.34.12
     */
    public String getToIPAsString(){
        return this.toIp != -1 ? com.adventnet.iam.security.IPUtil.IP_STRING(this.toIp) : this.toIPStr;
    }

    public long getIPID() {
        return this.IPID;
    }

    public String getStrIPID() {
        return String.valueOf(this.getIPID());
    }

    public long getCreatedTime() {
        return this.createdTime;
    }

    public String getName() {
        return this.name;
    }

    public String getUserAgent() {
        return this.userAgent;
    }

    /**
     * Results follow ClientApp declaration order. Mask bits that match no ClientApp are dropped.
     */
    public List<ClientApp> getAllowedClientsList() {
        List<ClientApp> clientTypeList = new ArrayList<ClientApp>();
        BitSet bitSet = AccountsUtil.toBitSet(allowedClients);
        for(ClientApp client: ClientApp.values()) {
            if(bitSet.get(client.getValue())) {
                clientTypeList.add(client);
            }
        }
        return clientTypeList;
    }
}
