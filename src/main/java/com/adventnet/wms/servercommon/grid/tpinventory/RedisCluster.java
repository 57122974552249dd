/*
 * Holds the connection details for one Redis cluster in one of two shapes. In category mode only a
 * clusterInfo string is kept, and in plain mode it keeps a cluster IP and a subscriber list parsed
 * from one string. The nested Builder collects all values as strings, and build() chooses the
 * constructor by whether clusterInfo was set. Fields that the chosen shape does not use stay null,
 * and the isCategoryMode flag tells the two shapes apart.
 */
package com.adventnet.wms.servercommon.grid.tpinventory;

import com.adventnet.wms.common.CommonUtil;

import java.util.List;

public class RedisCluster {
    private List<String> subscribersList;
    private boolean isCategoryMode = false;
    private String clusterName;
    private String clusterIP;
    private String userName;
    private String passWord;
    private String clusterInfo;

    private RedisCluster(String clustername, String clusterip, String subscribers, String username, String password) {
        clusterName = clustername;
        clusterIP = clusterip;
        userName = username;
        passWord = password;
        // When the subscribers string is empty, subscribersList stays null, so getSubscribersList
        // returns null, not an empty list; CommonUtil.getList does the splitting.
        if (!CommonUtil.isEmpty(subscribers)) {
            subscribersList = CommonUtil.getList(subscribers);
        }
    }

    /**
     * Category-mode constructor: clusterIP and subscribersList stay null here.
     */
    private RedisCluster(String clustername, String clusterInfo, String username, String password) {
        this.clusterName = clustername;
        this.clusterInfo = clusterInfo;
        this.isCategoryMode = true;
        this.userName = username;
        this.passWord = password;
    }

    public String getClusterName() {
        return clusterName;
    }

    public String getClusterIP() {
        return clusterIP;
    }

    public String getClusterInfo() {
        return clusterInfo;
    }

    public boolean isCategoryMode() {
        return isCategoryMode;
    }

    public List<String> getSubscribersList() {
        return subscribersList;
    }

    public String getUsername() {
        return userName;
    }

    public String getPassword() {
        return passWord;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        private String clusterName;
        private String clusterip;
        private String subscribers;
        private String username;
        private String password;
        private String clusterInfo;

        public Builder setClusterName(String clustername) {
            this.clusterName = clustername;
            return this;
        }

        public Builder setClusterIP(String clusIP) {
            this.clusterip = clusIP;
            return this;
        }

        public Builder setClusterInfo(String clusterInfo) {
            this.clusterInfo = clusterInfo;
            return this;
        }

        public Builder setSubscribers(String subscribers) {
            this.subscribers = subscribers;
            return this;
        }
        
        public Builder setUsername(String username) {
            this.username = username;
            return this;
        }
        
        public Builder setPassword(String password) {
            this.password = password;
            return this;
        }
        public RedisCluster build() {
            // Any non-null clusterInfo, even an empty string, selects category mode, and in that
            // case the clusterip and subscribers set on the builder are ignored.
            if (this.clusterInfo != null) {
                return new RedisCluster(clusterName, clusterInfo, username, password);
            } else {
                return new RedisCluster(clusterName, clusterip, subscribers, username, password);
            }
        }
    }
}
