package com.zoho.server.debugpatch;

/** A debug patch class whose nested class reads its private field; ServerOperationsTest patches them together. */
public class Parting
{
	private final String word = "bye";

	public String part(String[] names)
	{
		return new Line().of(names);
	}

	class Line
	{
		String of(String[] names)
		{
			return word + " " + String.join(",", names);
		}
	}
}
