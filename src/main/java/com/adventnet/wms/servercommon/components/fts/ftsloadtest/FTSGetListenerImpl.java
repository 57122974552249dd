package com.adventnet.wms.servercommon.components.fts.ftsloadtest;

import com.adventnet.wms.servercommon.components.fs.FTSGetListener;

/**
 * The load test's FTGetListener: it lets every transfer through and logs each step, as the file system's does.
 */
public class FTSGetListenerImpl extends FTSGetListener
{
}
