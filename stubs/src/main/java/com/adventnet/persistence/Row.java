// Stub: stands in for the persistence framework's Row (one row of a DataObject's table), which can't be had. Only
// the members that the web client's AjaxMessageObject reads.
package com.adventnet.persistence;

import java.util.List;

public interface Row
{
	List getColumns();

	Object get(String columnName);
}
