// Stand-in for Tokyo Cabinet's B+ tree database (the native library cannot be had): a sorted map
// kept in memory and written to its file on sync and close, read back on open.
package tokyocabinet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps the records in a key-sorted map in memory. Open reads them from the file, and sync, close
 * and optimize write them back as a record count followed by each length-prefixed key and value.
 */
public class BDB
{
	public static final int OREADER = 1;
	public static final int OWRITER = 2;
	public static final int OCREAT = 4;

	public static final int ESUCCESS = 0;
	public static final int ENOFILE = 3;
	public static final int ENOREC = 22;
	public static final int EMISC = 9999;

	private final TreeMap<String, byte[]> records = new TreeMap<String, byte[]>();
	private File file;
	private int ecode = ESUCCESS;
	private Iterator<String> cursor;

	/**
	 * The reader and writer bits of mode are ignored, so put and out succeed even when the
	 * database was opened as reader only, unlike Tokyo Cabinet, which refuses writes there.
	 */
	public synchronized boolean open(String path, int mode)
	{
		file = new File(path);
		records.clear();
		if (!file.exists())
		{
			if ((mode & OCREAT) == 0)
			{
				ecode = ENOFILE;
				return false;
			}
			return sync();
		}
		try (DataInputStream in = new DataInputStream(new FileInputStream(file)))
		{
			int count = in.readInt();
			for (int i = 0; i < count; i++)
			{
				byte[] key = new byte[in.readInt()];
				in.readFully(key);
				byte[] value = new byte[in.readInt()];
				in.readFully(value);
				records.put(new String(key, StandardCharsets.UTF_8), value);
			}
			ecode = ESUCCESS;
			return true;
		}
		catch (IOException e)
		{
			ecode = EMISC;
			return false;
		}
	}

	public synchronized boolean put(byte[] key, byte[] value)
	{
		records.put(new String(key, StandardCharsets.UTF_8), value);
		ecode = ESUCCESS;
		return true;
	}

	public synchronized byte[] get(byte[] key)
	{
		byte[] value = records.get(new String(key, StandardCharsets.UTF_8));
		ecode = value == null ? ENOREC : ESUCCESS;
		return value;
	}

	public synchronized boolean out(byte[] key)
	{
		boolean found = records.remove(new String(key, StandardCharsets.UTF_8)) != null;
		ecode = found ? ESUCCESS : ENOREC;
		return found;
	}

	public synchronized long rnum()
	{
		return records.size();
	}

	public synchronized long fsiz()
	{
		return file == null ? 0 : file.length();
	}

	public synchronized int ecode()
	{
		return ecode;
	}

	public synchronized String errmsg()
	{
		return errmsg(ecode);
	}

	public static String errmsg(int ecode)
	{
		switch (ecode)
		{
		case ESUCCESS:
			return "success";
		case ENOFILE:
			return "file not found";
		case ENOREC:
			return "no record found";
		default:
			return "miscellaneous error";
		}
	}

	public synchronized boolean sync()
	{
		if (file == null)
		{
			return false;
		}
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file)))
		{
			out.writeInt(records.size());
			for (Map.Entry<String, byte[]> record : records.entrySet())
			{
				byte[] key = record.getKey().getBytes(StandardCharsets.UTF_8);
				out.writeInt(key.length);
				out.write(key);
				out.writeInt(record.getValue().length);
				out.write(record.getValue());
			}
			ecode = ESUCCESS;
			return true;
		}
		catch (IOException e)
		{
			ecode = EMISC;
			return false;
		}
	}

	public synchronized boolean close()
	{
		boolean status = sync();
		file = null;
		return status;
	}

	public synchronized boolean iterinit()
	{
		cursor = new TreeMap<String, byte[]>(records).keySet().iterator();
		return true;
	}

	public synchronized String iternext2()
	{
		return cursor != null && cursor.hasNext() ? cursor.next() : null;
	}

	public synchronized boolean optimize()
	{
		return sync();
	}
}
