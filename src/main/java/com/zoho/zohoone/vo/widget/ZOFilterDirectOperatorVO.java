/*
 * A filter operator that also records a value group count and whether several values are allowed.
 * The constructor sets all three values through the setters.
 */
package com.zoho.zohoone.vo.widget;

public class ZOFilterDirectOperatorVO extends ZOFilterOperatorVO
{
	private int valueGroupCount;
	private boolean isMultipleValuesAllowed;
	
	public ZOFilterDirectOperatorVO(String operatorId,int valueGroupCount, boolean isMultipleValuesAllowed) 
	{
		// The parent's setter is protected, so only subclasses and package members can assign the
		// operator id.
		super.setOperatorId(operatorId);
		this.setValueGroupCount(valueGroupCount);
		this.setMultipleValuesAllowed(isMultipleValuesAllowed);
	}

	public int getValueGroupCount()
	{
		return valueGroupCount;
	}

	public ZOFilterDirectOperatorVO setValueGroupCount(int valueGroupCount)
	{
		this.valueGroupCount = valueGroupCount;
		return this;
	}

	public boolean isMultipleValuesAllowed()
	{
		return isMultipleValuesAllowed;
	}

	public ZOFilterDirectOperatorVO setMultipleValuesAllowed(boolean isMultipleValuesAllowed)
	{
		this.isMultipleValuesAllowed = isMultipleValuesAllowed;
		return this;
	}
}
