/*
 * Keeps an in-memory registry of announcements keyed by the "prd" value of each raw map; store
 * adds or replaces an entry and remove drops one. getAnnouncement lets an "All" entry override any
 * per-product one, and removes expired entries when they are looked up: an entry is expired when
 * its expiry is below the current epoch milliseconds. Each operation catches and logs its own
 * exceptions instead of throwing.
 */
package com.adventnet.wms.servercommon.grid;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Announcements {
	
	private static final Logger LOGGER = Logger.getLogger(Announcements.class.getName());

	//prepared map
	private static Hashtable<String, Announcement> announcementsInfo = new Hashtable<>();

	public static void store(Hashtable<String, Object> announcementInfo) {
		try {
			// A later store with the same prd replaces the earlier entry; if building or putting
			// the entry throws, the error is only logged and nothing is stored.
			announcementsInfo.put((String) announcementInfo.get("prd"), new Announcement(announcementInfo));
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Announcement--> Exception while storing Announcement.\nInfo: " + announcementInfo, e);
		}
	}

	public static void remove(Hashtable<String, Object> announcementInfo) {
		try {
			announcementsInfo.remove((String) announcementInfo.get("prd"));
			LOGGER.info("Announcement--> Removed Announcement.\nInfo: " + announcementInfo);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Announcement--> Exception while removing Announcement.\nInfo: " + announcementInfo, e);
		}
	}

	public static Announcement getAnnouncement(String prd) {
		Announcement obj = null;
		try {
			// The "All" entry is checked first, so when it is present and unexpired it is returned
			// for every prd.
			obj = announcementsInfo.get("All");
			if (obj != null) {
				if (obj.getExpiry() < System.currentTimeMillis()) {
					announcementsInfo.remove("All");
					LOGGER.info("Announcement--> Removed Expired Announcement.\nInfo: " + obj);
					// The expired "All" entry is already gone, so the recursive call falls through
					// to the per-product lookup.
					obj = getAnnouncement(prd);
				}
				return obj;
			} else {
				obj = announcementsInfo.get(prd);
				if (obj != null) {
					if (obj.getExpiry() < System.currentTimeMillis()) {
						announcementsInfo.remove(prd);
						LOGGER.info("Announcement--> Removed Expired Announcement.\nInfo: " + obj);
						obj = null;
					}
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Announcement--> Exception while getting Announcement for prd :" + prd, e);
		}
		return obj;
	}

	public static class Announcement {
		private long id = -1;
		private String prd;
		private String msg;
		private String type;
		private long expiry = -1;

		public Announcement(Hashtable<String, Object> rawData) {
			// id and expiry must be present as Long: an absent value fails on unboxing and any
			// other type fails the cast.
			id = (Long) rawData.get("id");
			prd = (String) rawData.get("prd");
			msg = (String) rawData.get("msg");
			type = (String) rawData.get("type");
			expiry = (Long) rawData.get("expiry");
			LOGGER.info("Announcement--> Info: [id:" + id + "][prd:" + prd + "][msg:" + msg + "][type:" + type + "][expiry:" + expiry + "]"); 
		}

		public long getId() {
			return this.id;
		}

		public String getPrd() {
			return this.prd;
		}

		public String getMsg() {
			return this.msg;
		}

		public String getType() {
			return this.type;
		}

		public long getExpiry() {
			return this.expiry;
		}

		public String toString() {
			return "[id:" + getId() + "][prd:" + getPrd() + "][msg:" + getMsg() + "][type:" + getType() + "][expiry:" + getExpiry() + "]";
		}
	}
}
