/*
 * Checks the inputs of API calls and answers with a boolean instead of letting the caller handle
 * an error. The batch, deletion and poll-jobs checks throw ZVPException inside a try, so one catch
 * logs every rejection at SEVERE and returns false. The other checks return false directly, either
 * after an INFO log line or silently. Poll-job responses are walked as nested Hashtables by
 * isValidPollJobsResponse, then validateJobHierarchy, then validateJobs. The shared helper
 * isInvalidParam treats null, empty and whitespace-only strings as missing, and every method is
 * static, so the logger is the only shared state.
 */
package com.adventnet.wms.api.filter;

import com.adventnet.wms.api.ConfManager;
import com.adventnet.wms.api.Conference;
import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.common.zvp.ZVPException;
import com.adventnet.wms.common.zvp.mediaprocessing.ZVPMediaProcessingConstants;
import com.adventnet.wms.common.zvp.recording.MediaConverter;
import com.adventnet.wms.common.zvp.recording.MediaRecording;
import com.adventnet.wms.common.zvp.recording.ZVPRecording;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <code>ZVPAPIRequestFilter</code> is the class used for validating the user inputs send to the
 * API calls.
 */
public class ZVPAPIRequestFilter {

    /**
     * SEVERE entries come from caught ZVPExceptions and carry their stack trace; INFO entries come
     * from direct rejections.
     */
    private static final Logger LOGGER = Logger.getLogger(ZVPAPIRequestFilter.class.getName());

    /**
     * Returns false instead of throwing, and each rejection is logged with its reason.
     */
    public static boolean isValidConversionDetails(HashMap<String, MediaConverter> conversiondetails_map) {
        // The first failing check ends validation, so later entries are never examined once one
        // entry is rejected.
        try {
            // The effective cap is the smaller of 100 and the configured batch limit: a limit of
            // 50 allows 50 entries, and a limit of 500 still allows only 100.
            if (conversiondetails_map == null
                    || conversiondetails_map.isEmpty()
                    || conversiondetails_map.size() > 100
                    || conversiondetails_map.size() > ConfManager.getMaxZVPBatchedRequests() ) {
                // The whole map is concatenated into the message, so a null map prints as "null"
                // and a large map produces a long log line.
                throw new ZVPException("REGENERATE_VOD : Invalid ConversionDetails: " + conversiondetails_map);
            }
            // HashMap iteration order is unspecified, so when several entries are bad, which one
            // gets reported is not fixed.
            for (Map.Entry<String, MediaConverter> entry : conversiondetails_map.entrySet()) {
                String conversionId = entry.getKey();
                // Only null and "" go to the else branch; a whitespace-only key such as " "
                // passes, because isInvalidParam is not used here.
                if (conversionId != null && !conversionId.isEmpty()) {
                    MediaConverter mediaConverter = entry.getValue();
                    if (mediaConverter == null) {
                        throw new ZVPException("REGENERATE_VOD : Invalid MediaConverter for ConversionId: " + conversionId);
                    }
                    // Each key must equal its converter's own conversion id.
                    if (!conversionId.equals(mediaConverter.getConversionId())) {
                        // equals is called on the non-null key, so a converter whose own id is
                        // null counts as a mismatch rather than causing an exception.
                        throw new ZVPException("REGENERATE_VOD : Mismatch in ConversionIds: " + entry.getKey() + " , " + mediaConverter.getConversionId());
                    }
                    // Which parameters are mandatory is decided inside MediaConverter, not by this
                    // filter.
                    if (mediaConverter.isMandatoryParamMissing()) {
                        throw new ZVPException("REGENERATE_VOD : MANDATORY_PARAM_MISSING for ConversionId: " + entry.getKey());
                    }
                } else {
                    throw new ZVPException("REGENERATE_VOD : Invalid ConversionId: " + conversionId);
                }
            }
        } catch (ZVPException e) {
            LOGGER.log(Level.SEVERE, "REGENERATE_VOD : Exception while validating ConversionDetails", e);
            return false;
        }
        return true;
    }

    /**
     * Only the outer keys are checked; the nested deletion lists are not inspected.
     */
    public static boolean isValidDataDeletionMap(HashMap<String, Map<String, ArrayList<Map<String, String>>>> dataDeletionMap) {
        // The cap works as in isValidConversionDetails: at most the smaller of 100 and the
        // configured batch limit.
        try {
            if (dataDeletionMap == null
                    || dataDeletionMap.isEmpty()
                    || dataDeletionMap.size() > 100
                    || dataDeletionMap.size() > ConfManager.getMaxZVPBatchedRequests() ) {
                throw new ZVPException("DATA_DELETION : Invalid DeletionData: " + dataDeletionMap);
            }
            for (Map.Entry<String, Map<String, ArrayList<Map<String, String>>>> entry : dataDeletionMap.entrySet()) {
                String deleteId = entry.getKey();
                // As with conversion ids, " " is accepted as a delete id while null and "" are
                // rejected.
                if (deleteId == null || deleteId.isEmpty()) {
                    throw new ZVPException("DATA_DELETION : Invalid deleteId: " + deleteId);
                }
            }
        } catch (ZVPException e) {
            LOGGER.log(Level.SEVERE, "DATA_DELETION : Exception while validating DataDeletion Map", e);
            return false;
        }
        return true;
    }

    /**
     * Nothing is logged, so a caller that needs a reason for the rejection must log it itself.
     */
    public static boolean isValidUserName(String callid, String userid, String username) {
        // Only null is rejected here; empty strings pass, unlike with isInvalidParam.
        return callid != null && userid != null && username != null;
    }

    /**
     * This check also does no logging; the image size limit is read from ConfManager on every
     * call.
     */
    public static boolean isValidUserImage(String callid, String userid, byte[] userimage) {
        // The upper bound is strict: with a configured size of 1000, 999 bytes pass and 1000 fail.
        // Empty arrays fail too.
        boolean is_valid_userimage = userimage != null && userimage.length > 0 && userimage.length < ConfManager.getWCPUserImageSize();
        // The ids are only null-checked, so an empty callid or userid still passes when the image
        // is valid.
        return callid != null && userid != null && is_valid_userimage;
    }

    /**
     * The null check must come first because every getter below dereferences the conference.
     */
    public static boolean isValidInitiateConferenceAPI(Conference conference) {
        if (conference == null) {
            LOGGER.info("Mandatory params missing for Initiate Conference - conference_obj : " + conference);
            return false;
        }
        String callid = conference.getCallId();
        String ele_orgid = conference.getELEOrgId();
        String ele_eartoken = conference.getELEEarToken();
        // All three checks run before they are combined, so a single log line can describe every
        // missing value at once.
        boolean is_invalid_callid = isInvalidParam(callid);
        boolean is_invalid_orgid = isInvalidParam(ele_orgid);
        boolean is_invalid_eartoken = isInvalidParam(ele_eartoken);
        if (is_invalid_callid || is_invalid_orgid || is_invalid_eartoken) {
            // userid is logged for context only and is never validated.
            LOGGER.info("Mandatory params missing for Initiate Conference - callid : " + callid + " userid : " + conference.getUserid() + " is_empty_orgid : " + (ele_orgid != null) + " is_empty_eartoken : " + (ele_eartoken != null));
            return false;
        }
        return true;
    }

    /**
     * The event is used only in the log line; the result depends on orgid and eartoken alone.
     */
    public static boolean isValidSecurityDataAPI(WmsEvent event, String orgid, String eartoken) throws Exception {
        // event.getData is reached only on the rejection path, so the event is never touched while
        // the parameters are valid.
        boolean is_invalid_orgid = isInvalidParam(orgid);
        boolean is_invalid_eartoken = isInvalidParam(eartoken);
        if (is_invalid_orgid || is_invalid_eartoken) {
            LOGGER.info(" Invalid API - API without security data - " + "callid : " + event.getData("callid") + " userid : " + event.getData("userid") + " is_empty_orgid " + (orgid != null) + " is_empty_eartoken " + (eartoken != null));
            return false;
        }
        return true;
    }

    public static boolean isValidTransferMediaAPI(ZVPRecording recObj) {
        if (recObj == null) {
            LOGGER.info(" Invalid Transfermedia API - recObj :  " + recObj);
            return false;
        }
        // getHashData returns a raw Hashtable, and the recordings are read from it under the
        // "recordingList" key.
        Hashtable data = recObj.getHashData();
        if (data == null || data.isEmpty()) {
            LOGGER.info("Invalid TransferMedia API - recording data is null " + recObj);
            return false;
        }
        // The raw cast does not check element types; each element is treated as a MediaRecording
        // only when the loop reads it.
        ArrayList<MediaRecording> recording_list = (ArrayList) data.get("recordingList");
        if (recording_list == null || recording_list.isEmpty()) {
            LOGGER.info(" Invalid Transfermedia API - recording list is null - recObj :  " + recObj);
            return false;
        }
        // Every recording must carry both an org id and an ear token; the first one lacking either
        // rejects the whole request.
        for (MediaRecording mediarecording_obj : recording_list) {
            // A recording missing either value stops the loop immediately, so later recordings are
            // not inspected.
            String orgid = mediarecording_obj.getOrgId();
            String eartoken = mediarecording_obj.getEarToken();
            boolean is_invalid_orgid = isInvalidParam(orgid);
            boolean is_invalid_eartoken = isInvalidParam(eartoken);
            if (is_invalid_orgid || is_invalid_eartoken) {
                LOGGER.info("Invalid API - API without security data - callid : " + recObj.getCallid() + " recordingid : " + mediarecording_obj.getRecordingId() + " is_empty_orgid " + (orgid != null) + " is_empty_eartoken " + (eartoken != null));
                return false;
            }
        }
        return true;
    }

    public static boolean isValidPollJobsResponse(Hashtable data) {
        try {
            // If the JOB_INFO key is absent, this is null, and validateJobHierarchy rejects it.
            Hashtable route_key_hash = (Hashtable) data.get(ZVPMediaProcessingConstants.JOB_INFO.getValue());
            validateJobHierarchy(route_key_hash);
        } catch (ZVPException e) {
            LOGGER.log(Level.SEVERE, "POLL JOBS VALIDATION : Exception while validating Poll Jobs data", e);
            return false;
        }
        return true;
    }

    /**
     * Walks route key, then job type, then the jobs table; an empty jobs table at any level
     * rejects the whole response.
     */
    private static void validateJobHierarchy(Hashtable route_key_hash) throws ZVPException {
        // Only null is rejected at this level; an empty route-key table has no job types to check
        // and is accepted.
        if (route_key_hash == null) {
            throw new ZVPException("Invalid Job Info Data");
        }
        for (Object route_key_obj : route_key_hash.keySet()) {
            Hashtable job_type_hash = (Hashtable) route_key_hash.get(route_key_obj);
            // An empty job-type table is accepted in the same way, because validateJobs is only
            // reached through an existing job type.
            for (Object job_type_obj : job_type_hash.keySet()) {
                Hashtable jobs = (Hashtable) job_type_hash.get(job_type_obj);
                validateJobs(jobs);
            }
        }
    }

    private static void validateJobs(Hashtable jobs) throws ZVPException {
        // This is where the emptiness rule applies: a job type mapped to null or to an empty table
        // rejects the response.
        if (jobs == null || jobs.isEmpty()) {
            throw new ZVPException("Invalid Jobs Data");
        }
        for (Object jobid_obj : jobs.keySet()) {
            Hashtable job_info = (Hashtable) jobs.get(jobid_obj);
            // Each job must carry its own non-empty info table before its security values are
            // read.
            if (job_info == null || job_info.isEmpty()) {
                throw new ZVPException("Invalid job info for Job Id: " + jobid_obj);
            }
            // Both values are cast to String, and isInvalidParam then rejects null, empty or blank
            // ones.
            String orgid = (String) job_info.get(ZVPMediaProcessingConstants.ORG_ID.getValue());
            String eartoken = (String) job_info.get(ZVPMediaProcessingConstants.EAR_TOKEN.getValue());
            boolean is_invalid_orgid = isInvalidParam(orgid);
            boolean is_invalid_eartoken = isInvalidParam(eartoken);
            if (is_invalid_orgid || is_invalid_eartoken) {
                throw new ZVPException("Security params missing for Poll Jobs response - "
                        + "is_empty_orgid : " + (orgid != null)
                        + " is_empty_eartoken : " + (eartoken != null));
            }
        }
    }

    /**
     * This is public, so callers outside this class can share the same definition of a missing
     * parameter.
     */
    public static boolean isInvalidParam(String param) {
        // Whitespace-only counts as missing, so "  " is invalid just like null or an empty string.
        return param == null || param.trim().isEmpty();
    }
}
