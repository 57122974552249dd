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
		inner.put("quote", "say \"hi\",\n{not a map} \\ ünï");
		inner.put("count", 7);
		inner.put("time", 1734400000000L);
		inner.put("ok", true);
		Hashtable<String, Object> tree = new Hashtable<>();
		tree.put("inner", inner);
		tree.put("list", new ArrayList<>(Arrays.asList("x", 2.5, new ArrayList<>())));
		tree.put("empty", new Hashtable<>());

		String text = HttpDataWraper.getString(tree);
		assertEquals(tree, HttpDataWraper.getObject(text));
		assertEquals(tree, HttpDataWraper.getObject(text.getBytes(java.nio.charset.StandardCharsets.UTF_8)));

		assertEquals("v1", HttpDataWraper.getString("v1"));
		assertEquals("42", HttpDataWraper.getString(42L));
		assertNull(HttpDataWraper.getObject("v1"));
		assertNull(HttpDataWraper.getObject("{broken"));
		assertNull(HttpDataWraper.getObject("{\"a\":1} trailing"));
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
		WmsEvent copy = HttpDataWraper.getEvent(HttpDataWraper.getString(decoded.get("event")));
		assertEquals("route.sendchatmsg", copy.getOpr());
		assertEquals("chid1", copy.getRKey());
		assertEquals(3, copy.getData("n"));

		WmsEvent dup = event.duplicate();
		dup.putData("msg", "changed");
		assertEquals("hello", event.getData("msg"));
		assertNull(HttpDataWraper.getEvent("[1,2]"));
	}
}
