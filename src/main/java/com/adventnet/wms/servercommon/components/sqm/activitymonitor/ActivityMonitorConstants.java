package com.adventnet.wms.servercommon.components.sqm.activitymonitor;

public class ActivityMonitorConstants
{
	/**
	 * The stats that the activity monitors' counts are kept in: database and measurement of the
	 * "qos" Influx, tagged cluster_code, module_code and sub_module_code, field count.
	 */
	public static final String STATS_DB = "activity_monitor";
	public static final String STATS_MEASUREMENT = "activity_monitor";

	/**
	 * The clusters that have activity monitors, each with its code and its cluster name.
	 */
	public enum Clusters
	{
		RSERVER_MAIN(1, "rserver-main"),
		RSERVER_NLP(2, "rserver-nlp"),
		RSERVER_DEVMAIN(3, "rserver-devmain"),
		RTCPSERVER_MAIN(4, "rtcpserver-main"),
		ZVPMEDIASERVER_MAIN(5, "zvpmediaserver-main");

		private final int clusterCode;
		private final String cluster;

		Clusters(int clusterCode, String cluster)
		{
			this.clusterCode = clusterCode;
			this.cluster = cluster;
		}

		public int getClusterCode()
		{
			return clusterCode;
		}

		/**
		 * The monitored cluster of that name, or null.
		 */
		public static Clusters getCluster(String cluster)
		{
			for(Clusters clusters : values())
			{
				if(clusters.cluster.equals(cluster))
				{
					return clusters;
				}
			}
			return null;
		}
	}
}
