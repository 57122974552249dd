package com.adventnet.wms.servercommon.cassandra;

/**
 * A stats hook for Cassandra calls, set with DatastaxManager.setStatsHandler: handleStart gives
 * the token that CassandraStats passes back to handleComplete with the call's outcome.
 */
public interface CassandraStatsInterface
{
	public Object handleStart(String cfname, String opr);

	public void handleHit(String cfname, String opr);

	public void handleComplete(String cfname, String opr, long duration, boolean success, Object reference);
}
