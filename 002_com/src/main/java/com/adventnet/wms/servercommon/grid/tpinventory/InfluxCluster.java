/*
 * Holds the connection settings for one Influx cluster as an immutable value: name, address,
 * credentials, version, auth token and org ID. Instances come only from the nested Builder, which
 * collects values through chained setters and passes them all to the private constructor in
 * build(). The version has a fallback, and toString masks the two secret fields so the object can
 * be logged.
 */
package com.adventnet.wms.servercommon.grid.tpinventory;

import com.adventnet.wms.common.CommonUtil;

public class InfluxCluster {
    private final String clusterName;
    private final String clusterIP;
    private final String userName;
    private final String password;
    private final String version;
    private final String authToken;
    private final String orgID;

    /**
     * Private, so every instance is created through Builder.build(); version is the only argument
     * that is checked or changed here.
     */
    private InfluxCluster(String clusterName, String clusterIP, String userName, String password, String version, String authToken, String orgID) {
        this.clusterName = clusterName;
        this.clusterIP = clusterIP;
        this.userName = userName;
        this.password = password;
        // A version that CommonUtil.isEmpty reports as empty is replaced with "v1", so that
        // default is what getVersion returns.
        if (CommonUtil.isEmpty(version))
            version = "v1";
        this.version = version;
        this.authToken = authToken ;
        this.orgID = orgID ;
    }

    public String getClusterName() {
        return clusterName;
    }

    public String getClusterIP() {
        return clusterIP;
    }

    public String getUsername(){
        return this.userName;
    }

    public String getPassword(){
        return this.password;
    }
    public String getVersion(){
        return this.version;
    }
    public String getAuthToken(){
        return this.authToken;
    }
    public String getOrgID(){
        return this.orgID;
    }
    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        // The password and authToken values are never printed: each shows "EMPTY" when
        // CommonUtil.isEmpty is true and "********" otherwise. The other fields print as they are,
        // including null.
        return "InfluxCluster {" +
                "clusterName='" + clusterName + '\'' +
                ", clusterIP='" + clusterIP + '\'' +
                ", userName='" + userName + '\'' +
                ", password='" + (CommonUtil.isEmpty(password) ? "EMPTY" : "********") + '\'' +
                ", version='" + version + '\'' +
                ", authToken='" + (CommonUtil.isEmpty(authToken) ? "EMPTY" : "********") + '\'' +
                ", orgID='" + orgID + '\'' +
                '}';
    }

    /**
     * A mutable collector with no validation; each setter returns this same Builder for chaining,
     * and each build() call creates a new InfluxCluster from the current field values.
     */
    public static class Builder{
        private  String clusterName;
        private  String clusterip;
        private  String userName;
        private  String password;
        private  String version;
        private  String authToken;
        private  String orgID;

        public Builder setClusterName(String clustername){
            this.clusterName =clustername;
            return this ;
        }
        public Builder setClusterIP(String clusIP){
            this.clusterip = clusIP;
            return this ;
        }
        public Builder setUserName(String username){
            this.userName = username;
            return this;
        }
        public Builder setPassword(String password){
            this.password =password;
            return this;
        }
        public Builder setVersion(String version){
            this.version = version;
            return this;
        }
        public Builder setAuthToken(String token){
            this.authToken = token;
            return this;
        }
        public Builder setOrgId(String orgID){
            this.orgID = orgID;
            return this;
        }
        /**
         * Arguments follow the constructor's parameter order, with the builder's clusterip field
         * feeding clusterIP.
         */
        public InfluxCluster build(){
            return new InfluxCluster(this.clusterName,this.clusterip,this.userName,this.password,this.version,this.authToken,this.orgID);
        }
    }
}
