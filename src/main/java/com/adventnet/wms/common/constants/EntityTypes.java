package com.adventnet.wms.common.constants;

/**
 * The kind of entity a chat belongs to; a chat context sends it as its name. No file here names one.
 */
public enum EntityTypes
{
}
