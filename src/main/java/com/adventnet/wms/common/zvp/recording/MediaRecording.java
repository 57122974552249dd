package com.adventnet.wms.common.zvp.recording;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.util.ZVPConstants;

import java.util.Hashtable;

/**
 * One recording of a conference, as the media server describes it (a string table); it travels as
 * its toString text and is read back by MediaUtil.parseMediaRecording.
 */
public class MediaRecording {

	private Hashtable<String, String> details;

	public MediaRecording(Hashtable<String, String> details) {
		this.details = details == null ? new Hashtable<String, String>() : details;
	}

	public String getRecordingId() {
		return details.get(ZVPConstants.ZVPRecordingConstants.RECORDING_ID.getValue());
	}

	public String getOrgId() {
		return details.get(ZVPConstants.ZVPRecordingConstants.ORGID.getValue());
	}

	public String getEarToken() {
		return details.get(ZVPConstants.ZVPRecordingConstants.EAR_TOKEN.getValue());
	}

	@Override
	public String toString() {
		return HttpDataWraper.getString(details);
	}
}
