package com.zoho.zohoone;

import com.zoho.zohoone.vo.ZODAppDepartment;
import com.zoho.zohoone.vo.ZODAppIntegration;
import com.zoho.zohoone.vo.ZODAppMember;
import com.zoho.zohoone.vo.ZODAppPermission;
import com.zoho.zohoone.vo.ZODOrgDomain;
import com.zoho.zohoone.vo.ZODResourceObject;
import com.zoho.zohoone.vo.ZODResponse;
import com.zoho.zohoone.vo.widget.ZODFieldOption;
import com.zoho.zohoone.vo.widget.ZODFormField;
import com.zoho.zohoone.vo.widget.ZODWidgetEntity;
import com.zoho.zohoone.vo.widget.ZODWidgetEntityDataCount;
import com.zoho.zohoone.vo.widget.ZODWidgetEntityField;
import com.zoho.zohoone.vo.widget.ZOWidgetFilter;

import java.util.Collection;

import org.json.JSONArray;

/**
 * Helpers of the suite-dashboard (directory) requests: the resource kinds a request names, number
 * parsing, emptiness checks and class lookup.
 */
public class ZODUtil
{
	/** The kinds of resource objects a request may carry ("resource_name"), each with its class. */
	public enum ZODResource
	{
		RESOURCE_OBJECT(ZODResourceObject.class, false),
		ZOD_RESPONSE(ZODResponse.class, false),
		APP_MEMBER(ZODAppMember.class, true),
		APP_PERMISSION(ZODAppPermission.class, true),
		APP_DEPARTMENT(ZODAppDepartment.class, true),
		APP_INTEGRATION(ZODAppIntegration.class, true),
		ORG_DOMAIN(ZODOrgDomain.class, true),
		WIDGET_ENTITY(ZODWidgetEntity.class, true),
		WIDGET_ENTITY_FIELD(ZODWidgetEntityField.class, true),
		WIDGET_ENTITY_DATA_COUNT(ZODWidgetEntityDataCount.class, true),
		WIDGET_FILTER(ZOWidgetFilter.class, true),
		FORM_FIELD(ZODFormField.class, true),
		FIELD_OPTION(ZODFieldOption.class, true);

		private final Class<? extends ZODResourceObject> resourceClass;
		private final boolean exposeInResponse;

		ZODResource(Class<? extends ZODResourceObject> resourceClass, boolean exposeInResponse)
		{
			this.resourceClass = resourceClass;
			this.exposeInResponse = exposeInResponse;
		}

		/** The name a request and a response carry as "resource_name". */
		public String getResourceName()
		{
			return name().toLowerCase();
		}

		/** Whether a response names its resource kind (not for the generic object and response kinds). */
		public boolean needToExposeInResponse()
		{
			return exposeInResponse;
		}

		public Class<? extends ZODResourceObject> getResourceClass()
		{
			return resourceClass;
		}

		/** The kind of the given name (case ignored), or null when there is none. */
		public static ZODResource _getInstanceOf(String name)
		{
			for (ZODResource resource : values())
			{
				if (resource.name().equalsIgnoreCase(name))
				{
					return resource;
				}
			}
			return null;
		}
	}

	public static boolean isEmpty(Collection<?> collection)
	{
		return collection == null || collection.isEmpty();
	}

	public static boolean isEmptyUsingJSONArray(JSONArray array)
	{
		return array == null || array.length() == 0;
	}

	/** The number in the value (a Number or its text), -1 when there is none. */
	public static long getLong(Object value)
	{
		if (value instanceof Number)
		{
			return ((Number) value).longValue();
		}
		try
		{
			return value == null ? -1 : Long.parseLong(String.valueOf(value).trim());
		}
		catch (NumberFormatException e)
		{
			return -1;
		}
	}

	public static int getInt(Object value)
	{
		return (int) getLong(value);
	}

	public static Class<?> getClass(String className) throws ClassNotFoundException
	{
		return Class.forName(className, true, Thread.currentThread().getContextClassLoader());
	}
}
