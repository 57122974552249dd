/*
 * Describes a Cass cluster that spans a primary and a secondary DC, with their names and seed
 * lists, credentials, protocol version and service list. Callers fill the nested Builder with
 * plain strings and call build(). The private constructor turns each seed string into a list with
 * CommonUtil.getList. The built object has only getters, and toString prints the names, version
 * and seeds but leaves out the username and password.
 */
package com.adventnet.wms.servercommon.grid.tpinventory;

import com.adventnet.wms.common.CommonUtil;

import java.util.List;

public class CassCluster {
    private String primaryDCName;
    private String secondaryDCName;
    private String username;
    private String password;
    private String clusterName;
    private String version;
    private List<String> primarySeeds;
    private List<String> secondarySeeds;
    private List<String> serviceList;

    /**
     * Seeds arrive as strings, but the services arrive as a List that is already built; this
     * parameter order must match the call in Builder.build().
     */
    private CassCluster(String cluster, String primarydc, String primarySeeds, String secondarydc, String secondarySeeds,String username,String password, List<String> services,String protocolVersion) {
        this.clusterName = cluster;
        this.primaryDCName = primarydc;
        this.username =username;
        this.password =password;
        this.secondaryDCName = secondarydc;
        // Both seed strings go to CommonUtil.getList with no emptiness check, unlike
        // RedisCluster's subscribers, so the getters expose whatever getList returns for an empty
        // or null string.
        this.primarySeeds = CommonUtil.getList(primarySeeds);
        this.secondarySeeds = CommonUtil.getList(secondarySeeds);
        // The service list reference is stored as given, not copied, so later changes to the
        // caller's list show through getServiceList.
        this.serviceList = services;
        this.version = protocolVersion;
    }

    public String getClusterName() {
        return clusterName;
    }


    public String getPrimaryDCName() {
        return primaryDCName;
    }


    public List<String> getPrimarySeeds() {
        return primarySeeds;
    }


    public String getSecondaryDCName() {
        return secondaryDCName;
    }


    public List<String> getSecondarySeeds() {
        return secondarySeeds;
    }
    public String getUsername() {
        return username;
    }
    public String getPassword() {
        return password;
    }
    public List<String> getServiceList() { return serviceList; }

    /**
     * Returns the value passed to setProtocolVersion; unlike InfluxCluster there is no default, so
     * it is null if that setter was never called.
     */
    public String getProtocolVersion() { return version; }
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Each label is appended directly after the previous value, and the seed lists print through
     * their own toString.
     */
    public String toString(){
        StringBuilder sb = new StringBuilder();
        sb.append("clustername:").append(this.clusterName).append("primarydc:").append(this.primaryDCName).
                append("secondarydc:").append(this.secondaryDCName).append("protocolversion:").append(this.version).append("primaryseeds:").append(this.primarySeeds).
                append("secondaryseeds:").append(this.secondarySeeds);
        return sb.toString();
    }

    /**
     * Collects raw values: every setter returns this for chaining, nothing is validated, and each
     * build() call creates a new CassCluster from the current values.
     */
    public static class Builder {
        private String primaryDC;
        private String primarySeeds;
        private String secondaryDC;
        private String secondarySeeds;
        private String username;
        private String password;
        private String cluster;
        private String protocolVersion;
        private List<String> serviceList;

        public Builder setClusterName(String clustername) {
            this.cluster = clustername;
            return this;
        }

        public Builder setPrimaryDC(String dcName) {
            this.primaryDC = dcName;
            return this;
        }

        public Builder setPrimarySeeds(String seeds) {
            this.primarySeeds = seeds;
            return this;
        }

        public Builder setSecondaryDC(String dcName) {
            this.secondaryDC = dcName;
            return this;
        }

        public Builder setSecondarySeeds(String seeds) {
            this.secondarySeeds = seeds;
            return this;
        }

        public Builder setUsername(String username){
            this.username =username;
            return this;
        }

        public Builder setPassword(String password){
            this.password =password;
            return this;
        }

        public Builder setServiceList(List<String> services) {
            this.serviceList = services;
            return  this;
        }

        public Builder setProtocolVersion(String version){
            this.protocolVersion = version;
            return this;
        }

        public CassCluster build() {
            return new CassCluster(this.cluster, this.primaryDC, this.primarySeeds, this.secondaryDC, this.secondarySeeds,this.username,this.password, this.serviceList,this.protocolVersion);
        }
    }
}
