package com.zoho.accounts;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The unique-id ranges that this agent has taken from the identity server; cleared when the
 * server tells the agents to take new ones.
 */
public class ZIDValidator {

    static final Map<String, ZIDRange> SEQUENCES = new ConcurrentHashMap<String, ZIDRange>();

    public static void clearUniqueIdSequences() {
        SEQUENCES.clear();
    }
}
