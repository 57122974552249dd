package com.adventnet.iam;

import java.util.Map;

/**
 * An entry of the app launcher of a service. Its columns are read from the map the identity server sends.
 */
public class LauncherInfo extends VO
{
	private static final long serialVersionUID = 1L;

	public LauncherInfo()
	{
		super();
	}

	public LauncherInfo(Map<String, Object> map)
	{
		super(map);
	}
}
