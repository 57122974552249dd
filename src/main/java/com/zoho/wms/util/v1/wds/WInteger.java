/*
 * Int WDS value, type code 4: WDSUtil writes a header of body length 4 and the int in big-endian
 * order. A plain Integer is written with code 9 instead and reads back as Integer.
 */
package com.zoho.wms.util.v1.wds;

import com.zoho.wms.util.v1.bbpool.WByteBuffer;

public class WInteger extends AbsCustomDataStructure
{
	public static final int TYPE = 4;

	private int value;

	public WInteger(int value)
	{
		this.value = value;
	}

	/**
	 * Reads the value from its WDS form.
	 */
	public WInteger(WByteBuffer bb)
	{
		// Only a buffer holding type 4 passes this cast.
		this.value = ((WInteger) WDSUtil.getObject(bb)).value;
	}

	public int getInt()
	{
		return value;
	}

	public void setInt(int value)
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
		return obj instanceof WInteger && java.util.Objects.equals(value, ((WInteger) obj).value);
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
