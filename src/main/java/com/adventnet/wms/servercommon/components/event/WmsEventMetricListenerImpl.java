package com.adventnet.wms.servercommon.components.event;

import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.common.WmsEventListener;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import com.adventnet.wms.servercommon.stats.influx.conf.StatsConf;

/**
 * Counts the stages events go through in the "wms_events_usage" stats
 * (cluster, operation, stage, task manager, engine, task), while WMS event stats are enabled.
 */
public class WmsEventMetricListenerImpl implements WmsEventListener
{
	@Override
	public void onTrack(WmsEvent event, String stage)
	{
		if (!StatsConf.isWmsEventStatsEnabled())
		{
			return;
		}
		StatsDB.addData("wms_events_usage", DC.getCluster(), event.getOpr(), stage, event.getManager(), event.getTaskEngine(), event.getTaskName(), 1);
	}
}
