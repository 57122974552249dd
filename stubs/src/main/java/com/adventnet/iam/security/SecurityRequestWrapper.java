// Stand-in for the app-security library's SecurityRequestWrapper: the request as the security
// filter hands it on, with its body read once (so it can be read again) and a settable remote user.
package com.adventnet.iam.security;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class SecurityRequestWrapper extends HttpServletRequestWrapper
{
	private byte[] body;
	private String remoteUser;

	public SecurityRequestWrapper(HttpServletRequest request)
	{
		super(request);
	}

	private byte[] body() throws IOException
	{
		if (body == null) {
			body = getRequest().getInputStream().readAllBytes();
		}
		return body;
	}

	public String getFilteredStreamContent() throws IOException
	{
		return new String(body(), StandardCharsets.UTF_8);
	}

	@Override
	public ServletInputStream getInputStream() throws IOException
	{
		final ByteArrayInputStream in = new ByteArrayInputStream(body());
		return new ServletInputStream()
		{
			@Override
			public int read()
			{
				return in.read();
			}

			@Override
			public boolean isFinished()
			{
				return in.available() == 0;
			}

			@Override
			public boolean isReady()
			{
				return true;
			}

			@Override
			public void setReadListener(ReadListener listener)
			{
				throw new UnsupportedOperationException();
			}
		};
	}

	public void addRemoteUser(String remoteUser)
	{
		this.remoteUser = remoteUser;
	}

	@Override
	public String getRemoteUser()
	{
		return remoteUser != null ? remoteUser : super.getRemoteUser();
	}
}
