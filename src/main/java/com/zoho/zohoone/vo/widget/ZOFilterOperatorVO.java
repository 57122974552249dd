/*
 * A base filter operator holding only an operator id, which subclasses assign through the
 * protected setter.
 */
package com.zoho.zohoone.vo.widget;

public class ZOFilterOperatorVO
{
	private String operatorId;

	public String getOperatorId()
	{
		return operatorId;
	}

	protected ZOFilterOperatorVO setOperatorId(String operatorId)
	{
		this.operatorId = operatorId;
		return this;
	}
}
