/*
 * Checks FormatterUtil by capturing what its main prints on System.out and reading the encoded
 * message, the decoded one and each parameter from the printed lines, then by round-tripping one
 * message through formatLogMsg, getOriginalMsg and getParamsFromMsg.
 */
package com.adventnet.logging.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/**
 * FormatterUtil's self-test main encodes a message's parameters and decodes the message and the parameters back.
 */
class FormatterUtilTest
{
	@Test
	void mainPrintsTheMessageAndItsParametersBack() throws Exception
	{
		// Kept so the finally block restores the real stream even when main throws.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try
		{
			FormatterUtil.main(new String[0]);
		}
		finally
		{
			System.setOut(out);
		}
		String[] lines = printed.toString("UTF-8").split("\n");
		assertTrue(lines[0].startsWith("User {0:j  ane d oe} logged in from {1:192.168 .4.7} with identity {2:504 5} at {3:12:58 PM} for {4:`~!@#$%^&*()_+=-:;'/?<>.,[]|} "), lines[0]);
		assertTrue(lines[1].startsWith("User {0} logged in from {1} with identity {2} at {3} for {4} "), lines[1]);
		// a run of spaces in a value comes back as one
		assertEquals("j ane d oe", lines[2]);
		assertEquals("12:58 PM", lines[5]);
		assertEquals("`~!@#$%^&*()_+=-:;'/?<>.,[]|", lines[6]);
	}

	@Test
	void aPlaceholderFollowedByAPeriodIsDecoded()
	{
		String encoded = FormatterUtil.formatLogMsg("Signed in as {0}. Welcome", new Object[] {"jane doe"});
		// The decoded message ends with a space, as the printed ones do.
		assertEquals("Signed in as {0}. Welcome ", FormatterUtil.getOriginalMsg(encoded));
		assertArrayEquals(new Object[] {"jane doe"}, FormatterUtil.getParamsFromMsg(encoded));
	}
}
