package com.adventnet.wms.servercommon.components.fts.ftsloadtest;

import com.adventnet.wms.servercommon.components.fs.FTSPutListener;

/**
 * The load test's FTPutListener: it lets every transfer through and logs each step, as the file system's does.
 */
public class FTSPutListenerImpl extends FTSPutListener
{
}
