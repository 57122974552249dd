/*
 * LinkedHashMap in insertion order that drops its oldest entry whenever a put pushes its size past
 * the given maximum.
 */
package com.zoho.acs.api.common;

import java.util.LinkedHashMap;
import java.util.Map;

public class ACSFixedMap<K, V> extends LinkedHashMap<K, V>
{
    private int max_size;
    
    public ACSFixedMap(final int maxsize) {
        super(maxsize + 1, 1.1f);
        this.max_size = 16;
        this.max_size = maxsize;
    }
    
    @Override
    protected boolean removeEldestEntry(final Map.Entry entry) {
        // LinkedHashMap checks this after each insertion, so the size settles at max_size.
        return this.size() > this.max_size;
    }
}
