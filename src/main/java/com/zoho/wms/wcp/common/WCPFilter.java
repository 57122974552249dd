package com.zoho.wms.wcp.common;

import com.zoho.wms.wcp.common.servlet.WCPRequest;
import com.zoho.wms.wcp.common.servlet.WCPResponse;
import com.zoho.wms.wcp.common.wds.servlet.WCPRequestV2;
import com.zoho.wms.wcp.common.wds.servlet.WCPResponseV2;
import com.zoho.wms.util.v1.bbpool.WByteBuffer;

import java.nio.charset.StandardCharsets;

import java.util.List;

/**
 * Application filter of inbound requests and data. Returning false (or a dropping response) stops
 * the request; a null WCPFilterResponse lets it through.
 */
public interface WCPFilter
{
	public boolean doFilterForRequest(WCPRequest req, WCPResponse res) throws Exception;

	public boolean doFilterForData(String context, String source, int dataType, String data) throws Exception;

	public default boolean doFilterForData(String context, String source, int dataType, WByteBuffer data) throws Exception
	{
		return doFilterForData(context, source, dataType, new String(data.getBytes(), StandardCharsets.UTF_8));
	}

	/**
	 * Buffer-form requests pass unless a filter overrides this.
	 */
	public default boolean doFilterForRequest(WCPRequestV2 req, WCPResponseV2 res) throws Exception
	{
		return true;
	}

	public WCPFilterResponse doRKeyFilterForRequest(String uri, String rkey, int redirectionCount, String rpath) throws Exception;

	public WCPFilterResponse doRKeyFilterForData(String context, String rkey, int redirectionCount, String rpath) throws Exception;

	public WCPFilterResponse doRKeyFilterForData(String context, List<String> rkeys, int redirectionCount, String rpath) throws Exception;
}
