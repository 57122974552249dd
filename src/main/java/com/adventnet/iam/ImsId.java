package com.adventnet.iam;

import java.util.Map;

/**
 * An instant-messenger id of a contact and its kind (a Skype id is kind 7).
 */
public class ImsId extends VO
{
	private static final long serialVersionUID = 1L;

	private String imsId;
	private int type = -1;

	public ImsId()
	{
		super();
	}

	public ImsId(Map<String, Object> map)
	{
		super(map);
		initialize(map);
	}

	public ImsId(String imsId, int type)
	{
		super();
		this.imsId = imsId;
		this.type = type;
	}

	@Override
	public void initialize(Map<String, Object> map)
	{
		super.initialize(map);
		this.imsId = (String) map.get("IMS_ID");
		this.type = getInteger(map.get("IMS_TYPE"));
	}

	public String getImsId()
	{
		return imsId;
	}

	public int getType()
	{
		return type;
	}
}
