/*
 * Describes a media feature of type 1, whose details table holds that type plus the inherited
 * layout details only when they are set.
 */
package com.adventnet.wms.api;

import java.util.Hashtable;

public class Stream extends MediaFeature {

    public Stream() {
        this.mediatype = 1;
    }

    @Override
    public Hashtable getDetails() {
        Hashtable mediadetails = new Hashtable();
        mediadetails.put("type", mediatype);
        if(this.layout_details != null){
            mediadetails.put("layout_details", this.layout_details);
        }
        return mediadetails;
    }

}
