package com.adventnet.iam;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Markers on the API interfaces and methods that tell the identity server which access check a
 * call gets.
 */
public class AccessControlMetaData
{
	/** Only identity-server admins may call it. */
	@Retention(RetentionPolicy.RUNTIME)
	@Target({ ElementType.TYPE, ElementType.METHOD })
	public @interface iamadmin1
	{
	}

	/** No access check. */
	@Retention(RetentionPolicy.RUNTIME)
	@Target({ ElementType.TYPE, ElementType.METHOD })
	public @interface skipaccesscheck
	{
	}

	/** The default check of user APIs: the caller acts on its own user or org. */
	@Retention(RetentionPolicy.RUNTIME)
	@Target({ ElementType.TYPE, ElementType.METHOD })
	public @interface userdefault
	{
	}

	/** A custom user check over the first args arguments. */
	@Retention(RetentionPolicy.RUNTIME)
	@Target({ ElementType.TYPE, ElementType.METHOD })
	public @interface usercustom
	{
		int args();
	}
}
