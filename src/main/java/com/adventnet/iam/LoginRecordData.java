/*
 * Holds one entry of an org's login history, read from a map by VO, and names the access and
 * operation kinds, each including ALL.
 */
package com.adventnet.iam;

import java.util.Map;

/**
 * One entry of an org's login history.
 */
public class LoginRecordData extends VO
{
	private static final long serialVersionUID = 1L;

	public enum AccessType
	{
		ALL, WEB, API, MOBILE
	}

	public enum OperationType
	{
		ALL, SIGNIN, SIGNOUT, FAILURE
	}

	public LoginRecordData()
	{
		super();
	}

	public LoginRecordData(Map<String, Object> map)
	{
		super(map);
	}
}
