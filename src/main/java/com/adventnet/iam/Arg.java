package com.adventnet.iam;

import java.util.Collection;
import java.util.Iterator;

/**
 * A value kept in the shared cache as text: the same text that carries values between this client
 * and the identity server (IAMPDU). initialize reads the text; a collection value can be walked
 * with hasNext/next.
 */
public class Arg
{
	private Object value = null;
	private Iterator<?> iterator = null;

	public void initialize(String text) throws IAMException
	{
		this.value = IAMPDU.decodeValue(text);
		this.iterator = value instanceof Collection ? ((Collection<?>) value).iterator() : null;
	}

	public Object getValue()
	{
		return value;
	}

	public boolean hasNext()
	{
		return iterator != null && iterator.hasNext();
	}

	public Object next()
	{
		return iterator.next();
	}
}
