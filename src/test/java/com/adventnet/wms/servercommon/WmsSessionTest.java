/*
 * Checks that a WmsSession reads back equal from its own wsid, that a copy read back this way is
 * found by hashing, and that a token with one character changed is refused.
 */
package com.adventnet.wms.servercommon;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.wms.common.exception.WMSException;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * The wsid token carries the session fields and reads back only when untouched.
 */
class WmsSessionTest
{
	@Test
	void wsidReadsBackToTheSameSessionAndRejectsAlteredTokens() throws Exception
	{
		WmsSession session = new WmsSession("ZC", "s1", "123", "7", "o9");
		WmsSession read = new WmsSession(session.getWsid());
		assertEquals(session, read);
		assertEquals("o9", read.getOrgid());
		// Identical fields still give different tokens, so the wsid carries more than the five
		// fields.
		assertNotEquals(session.getWsid(), new WmsSession("ZC", "s1", "123", "7", "o9").getWsid());

		char[] token = session.getWsid().toCharArray();
		// Swaps the middle character for 'A' or 'B', whichever differs, so the token always
		// changes.
		token[token.length / 2] = token[token.length / 2] == 'A' ? 'B' : 'A';
		assertThrows(WMSException.class, () -> new WmsSession(new String(token)));
	}

	@Test
	void aSessionReadBackFromItsWsidIsFoundInAHashSet() throws Exception
	{
		WmsSession session = new WmsSession("ZC", "s1", "123", "7", "o9");
		Set<WmsSession> sessions = new HashSet<WmsSession>();
		sessions.add(session);
		// Passes only if equals and hashCode agree for the session read back from its wsid.
		assertTrue(sessions.contains(new WmsSession(session.getWsid())));
	}
}
