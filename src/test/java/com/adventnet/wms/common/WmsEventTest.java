/*
 * Tests that WmsEvent splits opr at its first dot into task engine and task name, defaults the
 * expiry to -1, and joins tracked operations with commas in the oprtrack header. After sign,
 * changing inqueuetime leaves the event untampered, while changing msg marks it tampered.
 */
package com.adventnet.wms.common;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class WmsEventTest
{
	@Test
	void oprNamesTheEngineAndTheTask()
	{
		WmsEvent event = new WmsEvent();
		event.setOpr("route.send.chat");
		assertEquals("route", event.getTaskEngine());
		assertEquals("send.chat", event.getTaskName());
		assertEquals(-1L, event.getExpiryTime());
		event.trackOpr("d");
		event.trackOpr("c");
		assertEquals("d,c", event.getHeader("oprtrack"));
	}

	@Test
	void signedEventIsTamperedOnlyWhenItsRouteOrMessageChanges()
	{
		WmsEvent event = new WmsEvent();
		event.setOpr("route.usermsg");
		event.setRKey("u1");
		event.putData("msg", "hi");
		assertFalse(event.isTampered());
		event.sign();
		event.putData("inqueuetime", "1");
		assertFalse(event.duplicate().isTampered());
		event.putData("msg", "other");
		assertTrue(event.isTampered());
	}
}
