package com.zoho.server.debugpatch;

/** A debug patch class that ServerOperationsTest drops into a node's patch folder. */
public class Greeter
{
	public String greet(String[] names)
	{
		return "hello " + String.join(",", names);
	}
}
