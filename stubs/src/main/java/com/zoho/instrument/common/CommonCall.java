// Stand-in for the instrumentation agent's common call types (the agent cannot be had).
package com.zoho.instrument.common;

public class CommonCall
{
	public enum OperationType
	{
		READ, WRITE, DELETE
	}
}
