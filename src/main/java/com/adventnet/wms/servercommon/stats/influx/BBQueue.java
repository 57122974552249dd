/*
 * Buffers byte arrays in memory and spills them to numbered files named fileName plus an index
 * plus ".txt" once qSize entries are held. Pending files use the indexes filestart up to fileend
 * minus one. get drains the oldest file first and only then empties the memory buffer, returning
 * everything as one concatenated array. On construction, files left in the directory are scanned
 * so their data is read again. Every method is synchronized, so one instance can be shared between
 * threads.
 */
package com.adventnet.wms.servercommon.stats.influx;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class BBQueue
{
    /**
     * inQ holds up to qSize entries, writepos is the next free slot, and qdatalen is their total
     * byte count, used to size the array built by purgeInQ.
     */
    private byte[][] inQ;
    private int writepos = 0;
    private int qSize = -1;
    private int qdatalen = 0;

    private int filestart = 0;
    private int fileend = 0;

    private String fileName = null;
    private File directory = null;

    /**
     * Creates the directory if it is missing and throws if it still does not exist.
     */
    public BBQueue(String strDir, String fileName, int qSize)
    {
        this.qSize = qSize;
        inQ = new byte[qSize][];

        directory = new File(strDir + File.separator);
        if (!directory.isDirectory())
        {
            directory.mkdirs();
        }
        if (!directory.exists()) throw new IllegalArgumentException(strDir + " temp directory does not exist");
        this.fileName = fileName;
        resetFileCounts();
    }

    public synchronized boolean add(byte[] data)
    {
        // A full buffer is written as one file before the new item is stored. If the spill loop
        // ends with tryCount at 5, false is returned and the item is not added. Otherwise the
        // buffer is cleared, so the item goes into slot 0.
        if (writepos >= qSize)
        {
            // spill the full in-memory queue to a file, retrying a few times
            int tryCount = 0;
            while (!saveToFile(inQ, getNextWriteFile()) && tryCount < 5) tryCount++;
            if (tryCount == 5) return false;
            resetInQ();
        }
        inQ[writepos] = data;
        qdatalen += data.length;
        writepos++;
        return true;
    }

    /**
     * Skips the memory buffer, so this single item is read back before anything currently held in
     * memory.
     */
    public synchronized boolean addToNewFile(byte[] data)
    {
        byte[][] temp = new byte[1][];
        temp[0] = data;
        return saveToFile(temp, getNextWriteFile());
    }

    public synchronized byte[] get()
    {
        // spilled files are read first, then the in-memory queue
        byte[] data = null;
        // A file that cannot be read gives null and is skipped, because getFileContent deletes it
        // either way. With no files and no buffered items, purgeInQ returns an empty array, not
        // null.
        if (fileend > filestart)
        {
            while (data == null && fileend > filestart)
            {
                data = getFileContent(getNextReadFile());
            }
        }
        if (data == null) data = purgeInQ();
        return data;
    }

    /**
     * Joins the entries in insertion order; for example, entries of 3 and 5 bytes give one 8-byte
     * array.
     */
    private synchronized byte[] purgeInQ()
    {
        byte[] data = new byte[qdatalen];
        int len = 0;
        int pos = 0;
        for (int i = 0; i < writepos; i++)
        {
            len = inQ[i].length;
            System.arraycopy(inQ[i], 0, data, pos, len);
            pos += len;
        }
        resetInQ();
        return data;
    }

    private synchronized void resetInQ()
    {
        inQ = new byte[qSize][];
        writepos = 0;
        qdatalen = 0;
    }

    public synchronized void close()
    {
        // Writes the remaining buffered items to a file so the next instance finds them.
        if (writepos > 0)
        {
            saveToFile(inQ, getNextWriteFile());
        }
        inQ = null;
    }

    private synchronized File getNextWriteFile()
    {
        File file = new File(directory, fileName + fileend + ".txt");
        fileend++;
        return file;
    }

    private synchronized File getNextReadFile()
    {
        File file = new File(directory, fileName + filestart + ".txt");
        filestart++;
        return file;
    }

    public synchronized boolean isEmpty()
    {
        return writepos <= 0 && fileend <= filestart;
    }

    public synchronized int size()
    {
        // Each pending file is counted as qSize items; for example, writepos 2 with 3 files and
        // qSize 10 gives 32.
        return writepos + (fileend - filestart) * qSize;
    }

    /**
     * Null slots are skipped. A failed single write is logged and the rest are still written, so
     * false comes only when opening the file fails.
     */
    private synchronized boolean saveToFile(byte[][] data, File file)
    {
        FileOutputStream fout = null;
        try
        {
            fout = new FileOutputStream(file);
            for (int i = 0; i < data.length; i++)
            {
                try
                {
                    if (data[i] != null) fout.write(data[i]);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        finally
        {
            try
            {
                if (fout != null) fout.close();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            fout = null;
        }
        return true;
    }

    /**
     * Reads the whole file and deletes it afterwards, whether the read succeeded or not.
     */
    private synchronized byte[] getFileContent(File file)
    {
        FileInputStream fin = null;
        byte data[] = null;
        try
        {
            fin = new FileInputStream(file);
            // The file size is taken from available() and filled with a single read.
            data = new byte[fin.available()];
            fin.read(data);
        }
        catch (Exception e)
        {
        }
        finally
        {
            try
            {
                if (fin != null) fin.close();
                deleteFile(file);
            }
            catch (Exception e)
            {
            }
        }
        return data;
    }

    private synchronized void deleteFile(File file)
    {
        if (file.exists()) file.delete();
    }

    /**
     * Sets filestart to the smallest index found and fileend to the largest plus one. For example,
     * q3.txt and q7.txt give 3 and 8, and the missing indexes in between read as null and are
     * skipped. Names whose index does not parse are ignored.
     */
    private synchronized void resetFileCounts()
    {
        int min = -1;
        int max = -1;
        File[] fileList = directory.listFiles();
        int currVal = 0;
        for (int i = 0; i < fileList.length; i++)
        {
            String currFile = fileList[i].getName();
            if (currFile.startsWith(fileName))
            {
                try
                {
                    // strip the prefix and the ".txt" suffix to get the file index
                    String baseName = currFile.substring(fileName.length(), currFile.length() - 4);
                    currVal = Integer.parseInt(baseName + "");

                    if (currVal <= min || min == -1) min = currVal;
                    if (currVal >= max || max == -1) max = currVal + 1;
                }
                catch (Exception e)
                {
                }
            }
        }
        if (min != -1) filestart = min;
        if (max != -1) fileend = max;
    }

}
