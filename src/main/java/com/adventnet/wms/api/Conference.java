package com.adventnet.wms.api;

import com.adventnet.wms.api.zvp.ZVPAPIConstants;
import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.common.util.ZVPConstants;
import com.adventnet.wms.common.zvp.recording.ZVPRecordingLayouts;
import com.adventnet.wms.common.zvp.versioning.ZVPAddress;

import java.util.ArrayList;
import java.util.Hashtable;

public class Conference {

  private ZVPAddress zvpAddress;
  private String entityid;
  private String userid;
  private int conference_datamode;
  private int upstream_datamode = 0;
  private int downstream_datamode = 0;
  private int muted_datamode = 0;
  protected int speaker_type=0;
  private String title;
  private int notificationtype;
  private String sid;
  private String sessionid;
  private String ipaddress;
  private String useragent;
  private String callid;
  private String orgid;
  private String tokenid;
  private String deviceid;
  private String username;
  private String requestId;
  private String actionId;
  private String videoquality;
  private String ipVersion;
  private String hostid;
  
  protected int maxcount;
  private int maxcountscreenshare=0;
  private int ttl;
  private boolean isscreensharingenabled=false;
  private boolean isunifiedconference=false;
  private boolean issmartconference=false;
  private int activespeakercount = 6;
  private int level_0_count = 2;
  private boolean isjoin = false;
  private boolean ismixingenabled=false;
  private boolean restrictedactiveuserlist=false;
  private boolean isL0SwapEnabled=true;
  private int l0SwapCount=2;
  private boolean disablestagevideo=false;
  private int layout = 20;
  private boolean servicecontrolledend=false;
  private boolean isgridsubscribermode=false;
  private boolean isstagesubscribermode=false;
  private boolean downstreamdtxenabled=false;
  private boolean ismixingviewenabled=false;
  private boolean issfuenabled = false;
  private boolean is_unified_screenshare_enabled = false;
  private boolean downstreamh264supported = false;
  
  private Hashtable clientdetails = new Hashtable();
  private Hashtable featurelist = new Hashtable();
  private Hashtable authdetails = new Hashtable();
  private Hashtable addinfo = new Hashtable();
  private ArrayList<Hashtable> mediafeature=new ArrayList<Hashtable>();
  private ArrayList<String> activepanellist=null;
  private ArrayList<String> cohostuserlist=null;
  private int layouttype=4;
  private int grid_page_size=20;
  private int pinned_video_count=0;
  private Hashtable contentDetails=null;
  private String defaultlayout = "smart_conf";
  private Hashtable spotlightinfo=new Hashtable();
  private boolean geofencingenabled = false;
  private ArrayList selectedGeoFencedCountryList = null;
  private ArrayList excludedGeoFencedCountryList = null;
  private ArrayList<String> moderatoruserlist=null;
  private ArrayList<String> comoderatoruserlist=null;
  private Hashtable loadtestips = new Hashtable();
  private Hashtable restreaminfo=null;
  private int upstreammaxbitrate = -1;
  private boolean unmuterestricted=false;
  private boolean muteall = false;
  private boolean stageRewriteEnabled=false;
  private int upstreaminactivityttl=0;
  private int cohostunavailabilityttl=0;
  private boolean endToEndEncryptionEnabled=false;
  private Boolean audiounmuterestricted;
  private Boolean iscohostuser;
  private boolean isglobalrecordingpinenabled=false;
  private boolean isuseringlobalrecordingpin=false;
  private int maxcohostcount=0;
  private int maxunmutedjoincount=0;
  private String eleKeyBundle=null;
  private String videocodec=null;
  private String ssvideocodec=null;
  private Hashtable byokeleparams= new Hashtable();
  private String audiocodec=null;
  private String ssaudiocodec=null;
  private int websocket_flow_flags=0;
  private Hashtable recordingstoragedata=null;
  private Hashtable recordinglayoutdata=null;
  private boolean isaudiodownstreamenabled = true;
  private boolean isvideodownstreamenabled = true;
  private boolean isssdownstreamenabled = true;

  /**
    * Constructor call.
    *
    * @param entityid Signal Channel Entity Id.
    * @param userid User id initiating the conference.
    */
  public Conference(String entityid, String userid) {
    // Leaves isjoin false, so getDetails builds a conference.initiateconference event.
    try {
      this.entityid = entityid;
      this.userid = userid;
    }
    catch(Exception e) {}
  }

  /**
    * Constructor call to join an existing Realtime Media Conferencing.
    *
    * @param userid User id joining the conference.
    * @param callid Unique call id.
    * @param sid Realtime Media Conferencing id.
    */
  public Conference(String userid, String callid, String sid) {
    // Setting isjoin makes getDetails build a conference.joinconference event. entityid stays null
    // on this path.
    try {
      this.userid = userid;
      this.sid = sid;
      this.callid = callid;
      this.isjoin = true;
    }
    catch(Exception e) {}
  }

  /**
    * Returns the conference data
    * 
    * @return WmsEvent
    */
  public WmsEvent getDetails() {
    WmsEvent event = new WmsEvent();
    if(isjoin==false) {
      String prd=ConfManager.getProductId();
      event.setOpr("conference.initiateconference");
      event.putData("prd", prd);
      event.putData("entityid", getEntityId());
      event.putData("userid", getUserid());
      event.putData("count", getMaxCount());
      // On initiate, "datamode" carries the conference datamode. The upstream datamode goes
      // separately under "upstreamdatamode", and only when it is non-zero.
      event.putData("datamode", getDataMode());
      event.putData("title", getTitle());
      event.putData("ttl_minutes", getTTL());
      event.putData("sid", getSid());
      event.putData("mediafeature", getMediaFeature());
      event.putData("notificationtype", getNotificationType());
      event.putData("authdetails", getAuthDetails()); 
      event.putData("ssenabled", isScreenSharingEnabled());
      event.putData("isunifiedconference", isUnifiedConference());
      event.putData("ipaddress", getClientIP());
      if(requestId != null) {
        event.putData("requestid",getRequestId());
      }
      if(actionId != null) {
        event.putData("actionid",getActionId());
      }
      if(getZVPAddress() != null) {
        event.putData("ipresults",getZVPAddress());
      }
      event.putData("issmartconference", isSmartConference());
      event.putData("activespeakercount", getActiveSpeakerCount());
      event.putData("level0count", getLevel0Count());
      event.putData("isL0SwapEnabled", isL0SwapEnabled());
      event.putData("l0SwapCount", getL0SwapCount());
      // restrictedactiveuserlist travels only with a non-null panel list. The flag is dropped if
      // the list is null.
      if(getActivePanelList()!=null) {
          event.putData("activepanellist", getActivePanelList());
          event.putData("restrictedactiveuserlist", isActiveUserListRestricted());
      }
      event.putData("layout_type",getLayoutType());
      event.putData("grid_page_size",getGridPageSize());
      event.putData("layout", getLayoutSize());
      event.putData("mixingenabled", isMixingEnabled());
      // ssmaxcount is sent only with screen sharing enabled, so setMaxScreenShareMembersAllowed
      // alone has no effect.
      if(isScreenSharingEnabled()) {
          event.putData("ssmaxcount",getMaxScreenShareMembersAllowed());
      }
      // addinfo must not be null. isEmpty is called on it here, so setAdditionalInfo(null) makes
      // this throw NullPointerException.
      if(!getAdditionalInfo().isEmpty()) {
          event.putData("addinfo",getAdditionalInfo());
      }

      if(getCoHostUserList()!=null) {
          event.putData("cohostuserlist", getCoHostUserList());
      }
      if(getUserAgent()!=null) {
          event.putData("useragent", getUserAgent());
      }
      // tokenid is sent only alongside a callid, whether or not a token was given.
      if(getCallId()!=null) {
          event.putData("callid", getCallId());
          event.putData("tokenid", getTokenId());
      }
      if(getMuteDataMode()!=0) {
          event.putData("mutedatamode", getMuteDataMode());
      }
      if(getOrgId()!=null) {
          event.putData("orgid", getOrgId());
      }
      if(getUpStreamDataMode()!=0) {
          event.putData("upstreamdatamode", getUpStreamDataMode());
      }
      if(getDownStreamDataMode()!=0) {
          event.putData("downstreamdatamode", getDownStreamDataMode());
      }
      if(isServiceControledEndEnabled()) {
          event.putData("servicecontrolledend", isServiceControledEndEnabled());
      }
      if(getContentStreamingDetails()!=null) {
          event.putData("contentDetails", getContentStreamingDetails());
      }
      if(!getSpotlightUsers().isEmpty()) {
        event.putData("spotlightusers", getSpotlightUsers());
      }
      if(getUserName()!=null) {
          event.putData("username", getUserName());
      }
      event.putData("defaultlayoutmode", getDefaultConferenceView());
      // The country lists are sent only when geofencing is enabled. Lists set while it is disabled
      // are ignored.
      if(isGeoFencingEnabled()) {
          event.putData("geofencingenabled", isGeoFencingEnabled());
          if(getSelectedGeoFencedCountryList()!=null) {
              event.putData("selectedCountryList", getSelectedGeoFencedCountryList());
          }
          if(getExcludedGeoFencedCountryList()!=null) {
              event.putData("excludedCountryList", getExcludedGeoFencedCountryList());
          }
      }
      if(isStageVideoDisabled()) {
          event.putData("disablestageview", isStageVideoDisabled());
      }
      // Only positive counts are sent. Zero and negative values mean no limit is passed on.
      if(getMaxPinnedVideoCount()>0) {
          event.putData("max_pinned_video_count", getMaxPinnedVideoCount());
      }
      if(getModeratorUserList()!=null) {
          event.putData("moderator_userlist", getModeratorUserList());
      }
      if(getCoModeratorUserList()!=null) {
          event.putData("comoderator_userlist", getCoModeratorUserList());
      }
      // The map is created with the object and never replaced, so this is always sent. It goes out
      // empty when no load-test IPs were set, unlike addinfo or the spotlight map, which are
      // skipped when empty.
      if(loadtestips!=null) {
          event.putData("loadtestips", getLoadTestIps());
      }
      if(getVideoQuality()!=null){
    	  event.putData("videoquality", getVideoQuality());
      }
      if(getIpVersion()!=null){
    	  event.putData("version", getIpVersion());
      }
      if(getRestreamInfo()!=null) {
          event.putData("restreaminfo", getRestreamInfo());
      }
      if(isUnmuteRestricted()) {
          event.putData("isunmuterestricted", isUnmuteRestricted());
      }
      if(isMuteAll()) {
          event.putData("ismuteall", isMuteAll());
      }
      // The callback domain comes from ConfManager on each call. It is omitted when null or empty.
      if(ConfManager.getZVPCallbackDomain() != null && !ConfManager.getZVPCallbackDomain().isEmpty()) {
          event.putData("zvpcallbackdomain", ConfManager.getZVPCallbackDomain());
      }
      if(!getClientdetails().isEmpty()) {
    	  event.putData("x-client-details", getClientdetails());
      }
      if(!getFeaturelist().isEmpty()) {
    	  event.putData("feature-list", getFeaturelist());
      }
      if(isStageRewriteEnabled()) {
          event.putData("is_stage_rewrite_enabled", isStageRewriteEnabled());
      }
      if(isGridSubscriberModeEnabled()) {
          event.putData("is_grid_subscriber_mode", isGridSubscriberModeEnabled());
      }
      if(isEndToEndEncryptionEnabled()) {
          event.putData("end_to_end_encryption_enabled", isEndToEndEncryptionEnabled());
      }
      if(isGlobalRecordingPinEnabled()) {
          event.putData("is_global_recording_pin_enabled", isGlobalRecordingPinEnabled());
      }
      if(isStageSubscriberModeEnabled()) {
    	  event.putData("is_stage_subscriber_mode", isStageSubscriberModeEnabled());
      }
      if(isDownstreamDTXEnabled()) {
          event.putData("is_downstream_dtx_enabled", isDownstreamDTXEnabled());
      }
      if(isMixingViewEnabled()) {
          event.putData("is_mixing_view_enabled", isMixingViewEnabled());
      }
      if(isSFUEnabled()) {
    	  event.putData("is_sfu_enabled", isSFUEnabled());
      }
      if(isUnifiedScreenshareEnabled()) {
          event.putData("is_unified_screenshare_enabled", isUnifiedScreenshareEnabled());
      }
      if(isDownstreamH264Supported()) {
    	  event.putData("is_downstream_h264_supported", isDownstreamH264Supported());
      }
      if(getUpstreamInactivityTTL()!=0) {
          event.putData("upstream_inactivity_ttl", getUpstreamInactivityTTL());
      }
      if(getCohostUnavailabilityTTL()!=0) {
          event.putData("cohost_unavailability_ttl", getCohostUnavailabilityTTL());
      }
      if(getHostId()!=null) {
          event.putData("hostid", getHostId());
      }
      if(getMaxCoHostCount()>0) {
          event.putData("maxcohostcount", getMaxCoHostCount());
      }
      if(getMaxUnmutedJoinCount()>0) {
    	  event.putData("maxunmutedjoincount", getMaxUnmutedJoinCount());
      }
      // A key bundle also sends is_ele_enabled as true. There is no separate switch for it.
      if(eleKeyBundle!=null) {
    	  event.putData("zvp_ele_key_bundle", eleKeyBundle);
    	  event.putData("is_ele_enabled", true);
      	}
      // The layout and storage maps are nested under one key. Either one alone is enough to send
      // the wrapper, and a missing part is simply absent from it.
      if(getRecordingLayoutData()!=null || getRecordingStorageData()!=null) {
    	  	  Hashtable gridrecordingdata = new Hashtable();
    	  	  if(getRecordingLayoutData()!=null) {
    	  		  gridrecordingdata.put("layout", getRecordingLayoutData());
    	  	  }
    	  	  if(getRecordingStorageData()!=null) {
    	  		  gridrecordingdata.put("storage", getRecordingStorageData());
    	  	  }
    	  	  event.putData("grid_recording_data", gridrecordingdata);
	  }
      if(getWebSocketFlowFlags()!=0) {
    	  event.putData("websocket_flow_flags",getWebSocketFlowFlags());
      }

      if(getSessionId()!=null) {
    	  event.putData("sessionid",getSessionId());
      }
      if(getVideoCodec()!=null) {
    	  event.putData("video_codec",getVideoCodec());
      }
      if(getSSVideoCodec()!=null) {
    	  event.putData("ss_video_codec",getSSVideoCodec());
      }
      if(getAudioCodec()!=null) {
    	  event.putData("audio_codec",getAudioCodec());
      }
      if(getSSAudioCodec()!=null) {
    	  event.putData("ss_audio_codec",getSSAudioCodec());
      }
      if(!getBYOKELEParams().isEmpty()) {
    	  event.putData("byokeleparams",getBYOKELEParams());
      }
    }
    else {
      // The join event carries a much smaller set of keys. Settings such as screen share,
      // geofencing, codecs, spotlight and recording data are never sent on a join, even if set on
      // this object.
      String prd=ConfManager.getProductId();
      event.setOpr("conference.joinconference");
      event.putData("prd", prd);
      event.putData("userid", getUserid());
      event.putData("callid", getCallId());
      event.putData("sid", getSid());
      // The join event sends the upstream datamode under the "datamode" key. The conference
      // datamode from setConferenceDetails is not used here.
      event.putData("datamode", getUpStreamDataMode());
      event.putData("ipaddress", getClientIP());
      event.putData("layout", getLayoutSize());
      if(requestId != null) {
        event.putData("requestid",getRequestId());
      }
      if(actionId != null) {
        event.putData("actionid",getActionId());
      }
      if(getZVPAddress() != null) {
        event.putData("ipresults",getZVPAddress());
      }
      if(getUserAgent()!=null) {
          event.putData("useragent", getUserAgent());
      }
      if(getDownStreamDataMode()!=0) {
          event.putData("downstreamdatamode", getDownStreamDataMode());
      }
      if(isDownstreamH264Supported()) {
    	  event.putData("is_downstream_h264_supported", isDownstreamH264Supported());
      }
      if(getMuteDataMode()!=0) {
          event.putData("mutedatamode", getMuteDataMode());
      }
      if(getOrgId()!=null) {
          event.putData("orgid", getOrgId());
      }
      if(getSpeakerType()!=0) {
  	      event.putData("speakertype", getSpeakerType());
      }
      if(deviceid!=null) {
  	      event.putData("deviceid", deviceid);
      }
      if(getSessionId()!=null) {
    	  event.putData("sessionid",getSessionId());
      }
      if(getUserName()!=null) {
          event.putData("username", getUserName());
      }
      event.putData("defaultlayoutmode", getDefaultConferenceView());
      if(getVideoQuality()!=null){
    	  event.putData("videoquality", getVideoQuality());
      }
      if(getIpVersion()!=null){
    	  event.putData("version", getIpVersion());
      }
      // iscohostuser and audiounmuterestricted are boxed so that "not set" (null) can be told
      // apart from false. An explicit false is sent, and only null is left out.
      if(getCoHostStatus()!=null) {
          event.putData("iscohostuser", getCoHostStatus());
      }
    	  if(getAudiounmuterestricted()!=null) {
          event.putData("audiounmuterestricted", getAudiounmuterestricted());
      }
    }
    // Applies to both initiate and join events. -1 is the unset marker, so 0 and any positive
    // value are sent. Any value below -1 is also left out.
    if(getUpstreamMaxBitrate()>-1) {
        event.putData("upstreammaxbitrate", getUpstreamMaxBitrate());
    }
    // This put covers both branches. For a join event it is the only place the client details are
    // added.
    if(!getClientdetails().isEmpty()) {
  	  event.putData("x-client-details", getClientdetails());
    }
    if(isUserInGlobalRecordingPin()) {
        event.putData("is_user_in_global_recording_pin", isUserInGlobalRecordingPin());
    }
    // These three flags default to true and are sent on every event, whether or not a setter was
    // called.
    event.putData("is_audio_downstream_enabled", isAudioDownstreamEnabled());
    event.putData("is_video_downstream_enabled", isVideoDownstreamEnabled());
    event.putData("is_ss_downstream_enabled", isSSDownstreamEnabled());
    return event;
  }

  /**
   * sets the basic details of realtime media conferencing
   *
   * @param datamode Data mode of the conference.
   * @param title Title of the Conferenceing
   * @param notificationtype Bit flag of the notification types to be sent out.
   * @param sid Realtime Media Conferencing id value (SID is unique and acts as the realtime media conferencing ID)
   */
  public void setConferenceDetails(int datamode, String title, int notificationtype, String sid) {
    this.conference_datamode = datamode;
    this.title = title;
    this.notificationtype = notificationtype;
    this.sid = sid;
  }

  /**
   * Gets the entity id
   *
   * @return String.
   */
  public String getEntityId() {
    return this.entityid;
  }

  /**
   * Gets the userid
   *
   * @return String.
   */
  public String getUserid() {
    return this.userid;
  }

  /**
   * Gets the max users count
   *
   * @return int.
   */
  public int getMaxCount() {
    return this.maxcount;
  }

  /**
   * Gets the data mode
   *
   * @return int.
   */
  public int getDataMode() {
    return this.conference_datamode;
  }

  /**
   * Gets the time to live
   *
   * @return int.
   */
  public int getTTL() {
    return this.ttl;
  }

  /**
   * Gets the notification type
   *
   * @return int.
   */
  public int getNotificationType() {
    return this.notificationtype;
  }

  /**
   * Gets the title
   *
   * @return String.
   */
  public String getTitle() {
    return this.title;
  }

  /**
   * Adds the authentication details for user (auth type 4)
   *
   * @param value Authentication details
   */
  public void addUserAuth(String value) {
    authdetails.put(4,value);
  }

  /**
   * Adds the authentication details for group (auth type 8)
   *
   * @param value Authentication details
   */
  public void addGroupAuth(String value) {
    authdetails.put(8,value);
  }

  /**
   * Adds the authentication details for org (auth type 16)
   *
   * @param value Authentication details
   */
  public void addOrgAuth(String value) {
    authdetails.put(16,value);
  }

  /**
   * Adds the authentication details for wms (auth type 32)
   *
   * @param value Authentication details
   */
  public void addWmsAuth(String value) {
    authdetails.put(32,value);
  }

  /**
   * Adds the authentication details for service (auth type 64)
   *
   * @param value Authentication details
   */
  public void addServiceAuth(String value) {
    authdetails.put(64,value);
  }

  /**
   * Returns the authentication details of the realtime media conferencing.
   *
   * @return Hashtable
   */
  public Hashtable getAuthDetails() {
    return this.authdetails;
  }

  /**
   * Gets the Realtime Media Conferencing id.
   *
   * @return String.
   */
  public String getSid() {
    return this.sid;
  }

  /**
    * Adds a media feature apart from audio.
    *
    * @param mediafeature Hashtable with details regarding media type and id of the media feature streaming.
    */
  public void addMediaFeature(Hashtable mediafeature) {
    this.mediafeature.add(mediafeature);
  }

  /**
    * Gets the media feature associated with media type and id of the media feature streaming.
    *
    * @return Arraylist containing the mediafeature details.
    */
  public ArrayList getMediaFeature() {
    return this.mediafeature;
  }

  /**
   * Initiates ZVP Rich Communication Session for the configured parameters
   *
   * @throws Exception
   */
  public void start() throws Exception {
    NRSApi.initiateConference(this);
  }

  /**
   * Joins the ZVP Rich Communication Session. 
   */
  public void join() {
    NRSApi.joinConference(this);
  }
  
  /**
   * The device id is sent only on a join event.
   */
  public void addDevice(String deviceid) {
	    this.deviceid = deviceid;
	  }

  /**
   * Sets duration of a ZVP Rich Communication Session. The value is multiplied by 60 and stored in minutes.
   *
   * @param ttl Time to live value in hours.
   */
  public void setTTL(int ttl) {
    // The argument is in hours and is stored in minutes. For example, 2 gives 120, which is sent
    // as ttl_minutes. Values above 35791394 overflow int and wrap. Whichever of setTTL and
    // setTTLMinutes is called last wins.
    this.ttl = ttl * 60;
  }

  /**
   * Sets duration of a ZVP Rich Communication Session in minutes. For example, 5 means the session will automatically expire in 5 minutes.
   *
   * @param ttl Time to live value in minutes.
   */
  public void setTTLMinutes(int ttl) {
    // Stored as is, with no conversion. It shares the field with setTTL, so the last call wins.
    this.ttl = ttl;
  }

  /**
   * Sets the maximum number of users that can be supported in a ZVP Rich Communication Session.
   *
   * @param count Maximum number of users.
   */
  public void setMaxCount(int count) {
    this.maxcount = count;
  }

  /**
   * Enables screen share.
   */
  public void enableScreenShare() {
	    this.isscreensharingenabled = true;
  }

  /**
   * @return boolean 
   */
  public boolean isScreenSharingEnabled() {
    return this.isscreensharingenabled;
  }

  /**
   * Sets the maximum number of screen share members allowed.
   *
   * @param sscount Maximum number of users.
   */
  public void setMaxScreenShareMembersAllowed(int sscount) {
    this.maxcountscreenshare=sscount;
  }
  
  /**
   * Gets the maximum number of allowed users to be shared content.
   *
   * @return int.
   */
  public int getMaxScreenShareMembersAllowed() {
    return this.maxcountscreenshare;
  }

  /**
   * Sets the IP address of the conference owner.
   *
   * @param ipaddress IP Address of the user that initiates Realtime Media Conferencing.
   */
  public void setClientIP(String ipaddress) {
    this.ipaddress = ipaddress;
  }
  
  /**
   * Gets the IP address of the conference owner.
   *
   * @return String.
   */
  public String getClientIP() {
    return this.ipaddress;
  }

  /**
    * Sets the additional info for realtime media conferencing.
    * 
    * @param addinfo Hashtable
    */
  public void setAdditionalInfo(Hashtable addinfo) {
    this.addinfo = addinfo;
  }

  /**
    * Gets the additional info of realtime media conferencing.
    * 
    * @return Hashtable
    */
  public Hashtable getAdditionalInfo() {
    return this.addinfo;
  }
  
  /**
   * Enables unified conference.
   */
  public void setUnifiedConference() {
    this.isunifiedconference = true;
  }

  /**
   * Checks if the unified conference is already enabled or not.
   *
   * @return boolean.
   */
  public boolean isUnifiedConference() {
    return this.isunifiedconference;
  }

  /**
   * Enables smart view, where the most-active participants are mixed together.
   */
  public void setSmartConference() {
    this.issmartconference = true;
  }
  public boolean isSmartConference() {
    return this.issmartconference;
  }
  
  /**
   * Enables the mixing of audio.
   */
  public void setMixingEnabled() {
    this.ismixingenabled = true;
  }
  
  /**
   * Checks if the audio mixing is already enabled or not.
   *
   * @return boolean.
   */
  public boolean isMixingEnabled() {
    return this.ismixingenabled;
  }
  
  
  /**
   * Gets the number of active speakers in smart view.
   *
   * @return int.
   */
  public int getActiveSpeakerCount() {
    return this.activespeakercount;
  }

  /**
   * Sets the active speaker count, the number of participant audios to mix in smart view.
   *
   * @param count. Number of participants for whom the audio will be mixed.
   */
  public void setActiveSpeakercount(int count) {
    this.activespeakercount = count;
  }

  /**
   * Gets the number of level0 count. 
   *
   * @return int.
   */
  public int getLevel0Count() {
    return this.level_0_count;
  }
  
  /**
   * Gets the number of L0 swap count. 
   *
   * @return int.
   */
  public int getL0SwapCount() {
	    return this.l0SwapCount;
  }
  
  /**
   * Gets L0 swap enable/disable flag
   *
   * @return boolean.
   */
  public boolean isL0SwapEnabled() {
	    return this.isL0SwapEnabled;
  }

  /**
   * Sets the number of L0 swap count
   *
   * @param count. Number of participants that can be swapped.
   */
  public void setL0SwapCount(int count) {
	  this.l0SwapCount = count;
  }
  
  /**
   * Sets the Level0 count with L0 swap enabled.
   *
   * @param count. Number of participants that can be seen in grid view.
   */
  public void setLevel0Count(int count) {
    this.setLevel0Count(count,true);
  }
  
  /**
   * Sets the Level0 count, the number of participants that can be seen in grid view, and the L0 swap flag.
   *
   * @param count. Number of participants that can be seen in grid view.
   * @param isL0SwapEnabled. L0 swap enable/disable flag.
   */
  public void setLevel0Count(int count,boolean isL0SwapEnabled) {
    this.level_0_count = count;
    this.isL0SwapEnabled = isL0SwapEnabled;
  }
  
  /**
   * Specifies the userlist of those who must definitely be seen even if not an active speaker.
   *
   * @param useridist Arraylist of userid's
   * @param restrictedactiveuserlist restricted active user list flag.
   */
  public void setActivePanelList(ArrayList<String> useridist,boolean restrictedactiveuserlist) {
    this.activepanellist = useridist;
    this.restrictedactiveuserlist=restrictedactiveuserlist;
  }

  /**
   * Gets the userids of the participants stored in a list.
   *
   * @return Arraylist of userid's
   */
  public ArrayList getActivePanelList() {
    return this.activepanellist;
  }
  
  /**
   * Checks for the restricted active user list is enabled.
   *
   * @return boolean.
   */
  public boolean isActiveUserListRestricted() {
    return this.restrictedactiveuserlist;
  }
  
  /**
   * Sets the cohost user list.
   *
   * @param cohostids Arraylist of useris of participants.
   */
  public void setCoHostUserList(ArrayList cohostids) {
    this.cohostuserlist = cohostids;
  }
  
  /**
   * Gets the ID's of all cohosts in the list.
   *
   * @return ArrayList.
   */
  public ArrayList getCoHostUserList() {
    return this.cohostuserlist;
  }

  /**
   * Sets the user agent.
   *
   * @param useragent user agent.
   */
  public void setUserAgent(String useragent) {
    this.useragent=useragent;
  }
  
  /**
   * Gets the user agent.
   *
   * @return String.
   */
  public String getUserAgent() {
    return this.useragent;
  }
  
  
  /**
   * Sets the ZVP Session call id, used for call analysis data. 
   *
   * @param callid Unique callid associated with call.
   * @param tokenid optional token id.
   */
  public void setCallId(String callid,String tokenid) {
    this.callid=callid;
    this.tokenid=tokenid;
  }
  
  /**
   * Sets the ZVP Session call id, used for call analysis data. 
   *
   * @param callid Unique callid associated with call.
   */
  public void setCallId(String callid) {
    this.callid=callid;
  }

  /**
   * Gets the ZVP Session call id, used for call analysis data. 
   *
   * @return String.
   */
  public String getCallId() {
    return this.callid;
  }
  
  /**
   * Gets the ZVP Session token id, which is optional.
   *
   * @return String.
   */
  public String getTokenId() {
    return this.tokenid;
  }
  
  /**
   * Sets the participant layout type.
   *
   * @param type Participant layout type.
   */
  public void setLayoutType(int type)
  {
      this.layouttype=type;
  }
  
  /**
   * Sets the grid page size used in listing the participants.
   *
   * @param count Maximum number of participants in a page list.
   */
  public void setGridPageSize(int count)
  {
      this.grid_page_size=count;
  }
  
  /**
   * Gets the participant layout type.
   *
   * @return int.
   */
  public int getLayoutType()
  {
      return this.layouttype;
  }
  
  /**
   * Gets the grid size of number of participants in a page.
   *
   * @return int.
   */
  public int getGridPageSize()
  {
      return this.grid_page_size;
  }
  
  /**
   * Sets the speaker type in the Realtime Media Conferencing
   * @param speakertype.
   */
  public void  setSpeakerType(int speakertype) {
    this.speaker_type = speakertype;
  }

  /**
   * Gets the speaker type configured in the Realtime Media Conferencing
   *
   * @return int
   */
  public int getSpeakerType() {
    return this.speaker_type;
  }

  /**
   * Sets the orgid.
   *
   * @param orgid Unique organization ID.
   */
  public void setOrgId(String orgid) {
    this.orgid = orgid;
  }
  
  /**
   * Gets the orgid.
   *
   * @return String.
   */
  public String getOrgId() {
    return this.orgid;
  }
  
  /**
    * Sets the downstream datamode.
    *
    * @param downstream_datamode downstream datamode value.
    */
  public void setDownStreamDataMode(int downstream_datamode) {
    this.downstream_datamode = downstream_datamode;
  }

  /**
    * Gets the configured downstream datamode.
    *
    * @return int
    */
  public int getDownStreamDataMode() {
    return this.downstream_datamode;
  }

  /**
    * Sets the mute datamode.
    *
    * @param muted_datamode mute datamode value.
    */
  public void setMuteDataMode(int muted_datamode) {
    this.muted_datamode = muted_datamode;
  }

  /**
    * Gets the mute datamode.
    *
    * @return int
    */
  public int getMuteDataMode() {
    return this.muted_datamode;
  }

  /**
   * Sets the upstream datamode.
   *
   * @param datamode upstream datamode value.
   */
  public void setUpStreamDataMode(int datamode) {
    this.upstream_datamode = datamode;
  }

  /**
   * Gets the upstream data mode.
   *
   * @return int
   */
  public int getUpStreamDataMode() {
    return this.upstream_datamode;
  }
  
  /**
    * Enables service control over the end of realtime media conferences and subsessions.
    */
  public void enableServiceControledEnd() {
    this.servicecontrolledend=true;
  }
  
  /**
    * Sets the layout size of the participants layout.
    *
    * @param layout_size int value for layoutsize.
    */
  public void setLayoutSize(int layout_size) {
    this.layout = layout_size;
  }
  
  /**
  * Gets the layout size.
  *
  * @return int
  */
  public int getLayoutSize() {
    return this.layout;
  }
  
  /**
    * Checks for the service controlled end is allowed or not.
    *
    * @return boolean
    */
  public boolean isServiceControledEndEnabled() {
    return this.servicecontrolledend;
  }
  
  /**
    * Sets the content streaming details for the ZVP Rich Communication Session.
    *
    * @param details Content streaming details.
    */
  public void addContentStreamingDetails(Hashtable details) {      
    this.contentDetails=details;
  }
  
  /**
    * Gets the content streaming details.
    *
    * @return Hashtable
    */
  public Hashtable getContentStreamingDetails() {
    return this.contentDetails;
  }
  
  /**
    * Enables spotlight mode and configures the required parameters. 
    * 
    * @param users_list    Sets which participants’ videos will be shown in the layout 
    * @param useSpotlightUsersAudioOnly    useSpotlightUsersAudioOnly flag.
    * @param showOnlySpotlightUsers     showOnlySpotlightUsers flag.
    */
  public void setSpotlightUsers(ArrayList users_list,Boolean useSpotlightUsersAudioOnly,Boolean showOnlySpotlightUsers) {
      setSpotlightUsers(users_list,useSpotlightUsersAudioOnly,showOnlySpotlightUsers,null);
  }
  
  /**
    * Enables spotlight mode with strict or normal mode. 
    * 
    * @param users_list    Sets which participants’ videos will be shown in the layout 
    * @param useSpotlightUsersAudioOnly    useSpotlightUsersAudioOnly flag.
	* @param mode Specify strict or normal view.
    */
  public void setSpotlightUsers(ArrayList users_list,Boolean useSpotlightUsersAudioOnly,String mode) {
	  setSpotlightUsers(users_list,useSpotlightUsersAudioOnly,null,mode);
  }

  /**
    * Enables spotlight mode with strict or normal mode. Null parameters are not set.
    * 
    * @param users_list    Sets which participants’ videos will be shown in the layout 
    * @param useSpotlightUsersAudioOnly    useSpotlightUsersAudioOnly flag.
	* @param showOnlySpotlightUsers     showOnlySpotlightUsers flag.
	* @param mode Specify strict or normal view.
    */
  public void setSpotlightUsers(ArrayList users_list,Boolean useSpotlightUsersAudioOnly,Boolean showOnlySpotlightUsers,String mode) {
	  if(users_list != null) {
		  spotlightinfo.put("spoltlightzuidslist", users_list);
	  }
	  if(useSpotlightUsersAudioOnly != null) {
		  spotlightinfo.put("useSpotlightUsersAudioOnly", useSpotlightUsersAudioOnly);
	  }
	  if(showOnlySpotlightUsers != null) {
		  spotlightinfo.put("showOnlySpotlightUsers", showOnlySpotlightUsers);
	  }
	  if(mode != null) {
		  spotlightinfo.put("mode", mode);
	  }
  }

  /**
    * Gets the spotlight users.
    * 
    * @return Hashtable
    */
  public Hashtable getSpotlightUsers() {
    return spotlightinfo;
  }
  
  /**
   * Gets the Username used to initiate the ZVP Session in a specified organization
   *
   * @return String.
   */
  public String getUserName() {
    return this.username;
  }

  /**
   * Sets the username to initiate the ZVP Session in a specified organization
   *
   * @param username specified username to initialize the conference.
   */
  public void setUserName(String username) {
    this.username = username;
  }
  
  /**
   * Sets the Default conference layout mode, The default mode is set as "smart_conf"
   *
   * @param mode conference view mode
   */
  public void setDefaultConferenceView(String mode) {
    this.defaultlayout = mode;
  }
  
  /**
   * Gets the conference view mode.
   * @return mode
   */
  public String getDefaultConferenceView() {
    return this.defaultlayout;
  }
  
  /**
   * Enables geofencing.
   */
  public void enableGeoFencing() {
    this.geofencingenabled = true;
  }
  
  /**
   * Checks whether geofencing is enabled.
   *
   * @return boolean
   */
  public boolean isGeoFencingEnabled() {
    return this.geofencingenabled;
  }
  
  /**
   * Used select the selected GeoFencing Country List.
   *
   * @param selectedGeoFencedCountryList The list of countries to enable GeoFencing
   */
  public void setSelectedGeoFencedCountryList(ArrayList selectedGeoFencedCountryList) {
    this.selectedGeoFencedCountryList = selectedGeoFencedCountryList;
  }
  
  /**
   * Used select the excluded GeoFencing Country List.
   *
   * @param excludedGeoFencedCountryList The list of countries to disable GeoFencing
   */
  public void setExcludedGeoFencedCountryList(ArrayList excludedGeoFencedCountryList) {
    this.excludedGeoFencedCountryList = excludedGeoFencedCountryList;
  }
  
  /**
   * Gets the GeoFenced Country List.
   * @return ArrayList
   */
  public ArrayList getSelectedGeoFencedCountryList() {
    return this.selectedGeoFencedCountryList;
  }
  
  /**
   * Gets the geofencing excluded country list.
   * @return ArrayList
   */
  public ArrayList getExcludedGeoFencedCountryList() {
    return this.excludedGeoFencedCountryList;
  }
  
   /**
     * Used for setting maximum pinned videos count per user
     *
     * @param count The number of pinned video per user
     */
    public void setMaxPinnedVideoCount(int count) {
        this.pinned_video_count = count;       
    }
    
    /**
     * Gets the maximum pinned videos count per user
     * @return int
     */
    public int getMaxPinnedVideoCount() {
        return this.pinned_video_count;
    }
  
    /**
     * Sets the moderator user list.
     *
     * @param moderatoruserlist ArrayList.
     */
    public void setModeratorUserList(ArrayList<String> moderatoruserlist) {
        this.moderatoruserlist = moderatoruserlist;
    }
    
    /**
    * Gets the list of userid's who were assigned as a moderator.
    * @return ArrayList
    */
    public ArrayList<String> getModeratorUserList() {
        return this.moderatoruserlist;
    }
    
    /**
    * Sets the comoderator user list.
    *
    * @param comoderatoruserlist ArrayList.
    */
    public void setCoModeratorUserList(ArrayList<String> comoderatoruserlist) {
        this.comoderatoruserlist = comoderatoruserlist;
    }
    
    /**
    * Gets the list of userid's who were assigned as a comoderator.
    * @return ArrayList
    */
    public ArrayList<String> getCoModeratorUserList() {
        return this.comoderatoruserlist;
    }
    
    /**
   * Disables the stage video mode.
   */
  public void disableStageVideo() {
      this.disablestagevideo=true;
  }
  
   /**
   * Checks whether the stage video mode is disabled.
   * @return boolean
   */
  public boolean isStageVideoDisabled() {
      return this.disablestagevideo;
  }
  
   /**
     * Sets the actionid.
     *
     * @param actionid action id.
     */
    public void setActionId(String actionid) {
         this.actionId = actionid;
    }
    
    /**
     * Gets the actionid
     *
     * @return String.
     */
    public String getActionId() {
        return this.actionId;
    }
    
    /**
     * Used for setting the requestId.
     *
     * @param requestId request id.
     */
    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
    
    /**
     * Gets the requestid.
     *
     * @return String.
     */
    public String getRequestId() {
        return this.requestId;
    }
    
    /**
     * Used for setting the ZVPAddress.
     *
     * @param obj ZVPAddress.
     */
    public void setZVPAddress(ZVPAddress obj) {
        this.zvpAddress=obj;
    }
    
    /**
     * Gets the ZVPAddress in hashtable format.
     *
     * @return Hashtable
     */
    public Hashtable getZVPAddress() {
        if(zvpAddress!=null) {
            return this.zvpAddress.wrap();
        }
        return null;
    }
    
    /**
     * Sets the IPs used for load testing. Null values are not set.
     *
     * @param mediaip media ip for sending data.
     * @param turnip  turn ip
     * @param amsip   aggregation ip.
     * @param routerip  router ip
     * @param datachannelip datachannel IP for sending data from a subscriber.
     */
    public void setLoadTestIps(String mediaip,String turnip,String amsip,String routerip,String datachannelip) {
        if(mediaip!=null) {
          loadtestips.put(ZVPConstants.LoadTest.mediaip,mediaip); 
        }
        if(turnip!=null) {
          loadtestips.put(ZVPConstants.LoadTest.turnip,turnip); 
        }
        if(amsip!=null) {
          loadtestips.put(ZVPConstants.LoadTest.amsip,amsip);
        }
        if(routerip!=null) {
          loadtestips.put(ZVPConstants.LoadTest.routerip,routerip); 
        }
        if(datachannelip!=null) {
          loadtestips.put(ZVPConstants.LoadTest.dataip,datachannelip); 
        }
    }
    
    /**
     * Gets the IPs used for load testing.
     *
     * @return loadtestips Hashtable
     */
    public Hashtable getLoadTestIps() {
        return loadtestips;
    }
    
    /**
     * Gets the videoquality
     *
     * @return String.
     */
    public String getVideoQuality() {
    	return this.videoquality;
    }

    /**
     * Sets the videoquality
     *
     * @param videoquality Sets the videoquality
     */
    public void setVideoQuality(String videoquality) {
    	this.videoquality = videoquality;
    }
    
    /**
     * Sets the maximum bitrate up to which the upstream video can be sent.
     *
     * @param upstreammaxbitrate maximum bitrate value
     */
    public void setUpstreamMaxBitrate(int upstreammaxbitrate) {
    	this.upstreammaxbitrate=upstreammaxbitrate;
    }
    
    /**
     * Gets the maximum bitrate up to which the upstream video can be sent.
     *
     * @return int.
     */
    public int getUpstreamMaxBitrate() {
    	return this.upstreammaxbitrate;
    }

    /**
     * Sets the ip version.
     *
     * @param ipVersion string which corresponds to the ipversion
     */
    public void setIpVersion(String ipVersion) {
        this.ipVersion=ipVersion;
    }
    
    /**
     * Gets the ipversion used for realtime media conferencing.
     *
     * @return String.
     */
    public String getIpVersion() {
        return this.ipVersion;
    }
    
    /**
     * Sets the restream info for the conference.
     *
     * @param info Hashtable.
     */
    public void setRestreamInfo(Hashtable info) {
        this.restreaminfo=info;
    }
    
    /**
     * Gets restream info for the realtime media conference.
     *
     * @return Hashtable.
     */
    public Hashtable getRestreamInfo() {
        return this.restreaminfo;
    }
   
    /**
     * Sets to specify if the user is COHOST or not
     *
     * @param status 
     *        <ul>
     *        <li>True - User is cohost </li> 
     *        <li>False - User is not cohost</li> 
     *        </ul>
     */
    public void setCoHostStatus(boolean status) {
        this.iscohostuser=status;
    }

    /**
     * Gets whether the user is cohost
     *
     * @return iscohostuser.
     */
    public Boolean getCoHostStatus() {
        return this.iscohostuser;
    } 
    
    /**
     * Sets the maximum cohost count in the realtime media conferencing.
     *
     * @param count The number of cohosts on the conference.
     */
    public void setMaxCoHostCount(int count) {
        this.maxcohostcount=count;
    }
    
    /**
     * Gets the maximum number of joins that can be in an unmuted state in a realtime media conferencing.
     * @return int
     */
    public int getMaxUnmutedJoinCount() {
    	return this.maxunmutedjoincount;
    }
    
    /**
     * Sets the maximum number of joins that can be in an unmuted state in a realtime media conferencing.
     * @param count
     */
    public void setMaxUnmutedJoinCount(int count) {
    	this.maxunmutedjoincount=count;
    }
    
    /**
     * Gets the maximum cohost count configured in the realtime media conferencing
     *
     * @return int.
     */
    public int getMaxCoHostCount() {
        return this.maxcohostcount;
    }
    
    /**
     * Enabled the unmute restriction for the configuration.
     *  
     */
    public void setUnmuteRestricted() {
        this.unmuterestricted=true;
    }
    
    /**
     * Checks for the unmute is restricted or not.
     *
     * @return boolean
     */
    public boolean isUnmuteRestricted() {
        return this.unmuterestricted;
    }
    
    /**
     * Enables the mute all participants for the configuration.
     *
     */
    public void setMuteAll() {
        this.muteall=true;
    }
    
    /**
     * Checks for the mute all enabled in the configuration.
     *
     * @return boolean
     */
    public boolean isMuteAll() {
        return this.muteall;
    }
    
    /**
     * Sets the client details.
     *
     * @param clientPrd Sets the Client Product key
     * @param isZohoCorp Sets the corporate user status
     */
    public void setClientDetails(String clientPrd,boolean isZohoCorp) {
        clientdetails.put("clientPrd",clientPrd);
        clientdetails.put("isZohoCorpUser",isZohoCorp);
    }
    
   /**
    * Enables stage rewrite.
    *
    */
    public void enableStageRewrite() {
        this.stageRewriteEnabled=true;
    }
    
    /**
     * Checks weather stage rewrite is enable/isable.
     *
     * @return boolean
     */
    public boolean isStageRewriteEnabled() {
        return this.stageRewriteEnabled;
    }
    
    /**
     * Enables recording transcriptions.
     *
     */
    public void enableRecordingTranscription() {
    	featurelist.put("isRecordingTranscriptionEnabled", true);
    }
    
    /**
     * Enables noise cancellation.
     *
     */
    public void enableRNNDeNoising() {
    	featurelist.put("isRNNDeNoisingEnabled", true);   	
    }
    
    /**
     * Enables active speaker highlight.
     *
     */
    public void enableActiveSpeakerHightlight() {
    	featurelist.put("activespeakerhighlightenabled", true);    	
    }
    
    /**
     * Enables display name in recording.
     *
     */
    public void showUserNameInRecording() {
    	featurelist.put("displayname", true);
    }
    
    /**
     * Enables display image in recording.
     *
     */
    public void showUserImageInRecording() {
    	featurelist.put("displayimage", true);    	
    }
    
    /**
     * Enables grid subscriber mode.
     *
     */
    public void setGridSubscriberModeEnabled() {
        this.isgridsubscribermode=true;
    }
    
    /**
     * Checks for the configuration of grid subscriber mode. 
     *
     * @return boolean
     */
    public boolean isGridSubscriberModeEnabled() {
        return this.isgridsubscribermode;
    }
    
    /**
     * Gets the feature list.
     *
     * @return Hashtable.
     */
    public Hashtable getFeaturelist() {
    	return this.featurelist;
    }
    
    /**
     * Gets the client details.
     *
     * @return Hashtable.
     */
    public Hashtable getClientdetails() {
    	return this.clientdetails;
    }
    
    /**
     * Enables end to end encryption.
     *
     */
    public void enableEndToEndEncryption() {
        this.endToEndEncryptionEnabled=true;
    }
    
    /**
     * Checks for end to end encryption is enable/disable.
     *
     * @return boolean
     */
    public boolean isEndToEndEncryptionEnabled() {
        return this.endToEndEncryptionEnabled;
    }
    
    /**
     * Enables global recording pin
     *
     */
    public void enableGlobalRecordingPin() {
        this.isglobalrecordingpinenabled=true;
    }
    
    /**
     * Checks for global recording pin is enable/disable.
     *
     * @return boolean
     */
    public boolean isGlobalRecordingPinEnabled() {
        return this.isglobalrecordingpinenabled;
    }
    
    /**
     * Sets the user in global recording pin group.
     *
     */
    public void setUserInGlobalRecordingPin() {
        this.isuseringlobalrecordingpin=true;
    }
    
    /**
     * Checks for the user is in global recording pin group or not.
     *
     * @return boolean
     */
    public boolean isUserInGlobalRecordingPin() {
        return this.isuseringlobalrecordingpin;
    }
    
    /**
     * Enables stage subscriber mode.
     *
     */
    public void setStageSubscriberModeEnabled() {
        this.isstagesubscribermode=true;
    }
    
    /**
     * Checks for the configuration of stage subscriber mode.
     *
     * @return boolean
     */
    public boolean isStageSubscriberModeEnabled() {
        return this.isstagesubscribermode;
    }

    /**
     * Enables downstream discontinuous transmission (dtx).
     *
     */
    public void setDownstreamDTXEnabled() {
        this.downstreamdtxenabled=true;
    }

    /**
     * Checks if downstream discontinuous transmission is enabled.
     *
     * @return boolean
     */
    public boolean isDownstreamDTXEnabled() {
        return this.downstreamdtxenabled;
    }

    /**
     * Enables mixing view for the realtime media conferencing.
     *
     */
    public void setMixingViewEnabled() {
        this.ismixingviewenabled=true;
    }
    
    /**
     * Checks for the mixing is enable/disable for the realtime media conferencing.
     *
     * @return boolean
     */
    public boolean isMixingViewEnabled() {
        return this.ismixingviewenabled;
    }
 
    /**
     * Enables SFU mode.
     *
     */
    public void setSFUEnabled() {
        this.issfuenabled=true;
    }
    
    /**
     * Checks for SFU mode enable/disable.
     *
     * @return boolean
     */
    public boolean isSFUEnabled() {
        return this.issfuenabled;
    }

    /**
     * Enables unified screenshare
     *
     */
    public void setUnifiedScreenshareEnabled() {
        this.is_unified_screenshare_enabled=true;
    }
    
    /**
     * Checks for unified screenshare enable/disable.
     *
     * @return boolean
     */
    public boolean isUnifiedScreenshareEnabled() {
        return this.is_unified_screenshare_enabled;
    }
    
    /**
     * Enables downstream h264 support.
     *
     */
    public void setDownstreamH264Supported() {
        this.downstreamh264supported=true;
    }
    
    /**
     * Checks for downstream h264 support enable/disable.
     *
     * @return boolean
     */
    public boolean isDownstreamH264Supported() {
        return this.downstreamh264supported;
    }
    
    /**
     * Sets the time to live value for upstream inactivity.
     *
     * @param ttl time to live value.
     */
    public void setUpstreamInactivityTTL(int ttl) {
        this.upstreaminactivityttl=ttl;
    }
    
    /**
     * Gets the time to live value configured for upstream inactivity.
     *
     * @return int.
     */
    public int getUpstreamInactivityTTL() {
        return this.upstreaminactivityttl;
    }
    
    /**
     * Sets the cohost unavailability ttl.
     *
     * @param ttl time to live value.
     */
    public void setCohostUnavailabilityTTL(int ttl) {
        this.cohostunavailabilityttl=ttl;
    }
    
    /**
     * Gets the time to live value configured for cohost unavailability.
     *
     * @return int.
     */
    public int getCohostUnavailabilityTTL() {
        return this.cohostunavailabilityttl;
    }
    
    /**
     * Gets the audio unmuteRestricted info.
     *
     * @return Boolean
     */
    public Boolean getAudiounmuterestricted() {
    	return this.audiounmuterestricted;
    }

    /**
     * Sets the audio unmuteRestricted info.
     *
     * @param status Boolean value for unmuteRestricted status.
     */
    public void setAudiounmuterestricted(Boolean status) {
        this.audiounmuterestricted=status;
    }
    /**
     * Sets the hostid.
     *
     * @param hostid host id.
     */
    public void setHostId(String hostid) {
         this.hostid = hostid;
    }
    
    /**
     * Gets the hostid
     *
     * @return String.
     */
    public String getHostId() {
        return this.hostid;
    }
    
    /**
     * Sets the entity level encryption keybundle.
     *
     * @param keyBundle entity level encryption key bundle.
     */
    public void setZVPEntityLevelEncryptionKeyBundle(String keyBundle) {
        this.eleKeyBundle=keyBundle;
    }
    
    /**
     * Sets the recording storage location.
     *
     * @param storage_type storage type.
     * @param content_id content id.
     * @param storage_name storage name.
     */
    public void setRecordingStorageData(String storage_type,String content_id,String storage_name) {
    	Hashtable storage_data = new Hashtable();
    	storage_data.put("storage_type",storage_type);
        storage_data.put("content_id",content_id);
        storage_data.put("storage_name",storage_name);
    	recordingstoragedata = new Hashtable();
    	recordingstoragedata.putAll(storage_data);
    }

    /**
     * Gets the recording storage Data
     *
     * @return Hashtable.
     */
    public Hashtable getRecordingStorageData() {
    	return this.recordingstoragedata;
    }
    
    /**
     * Sets the recording layout Data
     *
     * @param layout_obj recording layouts.
     * @throws Exception if a mandatory parameter is missing.
     */
   public void setRecordingLayoutData(ZVPRecordingLayouts layout_obj) throws Exception {
  	 	// A null layout_obj throws NullPointerException. When a mandatory parameter is missing, an
  	 	// Exception is thrown and any earlier layout data is kept unchanged. Otherwise the earlier
  	 	// data is replaced by a fresh copy.
  	 	if(!layout_obj.isMandatoryParamMissing()) {
	    recordinglayoutdata = new Hashtable();
	    	recordinglayoutdata.putAll(layout_obj.getRecordingLayoutData());
  	 	}
  	 	else {
  	 		throw new Exception();
  	 	}
   }

   /**
    * Gets the recording layout Data
    *
    * @return Hashtable.
    */
   public Hashtable getRecordingLayoutData() {
   	return this.recordinglayoutdata;
   }
   
   /**
    * Sets Video Codec.
    * @param  video_codec video codec constant.
    */
      public void setVideoCodec(ZVPAPIConstants.VideoCodecConstants video_codec) {
        this.videocodec = video_codec.getValue();
    }

    /**
     * Gets the Video Codec.
     *
     * @return String.
     */
    public String getVideoCodec() {
    	return this.videocodec;
    }
    
    /**
     * Sets the WebSocket flow flags configuration.
     */
    public void  setWebSocketFlowFlags(int websocket_flow_flags) {
        this.websocket_flow_flags = websocket_flow_flags;
    }

    /**
     * Gets the WebSocket flow flags configuration.
     *
     * @return int
     */
    public int  getWebSocketFlowFlags() {
        return this.websocket_flow_flags;
    }
    
    /**
     * Sets Session ID for subscribing.
     */
    public void  setSessionId(String sessionid) {
        this.sessionid = sessionid;
    }

    /**
     * Gets Session ID for subscribing.
     *
     * @return String.
     */
    public String  getSessionId() {
        return this.sessionid;
    }
    
    /**
     * Sets Screenshare Video Codec.
     * @param ss_video_codec video codec constant.
     */
      public void setSSVideoCodec(ZVPAPIConstants.VideoCodecConstants ss_video_codec) {
        this.ssvideocodec = ss_video_codec.getValue();
    }

    /**
     * Gets the Screenshare Video Codec.
     *
     * @return String.
     */
    public String getSSVideoCodec() {
    	return this.ssvideocodec;
    }
    
    /**
     * Sets Audio Codec.
     * @param audio_codec audio codec constant.
     */
      public void setAudioCodec(ZVPAPIConstants.AudioCodecConstants audio_codec) {
        this.audiocodec = audio_codec.getValue();
    }

    /**
     * Gets the Audio Codec.
     *
     * @return String.
     */
    public String getAudioCodec() {
    	return this.audiocodec;
    }
    
    /**
     * Sets Screenshare Audio Codec.
     * @param ss_audio_codec audio codec constant.
     */
      public void setSSAudioCodec(ZVPAPIConstants.AudioCodecConstants ss_audio_codec) {
        this.ssaudiocodec = ss_audio_codec.getValue();
    }

    /**
     * Gets the Screenshare Audio Codec.
     *
     * @return String.
     */
    public String getSSAudioCodec() {
    	return this.ssaudiocodec;
    }
    
    /**
     * Sets whether audio downstream is enabled for a user.
     *
     * @param is_audio_downstream_enabled audio downstream flag
     */
    public void setAudioDownstreamEnabled(boolean is_audio_downstream_enabled) {
    	this.isaudiodownstreamenabled = is_audio_downstream_enabled;
    }
    
    /**
     * Checks whether audio downstream is enabled for a user.
     *
     * @return boolean
     */
    public boolean isAudioDownstreamEnabled() {
    	return this.isaudiodownstreamenabled;
    }
    
    /**
     * Sets whether video downstream is enabled for a user.
     *
     * @param is_video_downstream_enabled video downstream flag
     */
    public void setVideoDownstreamEnabled(boolean is_video_downstream_enabled) {
    	this.isvideodownstreamenabled = is_video_downstream_enabled;
    }
    
    /**
     * Checks whether video downstream is enabled for a user.
     *
     * @return boolean
     */
    public boolean isVideoDownstreamEnabled() {
    	return this.isvideodownstreamenabled;
    }
    
    /**
     * Sets whether screenshare downstream is enabled for a user.
     *
     * @param is_ss_downstream_enabled screenshare downstream flag
     */
    public void setSSDownstreamEnabled(boolean is_ss_downstream_enabled) {
    	this.isssdownstreamenabled = is_ss_downstream_enabled;
    }
    
    /**
     * Checks whether screenshare downstream is enabled for a user.
     *
     * @return boolean
     */
    public boolean isSSDownstreamEnabled() {
    	return this.isssdownstreamenabled;
    }
    
    /**
     * Sets EAR Token for ELE. This parameter is required for BYOK.
     *
     * @param eartoken
     * 
     */
    public void setELEEarToken(String eartoken) {
    	byokeleparams.put("eartoken",eartoken);
    }

    /**
     * Gets the EAR Token for ELE. This parameter is required for BYOK.
     *
     * @return String.
     */
    public String getELEEarToken() {
    	return (String) byokeleparams.get("eartoken");
    }
    
    /**
     * Sets the orgid for ELE. This parameter is required for BYOK.
     *
     * @param orgid
     * 
     */
    public void setELEOrgId(String orgid) {
    	byokeleparams.put("orgid",orgid);
    }

    /**
     * Gets the orgid for ELE. This parameter is required for BYOK.
     *
     * @return String.
     */
    public String getELEOrgId() {
    	return (String) byokeleparams.get("orgid");
    }
    
    /**
     * Gets the details of byok ele parameters
     * @return Hashtable
     */
    public Hashtable getBYOKELEParams() {
    	return this.byokeleparams;
    }
}
