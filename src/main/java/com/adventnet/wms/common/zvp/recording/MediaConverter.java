package com.adventnet.wms.common.zvp.recording;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.util.ZVPConstants;

import java.util.Hashtable;

/**
 * The details of converting a recording again (regenerating its VOD), as a string table: the
 * conversion id and the recording it converts are mandatory.
 */
public class MediaConverter {

	private static final String CONVERSION_ID = "conversionId";

	private Hashtable<String, String> details;

	public MediaConverter(Hashtable<String, String> details) {
		this.details = details == null ? new Hashtable<String, String>() : details;
	}

	public String getConversionId() {
		return details.get(CONVERSION_ID);
	}

	public boolean isMandatoryParamMissing() {
		return isEmpty(getConversionId()) || isEmpty(details.get(ZVPConstants.ZVPRecordingConstants.RECORDING_ID.getValue()));
	}

	private static boolean isEmpty(String value) {
		return value == null || value.trim().isEmpty();
	}

	@Override
	public String toString() {
		return HttpDataWraper.getString(details);
	}
}
