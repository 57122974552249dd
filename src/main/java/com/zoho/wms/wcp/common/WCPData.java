package com.zoho.wms.wcp.common;

import com.zoho.wms.util.v1.bbpool.WByteBuffer;

import java.util.List;

/**
 * Data to send on a pool: pool and optional ip, data type, the payload (bytes or a buffer), routing
 * keys, product and the redirection path it has come along. Setters return this for chaining.
 */
public class WCPData
{
	private String poolName = null;
	private String ip = null;
	private int dataType = 0;
	private byte[] data = null;
	private WByteBuffer bbData = null;
	private String rkey = null;
	private List<String> rkeys = null;
	private String prd = null;
	private String rpath = null;
	private int redirectionCount = 0;
	private boolean byteData = false;
	private String byteDataMetaInfo = null;

	public WCPData setPoolName(String poolName)
	{
		this.poolName = poolName;
		return this;
	}

	public WCPData setIp(String ip)
	{
		this.ip = ip;
		return this;
	}

	public WCPData setDataType(int dataType)
	{
		this.dataType = dataType;
		return this;
	}

	public WCPData setData(byte[] data)
	{
		this.data = data;
		return this;
	}

	public WCPData setData(WByteBuffer data)
	{
		this.bbData = data;
		return this;
	}

	public WCPData setRkey(String rkey)
	{
		this.rkey = rkey;
		return this;
	}

	public WCPData setRkeys(List<String> rkeys)
	{
		this.rkeys = rkeys;
		return this;
	}

	public WCPData setPrd(String prd)
	{
		this.prd = prd;
		return this;
	}

	public WCPData setRPath(String rpath)
	{
		this.rpath = rpath;
		return this;
	}

	public WCPData setRedirectCount(int redirectionCount)
	{
		this.redirectionCount = redirectionCount;
		return this;
	}

	/**
	 * Marks the payload as raw bytes (not text), with a description the receiver gets in the
	 * x-wcp-byte-data-meta-info header.
	 */
	public WCPData setByteData(String metaInfo)
	{
		this.byteData = true;
		this.byteDataMetaInfo = metaInfo;
		return this;
	}

	public String getPoolName()
	{
		return poolName;
	}

	public String getIp()
	{
		return ip;
	}

	public int getDataType()
	{
		return dataType;
	}

	/**
	 * The payload bytes; for buffer data, a copy of its readable bytes.
	 */
	public byte[] getData()
	{
		if (data == null && bbData != null)
		{
			return bbData.getBytes();
		}
		return data;
	}

	public WByteBuffer getBBData()
	{
		return bbData;
	}

	public String getRkey()
	{
		return rkey;
	}

	public List<String> getRkeys()
	{
		return rkeys;
	}

	public String getPrd()
	{
		return prd;
	}

	public String getRedirectionPath()
	{
		return rpath;
	}

	public int getRedirectionCount()
	{
		return redirectionCount;
	}

	public boolean isByteData()
	{
		return byteData;
	}

	public String getByteDataMetaInfo()
	{
		return byteDataMetaInfo;
	}
}
