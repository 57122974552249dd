/*
 * String WDS value, type code 3. Its body is the UTF-8 bytes, so the header's length counts bytes,
 * not chars, and must stay within 0xFFFFFF.
 */
package com.zoho.wms.util.v1.wds;

import com.zoho.wms.util.v1.bbpool.WByteBuffer;

public class WString extends AbsCustomDataStructure
{
	public static final int TYPE = 3;

	private String value;

	public WString(String value)
	{
		this.value = value;
	}

	/**
	 * Reads the value from its WDS form.
	 */
	public WString(WByteBuffer bb)
	{
		// Only a buffer holding type 3 passes this cast.
		this.value = ((WString) WDSUtil.getObject(bb)).value;
	}

	public String getString()
	{
		return value;
	}

	public void setString(String value)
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
		return obj instanceof WString && java.util.Objects.equals(value, ((WString) obj).value);
	}

	@Override
	public int hashCode()
	{
		return java.util.Objects.hashCode(value);
	}

	@Override
	public String toString()
	{
		// String.valueOf gives the text null when no string is set.
		return String.valueOf(value);
	}
}
