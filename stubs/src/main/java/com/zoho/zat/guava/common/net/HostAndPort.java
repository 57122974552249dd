// Stand-in for the relocated Guava HostAndPort: hands on to com.google.common.net.HostAndPort.
package com.zoho.zat.guava.common.net;

/**
 * Unlike Guava's HostAndPort, equals and hashCode are not overridden here.
 */
public final class HostAndPort
{
	private final com.google.common.net.HostAndPort delegate;

	private HostAndPort(com.google.common.net.HostAndPort delegate)
	{
		this.delegate = delegate;
	}

	public static HostAndPort fromString(String hostPortString)
	{
		return new HostAndPort(com.google.common.net.HostAndPort.fromString(hostPortString));
	}

	public String getHost()
	{
		return delegate.getHost();
	}

	public int getPort()
	{
		return delegate.getPort();
	}

	public boolean hasPort()
	{
		return delegate.hasPort();
	}

	@Override
	public String toString()
	{
		return delegate.toString();
	}
}
