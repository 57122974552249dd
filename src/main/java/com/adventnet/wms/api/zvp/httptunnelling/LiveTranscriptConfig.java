/*
 * Holds a live-transcription media feature: a transcriber plus an optional API token and extra
 * info. getDetails turns these into the nested table that ChannelBuilder.addLiveTranscriptConfig
 * stores under live_transcript_config. Every getDetails call builds new tables from the fields'
 * current values.
 */
package com.adventnet.wms.api.zvp.httptunnelling;

import com.adventnet.wms.api.MediaFeature;
import com.adventnet.wms.common.util.ZVPConstants;

import java.util.Hashtable;
import java.util.Map;

public class LiveTranscriptConfig extends MediaFeature {
    private static final String MEDIA_FEATURE_ID = "live_transcript";
    ZVPConstants.Transcriber transcriber;
    String apiToken;
    Hashtable additionalInfo;

    public LiveTranscriptConfig(ZVPConstants.Transcriber transcriber){
        super();
        this.transcriber = transcriber;
    }

    public LiveTranscriptConfig(ZVPConstants.Transcriber transcriber, String apiToken){
        this.transcriber = transcriber;
        this.apiToken = apiToken;
    }

    public String getTranscriber(){
        // transcriber must be non-null, both here and in getDetails, or a NullPointerException is
        // thrown.
        return transcriber.getTranscriberName();
    }

    public void setApiToken(String apiToken){
        this.apiToken = apiToken;
    }

    public String getApiToken(){
        return this.apiToken;
    }

    public void setAdditionalInfo(Hashtable additionalInfo){
        this.additionalInfo = additionalInfo;
    }

    public Hashtable getAdditionalInfo(){
        return this.additionalInfo;
    }

    /**
     * This guards Hashtable.put, which throws on null values, so an unset api token or additional
     * info is simply left out.
     */
    private static void addIfNotNull(Map table,String key,Object value){
        if (value != null){
            table.put(key,value);
        }
    }

    @Override
    public Hashtable getDetails(){
        Hashtable transcriberDetails = new Hashtable();
        addIfNotNull(transcriberDetails,"transcriber",transcriber.getTranscriberName());
        addIfNotNull(transcriberDetails,"api_token",apiToken);
        addIfNotNull(transcriberDetails,"additional_info",additionalInfo);

        Hashtable details = new Hashtable();
        // The outer table holds the type code, the transcriber table under details, and the fixed
        // id live_transcript.
        details.put("type",8);
        details.put("details",transcriberDetails);
        details.put("media_feature_id", MEDIA_FEATURE_ID);

        return details;
    }

}
