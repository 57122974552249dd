/*
 * Holds one Redis cluster's name, address, credentials and subscriber list, built only through the
 * nested Builder. The builder keeps the subscribers as a single string, and the private
 * constructor turns it into a list with CommonUtil.getList. The built object has no setters, so
 * its values are fixed once build() returns.
 */
package com.adventnet.wms.servercommon.grid.tpinventory;

import com.adventnet.wms.common.CommonUtil;

import java.util.List;

public class RedisCluster {
    private String clusterName;
    private String clusterIP;
    private String userName;
    private String passWord;
    private List<String> subscribersList;

    private RedisCluster(String clustername, String clusterip, String subscribers, String username, String password) {
        this.clusterName = clustername;
        this.clusterIP = clusterip;
        this.userName =username;
        this.passWord =password;
        // Only a non-empty subscribers string is converted; otherwise subscribersList stays null,
        // so callers of getSubscribersList must handle null.
        if(!CommonUtil.isEmpty(subscribers)){
            this.subscribersList= CommonUtil.getList(subscribers);
        }
    }

    public String getClusterName() {
        return clusterName;
    }

    public String getClusterIP() {
        return clusterIP;
    }

    public List<String> getSubscribersList(){return subscribersList;}

    public String getUsername(){
        return this.userName;
    }

    public String getPassword(){
        return this.passWord;
    }

    public static Builder builder() {
        return new Builder();
    }


    public static class Builder{
        private  String clusterName;
        private  String clusterip;
        private  String subscribers;

        private String username;
        private String password;

        public Builder setClusterName(String clustername){
            this.clusterName =clustername;
            return this ;
        }
        public Builder setClusterIP(String clusIP){
            this.clusterip = clusIP;
            return this ;
        }

        public Builder setSubscribers(String subscribers){
            this.subscribers = subscribers;
            return this ;
        }

        public Builder setUsername(String username) {
            this.username =username;
            return this;
        }

        public Builder setPassword(String password){
            this.password =password;
            return this;
        }

        /**
         * Arguments follow the constructor's order of name, IP, subscribers, username and
         * password, which differs from the field order.
         */
        public RedisCluster build(){
            return new RedisCluster(this.clusterName,this.clusterip, this.subscribers, this.username,this.password);
        }
    }
}
