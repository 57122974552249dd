/*
 * Holds one name and value pair of strings, set in the constructor and never changed afterwards,
 * read back through the two getters.
 */
package com.adventnet.wms.nioclient.http;

/**
 * A name/value pair, as taken by HttpRequest.addHeader(ArrayList).
 */
public class KeyValueProp {

    private String name;
    private String value;

    public KeyValueProp(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
