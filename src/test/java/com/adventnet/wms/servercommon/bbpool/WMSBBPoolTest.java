package com.adventnet.wms.servercommon.bbpool;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.ByteBuffer;

import org.junit.jupiter.api.Test;

/**
 * Slices of a pooled master buffer, direct and on the heap, handed out by first and best fit and taken back;
 * a full pool and a buffer from elsewhere are refused.
 */
class WMSBBPoolTest
{
	@Test
	void slicesAreHandedOutAndTakenBackByFirstAndBestFit() throws Exception
	{
		assertTrue(BBPoolConfManager.initialize());
		for(boolean direct : new boolean[]{true, false})
		{
			WMSBBPool pool = new WMSBBPool(8, 16, direct, false);
			ByteBuffer a = pool.get(20);
			ByteBuffer b = pool.get(16);
			ByteBuffer c = pool.get(50);
			assertEquals(20, a.capacity());
			assertEquals(2, pool.getParentIndex(b) / 16);
			assertEquals(7, pool.getActiveChunks());
			assertNull(pool.get(17));
			assertTrue(pool.put(a));
			assertTrue(pool.put(c));
			assertEquals(7, pool.getFreeChunks());
			assertEquals(0, pool.getParentIndex(pool.get(32)));
			assertFalse(pool.put(ByteBuffer.allocate(16)));
			assertFalse(pool.put(direct ? ByteBuffer.allocateDirect(16) : ByteBuffer.allocate(16)));
			pool.destroy();
		}
		WMSBBPool bestFit = new WMSBBPool(8, 16, false, true);
		ByteBuffer first = bestFit.get(32);
		bestFit.get(16);
		ByteBuffer third = bestFit.get(16);
		bestFit.get(16);
		bestFit.put(first);
		bestFit.put(third);
		// a free run of one chunk at 3 fits one chunk better than the two at 0
		assertEquals(3, bestFit.getParentIndex(bestFit.get(10)) / 16);
	}
}
