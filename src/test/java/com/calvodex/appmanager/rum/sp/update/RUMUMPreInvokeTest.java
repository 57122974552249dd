/*
 * Checks RUMUMPreInvoke.install on a temporary home, where 2 means the service pack is refused
 * with a message and 1 means it is accepted. It steps through a home with no About.properties,
 * versions 3.8, 3.11 and 4.0, version 3.10, and finally 3.10 with rum.lck present.
 */
package com.calvodex.appmanager.rum.sp.update;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The installer's pre-install check of a service pack, on a RUM home. */
class RUMUMPreInvokeTest {

	@TempDir
	Path home;

	@Test
	void installsOnlyOverAStoppedOlderSupportedAgent() throws Exception {
		RUMUMPreInvoke check = new RUMUMPreInvoke();
		Properties props = new Properties();
		props.setProperty("home", home.toString());
		Files.createDirectories(home.resolve("conf"));

		// With no About.properties the check expects a version above 3.9 and refuses.
		assertEquals(2, check.install(props));
		assertTrue(check.getErrorMsg().contains("greater than v3.9"));

		// 3.8 is too old, while 3.11 and 4.0 are the same as or newer than this build; the message
		// checked after the loop is from 4.0.
		for (String version : new String[] {"3.8", "3.11", "4.0"}) {
			Files.writeString(home.resolve("conf/About.properties"), "apm.rum.build.version=" + version + "\n");
			assertEquals(2, check.install(props), version);
		}
		assertEquals("Already installed build is either same or superior to this build", check.getErrorMsg());

		Files.writeString(home.resolve("conf/About.properties"), "apm.rum.build.version=3.10\n");
		assertEquals(1, check.install(props));

		// A lock file refuses even the accepted 3.10, because the agent counts as running.
		Files.createFile(home.resolve("rum.lck"));
		assertEquals(2, check.install(props));
		assertTrue(check.getErrorMsg().startsWith("RUM Agent seems to be running"));
	}
}
