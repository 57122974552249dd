package com.adventnet.wms.servercommon.cassandra.datastax;

import com.adventnet.wms.servercommon.cassandra.CassandraStats;
import com.datastax.driver.core.ResultSet;
import com.datastax.driver.core.Statement;

/**
 * Runs statements on a DatastaxSession and counts each call in CassandraStats (which works out
 * the operation and column family from the statement itself).
 */
public class QueryExecutor
{
	public enum Operation
	{
		GET("get"), PUT("put"), DEL("del"), INCR("incr"), CREATE("create"), DROP("drop"), INIT("init"), PREPARE("prepare"), EXECUTE("execute");

		private final String value;

		Operation(String value)
		{
			this.value = value;
		}

		public String value()
		{
			return value;
		}
	}

	public static ResultSet execute(DatastaxSession dSession, Statement statement) throws Exception
	{
		String opr = Operation.EXECUTE.value();
		Object reference = CassandraStats.start(opr, "");
		long startTime = System.currentTimeMillis();
		try
		{
			ResultSet rs = dSession.getSession().execute(statement);
			CassandraStats.hit(dSession, opr, "", startTime, reference, rs, statement);
			return rs;
		}
		catch (Exception e)
		{
			CassandraStats.hitFailure(dSession, opr, "", startTime, reference, statement, e);
			throw e;
		}
	}
}
