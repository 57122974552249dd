/*
 * Long WDS value, type code 5: WDSUtil writes a header of body length 8 and the long. A plain Long
 * takes code 10 and reads back as Long.
 */
package com.zoho.wms.util.v1.wds;

import com.zoho.wms.util.v1.bbpool.WByteBuffer;

public class WLong extends AbsCustomDataStructure
{
	public static final int TYPE = 5;

	private long value;

	public WLong(long value)
	{
		this.value = value;
	}

	/**
	 * Reads the value from its WDS form.
	 */
	public WLong(WByteBuffer bb)
	{
		// A buffer of any other type fails this cast.
		this.value = ((WLong) WDSUtil.getObject(bb)).value;
	}

	public long getLong()
	{
		return value;
	}

	public void setLong(long value)
	{
		this.value = value;
	}

	@Override
	public int getType()
	{
		return TYPE;
	}

	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof WLong && java.util.Objects.equals(value, ((WLong) obj).value);
	}

	@Override
	public int hashCode()
	{
		return java.util.Objects.hashCode(value);
	}

	@Override
	public String toString()
	{
		return String.valueOf(value);
	}
}
