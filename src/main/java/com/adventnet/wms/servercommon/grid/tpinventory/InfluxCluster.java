/*
 * Holds the connection settings for one Influx cluster, with every field final and set once by the
 * private constructor. Callers fill a nested Builder with plain strings and then call build(),
 * which turns the max write size string into a long, applies its default, and passes all values to
 * the constructor. The constructor also defaults the version, and toString hides the password and
 * auth token behind placeholders.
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
	 * Always positive after build(): either the parsed builder value or the 25,000,000 default.
	 */
	private final long maxWriteSize;

	private InfluxCluster(String clusterName, String clusterIP, String userName, String password, String version,
			String authToken, String orgID, long maxWriteSize) {
		this.clusterName = clusterName;
		this.clusterIP = clusterIP;
		this.userName = userName;
		this.password = password;
		this.maxWriteSize = maxWriteSize;
		// Any version that CommonUtil.isEmpty reports as empty becomes "v1", so getVersion does
		// not return an empty value.
		this.version = !CommonUtil.isEmpty(version) ? version : "v1";
		this.authToken = authToken;
		this.orgID = orgID;
	}
	
	public String getClusterName() {
		return clusterName;
	}

	public String getClusterIP() {
		return clusterIP;
	}

	public String getUsername() {
		return userName;
	}

	public String getPassword() {
		return this.password;
	}

	public String getVersion() {
		return version;
	}

	public String getAuthToken() {
		return authToken;
	}

	public long getMaxWriteSize() {
		return maxWriteSize;
	}

	public String getOrgID() {
		return orgID;
	}

	public static Builder builder() {
		return new Builder();
	}

	@Override
	public String toString() {
		// The password and authToken values are never printed: each shows as "EMPTY" when
		// CommonUtil.isEmpty reports it empty and as "********" otherwise.
		return "InfluxCluster {" + "clusterName='" + clusterName + '\'' + ", clusterIP='" + clusterIP + '\''
				+ ", userName='" + userName + '\'' + ", password='" + (CommonUtil.isEmpty(password) ? "EMPTY" : "********")
				+ '\'' + ", version='" + version + '\'' + ", authToken='"
				+ (CommonUtil.isEmpty(authToken) ? "EMPTY" : "********") + '\'' + ", orgID='" + orgID + '\''
				+ ", maxWriteSize='" + maxWriteSize + '\'' + '}';
	}

	// Builder Class
	public static class Builder {

		private String clusterName;
		private String clusterip;
		private String userName;
		private String password;
		private String version;
		private String authToken;
		private String orgID;
		/**
		 * Kept as the raw string given to setMaxWriteSize and parsed only in build().
		 */
		private String maxSize;

		public Builder setClusterName(String clustername) {
			this.clusterName = clustername;
			return this;
		}

		public Builder setClusterIP(String clusIP) {
			this.clusterip = clusIP;
			return this;
		}

		public Builder setUserName(String username) {
			this.userName = username;
			return this;
		}

		public Builder setPassword(String password) {
			this.password = password;
			return this;
		}

		public Builder setVersion(String version) {
			this.version = version;
			return this;
		}

		public Builder setAuthToken(String token) {
			authToken = token;
			return this;
		}

		public Builder setOrgId(String orgID) {
			this.orgID = orgID; 
			return this; 
		}

		public Builder setMaxWriteSize(String maxWriteSize) {
			this.maxSize = maxWriteSize;
			return this;
		}

		public InfluxCluster build() {
			// Default write size: it is kept when maxSize is null or not a number (Long.parseLong
			// throws and the catch ignores it), or when the parsed value is zero or negative. For
			// example "0" or "abc" give 25,000,000, while "1000" gives 1000.
			long maxWriteSize = 25_000_000;
			try {
				long writeSize = Long.parseLong(maxSize);
				if (writeSize > 0) {
					maxWriteSize = writeSize;
				}
			} catch (Exception e) {
			}
			return new InfluxCluster(clusterName, clusterip, userName, password, version, authToken, orgID,
					maxWriteSize);
		}
	}
}
