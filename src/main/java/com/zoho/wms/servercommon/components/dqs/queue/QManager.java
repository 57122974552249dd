/*
 * Exposes queue operations by queue id, each run under a per-qid lock from one shared QIDLocker.
 * Every operation loads the queue's qdata map from DQSSharedDB and lets PageManager move its
 * cursors and counters in place. The map is then written back through updateQData, and the loaded
 * copy is released in finally. After a poll or remove, the seq-reader cursor is reset to the
 * reader cursor and the timeout tracker moves to the new oldest-object time, or drops the entry
 * when the queue is empty. Nested calls, such as deleteQ into remove or updateTimeOutListener into
 * peek, reacquire the same reentrant lock.
 */
package com.zoho.wms.servercommon.components.dqs.queue;

import com.zoho.wms.servercommon.components.dqs.DQSSharedDB;
import com.zoho.wms.servercommon.components.dqs.DQSUtil;
import com.zoho.wms.servercommon.components.dqs.QMetaConfig;
import com.zoho.wms.servercommon.components.dqs.lock.QIDLocker;
import com.zoho.wms.servercommon.components.dqs.timeoutlistener.QIDTimeOutListener;
import com.zoho.wms.util.v1.bbpool.WByteBuffer;
import com.zoho.wms.util.v1.wds.BBDataStructure;
import com.zoho.wms.util.v1.wds.WList;
import com.zoho.wms.util.v1.wds.WLong;
import com.zoho.wms.util.v1.wds.WMap;

import java.util.logging.Level;
import java.util.logging.Logger;

public class QManager {
	private static final Logger LOGGER = Logger.getLogger(QManager.class.getName());
	private static QIDLocker qidLocker = new QIDLocker();
	
	public static String createQ(String prd, QMetaConfig metaConfig) {
		return createQ(prd, null, metaConfig);
	}
	
	/**
	 * qmeta holds the limits from metaConfig, and qdata holds the empty-queue state: zero length,
	 * -1 oldest time and empty cursors. Both local maps are released after being stored; null is
	 * returned if id generation or either store fails.
	 */
	public static String createQ(String prd, String segmentID, QMetaConfig metaConfig) {
		WMap qData = null;
		WMap qMeta = null;
		
		try {
			String qid = DQSUtil.generateCompactUniqueString(prd, segmentID);
			
			qMeta = new WMap();
			qMeta.put("max-q-len", metaConfig.getMaxQueueLength());
			qMeta.put("max-q-size-in-disk", metaConfig.getMaxQueueSizeOnDisk());
			qMeta.put("expiry-time", metaConfig.getExpiryTime());
			
			qData = new WMap();
			qData.put("current-len", 0);
			qData.put("oldest-obj-time", -1L);
			qData.put("current-size-in-disk", 0);
			qData.put("writer-chunk-addr", "");
			qData.put("reader-chunk-addr", "");
			qData.put("seq-reader-chunk-addr", "");
			qData.put("is-in-mem-q", metaConfig.isInMemQueue());
			
			DQSSharedDB.put("qmeta", qid, qMeta);
			DQSSharedDB.put("qdata", qid, qData);
			
			return qid;
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception in creating Q", ex);
		} finally {
			if(qMeta != null) {
				qMeta.release();
			}
			
			if(qData != null) {
				qData.release();
			}
		}
		
		return null;
	}
	
	public static boolean put(String qid, BBDataStructure payload) {
		WMap qData = null;
			
		try {
			qidLocker.lock(qid);
			
			qData = (WMap)DQSSharedDB.get("qdata", qid);
			
			boolean status = PageManager.put(qid, qData, payload);
			
			// Each successful put rewinds the sequential cursor to the reader cursor.
			if(status) {
				qData.put("seq-reader-chunk-addr", qData.get("reader-chunk-addr"));
				QManager.updateQData(qid, qData);
			}

			return status;
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception in PUT operation", ex);
		} finally {
			if(qData != null) {
				qData.release();
			}

			qidLocker.unlock(qid);
		}
		
		return false;
	}

	public static WByteBuffer poll(String qid) {
		WMap qData = null;
		
		try {
			qidLocker.lock(qid);
			
			qData = (WMap)DQSSharedDB.get("qdata", qid);
			
			WByteBuffer buf = PageManager.poll(qData);
			
			if(buf != null) {
				qData.put("seq-reader-chunk-addr", qData.get("reader-chunk-addr"));
				// Must be stored before updateTimeOutListener, whose peek reloads qdata from
				// DQSSharedDB.
				QManager.updateQData(qid, qData);
				// An empty reader cursor means the queue drained: the tracker entry keyed by the
				// last oldest-obj-time is removed and the time reset to -1.
				if(((String)qData.get("reader-chunk-addr")).isEmpty()) {
					long oldestExpiry = (long)qData.get("oldest-obj-time");
					QIDTimeOutListener.TRACKER.remove(oldestExpiry, qid);
					qData.put("oldest-obj-time", -1L);
					QManager.updateQData(qid, qData);
				} else {
					updateTimeOutListener(qid, qData);
				}
			}
			return buf;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception in POLL operation", e);
		} finally {
			if(qData != null) {
				qData.release();
			}

			qidLocker.unlock(qid);
		}
		
		return null;
	}
	
	public static WByteBuffer sequentialPeek(String qid) {
		WMap qData = null;
		
		try {
			qidLocker.lock(qid);

			qData = (WMap)DQSSharedDB.get("qdata", qid);
			
			WByteBuffer buf = PageManager.sequentialPeek(qData);

			if(buf != null) {
				// The cursor may have moved on to the next chunk.
				QManager.updateQData(qid, qData);
			}

			return buf;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception in seekPeek operation", e);
		} finally {
			if(qData != null) {
				qData.release();
			}

			qidLocker.unlock(qid);
		}
		
		return null;
	}
	
	public static WByteBuffer peek(String qid) {
		WMap qData = null;
		
		try {
			qidLocker.lock(qid);

			qData = (WMap)DQSSharedDB.get("qdata", qid);
			
			long lastOldestTime = (long)qData.get("oldest-obj-time");
			
			WByteBuffer buf = PageManager.peek(qData);
			
			// Persists only when PageManager.peek changed the oldest-object time, e.g. resetting
			// it to -1 on an empty queue.
			if(lastOldestTime != (long)qData.get("oldest-obj-time")) {
				QManager.updateQData(qid, qData);
			}
			
			return buf;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception in peek operation", e);
		} finally {
			if(qData != null) {
				qData.release();
			}

			qidLocker.unlock(qid);
		}
		
		return null;
	}
	
	public static WList peek(String qid, int count) {
		WMap qData = null;
		
		try {
			qidLocker.lock(qid);
			
			qData = (WMap)DQSSharedDB.get("qdata", qid);
			// Read-only: nothing is written back, and a null is-in-mem-q value makes the unboxing
			// throw, which ends in a logged null.
			WList peekList = PageManager.peek((String)qData.get("reader-chunk-addr"), (boolean)qData.get("is-in-mem-q"), count);
			
			return peekList;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception in peek multiple operation", e);
		} finally {
			if(qData != null) {
				qData.release();
			}

			qidLocker.unlock(qid);
		}
		
		return null;
	}
	
	public static int remove(String qid, long timeStamp) {
		WMap qData = null;
		int removed = 0;
		
		try {
			qidLocker.lock(qid);
			
			qData = (WMap)DQSSharedDB.get("qdata", qid);
			
			removed = PageManager.remove(timeStamp, qData);
			
			// Same post-removal bookkeeping as poll.
			if(removed != 0) {
				qData.put("seq-reader-chunk-addr", qData.get("reader-chunk-addr"));
				QManager.updateQData(qid, qData);
				if(((String)qData.get("reader-chunk-addr")).isEmpty()) {
					long oldestExpiry = (long)qData.get("oldest-obj-time");
					QIDTimeOutListener.TRACKER.remove(oldestExpiry, qid);
					qData.put("oldest-obj-time", -1L);
					QManager.updateQData(qid, qData);
				} else {
					updateTimeOutListener(qid, qData);
				}
				
				WLong wts = new WLong(timeStamp);
				wts.release();
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception in remove operation", e);
			// The finally block still releases qData and unlocks before 0 is returned.
			return 0;
		} finally {
			if(qData != null) {
				qData.release();
			}

			qidLocker.unlock(qid);
		}
		
		return removed;
	}	
	
	public static boolean deleteQ(String qid) {
		try {
			qidLocker.lock(qid);
			
			long timeStamp = System.currentTimeMillis();
			
			// remove takes the same reentrant lock again and receives the current time; its result
			// is ignored, so both maps are deleted even if nothing was removed.
			remove(qid, timeStamp);
			DQSSharedDB.delete("qmeta", qid);
			DQSSharedDB.delete("qdata", qid);
			
			return true;
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception in deleting Q", ex);
		} finally {
			// removeLock drops the map entry only when the lock is free and has no waiters, so
			// unlock must come first.
			qidLocker.unlock(qid);
			qidLocker.removeLock(qid);
		}
		
		return false;
	}

	/**
	 * Returns 0 when loading or reading qdata fails, which cannot be told apart from an empty
	 * queue.
	 */
	public static int size(String qid) {
		try {
			qidLocker.lock(qid);
			WMap qData = (WMap)DQSSharedDB.get("qdata", qid);
			
			int size = (int)qData.get("current-len");
			qData.release();
			
			return size;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception in SIZE operation", e);
			return 0;
		} finally {
			qidLocker.unlock(qid);
		}
	}
	
	// Peeking refreshes the stored oldest-obj-time, which is then pushed to the timeout tracker
	private static void updateTimeOutListener(String qid, WMap qData) throws Exception {
		// peek reloads qdata and persists a changed oldest-obj-time; the buffer itself is not
		// needed and is released.
		WByteBuffer peekedBuf = peek(qid);
		
		if(peekedBuf != null) {
			peekedBuf.release();
		}
		
		// Read from the caller's copy, which still holds the time from before the peek, so the
		// tracker can move the entry from the old time to the new one.
		long oldTime = (long)qData.get("oldest-obj-time");
		
		// Reassigning the parameter leaves the caller's map untouched; only this reloaded copy is
		// released here.
		qData = (WMap)DQSSharedDB.get("qdata", qid);
		long expiryTime = (long)qData.get("oldest-obj-time");
	
		QIDTimeOutListener.TRACKER.update(oldTime, expiryTime, qid);
		qData.release();
	}
	
	/**
	 * Failures are rethrown as IllegalStateException, so the callers' catch blocks log them and
	 * return their failure value; put, for example, returns false even after the page write.
	 */
	public static void updateQData(String qid, WMap qData) {
		try {
			DQSSharedDB.update("qdata", qid, qData);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception in updating qdata in shareddb", e);
			throw new IllegalStateException("Unable to update qdata in shareddb", e);
		}
	}
}
