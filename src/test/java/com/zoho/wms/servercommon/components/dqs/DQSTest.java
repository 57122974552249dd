/*
 * Drives the distributed queue service end to end through its static DQS calls. start() points
 * server.home at a temporary folder, sets two chunks a page and starts the service once, so every
 * test shares one running service and one pages folder. Each test creates its own queue and works
 * only on that queue. Values are put, then read back in put order with peek, sequentialPeek and
 * poll, on disk pages and in memory. Other tests remove values by time, delete a queue, wait for
 * the time-out listener to expire values, and check that bad products, oversized values and
 * unknown ids are refused.
 */
package com.zoho.wms.servercommon.components.dqs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zoho.wms.servercommon.components.dqs.wds.QElement;
import com.zoho.wms.util.v1.bbpool.MemPoolAllocator;
import com.zoho.wms.util.v1.bbpool.WByteBuffer;
import com.zoho.wms.util.v1.wds.AbsCustomDataStructure;
import com.zoho.wms.util.v1.wds.BBDataStructure;
import com.zoho.wms.util.v1.wds.WList;
import com.zoho.wms.util.v1.wds.WLong;
import com.zoho.wms.util.v1.wds.WMap;
import com.zoho.wms.util.v1.wds.WString;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The distributed queue service as a server type's code uses it: started by its own
 * initializeService on the node's data home, queues created, filled and drained through DQS, on
 * disk pages and in memory, and emptied by its time-out listener when their values expire.
 */
class DQSTest {

    // a node home of its own: its data home holds only this run's pages
    @TempDir
    static Path home;

    @BeforeAll
    static void start() throws Exception {
        // Set before the service starts, so the data home it builds and its pages folder lie under
        // this run's temporary folder.
        System.setProperty("server.home", home.toString());
        // With only two chunks a page, a few large values already need a second page file, which
        // the page-counting tests depend on.
        DQSConfManager.setChunksPerPage(2);
        // The service starts once for the whole class with no parameters; a false return fails
        // every test.
        assertTrue(new DQS().initializeService(new HashMap<String, String>()));
    }

    /**
     * The cast only fits values put as WString; a WMap value would throw ClassCastException here.
     */
    private static String text(BBDataStructure value) {
        return ((WString) value).getString();
    }

    @Test
    void putPeekAndPollInOrderOnDiskAndInMemory() {
        // The same steps run twice, first on a disk-backed queue and then on an in-memory one, so
        // both kinds must behave alike.
        for (boolean inMemory : new boolean[] {false, true}) {
            QMetaConfig conf = new QMetaConfig();
            if (inMemory) {
                conf.setAsInMemQueue();
            }
            // The returned id ends with the product name passed in; later calls find the queue by
            // this id alone.
            String qid = DQS.createQ("WMS", conf);
            assertTrue(qid.endsWith("WMS"));
            WMap map = new WMap();
            map.put("user", "u1");
            map.put("count", 2);
            // A WString followed by a WMap, so order is checked across two kinds of value.
            assertTrue(DQS.put(qid, new WString("first")));
            assertTrue(DQS.put(qid, map));
            assertEquals(2, DQS.size(qid));

            // peek returns the head without taking it. sequentialPeek moves its own cursor: the
            // first call gives the string, the second the map, and the third gives null past the
            // end. Size stays 2 throughout, so neither call consumes a value.
            assertEquals("first", text(DQS.peek(qid)));
            assertEquals("first", text(DQS.sequentialPeek(qid)));
            assertEquals("u1", ((WMap) DQS.sequentialPeek(qid)).get("user"));
            assertNull(DQS.sequentialPeek(qid));
            assertEquals(2, DQS.size(qid));

            // poll takes values in put order. The map returns with its int count still 2, and once
            // both are gone poll and peek give null and size is 0.
            assertEquals("first", text(DQS.poll(qid)));
            WMap polled = (WMap) DQS.poll(qid);
            assertEquals("u1", polled.get("user"));
            assertEquals(2, polled.get("count"));
            assertNull(DQS.poll(qid));
            assertNull(DQS.peek(qid));
            assertEquals(0, DQS.size(qid));
        }
    }

    @Test
    void removeDropsValuesUpToTheTimeAndDeleteDropsTheQueue() throws Exception {
        String qid = DQS.createQ("WMS", new QMetaConfig());
        DQS.put(qid, new WString("old"));
        // The 5 ms sleeps on each side of the cut-off put the first value before it and the second
        // after it, so remove must drop exactly one.
        Thread.sleep(5);
        long time = System.currentTimeMillis();
        Thread.sleep(5);
        DQS.put(qid, new WString("new"));
        assertEquals(1, DQS.remove(qid, time));
        assertEquals(1, DQS.size(qid));
        assertEquals("new", text(DQS.peek(qid)));

        // Once deleted, the id acts like an unknown queue: put is refused, poll gives null and
        // size is 0.
        assertTrue(DQS.deleteQ(qid));
        assertFalse(DQS.put(qid, new WString("late")));
        assertNull(DQS.poll(qid));
        assertEquals(0, DQS.size(qid));
    }

    @Test
    void valuesSpanChunksAndPagesOnDiskAndComeBackInOrder() {
        // The page count is read before this test's puts, because other tests may already have
        // written page files into the same folder.
        File pages = new File(DQSConfManager.getDataHomePath() + "pages");
        int pagesBefore = pages.list().length;
        String qid = DQS.createQ("WMS", new QMetaConfig());
        // Each value is one letter repeated 900 * 1024 times, 'a' through 'e'. The String
        // constructor copies the array, so refilling it does not change values already put.
        char[] big = new char[900 * 1024];
        for (int i = 0; i < 5; i++) {
            Arrays.fill(big, (char) ('a' + i));
            assertTrue(DQS.put(qid, new WString(new String(big))));
        }
        // two values a chunk, two chunks a page: the three chunks need a new page file
        assertTrue(pages.list().length > pagesBefore);

        // peek with a count returns up to that many values as a WList without removing them; here
        // all five come back and the last is 'e'.
        WList peeked = DQS.peek(qid, 5);
        assertEquals(5, peeked.size());
        assertEquals('e', ((WString) peeked.get(4)).getString().charAt(0));
        // The sequential cursor runs apart from peek and poll and still starts at the head.
        for (int i = 0; i < 5; i++) {
            assertEquals((char) ('a' + i), text(DQS.sequentialPeek(qid)).charAt(0));
        }
        for (int i = 0; i < 5; i++) {
            // Full length is checked as well as the letter, so a value split across chunks and
            // pages must come back whole.
            String value = text(DQS.poll(qid));
            assertEquals(big.length, value.length());
            assertEquals((char) ('a' + i), value.charAt(0));
        }
        assertNull(DQS.poll(qid));
        assertEquals(0, DQS.size(qid));
    }

    @Test
    void expiredValuesAreRemovedByTheTimeOutListener() throws Exception {
        QMetaConfig expiring = new QMetaConfig();
        // An expiry of zero hours makes the value due at once; the second queue keeps the default
        // expiry and must keep its value.
        expiring.setExpiryTimeInHrs(0);
        String qid = DQS.createQ("WMS", expiring);
        String kept = DQS.createQ("WMS", new QMetaConfig());
        DQS.put(qid, new WString("stale"));
        DQS.put(kept, new WString("fresh"));
        // The listener runs on its own schedule, so the test polls the size every 200 ms for up to
        // 15 seconds and stops as soon as the queue is empty.
        long deadline = System.currentTimeMillis() + 15000;
        while (DQS.size(qid) > 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(200);
        }
        assertEquals(0, DQS.size(qid));
        assertNull(DQS.peek(qid));
        assertEquals(1, DQS.size(kept));
    }

    @Test
    void badProductTooBigValueAndUnknownQueueFail() {
        // A product in lower case is refused, and createQ returns null instead of an id.
        assertNull(DQS.createQ("wms", new QMetaConfig()));
        String qid = DQS.createQ("WMS", new QMetaConfig());
        assertNotNull(qid);
        // A value of getMaxDataQSize characters is refused, and the queue stays empty.
        assertFalse(DQS.put(qid, new WString(new String(new char[DQSConfManager.getMaxDataQSize()]))));
        assertEquals(0, DQS.size(qid));
        assertNull(DQS.poll(qid));
        // An id that was never created: put is refused and poll gives null, with no exception.
        assertFalse(DQS.put("nosuchqWMS", new WString("x")));
        assertNull(DQS.poll("nosuchqWMS"));
    }

    @Test
    void aTooBigValueTakesNoChunkOfAPage() {
        File pages = new File(DQSConfManager.getDataHomePath() + "pages");
        String qid = DQS.createQ("WMS", new QMetaConfig());
        WString tooBig = new WString(new String(new char[DQSConfManager.getMaxDataQSize()]));
        // The first refusal comes before the count, so any page file it opens is already counted;
        // the four refusals after it must add none.
        assertFalse(DQS.put(qid, tooBig));
        int pagesBefore = pages.list().length;
        // two chunks a page: a chunk kept by each refused value would need new page files
        for (int i = 0; i < 4; i++) {
            assertFalse(DQS.put(qid, tooBig));
        }
        assertEquals(pagesBefore, pages.list().length);
    }

    @Test
    void aMapHoldingACustomStructureComesBack() {
        String qid = DQS.createQ("WMS", new QMetaConfig());
        WMap map = new WMap();
        // The custom structure holds a long 7 and a byte buffer of "x" from the default pool.
        // Putting it inside a WMap makes the queue write and read it as a nested value.
        map.put("element", new QElement(7L, MemPoolAllocator.getDefaultPool().allocate("x".getBytes())));
        assertTrue(DQS.put(qid, map));
        AbsCustomDataStructure element = (AbsCustomDataStructure) ((WMap) DQS.poll(qid)).get("element");
        // After the round trip it still reports type 60, with the long at index 0 and the byte
        // buffer at index 1.
        assertEquals(60, element.getType());
        assertEquals(new WLong(7L), element.getDataStructure(0));
        assertEquals("x", new String(((WByteBuffer) element.getDataStructure(1)).getBytes()));
    }
}
