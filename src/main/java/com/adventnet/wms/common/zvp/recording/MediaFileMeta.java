package com.adventnet.wms.common.zvp.recording;

import com.adventnet.wms.common.HttpDataWraper;

import java.util.Hashtable;

/**
 * The details of an archived media file (a string table), read by MediaUtil.parseMediaFileMeta.
 */
public class MediaFileMeta {

	private Hashtable<String, String> details;

	public MediaFileMeta(Hashtable<String, String> details) {
		this.details = details == null ? new Hashtable<String, String>() : details;
	}

	public String get(String key) {
		return details.get(key);
	}

	@Override
	public String toString() {
		return HttpDataWraper.getString(details);
	}
}
