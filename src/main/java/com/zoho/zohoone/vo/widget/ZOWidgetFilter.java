/*
 * Holds one widget filter (an id, a ZOFilterOperator, an optional value unit and relative column)
 * and keeps its values in a single flat string list whose layout depends on the operator. For
 * operators with a value group count of 2, the list holds from/to pairs back to back, so pair i
 * sits at slots 2i and 2i+1; other operators use one slot per value. Each value accessor first
 * checks the operator's group count and multiple-values flag, and whether a relative column is
 * set, and throws UNSUPPORTED_OPERATION when the requested shape does not match. The JSON
 * constructor parses the comma-joined form that toJSONObject writes back.
 */
package com.zoho.zohoone.vo.widget;

import com.adventnet.iam.IAMUtil;
import com.zoho.zohoone.ZODUtil;
import com.zoho.zohoone.ZohoOneException;
import com.zoho.zohoone.vo.ZODResourceObject;
import com.zoho.zohoone.widget.ZOFilterOperator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Filter applied to widget data.
 */

public class ZOWidgetFilter extends ZODResourceObject
{
	private String filterId;
	private ZOFilterOperator filterOperator;
	/**
	 * Flat value storage whose slots are read according to filterOperator, so the operator must be
	 * set before any value accessor or getFilterValueSize is called.
	 */
	private List<String> filterValues;
	private String valueUnit;
	/**
	 * A non-null value marks the filter as a relative date filter, which makes slot 0 hold an
	 * offset and blocks the ordinary value accessors.
	 */
	private String relativeColumn;
	
	/**
	 * Initializes an instance of ZOWidgetFilter.
	 * @param filterId id of the filter
	 */
	public ZOWidgetFilter(String filterId)
	{
		setFilterId(filterId);
	}
	
	public ZOWidgetFilter(JSONObject json) throws ZohoOneException {
		setFilterId(json.optString("filter_id", null));
		setFilterOperator(ZOFilterOperator.getInstanceById(json.optString("filter_operator", null)));
		String valueUnit = json.optString("value_unit", null);
		if(valueUnit != null) {
			setValueUnit(valueUnit);
		}
		String relativeColumn = json.optString("relative_column", null);
		if(relativeColumn != null) {
			setRelativeColumn(relativeColumn);
		}
		// Values arrive as one comma-joined string; String.split drops trailing empty pieces, so
		// "a,b," yields two values, and the copy into an ArrayList keeps the list growable for
		// addValue.
		List<String> filterValues = new ArrayList<>(Arrays.asList(json.optString("filter_values").split(",")));
		// Rejects an invalid first value and any count that is not a whole number of groups: with
		// BETWEEN_MULTIPLE (group count 2), "1,5,10,20" passes with 4 values, while "1,5,10" fails
		// because 3 % 2 is 1.
		if(! IAMUtil.isValid(filterValues.get(0)) || filterValues.size() % filterOperator.getValueGroupCount() != 0) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
		}
		this.filterValues = filterValues;
		this.json = json;
	}
	
	@Override
	public String getId() {
		return this.filterId;
	}
	
	/**
	 * Return the filterId
	 * @return
	 */
	public String getFilterId()
	{
		return filterId;
	}
	/**
	 * To set the filterId
	 * @param filterId
	 */
	public ZOWidgetFilter setFilterId(String filterId)
	{
		this.filterId = filterId;
		return this;
	}
	
	public ZOFilterOperator getFilterOperator()
	{
		return filterOperator;
	}
	public ZOWidgetFilter setFilterOperator(ZOFilterOperator operator)
	{
		this.filterOperator = operator;
		return this;
	}
	
	public String getValue() throws ZohoOneException {
		// Only for single-value, non-relative operators; slot 0 is returned, which for a pair
		// operator such as BETWEEN is the from value.
		if (filterOperator.isMultipleValuesSupported() || isRelativeDateFilter()) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
		}
		return filterValues.get(0);
	}
	public ZOWidgetFilter setValue(String value) throws ZohoOneException {
		if(filterOperator.isMultipleValuesSupported() || isRelativeDateFilter()) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
		}
		if(this.filterValues==null) {
			this.filterValues = new ArrayList<>(1);
		}
		this.filterValues.clear();
		this.filterValues.add(value);
		return this;
	}
	
	public String getValue(int index) throws ZohoOneException {
		// The index addresses the flat list, not groups, so for BETWEEN_MULTIPLE index 1 returns
		// the to value of the first pair.
		if (!filterOperator.isMultipleValuesSupported() || isRelativeDateFilter()) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
		}
		return filterValues.get(index);
	}
	public List<String> getAllValues() throws ZohoOneException {
		// Limited to multi-value operators with one value per group, such as IN and NOT_IN; the
		// internal list itself is returned, so changes made by the caller change this filter.
		if (!filterOperator.isMultipleValuesSupported() || filterOperator.getValueGroupCount() > 1 || isRelativeDateFilter()) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
		}
		return filterValues;
	}
	public ZOWidgetFilter addValue(String value) throws ZohoOneException {
		if (!filterOperator.isMultipleValuesSupported() || isRelativeDateFilter()) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
		}
		if(this.filterValues==null) {
			this.filterValues = new ArrayList<String>();
		}
		this.filterValues.add(value);
		return this;
	}
	
	public String getFromValue() throws ZohoOneException {
		// Single-pair operators only (group count 2, not multiple), such as BETWEEN or
		// GREATER_THAN; from is slot 0 and to is slot 1.
		if (filterOperator.getValueGroupCount() != 2 || filterOperator.isMultipleValuesSupported() || isRelativeDateFilter()) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
		}
		return filterValues.get(0);
	}
	public String getToValue() throws ZohoOneException {
		if (filterOperator.getValueGroupCount() != 2 || filterOperator.isMultipleValuesSupported() || isRelativeDateFilter()) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
		}
		return filterValues.get(1);
	}
	public ZOWidgetFilter setValue(String fromValue, String toValue) throws ZohoOneException {
		if (filterOperator.getValueGroupCount() != 2 || filterOperator.isMultipleValuesSupported() || isRelativeDateFilter()) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
		}
		if(this.filterValues==null) {
			this.filterValues = new ArrayList<>();
		}
		this.filterValues.clear();
		this.filterValues.add(0, fromValue);
		this.filterValues.add(1, toValue);
		return this;
	}
	
	// true when the operator is not a from/to pair or the index is out of range
	private boolean validateFromToIndex(int index) throws ZohoOneException {
		// Compares against getFilterValueSize, which counts pairs, so with four stored values the
		// valid indexes are 0 and 1 and index 2 is rejected.
		return filterOperator.getValueGroupCount() != 2 || index >= getFilterValueSize();
	}
	
	public String getFromValue(int index) throws ZohoOneException {
		if (validateFromToIndex(index) || !filterOperator.isMultipleValuesSupported() || isRelativeDateFilter()) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
		}
		// Pair index maps to slot index*2: with values [1, 5, 10, 20], index 1 gives 10 here and
		// 20 from getToValue.
		return filterValues.get(index*2);
	}
	public String getToValue(int index) throws ZohoOneException {
		if (validateFromToIndex(index) || !filterOperator.isMultipleValuesSupported() || isRelativeDateFilter()) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
		}
		return filterValues.get((index*2) + 1);
	}
	public ZOWidgetFilter addValue(String fromValue, String toValue) throws ZohoOneException {
		if (filterOperator.getValueGroupCount() != 2 || !filterOperator.isMultipleValuesSupported() || isRelativeDateFilter()) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
		}
		if(this.filterValues==null) {
			this.filterValues = new ArrayList<String>();
		}
		// Appending both halves together keeps the list length even, which the pair indexing and
		// getFilterValueSize rely on.
		this.filterValues.add(fromValue);
		this.filterValues.add(toValue);
		return this;
	}
	
	public boolean isMultipleValuesPresent() {
		return filterOperator.isMultipleValuesSupported();
	}
	
	public int getFilterValueSize() {
		// Single-value operators report 1 without looking at the list.
		if( !isMultipleValuesPresent() ) {
			return 1;
		}
		
		// Counts groups: IN with values [a, b, c] gives 3 / 1 = 3, and BETWEEN_MULTIPLE with four
		// values gives 4 / 2 = 2.
		return filterValues.size()/filterOperator.getValueGroupCount();
	}
	
	public String getValueUnit() {
		return valueUnit;
	}
	
	public ZOWidgetFilter setValueUnit(String valueUnit) {
		this.valueUnit = valueUnit;
		return this;
	}
	public String getRelativeColumn() {
		return relativeColumn;
	}
	
	public ZOWidgetFilter setRelativeColumn(String relativeColumn) {
		this.relativeColumn = relativeColumn;
		return this;
	}
	
	public boolean isRelativeDateFilter() {
		return this.relativeColumn != null;
	}
	
	public String getOffsetValue() throws ZohoOneException {
		if(!isRelativeDateFilter()) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
		}
		
		return this.filterValues.get(0);
	}
	
	public ZOWidgetFilter setOffsetValue(String offsetValue) throws ZohoOneException {
		if(!isRelativeDateFilter()) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
		}
		if(this.filterValues == null) {
			this.filterValues = new ArrayList<>(1);
		}
		// Writes slot 0 whether or not the list already has entries, leaving any later slots
		// untouched.
		if(this.filterValues.isEmpty()) {
			this.filterValues.add(offsetValue);
		} else {
			this.filterValues.set(0, offsetValue);
		}
		return this;
	}

	@Override
	public ZODUtil.ZODResource getResource() {
		return ZODUtil.ZODResource.WIDGET_FILTER;
	}
	
	@Override
	public JSONObject toJSONObject() {
		this.addProperty("filter_id", this.filterId);
		this.addProperty("filter_operator", this.filterOperator.toString());
		// Values are written comma-joined, the form the JSON constructor splits; when
		// ZODUtil.isEmpty reports the list empty, filter_values is left out.
		if( ! ZODUtil.isEmpty(this.filterValues) ) {
			this.addProperty("filter_values", String.join(",", filterValues));
		}
		this.addProperty("value_unit", this.valueUnit);
		this.addProperty("relative_column", this.relativeColumn);
		return super.toJSONObject();
	}
	
}
