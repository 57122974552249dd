package com.adventnet.wms.common;

import static org.junit.jupiter.api.Assertions.*;

import java.net.InetAddress;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

/**
 * Ids made the way the API's IDGenerator makes them, through a subclass of the generator.
 */
class WmsUIDGeneratorTest
{
	static class Ids extends WmsUIDGenerator
	{
		static long next() throws Exception
		{
			return getUniqueId();
		}
	}

	@Test
	void idsAreUniqueAndCarryTheHostAddress() throws Exception
	{
		assertTrue(WmsUIDGenerator.initialize(100L, 2L));
		String[] ip = InetAddress.getLocalHost().getHostAddress().split("\\.");
		long frame = (Long.parseLong(ip[2]) << 8 | Long.parseLong(ip[3]));
		HashSet<Long> ids = new HashSet<>();
		long last = 0;
		// more than one sequence of 3000, so the time seed is renewed on the way
		for(int i = 0; i < 3100; i++)
		{
			long id = Ids.next();
			assertTrue(id > last);
			last = id;
			ids.add(id);
			assertEquals(frame, id >>> 44);
		}
		assertEquals(3100, ids.size());
	}
}
