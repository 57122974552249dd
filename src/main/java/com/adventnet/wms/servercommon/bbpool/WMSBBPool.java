package com.adventnet.wms.servercommon.bbpool;

import com.adventnet.wms.servercommon.stats.influx.StatsDB;

import java.nio.ByteBuffer;
import java.util.BitSet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Logger;

import sun.nio.ch.DirectBuffer;

/**
 * This class hands out slices of one pooled master ByteBuffer.
 * BitSet is used to maintain available and allocated positions of the chunks.
 *
 */
public class WMSBBPool {

    private Logger logger = Logger.getLogger (WMSBBPool.class.getName());
    /**
     * Master buffer from which all slices are taken
     */
    private ByteBuffer masterbuffer;
    /**
     * Pool size
     */
    private int size;
    /**
     * Number of chunks in the pool
     */
    private int chunks;
    /**
     * Size of each chunk.
     */
    private int chunksize;
    /**
     * Stores the allocated and unallocated positions of each chunk (set bit = free chunk).
     */
    private BitSet bitset;
    /**
     * If set, master buffer (backed array) allocated in native memory
     */
    private boolean isDirect;
    /**
     * Applies Best Fit Algorithm, if enabled or else First Fit Algorithm is applied
     */
    private boolean isBestFit;
    /**
     * Object wrapper for providing synchronization
     */
    private Object bufferlock = new Object();
    /**
     * Stores count of bytes in buffers currently handed out.
     */
    private AtomicInteger activebuffersize = new AtomicInteger();
    /**
     * Stores count of bytes allocated from pool.
     */
    private AtomicInteger allocatedsize = new AtomicInteger();
    /**
     * Stores count of buffer allocations made.
     */
    private AtomicInteger allocatedno = new AtomicInteger();
    /**
     * Stores count of bytes deallocated from pool.
     */
    private AtomicInteger deallocatedsize = new AtomicInteger();
    /**
     * Stores count of buffer deallocations made.
     */
    private AtomicInteger deallocatedno = new AtomicInteger();
    /**
     * Stores count of bbpool hitting max.
     */
    private AtomicInteger fatalerrorno = new AtomicInteger();
    /**
     * Stores buffer size that was came after pool hits max.
     */
    private AtomicInteger unpooledbuffersize = new AtomicInteger();
    /**
     * Stores time taken for all buffer allocation.
     */
    private AtomicLong alloctime = new AtomicLong();
    /**
     * Hash of the master buffer composing the bbpool
     */
    private long masterhash = -1;
    
    private BBPoolLogger poolloggerinstance = BBPoolLogger.getInstance();
    

    /**
     * @param numchunk No.of chunks.
     * @param chunksize Size of each chunk.
     * @param isdirect {@code true} if master buffer (backed array) allocated in native memory
     * @param isbestfit {@code true} if Best Fit Algorithm to be used, else First Fit Algorithm
     * @throws Exception
     */
    public WMSBBPool(long numchunk, long chunksize, boolean isdirect, boolean isbestfit) throws Exception {
    	
        // Both casts truncate the long arguments to int, so callers must pass values that fit in
        // an int.
        this.chunks = (int)numchunk;
        this.chunksize = (int)chunksize;

        this.isDirect = isdirect;
        this.isBestFit = isbestfit;

        // The pool's total byte count, e.g. 1024 chunks of 4096 bytes gives 4194304 bytes.
        this.size = this.chunks * this.chunksize;

        if(this.isDirect){
            this.masterbuffer = ByteBuffer.allocateDirect(this.size);
            // Direct buffers are hashed by the buffer and heap buffers by their backing array;
            // validateBuffer compares a returned slice's parent hash against this value.
            this.masterhash = WMSBBPoolUtil.computeHash(this.masterbuffer);
        }
        else{
            this.masterbuffer = ByteBuffer.allocate(this.size);
            this.masterhash = WMSBBPoolUtil.computeHash(this.masterbuffer.array());
        }

        this.bitset = new BitSet(this.chunks);
        // All bits start set, meaning every chunk is free.
        this.modifyBitSet(0, this.chunks, true);

        this.logger.info("[WMSBBPool INIT]["+this.masterhash+"][SIZE]["+this.size+"][CHUNK SIZE]["+this.chunksize+"][CHUNKS]["+this.chunks+"][BUFFER SIZE ALLOCATED]["+this.masterbuffer.limit()+"][ISDIRECT]["+this.isDirect+"][ISBESTFIT]["+this.isBestFit+"]");
        
        // Registration depends on the same flag that destroy checks before unregistering.
        if(!BBPoolConfManager.isLoggerDisabled()) {
			BBPoolLogger.addBBPoolInstance (this);
		}
    }

    /**
     * Set BitSet for Allocation or Deallocation
     * @param fromindex
     * @param toindex
     * @param alloc {@code true} marks the chunks as free, {@code false} as allocated
     */
    public void modifyBitSet(int fromindex, int toindex, boolean alloc){
        // Covers chunks fromindex up to, but not including, toindex.
        for(int i = fromindex; i < toindex; i++){
            if(alloc){
                this.bitset.set(i);
            }
            else{
            	this.bitset.clear(i);
            }
        }
    }

    /**
     * Marks every chunk of the pool as free.
     */
    public void reset() {
    	this.modifyBitSet(0, this.chunks, true);
    }
    
    /**
     * Reset all statistics counter
     */
    public void resetStatCounter() {
    	this.allocatedsize.set(0);
    	this.allocatedno.set(0);
    	this.deallocatedsize.set(0);
    	this.deallocatedno.set(0);
    	this.fatalerrorno.set(0);
    	this.unpooledbuffersize.set(0);
    	this.alloctime.set(0);
    }

    /**
     * Get ByteBuffer from the pool of desired size.
     * @param requiredsize
     * @return ByteBuffer, or null if no free arena is large enough
     */
    public ByteBuffer get(int requiredsize){
    	
        // Rounded up below to whole chunks, e.g. 5000 bytes with 4096-byte chunks gives 1, then 2.
        int requiredchunks = requiredsize / this.chunksize;
        int startchunk = -1;
        int endchunk = -1;
        int start = -1;
        int end = -1;

        // Zero or negative sizes return null without touching the failure counters.
        if (requiredsize <= 0) return null;
        if(requiredsize % this.chunksize != 0) requiredchunks++;

        // The master buffer's position and limit are shared, so searching, marking and slicing
        // must all happen under the same lock.
        synchronized(this.bufferlock){
        	
            	long starttime = System.nanoTime();

	            startchunk = this.getStartIndex(requiredchunks);
	
	            if(startchunk >= 0){
	
	                endchunk = startchunk + requiredchunks;
	
	                start = startchunk * this.chunksize;
	                // The slice ends at the exact requested size, not at a chunk boundary; the
	                // unused tail of the last chunk stays marked allocated until put rounds it
	                // back up.
	                end = start + requiredsize;
	                
	                this.modifyBitSet(startchunk, endchunk, false);
	
	                try{
	                	// The limit is set before the position so that a start beyond the previous
	                	// limit does not throw.
	                	this.masterbuffer.limit(end);
	                	this.masterbuffer.position(start);
	                }
	                catch(Exception ex){
	                }
	
	                // The slice shares the master's memory, and its capacity is end minus start,
	                // which equals requiredsize.
	                ByteBuffer resbuff = this.masterbuffer.slice();
	
	                this.activebuffersize.addAndGet(resbuff.capacity());
	                this.allocatedsize.addAndGet(resbuff.capacity());
	                this.allocatedno.getAndIncrement();
	                
	                long timetaken = System.nanoTime() - starttime;
	                this.alloctime.addAndGet(timetaken);
	
	                return resbuff;
	            }
	            else{
	                // A failed search is counted, and the requested bytes are added to the
	                // unpooled total before null is returned.
	                this.fatalerrorno.getAndIncrement();
	                this.unpooledbuffersize.addAndGet(requiredsize);
	            }
        }
        
        return null;
    }

    /**
     * Check for overhead on allocation operation.
     * @return always true
     */
    public boolean checkAllocationGap() {
    	return true;
    }

    /**
     * Returns BBPool master buffer hash
     * @return Master Buffer Hash Key
     */
    public long getMasterBufferHash(){
    	return this.masterhash;
    }

    /**
     * Hashing Algorithm for generating Hashcode
     * @param obj Object to be hashed
     * @return HashKey
     */
    public long hash(Object obj){
    	return (long)System.identityHashCode(obj);
    }

    /**
     * Validate or Verify if buffer belongs to bbpool
     * @param buffer ByteBuffer to be verified
     * @return true if isDirect flag of pool and buffer matches and if buffer belongs to this bbpool
     */
    public boolean validateBuffer(ByteBuffer buffer){

        // A null buffer or a direct/heap mismatch is rejected without logging.
        if (buffer != null && buffer.isDirect() == this.isDirect){

           if(WMSBBPoolUtil.getParentHash(buffer) != this.getMasterBufferHash()){
               this.logger.info("[WMSBBPOOL][FATAL][RETURNED UNPOOLED BUFFER TO POOLED][MASTER HASH]["+this.masterhash+"][BUFFER PARENT HASH]["+WMSBBPoolUtil.getParentHash(buffer)+"]");
               return false;
           }
            return true;
        }

        return false;
    }

    /**
     * Return the index of slice relative to master ByteBuffer.
     * @param buffer
     * @return index of slice
     */
    public long getParentIndex(ByteBuffer buffer){

        long offset = 0;

        if(this.isDirect){
            DirectBuffer directbuffer = (DirectBuffer)buffer;
            DirectBuffer parentbuffer = (DirectBuffer)directbuffer.attachment();
            // The byte offset of the slice from the start of its parent buffer's memory.
            offset = directbuffer.address() - parentbuffer.address();
        }
        else{
            // For a heap slice, the offset into the backing array is also its offset within the
            // master buffer.
            offset = buffer.arrayOffset();
        }

        return offset;
    }

    /**
     * Return the allocated ByteBuffer back to the pool and set the bits to free.
     * @param buffer
     * @return true if successful
     */
    public boolean put(ByteBuffer buffer){

        int start = -1;
        int end = -1;
        int startchunk = -1;
        int endchunk = -1;

        if(buffer == null)
            return false;

        if(!this.validateBuffer(buffer))
            return false;

        // This only resets position and limit; the contents are not cleared.
        buffer.clear();

        start = (int)this.getParentIndex(buffer);
        end = start + buffer.capacity();
        // The end is rounded up the same way get rounded up, e.g. start 8192 and capacity 5000
        // give end 13192 and frees chunks 2 and 3.
        startchunk = start / this.chunksize;
        endchunk = end / this.chunksize;
        if(end % this.chunksize != 0){
            endchunk++;
        }

        synchronized(this.bufferlock){

            this.modifyBitSet(startchunk, endchunk, true);

            int bufferlen = end - start;
            // The read and the write below are consistent only because get also updates this
            // counter under bufferlock.
            int deallocbufflen = this.activebuffersize.get() - bufferlen;
            int chunklen = endchunk - startchunk;

            this.activebuffersize.set(deallocbufflen);
            this.deallocatedsize.addAndGet(bufferlen);
            this.deallocatedno.getAndIncrement();

        }

        return true;
    }

    /**
     * Find the start index of arena based on algorithm.
     * @param requiredchunks
     * @return start index of given arena
     */
    public int getStartIndex(int requiredchunks){

        if(this.isBestFit)
            return this.getBestFitStartIndex(requiredchunks);

        return this.getFirstFitStartIndex(requiredchunks);
    }

    /**
     * Iterates through the entire BitSet to find the BestFit i.e )which will occupy the memory to its fullest potential,
     * consequently allowing more buffer sizes to be stored there.
     * @param requiredchunks
     * @return start index of best fit
     */
    public int getBestFitStartIndex(int requiredchunks){

        int start = 0;
        int end = 0;
        int diff = Integer.MAX_VALUE;
        int selectedStart = -1;

        while(true){
            // Each pass measures one run of free chunks, from a set bit up to the next clear bit.
            start = this.bitset.nextSetBit(start);
            if(start < 0){
                return selectedStart;
            }
            end = this.bitset.nextClearBit(start);
            // An exact fit ends the search at once; otherwise the smallest larger run is kept, and
            // on ties the first one found wins because the comparison is strict.
            if((end - start) == requiredchunks){
                return start;
            }
            else if(((end - start) > requiredchunks) && ((end - start) < diff)){
                diff = end - start;
                selectedStart = start;
            }
            // end is a clear, allocated bit, so the next search can start one past it.
            start = end + 1;
        }
    }

    /**
     * Iterates through the entire BitSet to find the first empty arena that can hold the desired buffer size.
     * @param requiredchunks
     * @return start index of first fit arena
     */
    public int getFirstFitStartIndex(int requiredchunks){

        int start = 0;
        int end = 0;

        while(true){
           start = this.bitset.nextSetBit(start);
           if(start < 0){
               return -1;
           }
           end = this.bitset.nextClearBit(start);
           // Returns the first free run long enough, even if a tighter run exists further on.
           if((end - start) >= requiredchunks){
                return start;
           }
           start = end + 1;
        }
    }

    /**
     * Get count of active chunks.
     * @return count
     */
    public int getActiveChunks(){
        return this.chunks - this.getFreeChunks();
    }

    /**
     * Returns free chunks in the pool.
     * @return count of free chunks
     */
    public int getFreeChunks(){
        // The count of set bits is the count of free chunks.
        return this.bitset.cardinality();
    }
    
    /**
     * Return alloc percentage of the pool.
     * @return alloc percentage
     */
    public float getAllocPercentage() {
    	
    	int freechunks = this.getFreeChunks();
    	
        // For example, 256 free of 1024 chunks gives 75.0; with zero chunks the division gives
        // NaN.
        float allocpercent = ( 100 - (( ((float)freechunks) / this.chunks) * 100));
        
        return allocpercent;
    }
    
    /**
     * Get stats as String.
     * @return BBPool stats
     */
    public String getStatAsString() {
    	
    	StringBuilder statsStr = new StringBuilder();
    	
    	int freechunks = this.getFreeChunks();
    	int activechunks = this.getActiveChunks();
    	
    	int allocatedcount = this.allocatedno.get();
    	
    	float allocpercent = this.getAllocPercentage();
    	float avgalloctime = 0;
    	
    	if(allocatedcount > 0) {
    		// The time total is divided by the count in integer arithmetic, then by 100, e.g.
    		// 2000000 over 1000 allocations gives 20.0.
    		avgalloctime = (this.alloctime.get() / allocatedcount) / 100f;
    	}

        statsStr.append("[WMSBBPool STATS]["+this.getMasterBufferHash()+"]");
        statsStr.append("[ALLOCATED SIZE][" + this.allocatedsize.get() + " / "+this.allocatedno.get()+"]");
        statsStr.append("[DEALLOCATED SIZE][" + this.deallocatedsize.get() + " / "+this.deallocatedno.get()+"]");
        statsStr.append("[ACTIVE BUFFER SIZE][" + this.activebuffersize.get() + "]");
        statsStr.append("[ACTIVE CHUNKS][" + activechunks + "]");
        statsStr.append("[FREE CHUNKS][" + freechunks + "]");
        statsStr.append("[AVG ALLOC TIME]["+avgalloctime+"]");
        statsStr.append("[ALLOC PERCENT]["+allocpercent+"]");
        
        return statsStr.toString();
    }
    
    /**
     * Method to Push the stats to Influx db
     */
    public void pushStat() {
    	
    	int allocatedcount = this.allocatedno.get();
    	
    	float allocpercent = this.getAllocPercentage();
    	float avgalloctime = 0;
    	
    	if(allocatedcount > 0) {
    		avgalloctime = (this.alloctime.get() / allocatedcount) / 100f;
    	}
    	
    	// The average and the percentage are truncated to whole numbers by the casts.
    	StatsDB.addData("bbpoolstats", this.fatalerrorno.get(),this.allocatedsize.get(), this.allocatedno.get(),this.deallocatedsize.get(),this.deallocatedno.get(),this.unpooledbuffersize.get(), (long)avgalloctime, (long)allocpercent);
    }

    /**
     * Clears the master buffer and releases it from the pool.
     */
    public void destroy(){
    	
    	synchronized(this.bufferlock){
	        // Only heap buffers expose an array, so direct memory is not overwritten here.
	        if(this.masterbuffer.hasArray()){
	            byte[] backedarray = this.masterbuffer.array();
	
	            for(int i = 0; i < backedarray.length; i++){
	                backedarray[i] = 48;
	            }
	        }
	        
	        this.masterbuffer.clear();
	        // After this the pool must not be used, because get and destroy dereference the master
	        // buffer.
	        this.masterbuffer = null;
    	}
        
        if(!BBPoolConfManager.isLoggerDisabled()) {
			BBPoolLogger.removeBBPoolInstance (this);
		}
    }
}
