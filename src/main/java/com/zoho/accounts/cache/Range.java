package com.zoho.accounts.cache;

/**
 * A range of key hashes (start to end, both included) that a cache node serves.
 */
public class Range
{
	final long start;
	final long end;

	public Range(long start, long end)
	{
		this.start = start;
		this.end = end;
	}

	public boolean isInRange(long hash)
	{
		return hash >= start && hash <= end;
	}

	@Override
	public String toString()
	{
		return start + "-" + end;
	}
}
