package com.adventnet.wms.common.stats.influx;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.wms.common.stats.influx.conf.StatsConf;
import com.adventnet.wms.servercommon.stats.influx.SelectStatement;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.stats.StatsUploadServer;

/**
 * Stats recorded through StatsDB reach InfluxDB through the seed's stats upload
 * front end. InfluxDB runs on loopback (.ci/run starts it; -Dinflux.url overrides the address).
 */
class StatsDBTest
{
	private static final String INFLUX = System.getProperty("influx.url", "http://127.0.0.1:8086");
	private static final String DB = "g5test" + System.currentTimeMillis();
	private static StatsUploadServer seed;

	@BeforeAll
	static void start() throws Exception
	{
		System.setProperty("wms.stats.collector.interval", "300");
		seed = new StatsUploadServer(0, INFLUX);
		Hashtable<String, String> defs = new Hashtable<>();
		defs.put("g5_instant", "[[\"qos\",\"" + DB + "\",\"\",\"instant\",true],[\"prd\",\"api\"],[],[\"count\"]]");
		defs.put("g5_sum", "[[\"qos\",\"" + DB + "\",\"\",\"summed\",false],[\"prd\"],[\"opr\"],[\"count\",\"total\"]]");
		defs.put("g5_leaf", "[[\"qos\",\"" + DB + "\",\"\",\"leafs\",false],[\"prd\"],[\"opr\"],[]]");
		defs.put("g5_range", "[[\"qos\",\"" + DB + "\",null,\"ranged\",false,true,10,100,null,true,false],[\"prd\"],[],[\"duration\"]]");
		defs.put("g5_seeds", "[[\"g5seeds\",\"" + DB + "\",\"\",\"seeds\",true],[\"prd\"],[],[\"count\"]]");
		assertTrue(StatsConf.loadStatsKeyDef(defs));
		StatsConf.setSeedList("wmsapi", Arrays.asList("127.0.0.1:" + seed.getPort()));
		assertTrue(StatsDB.initialize("ZC"));
		// A StatsDB started before by another test has already chosen its next seed, so the first
		// upload after the seed change may go there and be lost: uploads go first until one lands.
		addInstantUntilFound("SELECT \"count\" FROM \"instant\" WHERE \"prd\"='ZW'", "no upload reached the seed", "g5_instant", "ZW", "warmup", 1);
	}

	/** Adds the instant stat every 300 ms until the query finds a row; fails with message after 15 s. */
	private static void addInstantUntilFound(String query, String message, Object... values) throws Exception
	{
		long end = System.currentTimeMillis() + 15000;
		while(query(query) == null)
		{
			assertTrue(System.currentTimeMillis() < end, message);
			StatsDB.addDataInstant(System.currentTimeMillis(), values);
			Thread.sleep(300);
		}
	}

	@AfterAll
	static void stop()
	{
		seed.stop();
	}

	@Test
	void instantStatIsUploadedAtOnce() throws Exception
	{
		StatsDB.addDataInstant(System.currentTimeMillis(), "g5_instant", "ZC", "send", 5);
		JSONArray row = poll("SELECT \"count\",\"api\" FROM \"instant\" WHERE \"prd\"='ZC'");
		assertEquals(5, row.getInt(1));
		assertEquals("send", row.getString(2));
	}

	@Test
	void instantStatWithAnEmptyLastTagIsDropped() throws Exception
	{
		StatsDB.addDataInstant(System.currentTimeMillis(), "g5_instant", "ZE", "", 7);
		StatsDB.addDataInstant(System.currentTimeMillis(), "g5_instant", "ZE", "send", 8);
		poll("SELECT \"count\" FROM \"instant\" WHERE \"prd\"='ZE' AND \"api\"='send'");
		assertNull(query("SELECT \"count\" FROM \"instant\" WHERE \"prd\"='ZE' AND \"api\"='0'"));
	}

	@Test
	void aDescendingQueryWithAFillIsAccepted() throws Exception
	{
		StatsDB.addDataInstant(System.currentTimeMillis(), "g5_instant", "ZF", "send", 3);
		poll("SELECT \"count\" FROM \"instant\" WHERE \"prd\"='ZF'");
		String query = new SelectStatement("qos", DB, "instant").setSelectClause("sum(\"count\")").setTimeRange("1h").setWhereClause("\"prd\"='ZF'")
				.setGroupByTime("time(1h)").setFill(0).setOrderByDesc().getQuery();
		assertEquals(3, query(query).getInt(1), query);
	}

	@Test
	void dispatcherGoesOnWhenEverySeedAndAFormerOneAreTimedOut() throws Exception
	{
		// two ports with nothing listening: a seed that fails is skipped for two minutes
		ServerSocket one = new ServerSocket(0), two = new ServerSocket(0);
		String dead1 = "127.0.0.1:" + one.getLocalPort(), dead2 = "127.0.0.1:" + two.getLocalPort();
		one.close();
		two.close();
		// the dispatcher picks its next seed before it waits for data: each add goes to the seed picked before it
		StatsConf.setSeedList("wmsapi", Arrays.asList(dead1));
		StatsDB.addDataInstant(System.currentTimeMillis(), "g5_seeds", "ZS", 1);
		Thread.sleep(1000);
		StatsConf.setSeedList("wmsapi", Arrays.asList(dead2));
		for(int i = 0; i < 2; i++)
		{
			StatsDB.addDataInstant(System.currentTimeMillis(), "g5_seeds", "ZS", 1);
			Thread.sleep(1000);
		}
		// now dead1 and dead2 are timed out while dead2 alone is a seed
		StatsConf.setSeedList("wmsapi", Arrays.asList("127.0.0.1:" + seed.getPort()));
		addInstantUntilFound("SELECT \"count\" FROM \"seeds\" WHERE \"prd\"='ZS'", "the dispatcher uploads no more", "g5_seeds", "ZS", 1);
	}

	@Test
	void accumulatedStatsAreSummedAndRangedByTheCollector() throws Exception
	{
		StatsDB.addData("g5_sum", "ZC", "join", 1, 10);
		StatsDB.addData("g5_sum", "ZC", "join", 2, 20);
		for(long duration : new long[]{5, 15, 15, 500})
		{
			StatsDB.addData("g5_range", "ZC", duration);
		}
		// unknown keys and non-instant keys sent as instant are dropped
		StatsDB.addData("g5_unknown", "ZC", 1);
		StatsDB.addDataInstant(System.currentTimeMillis(), "g5_sum", "ZC", "join", 9, 9);

		// the collector may upload the adds in more than one row: the rows' sums are checked
		assertSums("[3,30]", "SELECT sum(\"count\"),sum(\"total\") FROM \"summed\" WHERE \"opr\"='join'");
		assertSums("[1,2,1]", "SELECT sum(\"10\"),sum(\"20\"),sum(\"inf\") FROM \"ranged\" WHERE \"prd\"='ZC'");
	}

	@Test
	void recordWithoutCountsUploadsALinePerValue() throws Exception
	{
		StatsDB.addData("g5_leaf", "ZC", "join");
		StatsDB.addData("g5_leaf", "ZC", "leave");
		assertSums("[2]", "SELECT count(\"opr\") FROM \"leafs\" WHERE \"prd\"='ZC'");
	}

	/**
	 * Checks the sums of the query's rows (time left out) once they are the expected ones, or after 15 seconds.
	 */
	private static void assertSums(String expected, String query) throws Exception
	{
		long end = System.currentTimeMillis() + 15000;
		String sums = null;
		while(!expected.equals(sums) && System.currentTimeMillis() < end)
		{
			Thread.sleep(200);
			JSONArray row = query(query);
			sums = row == null ? null : new JSONArray(row.toList().subList(1, row.length())).toString();
		}
		assertEquals(expected, sums);
	}

	/**
	 * The first row the query finds within 15 seconds.
	 */
	private static JSONArray poll(String query) throws Exception
	{
		long end = System.currentTimeMillis() + 15000;
		while(true)
		{
			JSONArray row = query(query);
			if(row != null)
			{
				return row;
			}
			assertTrue(System.currentTimeMillis() < end, "no data for " + query);
			Thread.sleep(200);
		}
	}

	/**
	 * The first row of the query's answer, or null.
	 */
	private static JSONArray query(String query) throws Exception
	{
		try(InputStream in = new URL(INFLUX + "/query?db=" + DB + "&q=" + URLEncoder.encode(query, "UTF-8")).openStream())
		{
			JSONObject result = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("results").getJSONObject(0);
			return result.has("series") ? result.getJSONArray("series").getJSONObject(0).getJSONArray("values").getJSONArray(0) : null;
		}
	}
}
