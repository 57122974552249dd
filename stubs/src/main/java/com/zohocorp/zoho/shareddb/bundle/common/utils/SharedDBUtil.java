// Stand-in for the shared-DB bundle (another product's client library, which cannot be had): the
// encoding of stored structures (the WDS bytes of com.zoho.wms.util.v1, Base64 as text).
package com.zohocorp.zoho.shareddb.bundle.common.utils;

import com.zoho.wms.util.v1.wds.BBDataStructure;
import com.zoho.wms.util.v1.wds.WDSUtil;

import java.util.Base64;
import java.util.List;

public class SharedDBUtil
{
	public static byte[] toByteArray(BBDataStructure data)
	{
		return WDSUtil.encode(data);
	}

	public static String encodeByte(byte[] data)
	{
		return Base64.getEncoder().encodeToString(data);
	}

	public static void returnToPoolIfNotNull(List<? extends BBDataStructure> list)
	{
		if (list != null)
		{
			list.forEach(BBDataStructure::returnToPool);
		}
	}
}
