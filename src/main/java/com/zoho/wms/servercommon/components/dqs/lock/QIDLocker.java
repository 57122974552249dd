package com.zoho.wms.servercommon.components.dqs.lock;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

// This class helps to handle locking/synchronization for various QIDs
public class QIDLocker {
	/**
	 * One lock per qid, created the first time the qid is locked and kept until removeLock drops
	 * it.
	 */
	private final ConcurrentHashMap<String, ReentrantLock> lockMap = new ConcurrentHashMap<>();

	public void lock(String qid) {
		ReentrantLock lock = lockMap.get(qid);
		
		if(lock == null) {
			// Checked again under the monitor so two threads racing on a new qid never end up
			// holding different locks.
			synchronized(lockMap) {
				lock = lockMap.get(qid);
				
				if(lock == null) {
					lock = new ReentrantLock();
					lockMap.put(qid, lock);
				}
			}
		}
		
		// Reentrant, so code that already holds a qid's lock can lock it again.
		lock.lock();
		
		// The lock may have been dropped by removeLock before we got it; retry with the current one.
		if(lockMap.get(qid) != lock) {
			lock.unlock();
			lock(qid);
		}
	}
	
	public void unlock(String qid) {
		ReentrantLock lock = lockMap.get(qid);
		
		// Does nothing if this thread doesn't hold the lock, so calling it in a finally after a
		// failed lock is harmless.
		if(lock != null && lock.isHeldByCurrentThread()) {
			lock.unlock();
		}
	}
	
	public void removeLock(String qid) {
		ReentrantLock lock = lockMap.get(qid);
		
		// Dropped only when nobody holds or waits on it. The two-argument remove leaves the entry
		// alone if it has meanwhile been replaced by a different lock.
		if(lock != null && !lock.isLocked() && !lock.hasQueuedThreads() && lock.tryLock()) {
			try {
				lockMap.remove(qid, lock);
			} finally {
				lock.unlock();
			}
		} 
	}
	
}
