/*
 * Collects a VoIP participant's call and user ids, FreeSwitch domain, auth tokens and audio status
 * as entries in one WmsEvent, which getWmsEvent hands out. Each string setter ignores null, so a
 * null argument leaves any earlier value under that key unchanged. Each getter casts whatever is
 * stored under its key.
 */
package com.adventnet.wms.api.zvp.voip;

import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.common.util.ZVPConstants;

public class VoIPParticipantInfo 
{
	/**
	 * Backing store for every property; getWmsEvent returns this same instance, so setters called
	 * afterwards still change what the caller holds.
	 */
	private WmsEvent wmsEvent = new WmsEvent();
	public void setCallId(String callid) 
	{
		if(callid != null)
		{
			wmsEvent.putData("callid",callid);
		}
	}

	public String getCallId() 
	{
		return (String) wmsEvent.getData("callid");
	}
	public void setVoIPCallId(String voipCallid) 
	{
		if(voipCallid != null)
		{
			wmsEvent.putData("voip_callid", voipCallid);
		}
	}

	public String getVoIPCallId() 
	{
		return (String) wmsEvent.getData("voip_callid");
	}
	public void setUserId(String userid) 
	{
		if(userid != null)
		{
			wmsEvent.putData("userid",userid);
		}
	}

	public String getUserId() 
	{
		return (String) wmsEvent.getData("userid");
	}
	
	public void setPrimaryUserId(String puserId) 
	{
		if(puserId != null)
		{
			wmsEvent.putData("primary_userid", puserId);
		}
	}

	public String getPrimaryUserId()
	{
		return (String) wmsEvent.getData("primary_userid");
	}
	public void setFreeSwitchDomain(String fsDomain) 
	{
		if(fsDomain != null)
		{
			wmsEvent.putData("fs_domain", fsDomain);
		}
	}
	
	public String getFreeSwitchDomain() 
	{
		return (String) wmsEvent.getData("fs_domain");
	}

	public void setMediaAuthToken(String mediaAuthToken)
	{
		if(mediaAuthToken != null)
		{
			wmsEvent.putData("media_auth_token", mediaAuthToken);
		}
	}
	
	public String getMediaAuthToken() 
	{
		return (String) wmsEvent.getData("media_auth_token");
	}
	
	public void setZVoiceAuthToken(String zVoiceAuthToken)
	{
		if(zVoiceAuthToken != null)
		{
			wmsEvent.putData("zvoice_auth_token", zVoiceAuthToken);
		}
	}
	
	public String getZVoiceAuthToken() 
	{
		return (String) wmsEvent.getData("zvoice_auth_token");
	}
	
	/**
	 * 
	 * @param status - the participant's audio status
	 */
	public void setAudioStatus(ZVPConstants.AudioStatusEventConstants status)
	{
		// Unlike the string setters, there is no null check here; the status is stored as the enum
		// constant itself, not its name, and getAudioStatus casts it back.
		wmsEvent.putData("audio_status", status);
	}
	
	public ZVPConstants.AudioStatusEventConstants getAudioStatus() 
	{
		return (ZVPConstants.AudioStatusEventConstants) wmsEvent.getData("audio_status");
	}
	public WmsEvent getWmsEvent()
	{
		return wmsEvent;
	}
}
