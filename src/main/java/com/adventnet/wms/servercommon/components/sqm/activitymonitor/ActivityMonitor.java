package com.adventnet.wms.servercommon.components.sqm.activitymonitor;

import java.lang.reflect.Field;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A cluster's activity monitor: its class declares the cluster's modules as enums (MODULE_CODE,
 * MODULE_NAME, and per constant subModuleCode and subModuleName). Creating it lets the daily report
 * name the cluster's counted modules and sub-modules.
 */
public abstract class ActivityMonitor
{
	private static final ConcurrentHashMap<Integer, Class<?>> MONITORS = new ConcurrentHashMap<Integer, Class<?>>();

	protected ActivityMonitor(int clusterCode, Class<?> monitorClass)
	{
		MONITORS.put(clusterCode, monitorClass);
	}

	/**
	 * The name of a module ("<module code>" alone) or sub-module ("<module code>.<sub-module code>")
	 * of a cluster; the code itself when no monitor of the cluster names it.
	 */
	static String getName(int clusterCode, String code)
	{
		Class<?> monitorClass = MONITORS.get(clusterCode);
		String[] codes = code.split("\\.");
		for(Class<?> module : monitorClass == null ? new Class<?>[0] : monitorClass.getDeclaredClasses())
		{
			try
			{
				if(module.isEnum() && codes[0].equals(String.valueOf(field(module, "MODULE_CODE").get(null))))
				{
					if(codes.length == 1)
					{
						return (String) field(module, "MODULE_NAME").get(null);
					}
					for(Object subModule : module.getEnumConstants())
					{
						if(codes[1].equals(String.valueOf(field(module, "subModuleCode").get(subModule))))
						{
							return (String) field(module, "subModuleName").get(subModule);
						}
					}
				}
			}
			catch(ReflectiveOperationException e)
			{
				// a module without its codes names nothing
			}
		}
		return code;
	}

	private static Field field(Class<?> module, String name) throws NoSuchFieldException
	{
		Field field = module.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
