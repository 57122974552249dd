package com.adventnet.wms.common.counters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicLongArray;

/**
 * Counts values into ranges between min and max. The upper bounds of the ranges start at min and
 * double until max: min 10 and max 100 give the ranges up to 10, 20, 40, 80 and 100, and one more,
 * "inf", for the values above max. With high precision every value is also kept, so that
 * getPercentageRange gives exact percentiles.
 */
public class RangeCounter
{
	/**
	 * The percentiles reported by getPercentageRange.
	 */
	private static final double[] PERCENTILES = {0.5, 0.75, 0.9, 0.95, 0.99};

	private final long[] bounds;
	private volatile AtomicLongArray counts;
	private final boolean highPrecision;
	private ArrayList<Long> values = new ArrayList<Long>();

	public RangeCounter(long min, long max, boolean highPrecision)
	{
		this(bounds(min, max, true), highPrecision);
	}

	protected RangeCounter(long[] bounds, boolean highPrecision)
	{
		this.bounds = bounds;
		this.counts = new AtomicLongArray(bounds.length + 1);
		this.highPrecision = highPrecision;
	}

	/**
	 * The upper bounds from min to max: doubling when exponential, else steps of min.
	 */
	protected static long[] bounds(long min, long max, boolean exponential)
	{
		min = Math.max(1, min);
		ArrayList<Long> list = new ArrayList<Long>();
		for(long bound = min; bound < max; bound = exponential ? bound * 2 : bound + min)
		{
			list.add(bound);
		}
		list.add(Math.max(min, max));
		long[] bounds = new long[list.size()];
		for(int i = 0; i < bounds.length; i++)
		{
			bounds[i] = list.get(i);
		}
		return bounds;
	}

	public void add(long value)
	{
		int index = Arrays.binarySearch(bounds, value);
		counts.incrementAndGet(index >= 0 ? index : -index - 1);
		if(highPrecision)
		{
			synchronized(this)
			{
				values.add(value);
			}
		}
	}

	/**
	 * One table per range, in order: "re" the range's upper bound ("inf" above max) and "count" the
	 * values counted in it.
	 */
	public ArrayList getSpread()
	{
		ArrayList spread = new ArrayList();
		for(int i = 0; i <= bounds.length; i++)
		{
			Hashtable range = new Hashtable();
			range.put("re", i < bounds.length ? Long.toString(bounds[i]) : "inf");
			range.put("count", counts.get(i));
			spread.add(range);
		}
		return spread;
	}

	/**
	 * The value at each of the 50th, 75th, 90th, 95th and 99th percentiles: exact with high
	 * precision, else the upper bound of the range the percentile falls in. Empty when nothing was
	 * added.
	 */
	public LinkedHashMap<Double, Long> getPercentageRange()
	{
		LinkedHashMap<Double, Long> range = new LinkedHashMap<Double, Long>();
		if(highPrecision)
		{
			long[] sorted;
			synchronized(this)
			{
				sorted = new long[values.size()];
				for(int i = 0; i < sorted.length; i++)
				{
					sorted[i] = values.get(i);
				}
			}
			Arrays.sort(sorted);
			for(double percentile : PERCENTILES)
			{
				if(sorted.length > 0)
				{
					range.put(percentile, sorted[(int) Math.ceil(percentile * sorted.length) - 1]);
				}
			}
			return range;
		}
		long total = 0;
		for(int i = 0; i < counts.length(); i++)
		{
			total += counts.get(i);
		}
		for(double percentile : PERCENTILES)
		{
			long seen = 0;
			for(int i = 0; total > 0 && i < counts.length(); i++)
			{
				seen += counts.get(i);
				if(seen >= Math.ceil(percentile * total))
				{
					range.put(percentile, bounds[Math.min(i, bounds.length - 1)]);
					break;
				}
			}
		}
		return range;
	}

	public synchronized void reset()
	{
		counts = new AtomicLongArray(bounds.length + 1);
		values = new ArrayList<Long>();
	}
}
