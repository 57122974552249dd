/*
 * Checks the HttpDataWraper text format. Nested Hashtables and lists holding strings, numbers and
 * booleans must round-trip from a string and from UTF-8 bytes. Plain values are written and read
 * as text, and null or malformed input decodes to null. Two further tests pass an announcement
 * table through the format into Announcements, and a WmsEvent inside a table through encoding,
 * decoding and getEvent.
 */
package com.adventnet.wms.common;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;

class HttpDataWraperTest
{
	@Test
	void treesRoundTripAndPlainValuesStayText()
	{
		Hashtable<String, Object> inner = new Hashtable<>();
		// Quotes, a newline, braces, a backslash and non-ASCII letters exercise the format's
		// escaping.
		inner.put("quote", "say \"hi\",\n{not a map} \\ ünï");
		inner.put("count", 7);
		// The value exceeds the int range, so it must come back as a Long for equality to hold.
		inner.put("time", 1734400000000L);
		inner.put("ok", true);
		Hashtable<String, Object> tree = new Hashtable<>();
		tree.put("inner", inner);
		// An empty list nested inside a list, and the empty table below, check that empty
		// containers survive decoding.
		tree.put("list", new ArrayList<>(Arrays.asList("x", 2.5, new ArrayList<>())));
		tree.put("empty", new Hashtable<>());

		String text = HttpDataWraper.getString(tree);
		// Hashtable.equals also compares value types, so 7 must return as an Integer and 2.5 as a
		// Double. The byte form must decode to the same tree as the string form.
		assertEquals(tree, HttpDataWraper.getObject(text));
		assertEquals(tree, HttpDataWraper.getObject(text.getBytes(java.nio.charset.StandardCharsets.UTF_8)));

		assertEquals("v1", HttpDataWraper.getString("v1"));
		assertEquals("42", HttpDataWraper.getString(42L));
		// JSON: a small Long is written bare and read back as Integer
		assertEquals("{\"n\":7}", HttpDataWraper.getString(java.util.Map.of("n", 7L)));
		assertEquals(java.util.Map.of("n", 7), HttpDataWraper.getObject("{\"n\":7}"));
		// A plain answer stays text (InternalApi.getPnsUserConfig casts it to String)
		assertEquals("2", HttpDataWraper.getObject("2"));
		assertNull(HttpDataWraper.getObject("null"));
		// Text shaped like an object but unparsable yields null rather than an exception.
		assertNull(HttpDataWraper.getObject("{broken}"));
	}

	/** The admin's announcement (id and expiry of Long range) is kept. */
	@Test
	void anAnnouncementIsKept()
	{
		Hashtable<String, Object> info = new Hashtable<>();
		// The id exceeds the int range, so the exact Long must survive the encode and decode on
		// its way into Announcements.
		info.put("id", 1734400000007L);
		info.put("prd", "g235");
		info.put("msg", "upgrade tonight");
		info.put("type", "info");
		// The expiry is set one minute ahead, and getAnnouncement is expected to return the stored
		// entry.
		info.put("expiry", System.currentTimeMillis() + 60000);
		Hashtable<String, Object> byPrd = new Hashtable<>();
		byPrd.put("g235", info);
		Hashtable<String, Hashtable<String, Object>> read = (Hashtable) HttpDataWraper.getObject(HttpDataWraper.getString(byPrd));
		com.adventnet.wms.servercommon.grid.Announcements.store(read.get("g235"));
		assertEquals(1734400000007L, com.adventnet.wms.servercommon.grid.Announcements.getAnnouncement("g235").getId());
	}

	@Test
	void eventsTravelAsTheirWrappedTables()
	{
		WmsEvent event = new WmsEvent();
		event.setOpr("route.sendchatmsg");
		event.setRKey("chid1");
		event.putData("msg", "hello");
		event.putData("n", 3);
		Hashtable<String, Object> carrier = new Hashtable<>();
		carrier.put("event", event);

		Hashtable decoded = (Hashtable) HttpDataWraper.getObject(HttpDataWraper.getString(carrier));
		// The decoded carrier holds the event as a table, which is re-encoded with getString and
		// rebuilt into a WmsEvent by getEvent.
		WmsEvent copy = HttpDataWraper.getEvent(HttpDataWraper.getString(decoded.get("event")));
		assertEquals("route.sendchatmsg", copy.getOpr());
		assertEquals("chid1", copy.getRKey());
		// The decoded 3 compares equal as an Integer.
		assertEquals(3, copy.getData("n"));

		// Changing msg on the duplicate leaves the original unchanged, so the two do not share
		// data.
		WmsEvent dup = event.duplicate();
		dup.putData("msg", "changed");
		assertEquals("hello", event.getData("msg"));
		// A JSON array is not an event, so getEvent returns null.
		assertNull(HttpDataWraper.getEvent("[1,2]"));
	}
}
