/*
 * Holds an output video size, name tag font and padding sizes, the sizes of the video-mute and
 * audio-mute icons, and Layout objects chosen by conference mode and participant count. Instances
 * come from ConferenceLayoutInfoBuilder, since the constructor is package-private, either directly
 * or through parse. toJSONString writes everything as nested JSON under "resources" and "layouts",
 * and parse reads that same shape back through the builder. Both wrap any failure in ZVPException.
 */
package com.adventnet.wms.common.zvp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ConferenceLayoutInfo {
    
    private int outputwidth;
    private int outputheight;
    private int nametagfontsize;
    private int nametagpaddingsize;
    private int videomuteiconwidth;
    private int videomuteiconheight;
    private int audiomuteiconwidth;
    private int audiomuteiconheight;
    
    private static final String LAYOUTS = "layouts";
    private static final String RESOURCES = "resources";
    
    private static final String VIDEO_RESOLUTION = "VideoResolution";
    private static final String TEXT = "Text";
    private static final String NAME_TAG = "NameTag";
    private static final String FONT_SIZE = "font_size";
    private static final String PADDING_SIZE = "padding_size";
    private static final String ICONS = "Icons";
    private static final String VIDEO_MUTE = "videomute";
    private static final String AUDIO_MUTE = "audiomute";
    
    private static final String WIDTH = "width";
    private static final String HEIGHT = "height";
    
    /**
     * The outer key is the mode's toString() and the inner key is the participant count as a
     * decimal string, so a count of 4 is stored under "4". The constructor replaces this empty map
     * with the builder's map.
     */
    private Map<String, Map<String, Layout>> layoutsMap = new HashMap<>();
    
    ConferenceLayoutInfo(
        int outputwidth,
        int outputheight,
        int nametagfontsize,
        int nametagpaddingsize, 
        int videomuteiconwidth,
        int videomuteiconheight,
        int audiomuteiconwidth,
        int audiomuteiconheight,
        Map<String, Map<String, Layout>> layoutsMap
    )     {
        this.outputwidth = outputwidth;
        this.outputheight = outputheight;
        this.nametagfontsize = nametagfontsize;
        this.nametagpaddingsize = nametagpaddingsize;
        this.videomuteiconwidth = videomuteiconwidth;
        this.videomuteiconheight = videomuteiconheight;
        this.audiomuteiconwidth = audiomuteiconwidth;
        this.audiomuteiconheight = audiomuteiconheight;
        // The builder's map is kept by reference, not copied, so later setLayout calls on the same
        // builder also change this object's layouts.
        this.layoutsMap = layoutsMap;
        }
    
    
    public int getOutputWidth() {
        return outputwidth;
    }
    public int getOutputHeight() {
        return outputheight;
    }
    public int getNameTagFontSize() {
        return nametagfontsize;
    }
    public int getNameTagPaddingSize() {
        return nametagpaddingsize;
    }
    public int getVideoMuteIconWidth() {
        return videomuteiconwidth;
    }
    public int getVideoMuteIconHeight() {
        return videomuteiconheight;
    }
    public int getAudioMuteIconWidth() {
        return audiomuteiconwidth;
        }
    public int getAudioMuteIconHeight() {
        return audiomuteiconheight;
        }
    public Layout getLayout(ZVPConferenceMode mode,int participantcount){
        // A mode with no layouts gives a null inner map and a NullPointerException on the next
        // line; a known mode with an unknown count returns null.
        Map<String,Layout> participantCountMap= layoutsMap.get(mode.toString());
        // participantcount+"" builds the same decimal key that setLayout stores, so 3 looks up
        // "3".
        return participantCountMap.get(participantcount+"");
        }
    /**
     * Output shape:
     * {"resources":{"VideoResolution":{width,height},"Text":{"NameTag":{font_size,padding_size}},"Icons":{"videomute":{width,height},"audiomute":{width,height}}},"layouts":{mode:{count:layout}}}.
     */
    public String toJSONString()throws ZVPException {
        try {
            JSONObject mainJson = new JSONObject();
            JSONObject resourceJson = new JSONObject();
            JSONObject videoResolutionJson = new JSONObject();
            videoResolutionJson.put(WIDTH, this.outputwidth);
            videoResolutionJson.put(HEIGHT, this.outputheight);
            resourceJson.put(VIDEO_RESOLUTION, videoResolutionJson);
            JSONObject textJson = new JSONObject();
            JSONObject nameTagJson = new JSONObject();
            nameTagJson.put(FONT_SIZE, this.nametagfontsize);
            nameTagJson.put(PADDING_SIZE,this.nametagpaddingsize);
            textJson.put(NAME_TAG,nameTagJson);
            resourceJson.put(TEXT, textJson);
            JSONObject iconsJson = new JSONObject();
            JSONObject videoMuteJson = new JSONObject();
            videoMuteJson.put(WIDTH, this.videomuteiconwidth);
            videoMuteJson.put(HEIGHT, this.videomuteiconheight);
            iconsJson.put(VIDEO_MUTE, videoMuteJson);
            JSONObject audioMuteJson = new JSONObject();
            audioMuteJson.put(WIDTH, this.audiomuteiconwidth);
            audioMuteJson.put(HEIGHT, this.audiomuteiconheight);
            iconsJson.put(AUDIO_MUTE, audioMuteJson);
            resourceJson.put(ICONS, iconsJson);
            mainJson.put(RESOURCES,resourceJson);
            
            JSONObject layoutsJson = new JSONObject();
            // Each layout's JSON from Layout.toJSON is nested under its mode and count keys
            // exactly as they are stored, which is the shape parse reads back.
            for(String mode:layoutsMap.keySet()){
                Map<String,Layout> participantCountMap = layoutsMap.get(mode);
                JSONObject modeJson = new JSONObject();
                for(String participantCount:participantCountMap.keySet()){
                    Layout zvplayout = participantCountMap.get(participantCount);
                    JSONObject layoutJson = zvplayout.toJSON();
                    modeJson.put(participantCount,layoutJson);
                    }
                layoutsJson.put(mode, modeJson);
                }
            mainJson.put(LAYOUTS,layoutsJson);
            return mainJson.toString();
        }catch (Exception e) {
            throw new ZVPException(e);
        }
    }
    public static ConferenceLayoutInfo parse(String conferenceLayoutInfoStr)throws ZVPException  {
        try {
            // getJSONObject and getInt throw when a key is missing or has the wrong type, so every
            // resource entry is required; the catch below wraps that failure.
            JSONObject mainJson = new JSONObject(conferenceLayoutInfoStr); 
            JSONObject resourcesJson = mainJson.getJSONObject(RESOURCES);
            JSONObject videoResolutionJson = resourcesJson.getJSONObject(VIDEO_RESOLUTION);
            JSONObject textJson = resourcesJson.getJSONObject(TEXT);
            JSONObject nameTagJson = textJson.getJSONObject(NAME_TAG);
            JSONObject iconsJson = resourcesJson.getJSONObject(ICONS);
            JSONObject videoMuteJson = iconsJson.getJSONObject(VIDEO_MUTE);
            JSONObject audioMuteJson = iconsJson.getJSONObject(AUDIO_MUTE);
            
            ConferenceLayoutInfoBuilder conferenceLayoutInfoBuilder = new ConferenceLayoutInfoBuilder()
                                                                        .setOutputWidth(videoResolutionJson.getInt(WIDTH))
                                                                        .setOutputHeight(videoResolutionJson.getInt(HEIGHT))
                                                                        .setNameTagFontSize(nameTagJson.getInt(FONT_SIZE))
                                                                        .setNameTagPaddingSize(nameTagJson.getInt(PADDING_SIZE))
                                                                        .setVideoMuteIconSize(videoMuteJson.getInt(WIDTH),videoMuteJson.getInt(HEIGHT))
                                                                        .setAudioMuteIconSize(audioMuteJson.getInt(WIDTH), audioMuteJson.getInt(HEIGHT));
            // "layouts" must be present but may be empty, which gives an instance with no layouts.
            JSONObject layoutsJson = mainJson.getJSONObject(LAYOUTS);
            for(String mode:layoutsJson.keySet()){
                JSONObject modeJson = layoutsJson.getJSONObject(mode);
                for(String participantCount : modeJson.keySet()){
                    JSONObject layoutJson = modeJson.getJSONObject(participantCount);
                    Layout layout = Layout.parse(layoutJson);
                    // valueOf needs the mode key to be an exact constant name and parseInt needs a
                    // decimal key, so "05" is stored back under "5"; an unknown mode throws
                    // IllegalArgumentException, which also ends up as a ZVPException.
                    conferenceLayoutInfoBuilder.setLayout(ZVPConferenceMode.valueOf(mode), Integer.parseInt(participantCount), layout);
                    }
                }
            return conferenceLayoutInfoBuilder.build();
        }catch (Exception e) {
            throw new ZVPException(e);
        }
    }

    
}
