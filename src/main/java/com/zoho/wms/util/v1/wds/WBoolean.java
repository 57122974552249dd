/*
 * Boolean WDS value, type code 6: WDSUtil writes a header of body length 1 followed by one byte,
 * and reads any nonzero byte back as true. It has no slots, so release frees nothing.
 */
package com.zoho.wms.util.v1.wds;

import com.zoho.wms.util.v1.bbpool.WByteBuffer;

public class WBoolean extends AbsCustomDataStructure
{
	public static final int TYPE = 6;

	private boolean value;

	public WBoolean(boolean value)
	{
		this.value = value;
	}

	/**
	 * Reads the value from its WDS form.
	 */
	public WBoolean(WByteBuffer bb)
	{
		// A buffer holding any other type fails this cast, and a null header (-1) fails on the
		// field read.
		this.value = ((WBoolean) WDSUtil.getObject(bb)).value;
	}

	public boolean getBoolean()
	{
		return value;
	}

	public boolean getBool()
	{
		return value;
	}

	public void setBool(boolean value)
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
		return obj instanceof WBoolean && java.util.Objects.equals(value, ((WBoolean) obj).value);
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
