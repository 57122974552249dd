package com.adventnet.wms.servercommon.grid.ar;

import java.util.Hashtable;
import java.util.Map;

/**
 * A part of a server that moves its state to the node taking over in an active replacement, registered with
 * ARManager.registerModule: init on both nodes (serverMode 1 the replaced node, 2 the node taking over), then on the
 * replaced node prepare and perform, each ending in ARManager.updateStatus (100 prepared, 101 not; 200 performed, 201
 * not), and onComplete once the replacement is complete. Execution type 1 takes the steps beside the other modules',
 * 2 one after another.
 */
public interface ARModule
{
	public boolean init(int serverMode);

	public void prepare();

	public void perform();

	public void abort();

	public void onComplete(int serverMode);

	public Map<String, String> getProgress();

	public int getExecutionType();

	public int getModuleId();

	public String getModuleName();

	public Hashtable<String, Object> getStatus(int serverMode);

	public Hashtable<String, Object> getDetailedStatus(int serverMode);

	public long getMaximumPrepareTime();

	public long getMaximumPerformTime();
}
