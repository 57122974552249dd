package com.adventnet.wms.servercommon.cassandra.datastax;

import com.datastax.driver.core.Cluster;
import com.datastax.driver.core.Session;

/**
 * One open Cassandra session of DatastaxManager, with the cluster it belongs to and the id
 * (clusterid.keyspace) its stats are kept under.
 */
public class DatastaxSession
{
	private final Cluster cluster;
	private final Session session;
	private String connectionId;

	public DatastaxSession(Cluster cluster, Session session)
	{
		this.cluster = cluster;
		this.session = session;
	}

	public Cluster getCluster()
	{
		return cluster;
	}

	public Session getSession()
	{
		return session;
	}

	public String getClusterName()
	{
		return cluster.getClusterName();
	}

	public String getKeyspace()
	{
		return session.getLoggedKeyspace();
	}

	public String getConnectionId()
	{
		return connectionId;
	}

	public void setConnectionId(String connectionId)
	{
		this.connectionId = connectionId;
	}
}
