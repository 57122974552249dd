// Stand-in for the shared-DB bundle's banner module (another product's client library, which cannot
// be had): the per-user rows of a banner (user criteria mapping: user data, seen), written through the
// client API's own banner helpers into the banner database.
package com.zohocorp.zoho.shareddb.bundle.api;

import com.adventnet.wms.api.banner.BannerUser;
import com.adventnet.wms.api.banner.exception.BannerApiException;
import com.adventnet.wms.api.banner.utils.BannerIDUtil;
import com.adventnet.wms.api.banner.utils.BannerUtil;
import com.adventnet.wms.api.banner.utils.WDSConversionHandler;
import com.zoho.wms.util.v1.wds.WMap;
import com.zoho.wms.util.v1.wds.WString;
import com.zoho.wms.wdpserver.api.RTCPException;

import java.util.ArrayList;
import java.util.List;

public class BannerApi
{
	/** Each user a map of its "wmsid" and, optionally, its user data (the criteria's user_data field). */
	public static void addUsers(String bannerId, List<WMap> users, WMap criteria) throws RTCPException
	{
		ArrayList<BannerUser> bannerUsers = new ArrayList<BannerUser>();
		for (WMap user : users)
		{
			WString userData = null;
			for (String field : user.keySet())
			{
				if (!"wmsid".equals(field))
				{
					userData = (WString) user.get(field);
				}
			}
			bannerUsers.add(new BannerUser(((WString) user.get("wmsid")).getString(), userData == null ? null : userData.getString()));
		}
		try
		{
			BannerUtil.createAndPutUserCriteriaObjectsForWmsids(bannerId, BannerIDUtil.getCriteriaID(bannerId), bannerUsers);
		}
		catch (BannerApiException e)
		{
			throw new RTCPException(e.getErrorCode().getCode(), e.getMessage());
		}
	}

	public static void removeUsers(String bannerId, List<String> wmsids) throws RTCPException
	{
		BannerUtil.deleteUserCriteriaObjectsForWmsids(BannerIDUtil.getCriteriaID(bannerId), WDSConversionHandler.convertListOfStringsToWList(wmsids));
	}

	public static void markAsSeen(String bannerId, List<String> wmsids, boolean allUsers) throws RTCPException
	{
		try
		{
			for (String wmsid : wmsids)
			{
				BannerUtil.markAsSeen(bannerId, allUsers, wmsid, null, BannerIDUtil.getWmsCriteriaId(wmsid, BannerIDUtil.getCriteriaID(bannerId)));
			}
		}
		catch (BannerApiException e)
		{
			throw new RTCPException(e.getErrorCode().getCode(), e.getMessage());
		}
	}
}
