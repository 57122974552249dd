package com.adventnet.wms.servercommon.runtime.cli;

import com.adventnet.wms.servercommon.ServerUtil;

import java.io.File;
import java.util.Hashtable;
import java.util.Properties;

/**
 * A command of the admin CLI and the runtime it runs, described by conf/cli/&lt;command&gt;.conf:
 * header.&lt;name&gt;=value (usage, role, render ..., handed back with the output), param.&lt;option&gt;=&lt;runtime
 * param&gt; (the options it takes), static.&lt;runtime param&gt;=value (sent every time) and man=&lt;man page&gt;.
 */
public class CLICommand
{
	private final String runtimeKey;
	private final Properties cmdHeaders = new Properties();
	private final Hashtable<String, String> cmdParams = new Hashtable<String, String>();
	private final Hashtable<String, String> staticParams = new Hashtable<String, String>();
	private String man = "";

	public CLICommand(String command, String runtimeKey)
	{
		this.runtimeKey = runtimeKey;
		Properties conf = ServerUtil.getProperties(ServerUtil.serverHome + File.separator + "conf" + File.separator + "cli" + File.separator + command + ".conf");
		if(conf == null)
		{
			return;
		}
		for(String name : conf.stringPropertyNames())
		{
			String value = conf.getProperty(name);
			if(name.startsWith("header."))
			{
				cmdHeaders.setProperty(name.substring(7), value);
			}
			else if(name.startsWith("param."))
			{
				cmdParams.put(name.substring(6), value);
			}
			else if(name.startsWith("static."))
			{
				staticParams.put(name.substring(7), value);
			}
			else if(name.equals("man"))
			{
				man = value;
			}
		}
	}

	public String getRuntimeKey()
	{
		return runtimeKey;
	}

	public String getCmdHeaders(String name)
	{
		return cmdHeaders.getProperty(name);
	}

	public Properties getCmdHeaders()
	{
		return cmdHeaders;
	}

	public String getCmdParams(String option)
	{
		return cmdParams.get(option);
	}

	public Hashtable getStaticParams()
	{
		return new Hashtable(staticParams);
	}

	public String getMan()
	{
		return man;
	}
}
