/*
 * Pairs each key, job type, request and callback of the media-processing API with the lowercase
 * string it travels as. getValue returns that string, which differs from every constant's name, at
 * least by case, so name() cannot stand in for it.
 */
package com.adventnet.wms.common.zvp.mediaprocessing;

/**
 * Keys, job types and callback names of the media-processing (recording post-processing) API.
 */
public enum ZVPMediaProcessingConstants {

	// keys of the request and callback data
	DATA("data"),
	EVENT_DATA("eventdata"),
	/**
	 * Travels as the short key "prd", not as "product".
	 */
	PRODUCT("prd"),
	ORG_ID("orgid"),
	EAR_TOKEN("eartoken"),
	JOB_TYPE("jobtype"),
	JOB_INFO("jobinfo"),
	MEDIA_PROCESSING_ID("mediaprocessingid"),

	// job types
	MEDIA_PROCESSING("mediaprocessing"),
	RECORDING_PROCESSING("recordingprocessing"),
	HLS_RECOVERY("hlsrecovery"),

	// requests
	START_POLLING("startpolling"),
	OPR_GET_MEDIA_PROCESSING_STATUS("getmediaprocessingstatus"),

	// callbacks
	MEDIA_PROCESSING_STARTED_CALLBACK("mediaprocessingstarted"),
	START_POLLING_FAILED("startpollingfailed"),
	HLS_RECOVERY_STARTED_CALLBACK("hlsrecoverystarted"),
	INITIATE_HLS_RECOVERY_FAILED("initiatehlsrecoveryfailed"),
	POLLING_STOPPED("pollingstopped"),
	POLL_JOBS_SUCCESS("polljobssuccess"),
	POLL_JOBS_FAILED("polljobsfailed"),
	MEDIA_PROCESSING_COMPLETED_CALLBACK("mediaprocessingcompleted"),
	MEDIA_PROCESSING_FAILED_CALLBACK("mediaprocessingfailed"),
	RECORDING_PROCESSING_COMPLETED_CALLBACK("recordingprocessingcompleted"),
	RECORDING_PROCESSING_FAILED_CALLBACK("recordingprocessingfailed"),
	RECORDING_ID_PROCESSING_COMPLETED_CALLBACK("recordingidprocessingcompleted"),
	HLS_RECOVERY_COMPLETED_CALLBACK("hlsrecoverycompleted"),
	HLS_RECOVERY_FAILED_CALLBACK("hlsrecoveryfailed"),
	HANDLE_EVENT("handleevent");

	/**
	 * Set once per constant from a string literal, so it is never null.
	 */
	private final String value;

	ZVPMediaProcessingConstants(String value) {
		this.value = value;
	}

	/**
	 * For example, ORG_ID.getValue() returns "orgid" and HLS_RECOVERY_FAILED_CALLBACK.getValue()
	 * returns "hlsrecoveryfailed".
	 */
	public String getValue() {
		return value;
	}
}
