package com.adventnet.wms.common.zvp.recording;

import com.adventnet.wms.common.HttpDataWraper;

import java.util.Hashtable;

/**
 * Reads the recording model objects back from their text (HttpDataWraper tables); null for text
 * that is not a table.
 */
public class MediaUtil {

	public static MediaRecording parseMediaRecording(String str) {
		Hashtable details = table(str);
		return details == null ? null : new MediaRecording(details);
	}

	public static MediaConverter parseMediaConverter(String str) {
		Hashtable details = table(str);
		return details == null ? null : new MediaConverter(details);
	}

	public static MediaFileMeta parseMediaFileMeta(String str) {
		Hashtable details = table(str);
		return details == null ? null : new MediaFileMeta(details);
	}

	private static Hashtable table(String str) {
		Object obj = HttpDataWraper.getObject(str);
		return obj instanceof Hashtable ? (Hashtable) obj : null;
	}
}
