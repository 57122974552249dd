/*
 * Answers a CLI info request by its opr parameter: status gives network and error stats, statkeys
 * lists stat keys, and data gives the stored stats for the statkey parameter. Any other or missing
 * opr returns an empty table.
 */
package com.adventnet.wms.servercommon.stats.influx;

import com.adventnet.wms.servercommon.runtime.WmsRuntime;

import java.util.Hashtable;

public class StatsCLIRuntime extends WmsRuntime {

	@Override
	public Hashtable getInfo(Hashtable params) {

		String opr = "" + params.get("opr");
		Hashtable details = new Hashtable();
		if (opr.equals("status")) {
			details.put("Network Status", StatsDispatchManager.getNetworkStats());
			details.put("Error Details", StatsDispatchManager.getErrorStats());
		} else if (opr.equals("statkeys")) {
			details.put("StatKeys", StatsDB.getStatKeys());
		} else if (opr.equals("data")) {
			String statkey = "" + params.get("statkey");
			details.put("statkey", StatsDB.getStats(statkey));
		}
		return details;
	}	

}
