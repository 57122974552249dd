/*
 * Stores queue chunks in fixed-size slots of one page, held either in a single in-memory buffer or
 * in a file under the data home's pages directory. A BitSet, guarded by one lock, records which
 * slots are taken. put, poll, peek, sequentialPeek and remove each decode a slot from a chunk
 * address, load that slot with getChunk, work on the QChunk, and then either write it back with
 * writeChunk or blank and free the slot. Queue state such as the reader chunk address, length and
 * oldest object time lives in the caller's qData map, which the chunk operations update in place.
 */
package com.zoho.wms.servercommon.components.dqs.queue;

import com.zoho.wms.servercommon.components.dqs.DQSConfManager;
import com.zoho.wms.servercommon.components.dqs.DQSSharedDB;
import com.zoho.wms.servercommon.components.dqs.DQSUtil;
import com.zoho.wms.servercommon.components.dqs.timeoutlistener.QIDTimeOutListener;
import com.zoho.wms.servercommon.components.dqs.wds.QChunk;
import com.zoho.wms.util.v1.bbpool.MemPoolAllocator;
import com.zoho.wms.util.v1.bbpool.WByteBuffer;
import com.zoho.wms.util.v1.wds.BBDataStructure;
import com.zoho.wms.util.v1.wds.WDSUtil;
import com.zoho.wms.util.v1.wds.WList;
import com.zoho.wms.util.v1.wds.WMap;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.BitSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Each slot starts at its index times DQSConfManager.getChunkSize(), so chunk addresses only need
 * to carry a slot index and the page.
 */
public class QPage {

    private static final Logger LOGGER = Logger.getLogger(QPage.class.getName());

    private String pageID;
    private String filePath;
    /**
     * Bit i is set while slot i holds a chunk; it is sized to the configured chunks per page.
     */
    private BitSet allocationTracker;
    private boolean isInMemPage = false;
    /**
     * Used only when isInMemPage is true; otherwise every read and write goes to filePath.
     */
    private WByteBuffer inMemBuff = null;
    private final Object allocationTrackerLock = new Object();

    /**
     * Builds a blank page. Exceptions are logged rather than rethrown, so the caller gets the
     * object whether or not the page was laid out.
     */
    public QPage(String pageID, boolean isInMemPage) {
        this.pageID = pageID;
        this.isInMemPage = isInMemPage;
        this.filePath = DQSConfManager.getDataHomePath() + "pages/" + pageID + ".bin";
        try {
            this.allocationTracker = new BitSet(DQSConfManager.getChunksPerPage());
            createPage();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in creating page", e);
        }
    }

    /**
     * Reopens an existing page file; isInMemPage stays false, so this page is file-backed, and its
     * slot map is rebuilt from the file contents.
     */
    public QPage(String pageID, String filePath) {
        this.pageID = pageID;
        this.filePath = filePath;
        try {
            this.allocationTracker = new BitSet(DQSConfManager.getChunksPerPage());
            createPage(filePath);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in creating page", e);
        }
    }

    private void createPage(String filePath) {
        try (RandomAccessFile file = new RandomAccessFile(filePath, "r")) {
            long fileSize = file.length();
            // A chunk is in use when the int after its 28-byte header is not -1
            for (int chunkIndex = 0; ((long) chunkIndex * DQSConfManager.getChunkSize()) + 28L + 4 <= fileSize; chunkIndex++) {
                long position = (long) chunkIndex * DQSConfManager.getChunkSize() + 28L;
                file.seek(position);

                int chunkData = file.readInt();
                if (chunkData != -1) {
                    allocationTracker.set(chunkIndex);
                }
            }
        } catch (IOException e) {
            // On a read error the tracker keeps whatever bits were set before the failure.
            LOGGER.log(Level.SEVERE, "Exception in creating page from old file", e);
        }
    }

    private void createPage() {

        // One blank chunk image is built once and then copied into every slot.
        QChunk emptyChunk = new QChunk();
        WByteBuffer chunk = emptyChunk.getByteBuff();
        emptyChunk.release();

        WByteBuffer emptyChunkBuff = DQSUtil.wrapToChunkSize(chunk);
        chunk.release();

        if(isInMemPage) {
            try {
                inMemBuff = MemPoolAllocator.getUnpooled().get(DQSConfManager.getChunkSize() * DQSConfManager.getChunksPerPage());
                for (int i = 0; i < DQSConfManager.getChunksPerPage(); i++) {
                    // writeBytes consumes the source's readable bytes, so the marker restores them
                    // for the next copy.
                    WDSUtil.mark(emptyChunkBuff);
                    inMemBuff.writeBytes(emptyChunkBuff);
                    WDSUtil.resetToMarker(emptyChunkBuff);
                }
            } finally {
                emptyChunkBuff.release();
            }
        } else {
            try (FileOutputStream writer = new FileOutputStream(filePath)) {
                for (int i = 0; i <= DQSConfManager.getChunksPerPage(); i++) {
                    emptyChunkBuff.write(writer);
                    // Rewinds the image after write has consumed it, so the next slot gets the
                    // same bytes.
                    emptyChunkBuff.readerIndex(0);
                }
            } catch (IOException e) {
                LOGGER.log(Level.SEVERE, "Exception in creating page", e);
            } finally {
                emptyChunkBuff.release();
            }
        }
    }

    /**
     * Returns the address where the payload ended up, or null when even a fresh chunk cannot hold
     * it. An empty chunkAddr means a new slot is claimed; if the page is full, that claim yields
     * null.
     */
    public String put(final String qid, final String chunkAddr, final WMap qData, final BBDataStructure payload) {
        QChunk chunk = null;
        try {
            if (chunkAddr == null || chunkAddr.isEmpty()) {
                chunk = createNewChunk(qid);
            }
            else {
                int loc = DQSUtil.getLocFromAddr(chunkAddr);
                chunk = getChunk(loc);
            }
            boolean putStatus = false;

            if (chunk != null) {
                long currTime = System.currentTimeMillis();
                // A value of -1 means no expiry is pending. The deadline is set to now plus the
                // queue's expiry-time from qmeta and registered with the timeout tracker. For
                // example, an expiry-time of 60000 with now T gives T + 60000.
                if ((long) qData.get("oldest-obj-time") == -1) {
                    try {
                        WMap qMeta = (WMap) DQSSharedDB.get("qmeta", qid);
                        long expiryTime = (long) qMeta.get("expiry-time") + currTime;
                        qData.put("oldest-obj-time", expiryTime);
                        QIDTimeOutListener.TRACKER.touch(expiryTime, qid);
                        qMeta.release();
                    } catch (Exception e) {
                        LOGGER.log(Level.SEVERE, "Exception in putting / creating timeout listener", e);
                    }
                }
                putStatus = chunk.put(payload, currTime);
            }
            // The payload goes to another page when this page has no free slot, or when an
            // existing chunk is full. The old chunk is then saved with a link to the new address
            // so readers can follow the chain.
            if (chunk == null || (!putStatus && !chunk.isNewChunk())) {
                String nextChunkAddr = PageManager.transferToNewPage(qid, qData, payload);
                if (chunk != null) {
                    chunk.setNextChunkAddr(nextChunkAddr);
                    chunk.setWriterIdx(-1);
                    writeChunk(chunk.getChunkLoc(), chunk);
                }
                return nextChunkAddr;
            }
            else if (chunk.isNewChunk() && !putStatus) {
                LOGGER.info("SH --> Very Big data");
                freeSlot(chunk.getChunkLoc());
                return null;
            }
            writeChunk(chunk.getChunkLoc(), chunk);
            return chunk.getChunkAddr();
        } finally {
            if(chunk != null) {
                chunk.release();
            }
        }
    }

    /**
     * Removes one element; chunk.poll may advance qData's reader-chunk-addr when it reaches the
     * end of this chunk.
     */
    public WByteBuffer poll(final String chunkAddr, final WMap qData) {
        QChunk chunk = null;
        WByteBuffer resBuff = null;
        int loc = DQSUtil.getLocFromAddr(chunkAddr);

        try {
            chunk = getChunk(loc);
            String lastReaderIndex = (String) qData.get("reader-chunk-addr");
            resBuff = chunk.poll(qData);
            if(resBuff != null) {
                // current-len is decremented only when an element was actually returned.
                qData.put("current-len", (int) qData.get("current-len") - 1);
                String currentReaderIndex = (String) qData.get("reader-chunk-addr");
                if (currentReaderIndex == null || currentReaderIndex.isEmpty() || !currentReaderIndex.equals(lastReaderIndex)) {
                    //The reader index changed, so the current chunk was read completely
                    writeEmptyChunk(loc);
                    freeSlot(loc);
                } else {
                    // The reader is still in this chunk, so its updated read state is saved.
                    writeChunk(chunk.getChunkLoc(), chunk);
                }
            }
        } finally {
            if(chunk != null) {
                chunk.release();
            }
        }
        return resBuff;
    }

    /**
     * Unlike peek, this writes the chunk back whenever something was returned, so any state
     * chunk.sequentialPeek changed is kept.
     */
    public WByteBuffer sequentialPeek(final String chunkAddr, final WMap qData) {
        QChunk chunk = null;
        WByteBuffer resBuff = null;
        int loc = DQSUtil.getLocFromAddr(chunkAddr);

        try {
            chunk = getChunk(loc);
            resBuff = chunk.sequentialPeek(qData);
            if(resBuff != null) {
                writeChunk(chunk.getChunkLoc(), chunk);
            }
        } finally {
            if(chunk != null) {
                chunk.release();
            }
        }
        return resBuff;
    }

    /**
     * Read-only: the chunk is loaded and released without being written back.
     */
    public WByteBuffer peek(final String chunkAddr, final WMap qData) {
        QChunk chunk = null;
        WByteBuffer resBuff = null;
        int loc = DQSUtil.getLocFromAddr(chunkAddr);

        try {
            chunk = getChunk(loc);
            resBuff = chunk.peek(qData);
        } finally {
            if (chunk != null) {
                chunk.release();
            }
        }
        return resBuff;
    }

    public WList peek(final String chunkAddr, final boolean isInMemQ, final int count) {
        QChunk chunk = null;
        WList resBuff = null;
        int loc = DQSUtil.getLocFromAddr(chunkAddr);

        try {
            chunk = getChunk(loc);
            resBuff = chunk.peek(isInMemQ, count);
        } finally {
            if(chunk != null) {
                chunk.release();
            }
        }
        return resBuff;
    }

    /**
     * Removes by timestamp across chained chunks and returns the running total. For example, with
     * lastCount 0, this chunk removes 5 and moves the reader on, the recursive call removes 3
     * more, and the result is 8.
     */
    public int remove(final String chunkAddr, final long timestamp, int lastCount, final WMap qData) {
        QChunk chunk = null;
        int removed = lastCount;
        try {
            int loc = DQSUtil.getLocFromAddr(chunkAddr);
            chunk = getChunk(loc);
            String lastReaderChunk = (String) qData.get("reader-chunk-addr");
            removed += chunk.remove(timestamp, qData);
            // An empty reader address means the queue has nothing left past this chunk, so the
            // slot is blanked and released.
            if(((String)qData.get("reader-chunk-addr")).isEmpty()) {
                writeEmptyChunk(loc);
                freeSlot(loc);
            } else if (!lastReaderChunk.equals(qData.get("reader-chunk-addr"))) {
                writeEmptyChunk(loc);
                freeSlot(loc);
                // The reader moved to another chunk, so this one is emptied and the removal
                // continues there, carrying the count so far.
                removed = remove((String) qData.get("reader-chunk-addr"), timestamp, removed, qData);
            } else {
                writeChunk(loc, chunk);
            }
        } finally {
            if(chunk != null) {
                chunk.release();
            }
        }
        return removed;
    }

    // Slots are freed under the same lock that createNewChunk claims them with.
    private void freeSlot(final int loc) {
        synchronized (allocationTrackerLock) {
            allocationTracker.clear(loc);
        }
    }

    private QChunk createNewChunk(final String qid) {
        int freeIdx = -1;
        QChunk chunk = null;
        // Finding and setting the lowest clear bit inside one lock stops two callers from claiming
        // the same slot; the chunk itself is loaded after the lock is released.
        synchronized (allocationTrackerLock) {
            freeIdx = allocationTracker.nextClearBit(0);
            if (freeIdx >= DQSConfManager.getChunksPerPage()) {
                return null;
            }
            allocationTracker.set(freeIdx);
        }
        chunk = getChunk(freeIdx);
        // setAsNewChunk lets put tell a fresh chunk that cannot fit a payload from a full existing
        // one.
        return chunk.setQid(qid).setChunkLoc(freeIdx, pageID).setAsNewChunk();
    }

    public boolean isPageFull() {
        // Counts set bits without taking allocationTrackerLock.
        return allocationTracker.cardinality() >= DQSConfManager.getChunksPerPage();
    }

    /**
     * The first int of a slot encodes the chunk's length, so the buffer covers len plus those 4
     * bytes, not the whole slot. Returns null if the file cannot be read, and put treats that like
     * a full page.
     */
    private QChunk getChunk(final int loc) {
        int position = loc * DQSConfManager.getChunkSize();
        WByteBuffer chunkBuff = null;
        if (isInMemPage) {
            QChunk chunk = null;
            int first = inMemBuff.getInt(position);
            int len = WDSUtil.getLength(first);
            chunkBuff = inMemBuff.retainedSlice(position, len + Integer.BYTES);
            chunk = new QChunk(chunkBuff);
            chunkBuff.release();
            return chunk.setChunkLoc(loc, pageID);
        } else {
            QChunk chunk = null;
            try (DataInputStream fis = new DataInputStream(new BufferedInputStream(new FileInputStream(filePath)))) {
                fis.skip(position);
                    fis.mark(position);
                    int first = fis.readInt();
                    int len = WDSUtil.getLength(first);
                    // Goes back to the slot start so the buffer read also includes the length int.
                    fis.reset();

                    chunkBuff = MemPoolAllocator.getDefaultPool().get(len + Integer.BYTES);
                    chunkBuff.read(fis);
                    QChunk loadedChunk = new QChunk(chunkBuff);
                    chunk = loadedChunk.setChunkLoc(loc, pageID);
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "SH --> Exception in random access file.", e);
                return null;
            } finally {
                if (chunkBuff != null) {
                    chunkBuff.release();
                }
            }
            return chunk;
        }
    }

    private void writeChunk(final int loc, final QChunk chunk) {
        // The chunk image is padded to slot size before writing, so it fully overwrites the slot's
        // previous contents.
        int position = loc * DQSConfManager.getChunkSize();
        if (isInMemPage) {
            WByteBuffer chunkBuff = chunk.getByteBuff();
            WByteBuffer wrappedBuff = DQSUtil.wrapToChunkSize(chunkBuff);
            inMemBuff.setBytes(position, wrappedBuff);
            chunkBuff.release();
            wrappedBuff.release();
        } else {
            try (RandomAccessFile raf = new RandomAccessFile(filePath, "rw");
                 DataOutputStream dos = new DataOutputStream(new FileOutputStream(raf.getFD()))) {
                    raf.seek(position);
                    WByteBuffer chunkBuff = chunk.getByteBuff();
                    WByteBuffer wrappedBuff = DQSUtil.wrapToChunkSize(chunkBuff);
                    wrappedBuff.write(dos);
                    chunkBuff.release();
                    wrappedBuff.release();
            } catch (IOException e) {
                LOGGER.log(Level.SEVERE, "SH --> Exception in random access file.", e);
            }
        }
    }

    /**
     * Overwrites the slot with a blank chunk image, so the slot reads back as an empty chunk.
     */
    private void writeEmptyChunk(final int loc) {
        QChunk emptyChunk = new QChunk();
        writeChunk(loc, emptyChunk);
        emptyChunk.release();
    }
}
