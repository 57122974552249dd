package com.adventnet.wms.api.instrument;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * The build step has woven the usage counting into the tracked API classes of the built program, and only into
 * them.
 */
class InstrumenterMainTest
{
	private static String classText(String name) throws Exception
	{
		try (InputStream in = InstrumenterMainTest.class.getClassLoader().getResourceAsStream(name.replace('.', '/') + ".class"))
		{
			return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
		}
	}

	@Test
	void trackedClassesCallTheUsageTracker() throws Exception
	{
		assertTrue(classText("com.adventnet.wms.api.WMSUserAPI").contains("com/adventnet/wms/api/instrument/UsageTracker"));
		assertTrue(classText("com.adventnet.wms.api.internal.InternalApi").contains("com/adventnet/wms/api/instrument/UsageTracker"));
		assertFalse(classText("com.adventnet.wms.api.ConfManager").contains("com/adventnet/wms/api/instrument/UsageTracker"));
	}
}
