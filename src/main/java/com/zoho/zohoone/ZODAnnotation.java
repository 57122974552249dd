package com.zoho.zohoone;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks on the dashboard's resource objects: a secret field, the JSON name of a field, and a
 * resource that depends on others.
 */
public final class ZODAnnotation
{
	private ZODAnnotation()
	{
	}

	/** A field that holds a secret (sent apart from the resource, in the request's secret details). */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	public @interface Secured
	{
	}

	/** The key of the field in the resource's JSON. */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	public @interface SerializedName
	{
		String value();
	}

	/** A resource whose handling depends on other resources. */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.TYPE)
	public @interface ZODDependencies
	{
	}
}
