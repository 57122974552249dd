package com.adventnet.wms.servercommon.components.mdckms.servlet;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.servercommon.components.mdckms.OwnershipObject;
import com.adventnet.wms.servercommon.components.mdckms.RedisManager;
import com.zoho.wms.wcp.common.servlet.WCPRequest;
import com.zoho.wms.wcp.common.servlet.WCPResponse;
import com.zoho.wms.wcp.common.servlet.WCPServlet;

import java.util.Hashtable;

/**
 * The DR DC's side of WCPManager.register: the request's data is the key, the answer the key's owner and followers
 * as this DC's store keeps them (WCPManager.add), in the store's field form; {} when it keeps none.
 */
public class RegisterMDCkey implements WCPServlet
{
	@Override
	public void wcpService(WCPRequest req, WCPResponse res) throws Exception
	{
		OwnershipObject ownershipObject = RedisManager.lookup(req.getData());
		res.setResponseData(HttpDataWraper.getString(ownershipObject == null ? new Hashtable() : RedisManager.getMapValues(ownershipObject)));
		res.sendResponse();
	}
}
