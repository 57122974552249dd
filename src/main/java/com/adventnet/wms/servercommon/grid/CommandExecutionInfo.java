package com.adventnet.wms.servercommon.grid;

import java.util.Hashtable;

/**
 * Result of a command that the admin server executed for this server (DC.executeCommand):
 * status 0 on success, 1 on an error here or on the way to the admin, 2 when its answer is null.
 */
public class CommandExecutionInfo
{
	private String command;
	private Hashtable<String, String> replaceMap;
	private int status;
	private String result;

	public CommandExecutionInfo(String command, Hashtable<String, String> replaceMap, int status, String result)
	{
		this.command = command;
		this.replaceMap = replaceMap;
		this.status = status;
		this.result = result;
	}

	public CommandExecutionInfo(Hashtable response)
	{
		this.command = (String) response.get("command");
		Object map = response.get("replace-map");
		this.replaceMap = map instanceof Hashtable ? (Hashtable<String, String>) map : null;
		Object st = response.get("status");
		this.status = st == null ? 1 : Integer.parseInt(String.valueOf(st));
		Object res = response.get("result");
		this.result = res == null ? null : String.valueOf(res);
	}

	public String getCommand()
	{
		return command;
	}

	public Hashtable<String, String> getReplaceMap()
	{
		return replaceMap;
	}

	public int getStatus()
	{
		return status;
	}

	public String getResult()
	{
		return result;
	}

	@Override
	public String toString()
	{
		return "{command=" + command + ", status=" + status + ", result=" + result + "}";
	}
}
