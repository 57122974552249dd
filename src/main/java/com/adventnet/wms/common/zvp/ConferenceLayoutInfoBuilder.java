/*
 * Collects the values for a ConferenceLayoutInfo through chained setters that each return this,
 * then build hands them to the package-private constructor. Any size left unset stays 0. Layouts
 * accumulate in a map keyed first by the mode string and then by the participant count string.
 */
package com.adventnet.wms.common.zvp;

import java.util.HashMap;
import java.util.Map;

public class ConferenceLayoutInfoBuilder {
    
    private int outputwidth;
    private int outputheight;
    private int nametagfontsize;
    private int nametagpaddingsize;
    private int videomuteiconwidth;
    private int videomuteiconheight;
    private int audiomuteiconwidth;
    private int audiomuteiconheight;
    
    private Map<String, Map<String, Layout>> layoutsMap = new HashMap<>();

    public ConferenceLayoutInfoBuilder setOutputWidth(int outputwidth) {
        this.outputwidth = outputwidth;
        return this;
        }
    
    public ConferenceLayoutInfoBuilder setOutputHeight(int outputheight) {
        this.outputheight = outputheight;
        return this;
        }

    public ConferenceLayoutInfoBuilder setNameTagFontSize(int nametagfontsize) {
        this.nametagfontsize = nametagfontsize;
        return this;
        }

    public ConferenceLayoutInfoBuilder setNameTagPaddingSize(int nametagpaddingsize) {
        this.nametagpaddingsize = nametagpaddingsize;
        return this;
        }

    public ConferenceLayoutInfoBuilder setVideoMuteIconSize(int videomuteiconwidth,int videomuteiconheight) {
        this.videomuteiconwidth = videomuteiconwidth;
        this.videomuteiconheight = videomuteiconheight;
        return this;
        }
    
    public ConferenceLayoutInfoBuilder setAudioMuteIconSize(int audiomuteiconwidth,int audiomuteiconheight) {
        this.audiomuteiconwidth = audiomuteiconwidth;
        this.audiomuteiconheight = audiomuteiconheight;
        return this;
        }

    /**
     * Reuses the inner map for the mode or starts a new one, so setting the same mode and count
     * again replaces the earlier layout.
     */
    public ConferenceLayoutInfoBuilder setLayout(ZVPConferenceMode mode,int participantcount,Layout zvplayout) {
        Map<String,Layout> mp = null;
        if(layoutsMap.containsKey(mode.toString())){
            mp = layoutsMap.get(mode.toString());
            }else{
                mp = new HashMap<>();
            }
        mp.put(participantcount+"",zvplayout);
        layoutsMap.put(mode.toString(), mp);
        return this;
        }
    
    /**
     * The same layouts map is passed, not a copy, so two build calls share one map, and a
     * setLayout call after build changes instances already built.
     */
    public ConferenceLayoutInfo build(){
        return new ConferenceLayoutInfo(this.outputwidth,this.outputheight,this.nametagfontsize,this.nametagpaddingsize,
            this.videomuteiconwidth,this.videomuteiconheight,this.audiomuteiconwidth,this.audiomuteiconheight,this.layoutsMap);
        }
    
}
