/*
 * Routes queue reads and writes to pages, keeping on-disk and in-memory pages in separate maps
 * keyed by page id. Each kind has one active page that receives writes when a queue has no writer
 * address yet. Every public method resolves the page from a chunk address stored in the queue's
 * qData through DQSUtil.getPageIdFromAddr, delegates to that QPage, and updates cursors and counts
 * in qData in place; callers must persist qData themselves. Both page kinds draw ids from one
 * counter, e.g. after disk pages up to 7 are loaded, the next disk page is 8 and a following
 * in-memory page is 9.
 */
package com.zoho.wms.servercommon.components.dqs.queue;

import com.zoho.wms.servercommon.components.dqs.DQSConfManager;
import com.zoho.wms.servercommon.components.dqs.DQSUtil;
import com.zoho.wms.util.v1.bbpool.WByteBuffer;
import com.zoho.wms.util.v1.wds.BBDataStructure;
import com.zoho.wms.util.v1.wds.WList;
import com.zoho.wms.util.v1.wds.WMap;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PageManager {
	private static final Logger LOGGER = Logger.getLogger(PageManager.class.getName());
	
	private static ConcurrentHashMap<String, QPage> availablePages = new ConcurrentHashMap<String, QPage>();
	private static ConcurrentHashMap<String, QPage> availableInMemPages = new ConcurrentHashMap<String, QPage>();
	private static volatile QPage activePage;
	private static volatile QPage activeInMemPage;
	private static AtomicInteger pageIdCounter = new AtomicInteger();
	
	private static final Object PAGE_CREATION_LOCK = new Object();
	
	/**
	 * Registers every regular file in the data home as a disk page named by its file name without
	 * .bin, and raises the counter to the highest id. The last file listed becomes active, and
	 * File.listFiles gives no ordering guarantee. A non-numeric name throws NumberFormatException
	 * after that page is already registered.
	 */
	public static void initialisePages() {
		File dir = new File(DQSConfManager.getDataHomePath());
		
		File[] files = dir.listFiles();
		
		if(files == null) {
			return;
		}

		for(File file : files) {
			if (file.isFile()) {
				String pageID = file.getName().replace(".bin", "");
				
				activePage = new QPage(pageID, file.getAbsolutePath());
				availablePages.put(pageID, activePage);
				
				int pageIDNum = Integer.parseInt(pageID);
				
				if(pageIdCounter.get() < pageIDNum) {
					pageIdCounter.set(pageIDNum);
				}
			}
		}
	}
	
	/**
	 * On a write, current-len grows by one and the writer cursor moves to the chunk just written;
	 * an empty reader cursor is pointed there so the first element becomes readable. Any
	 * exception, such as a null is-in-mem-q flag or an unknown page id, is logged and reported as
	 * false.
	 */
	public static boolean put(String qid, WMap qData, BBDataStructure payload) {
		try {
			String chunkAddr = (String)qData.get("writer-chunk-addr");
			QPage page = getPage(chunkAddr, (Boolean)qData.get("is-in-mem-q"));
			
			String writtenChunkAddr = page.put(qid, chunkAddr, qData, payload);
			if(writtenChunkAddr != null) {
				qData.put("current-len", ((int)qData.get("current-len"))+1);
				qData.put("writer-chunk-addr", writtenChunkAddr);
				
				if(qData.get("reader-chunk-addr") == null || ((String)qData.get("reader-chunk-addr")).isEmpty()) {
					qData.put("reader-chunk-addr", writtenChunkAddr);
				}
			}
			
			return writtenChunkAddr != null;
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception in ChunkManager", ex);
			return false;
		}
	}

	public static WByteBuffer poll(WMap qData) {
		try {
			String chunkAddr = (String)qData.get("reader-chunk-addr");
			
			if(chunkAddr == null || chunkAddr.isEmpty()) {
				LOGGER.info("SH --> reader-chunk-addr is null or empty " + chunkAddr);
				return null;
			}
			
			QPage page = getPage(chunkAddr, (Boolean)qData.get("is-in-mem-q"));
			WByteBuffer byteBuffer = page.poll(chunkAddr, qData);
			
			return byteBuffer;
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception in ChunkManager", ex);
			LOGGER.info("SH --> null after exception");
			return null;
		}
	}
	
	/**
	 * Reads from the separate seq-reader cursor instead of reader-chunk-addr.
	 */
	public static WByteBuffer sequentialPeek(WMap qData) {
		try {
			String chunkAddr = (String)qData.get("seq-reader-chunk-addr");
			
			if(chunkAddr == null || chunkAddr.isEmpty()) {
				return null;
			}
			
			QPage page = getPage(chunkAddr, (Boolean)qData.get("is-in-mem-q"));
			WByteBuffer byteBuffer = page.sequentialPeek(chunkAddr, qData);
			
			return byteBuffer;
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception in ChunkManager", ex);
			return null;
		}
	}
	
	/**
	 * An empty reader cursor resets oldest-obj-time to -1, which QManager.peek notices as a change
	 * worth persisting.
	 */
	public static WByteBuffer peek(WMap qData) {
		try {
			String chunkAddr = (String)qData.get("reader-chunk-addr");
			
			if(chunkAddr == null || chunkAddr.isEmpty()) {
				qData.put("oldest-obj-time", -1L);
				return null;
			}
			
			QPage page = getPage(chunkAddr, (Boolean)qData.get("is-in-mem-q"));
			WByteBuffer byteBuffer = page.peek(chunkAddr, qData);
			
			return byteBuffer;
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception in ChunkManager", ex);
			return null;
		}
	}
	
	public static WList peek(String chunkAddr, boolean isInMemQ, int count) {
		try {
			if(chunkAddr == null || chunkAddr.isEmpty()) {
				return null;
			}
			
			QPage page = getPage(chunkAddr, isInMemQ);
			WList list = page.peek(chunkAddr, isInMemQ, count);
			return list;
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception in ChunkManager", ex);
			return null;
		}
	}
	
	/**
	 * current-len is reduced by the count page.remove reports; an empty reader cursor removes
	 * nothing.
	 */
	public static int remove(long timeStamp, WMap qData) {
		int removedCount = 0;

		try {
			String chunkAddr = (String)qData.get("reader-chunk-addr");
			
			if(chunkAddr == null || chunkAddr.isEmpty()) {
				return 0;
			}
			
			QPage page = getPage(chunkAddr, (Boolean)qData.get("is-in-mem-q"));
			removedCount = page.remove(chunkAddr, timeStamp, 0, qData);
			qData.put("current-len", ((int)qData.get("current-len")) - removedCount);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception in ChunkManager", e);
		}
		
		return removedCount;
	}
	
	/**
	 * Writes into the active page regardless of the writer cursor and, unlike put, leaves qData
	 * counters untouched and lets exceptions propagate.
	 */
	public static String transferToNewPage(String qid, WMap qData, BBDataStructure payload) {
		QPage page = getPage(null, (Boolean)qData.get("is-in-mem-q"));
		
		return page.put(qid, null, qData, payload);
	}
	
	/**
	 * An empty address selects the active page, creating one first if needed; otherwise a page id
	 * missing from the map yields null, and the caller's dereference lands in its exception
	 * handler.
	 */
	private static QPage getPage(String chunkAddr, boolean isInMemPage) {
		if(isInMemPage) {
			if(chunkAddr == null || chunkAddr.isEmpty()) {
				createPageIfNeeded();
				return activeInMemPage;
			} else {
				return availableInMemPages.get(DQSUtil.getPageIdFromAddr(chunkAddr));
			}
		}
		
		if(chunkAddr == null || chunkAddr.isEmpty()) {
			// Double-checked, so only one thread creates a page when several find the active page
			// full at once, while the common path skips the lock.
			if(pageCreationNeeded()) {
				synchronized(PAGE_CREATION_LOCK) {
					if(pageCreationNeeded()) {
						String pageID = String.valueOf(pageIdCounter.incrementAndGet());

						activePage = new QPage(pageID, false);
						availablePages.put(pageID, activePage);
					}
				}
			}
			
			return activePage;
		} else {
			return availablePages.get(DQSUtil.getPageIdFromAddr(chunkAddr));
		}
	}
	
	/**
	 * Besides answering, this switches activePage to the first non-full page found when the
	 * current one is full, so a new page is needed only when every known page is full.
	 */
	private static boolean pageCreationNeeded() {
		if(activePage == null) {
			return true;
		} else if(activePage.isPageFull()) {
			for(QPage page : availablePages.values()) {
				if(!page.isPageFull()) {
					activePage = page;
					
					return false;
				}
			}
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Same scheme as the disk path, applied to in-memory pages.
	 */
	private static void createPageIfNeeded() {
		if(pageCreationNeededForInMem()) {
			synchronized(PAGE_CREATION_LOCK) {
				if(pageCreationNeededForInMem()) {
					String pageID = String.valueOf(pageIdCounter.incrementAndGet());
					activeInMemPage = new QPage(pageID, true);
					
					availableInMemPages.put(pageID, activeInMemPage);
					
					LOGGER.info("SH --> Created new in-memory page nd size : " + availableInMemPages.size());
				}
			}
		}
	}
	
	private static boolean pageCreationNeededForInMem() {
		if(activeInMemPage == null) {
			return true;
		} else if(activeInMemPage.isPageFull()) {
			for(QPage page : availableInMemPages.values()) {
				if(!page.isPageFull()) {
					activeInMemPage = page;
					return false;
				}
			}
			
			return true;
		}
		
		return false;
	}
}
