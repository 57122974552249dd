package com.adventnet.wms.api;

import com.adventnet.wms.common.zvp.recording.MediaConverter;

import java.util.Hashtable;

/**
 * Default error callbacks. Every method is empty, so an error is dropped with no log unless a
 * subclass overrides it. The errorcode is a primitive int and is never null.
 */
public class NRSErrorHandler {

    /**
     * Called when client receives HandleConferenceError call back is received.
     *
     * @param callid call id of the conference
     * @param errorcode Code represent the actual error
     * @param details
     */
    public void handleConferenceError(String callid, int errorcode, Hashtable details) {
    }

    /**
     * Called when client receives HandleStreamingError call back is received.
     *
     * @param callid call id of the conference
     * @param errorcode Code represent the actual error
     * @param details
     */
    public void handleStreamingError(String callid, int errorcode, Hashtable details) {
    }

    /**
     * Called when client receives HandleArchivingError call back is received.
     *
     * @param callid call id of the conference
     * @param errorcode Code represent the actual error
     * @param details
     */
    public void handleArchivingError(String callid, int errorcode, Hashtable details) {
    }

    /**
     * Called when client receives HandleFileConversionError call back is
     * received.
     *
     * @param callid
     * @param errorcode
     * @param mediaconverter
     */
    public void handleFileConversionError(String callid, int errorcode, MediaConverter mediaconverter) {
    }

}
