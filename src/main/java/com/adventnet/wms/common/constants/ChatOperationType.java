package com.adventnet.wms.common.constants;

/**
 * The chat operation a ChatletHandler validates. No file here names one.
 */
public enum ChatOperationType
{
}
