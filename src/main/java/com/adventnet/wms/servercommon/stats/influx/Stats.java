/*
 * Base for queued stats items, each holding a time key and dispatched by the uploader thread.
 */
package com.adventnet.wms.servercommon.stats.influx;

abstract class Stats {

	protected long timeKey;
	
	protected abstract void dispatch();

}
