package com.adventnet.wms.api.callback.wrappers;

import java.util.Hashtable;

/**
 * The details of a chat that a chat callback carries.
 */
public class ChatMeta {

    private final Hashtable details;

    public ChatMeta(Hashtable details) {
        this.details = details;
    }

    public Object get(String key) {
        return details.get(key);
    }

    public Hashtable getDetails() {
        return details;
    }
}
