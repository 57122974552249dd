/*
 * Lists the widget filter operators, each wrapping a ZOFilterDirectOperatorVO that records its
 * name, how many strings form one value group, and whether several groups are allowed. The
 * constructors chain down to the two-argument one, so a bare constant gets (1, false), IN(true)
 * gets (1, true) and BETWEEN(2) gets (2, false).
 */
package com.zoho.zohoone.widget;

import com.adventnet.iam.IAMUtil;
import com.zoho.zohoone.vo.widget.ZOFilterDirectOperatorVO;
import com.zoho.zohoone.vo.widget.ZOFilterOperatorVO;

/**
 * Operators usable in widget filters.
 */
public enum ZOFilterOperator
{
	IS, IS_NOT, IN(true), NOT_IN(true), BETWEEN(2), NOT_BETWEEN(2), BETWEEN_MULTIPLE(2, true), NOT_BETWEEN_MULTIPLE(2, true), GREATER_THAN(2), GREATER_THAN_EQUAL(2), LESSER_THAN(2), LESSER_THAN_EQUAL(2),
	CONTAINS, NOT_CONTAINS, STARTS_WITH, NOT_STARTS_WITH, ENDS_WITH, NOT_ENDS_WITH, LIKE, NOT_LIKE;
	
	private final ZOFilterOperatorVO operator;
	
	private ZOFilterOperator() {
		this(false);
	}
	private ZOFilterOperator(boolean multipleValuesAllowed) {
		this(1, multipleValuesAllowed);
	}
	private ZOFilterOperator(int valueGroupCount) {
		this(valueGroupCount, false);
	}
	private ZOFilterOperator(int valueGroupCount, boolean multipleValuesAllowed) {
		this.operator = new ZOFilterDirectOperatorVO(name(), valueGroupCount, multipleValuesAllowed);
	}
	
	public ZOFilterOperatorVO getOperator() {
		return this.operator;
	}
	
	public boolean isMultipleValuesSupported() {
		// The cast holds because the only constructor that assigns the field stores a
		// ZOFilterDirectOperatorVO.
		ZOFilterDirectOperatorVO filterOperator = (ZOFilterDirectOperatorVO) this.operator;
		return filterOperator.isMultipleValuesAllowed();
	}
	
	public int getValueGroupCount() {
		ZOFilterDirectOperatorVO filterOperator = (ZOFilterDirectOperatorVO) this.operator;
		return filterOperator.getValueGroupCount();
	}
	
	public static ZOFilterOperator getInstanceById(String operatorId) 
	{
		if (! IAMUtil.isValid(operatorId) )
		{
			return null;
		}
		// Matching ignores case through toUpperCase, so "not_in" gives NOT_IN; a name with no
		// constant makes valueOf throw IllegalArgumentException.
		return ZOFilterOperator.valueOf(operatorId.toUpperCase());
	}
}
