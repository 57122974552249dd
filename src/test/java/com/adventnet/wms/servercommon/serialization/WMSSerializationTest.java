/*
 * For each of "FST" and "JDK", WMSSerializationFactory.getInstance(type) gives a converter for
 * bytes and files, while getInstance(type, mode) gives one bound to a stream: mode 2 writes, mode
 * 1 reads and mode 3 is refused. Failures of the file, stream and conversion calls are expected as
 * exceptions the caller can see.
 */
package com.adventnet.wms.servercommon.serialization;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * FST and JDK serialization from the factory: bytes, files and streams round trip; a wrong mode and a
 * stream used before it is opened are refused; a save or load that fails throws.
 */
class WMSSerializationTest
{
	@Test
	void objectsRoundTripThroughBytesFilesAndStreams(@TempDir File dir) throws Exception
	{
		Hashtable<String, Object> table = new Hashtable<String, Object>();
		// A String and a Long in a list next to an Integer check that nested and mixed values
		// compare equal after the round trip.
		table.put("list", new ArrayList<Object>(List.of("a", 2L)));
		table.put("n", 7);
		for(String type : new String[]{"FST", "JDK"})
		{
			WMSSerialization convert = WMSSerializationFactory.getInstance(type);
			assertEquals(table, convert.toObject(convert.toBytes(table)));
			String file = new File(dir, type + ".obj").getPath();
			convert.saveToFile(file, table);
			assertEquals(table, convert.loadFromFile(file));
			// An instance made without a mode cannot open a stream.
			assertThrows(WMSSerializationException.class, () -> convert.openStream(file));

			String stream = new File(dir, type + ".stream").getPath();
			WMSSerialization writer = WMSSerializationFactory.getInstance(type, 2);
			assertThrows(WMSSerializationException.class, () -> writer.writeObject("x"));
			writer.openStream(stream);
			writer.writeObject("first");
			writer.writeObject(table);
			// The writer is closed before the reader opens the same file.
			writer.closeStream();
			WMSSerialization reader = WMSSerializationFactory.getInstance(type, 1);
			reader.openStream(stream);
			assertEquals("first", reader.readObject());
			assertEquals(table, reader.readObject());
			reader.closeStream();
			assertThrows(WMSSerializationException.class, () -> WMSSerializationFactory.getInstance(type, 3));
		}
	}

	@Test
	void aSaveOrLoadThatFailsIsReportedNotDropped(@TempDir File dir) throws Exception
	{
		// The "missing" folder is never created, so both the save and the load fail.
		String noDir = new File(dir, "missing" + File.separator + "x.obj").getPath();
		for(String type : new String[]{"FST", "JDK"})
		{
			WMSSerialization convert = WMSSerializationFactory.getInstance(type);
			assertThrows(Exception.class, () -> convert.saveToFile(noDir, "x"));
			assertThrows(Exception.class, () -> convert.loadFromFile(noDir));
		}
		WMSSerialization jdk = WMSSerializationFactory.getInstance("JDK");
		// A plain Object is not Serializable, so JDK serialization throws.
		assertThrows(WMSSerializationException.class, () -> jdk.toBytes(new Object()));
		// Three bytes are not a valid Java serialization stream.
		assertThrows(WMSSerializationException.class, () -> jdk.toObject(new byte[]{1, 2, 3}));
		WMSSerialization writer = WMSSerializationFactory.getInstance("JDK", 2);
		writer.openStream(new File(dir, "jdk.stream").getPath());
		// The stream is still closed after the refused write.
		assertThrows(WMSSerializationException.class, () -> writer.writeObject(new Object()));
		writer.closeStream();
	}

	@Test
	void aStreamThatCannotBeFlushedOnCloseIsReportedNotDropped() throws Exception
	{
		// /dev/full takes the open and FST's buffered write, and fails the flush as a full disk does
		WMSSerialization writer = WMSSerializationFactory.getInstance("FST", 2);
		writer.openStream("/dev/full");
		writer.writeObject("x");
		// The error from the flush surfaces at closeStream, not at writeObject.
		assertThrows(WMSSerializationException.class, () -> writer.closeStream());
	}
}
