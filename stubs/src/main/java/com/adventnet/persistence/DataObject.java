// Stub: stands in for the persistence framework's DataObject (a set of table rows), which can't be had. Only the
// members that the web client's AjaxMessageObject reads when it prints one as a JavaScript object.
package com.adventnet.persistence;

import java.util.Iterator;
import java.util.List;

public interface DataObject
{
	List getTableNames() throws Exception;

	Row getRow(String tableName) throws Exception;

	Iterator getRows(String tableName) throws Exception;
}
