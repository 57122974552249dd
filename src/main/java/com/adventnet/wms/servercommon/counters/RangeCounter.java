package com.adventnet.wms.servercommon.counters;

import java.util.Hashtable;

/**
 * The range counter of com.adventnet.wms.common.counters, under the name the server classes use,
 * with the range type of their stat definitions: 1 for ranges that double from min to max, any
 * other value for steps of min.
 */
public class RangeCounter extends com.adventnet.wms.common.counters.RangeCounter
{
	public RangeCounter(long min, long max)
	{
		super(min, max, false);
	}

	public RangeCounter(long min, long max, int rangeDataType, boolean highPrecision)
	{
		super(bounds(min, max, rangeDataType == 1), highPrecision);
	}

	/**
	 * The counts by range, keyed by the range's upper bound ("inf" above max).
	 */
	public Hashtable getHash()
	{
		Hashtable hash = new Hashtable();
		for(Object range : getSpread())
		{
			hash.put(((Hashtable) range).get("re"), ((Hashtable) range).get("count"));
		}
		return hash;
	}
}
