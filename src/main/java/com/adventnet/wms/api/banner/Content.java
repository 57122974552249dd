package com.adventnet.wms.api.banner;

/**
 * What a banner shows: its data as stored, one content serving any number of banners.
 */
public class Content {

    private final String data;

    public Content(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
