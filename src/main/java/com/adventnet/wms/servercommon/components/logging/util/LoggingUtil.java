package com.adventnet.wms.servercommon.components.logging.util;

import com.adventnet.wms.servercommon.components.constants.ComponentConstants;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import com.datastax.driver.core.exceptions.AuthenticationException;
import com.datastax.driver.core.exceptions.InvalidQueryException;
import com.datastax.driver.core.exceptions.NoHostAvailableException;
import com.datastax.driver.core.exceptions.QueryExecutionException;
import com.datastax.driver.core.exceptions.ReadTimeoutException;
import com.datastax.driver.core.exceptions.UnavailableException;
import com.datastax.driver.core.exceptions.WriteTimeoutException;
import com.datastax.driver.core.utils.UUIDs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Helpers of the service log (WmsLogger): the per-day tables "wmslog_day<days since epoch>"
 * (as CassandraUtil creates them), time UUIDs of the time_uuid column, and error counts.
 */
public class LoggingUtil
{
	private static final long DAY_IN_MILLIS = 1000L * 60 * 60 * 24;

	public static String getCFName(long time)
	{
		return "wmslog_day" + (time / DAY_IN_MILLIS);
	}

	public static ArrayList<String> getCFList(long stime, long etime)
	{
		ArrayList<String> cfList = new ArrayList<String>();
		for (long day = stime / DAY_IN_MILLIS; day <= etime / DAY_IN_MILLIS; day++)
		{
			cfList.add("wmslog_day" + day);
		}
		return cfList;
	}

	public static UUID getTimeUUID(long time)
	{
		// the millisecond's time with random clock sequence and node bits: one UUID, so one row, per entry
		return new UUID(UUIDs.startOf(time).getMostSignificantBits(), UUIDs.random().getLeastSignificantBits());
	}

	public static long getTimeStamp(UUID timeUUID)
	{
		return UUIDs.unixTimestamp(timeUUID);
	}

	/**
	 * Creation time of an entity whose id is a time UUID; the current time for any other id.
	 */
	public static long getTimeStamp(String entityID)
	{
		try
		{
			UUID uuid = UUID.fromString(entityID);
			if (uuid.version() == 1)
			{
				return UUIDs.unixTimestamp(uuid);
			}
		}
		catch (Exception e)
		{
		}
		return System.currentTimeMillis();
	}

	public static String getUUID()
	{
		return UUID.randomUUID().toString();
	}

	/**
	 * A time in milliseconds (as a string) as the UTC date-time of the log service's search.
	 */
	public static String getDate(String millis)
	{
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(Long.parseLong(millis)));
	}

	public static void recordException(Exception e)
	{
		ComponentConstants.WMSLOGGER_ENUM error;
		if (e instanceof UnavailableException)
		{
			error = ComponentConstants.WMSLOGGER_ENUM.UNAVAILABLE_EXCEPTION;
		}
		else if (e instanceof NoHostAvailableException)
		{
			error = ComponentConstants.WMSLOGGER_ENUM.NO_HOST_AVAILABLE_EXCEPTION;
		}
		else if (e instanceof AuthenticationException)
		{
			error = ComponentConstants.WMSLOGGER_ENUM.AUTHENTICATION_EXCEPTION;
		}
		else if (e instanceof InvalidQueryException)
		{
			error = ComponentConstants.WMSLOGGER_ENUM.INVALID_QUERY_EXCEPTION;
		}
		else if (e instanceof WriteTimeoutException)
		{
			error = ComponentConstants.WMSLOGGER_ENUM.WRITE_TIMEOUT_EXCEPTION;
		}
		else if (e instanceof ReadTimeoutException)
		{
			error = ComponentConstants.WMSLOGGER_ENUM.READ_TIMEOUT_EXCEPTION;
		}
		else if (e instanceof QueryExecutionException)
		{
			error = ComponentConstants.WMSLOGGER_ENUM.QUERY_EXECUTION_EXCEPTION;
		}
		else
		{
			error = ComponentConstants.WMSLOGGER_ENUM.UNHANDLED_EXCEPTION;
		}
		StatsDB.recordError(ComponentConstants.WMSLOGGER_ENUM.getModuleCode(), error.getErrorCode(), 1L);
	}
}
