package com.zoho.logs.logclient.v2.json;

import java.util.LinkedHashMap;

/**
 * Stand-in for the log service client's record type (the library cannot be had): an ordered map
 * of field name to value.
 */
public class ZLMap extends LinkedHashMap<String, Object>
{
}
