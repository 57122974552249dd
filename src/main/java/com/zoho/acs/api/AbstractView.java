/*
 * Declares one error callback that takes data and an id and returns a boolean.
 */
package com.zoho.acs.api;

public interface AbstractView {
	public boolean handleError(Object data, String lid) throws Exception;
}
