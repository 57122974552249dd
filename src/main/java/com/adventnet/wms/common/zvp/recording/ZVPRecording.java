package com.adventnet.wms.common.zvp.recording;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.util.ZVPConstants;
import com.adventnet.wms.common.util.ZVPConstants.PauseRecordingStatus;
import com.adventnet.wms.common.util.ZVPConstants.ResumeRecordingStatus;
import com.adventnet.wms.common.util.ZVPConstants.StartRecordingStatus;
import com.adventnet.wms.common.util.ZVPConstants.StopRecordingStatus;
import com.adventnet.wms.common.util.ZVPConstants.TransferMediaApiStatus;
import com.adventnet.wms.common.util.ZVPConstants.ZVPMediaApiVersion;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * This class is the Object interface used for creating Recording Objects for
 * ZVP Servers.
 */
public class ZVPRecording {
	
	/**
	 * Every field lives in this one table under keys from ZVPConstants or fixed literals.
	 * Hashtable rejects null keys and values with a NullPointerException, which is why the setters
	 * declare that exception: passing null to any of them throws instead of clearing the field.
	 */
	private Hashtable data = new Hashtable();
	
	/**
	 * Constructor to initialize Recording Object
	 * @param index RecordingID used for uniquely identifying the recording across other recorded episodes  
	 * @param callId CallID used for uniquely identifying the conference call.
	 */
	public ZVPRecording(String index, String callId)
	{
		// This defaults the input type to "media_input". A null index or callId makes the put in
		// the delegated constructor throw NullPointerException.
		this(index, callId, "media_input");
	}
	
	public ZVPRecording(String index, String callId, String inputType) {
		// The TYPE value 2 and the 1.1 media API version are set by every value-taking constructor
		// except the one that wraps an existing table.
		data.put( ZVPConstants.ZVPRecordingConstants.TYPE.getValue(), 2 );
		data.put( ZVPConstants.ZVPRecordingConstants.RECORDING_ID.getValue(), index );
		data.put( ZVPConstants.ZVPRecordingConstants.CALLID.getValue(), callId );
		data.put( ZVPConstants.ZVPMediaApiConstants.VERSION.getValue(), ZVPMediaApiVersion.VERSION_1_1.getValue());
		data.put(ZVPConstants.ZVPRecordingConstants.INPUT_TYPE.getValue(), inputType);
	}
	
	/**
	 * This leaves CALLID and INPUT_TYPE unset, so getCallid and getInputType return null until
	 * they are set.
	 */
	public ZVPRecording(String index) {
		data.put( ZVPConstants.ZVPRecordingConstants.TYPE.getValue(), 2 );
		data.put( ZVPConstants.ZVPRecordingConstants.RECORDING_ID.getValue(), index);
		data.put( ZVPConstants.ZVPMediaApiConstants.VERSION.getValue(), ZVPMediaApiVersion.VERSION_1_1.getValue());
	}

	public ZVPRecording(Hashtable data)
    {
        // The given table is used as-is, not copied. Later changes made through either reference
        // are visible to both.
        this.data = data;
    }

    /**
     * The table starts empty, so TYPE, version and every status are absent until set.
     */
    public ZVPRecording() {
	}
    
	/**
	 * Sets the IAM service name of the recording.
	 * 
	 * @param serviceName Service Name if configured
	 * @throws NullPointerException indicates invalid value for the passed arguement 
	 */
	public void setServiceName( final String serviceName )
		throws NullPointerException
	{
		data.put( ZVPConstants.ZVPRecordingConstants.IAM_SERVICE_NAME.getValue(), serviceName );
	}
	
	/**
	 * Retrieves the IAM service name of the recording.
	 * 
	 * @param serviceName not used
	 * @return the stored service name
	 */
	public String getServiceName( final String serviceName )
		throws NullPointerException
	{
		return (String)data.get( ZVPConstants.ZVPRecordingConstants.IAM_SERVICE_NAME.getValue() );
	}	
	
	/**
	 * Sets callid to the recording object.
	 * Callid uniquely identifies the conference in the ZVP server
	 * 
	 * @param callId Callid of the conference
	 * @throws NullPointerException indicates invalid value for the passed arguement
	 */
	public void setCallid(String callId) throws NullPointerException 
	{
		data.put( ZVPConstants.ZVPRecordingConstants.CALLID.getValue(), callId );
	}  
	
	/**
	 * Retrieves callid of the recording 
	 * 
	 * @return Callid of the recording
	 */
	public String getCallid()
	{
		return (String)data.get( ZVPConstants.ZVPRecordingConstants.CALLID.getValue() );
	}
	
	/**
	 * Sets ZIAM UserID to the recording object. UserID uniquely identifies the user
	 * 
	 * @param user_id ZIAM UserID of the user
	 * @throws NullPointerException indicates invalid value for the passed arguement
	 */
	public void setUserId(String user_id)
		throws NullPointerException
	{
		data.put( ZVPConstants.ZVPRecordingConstants.USERID.getValue(), user_id );
	} 
	
	/**
	 * Retrieves ZIAM UserID of the user
	 * 
	 * @return ZIAM UserID of the user
	 */
	public String getUserId()
	{
		return (String)data.get( ZVPConstants.ZVPRecordingConstants.USERID.getValue() );
	}  
	
	/**
	 * Sets ZIAM User PlanID to the recording object. 
	 * 
	 * @param prd
	 * @throws NullPointerException indicates invalid value for the passed arguement
	 */
	public void setPrd(String prd)
		throws NullPointerException
	{
		data.put( ZVPConstants.ZVPRecordingConstants.PRD.getValue(), prd );
	}
	
	/**
	 * Retrieves ZIAM User PlanID of the user
	 * 
	 * @return ZIAM User PlanID of the user
	 */
	public String getPrd()
	{
		return (String)data.get(ZVPConstants.ZVPRecordingConstants.PRD.getValue());
	}
	
	/**
	 * Sets ZIAM Org id to the recording object. 
	 * 
	 * @param orgid
	 */
	public void setOrgid(String orgid)
	{
		data.put( ZVPConstants.ZVPRecordingConstants.ORGID.getValue(), orgid );
	}
	
	/**
	 * Retrieves ZIAM Org ID to which the user belongs
	 * 
	 * @return ZIAM Org id to which the user belongs
	 */
	public String getOrgid()
	{
		return (String)data.get(ZVPConstants.ZVPRecordingConstants.ORGID.getValue());
	}
	
	/**
	 * Removes ZIAM Org ID from the recording object.
	 */
	public void removeOrgid()
	{
		// Removing a key that is not present does nothing.
		data.remove(ZVPConstants.ZVPRecordingConstants.ORGID.getValue());
	}
	
	/**
	 * Sets EAR Token in the recording object
	 * 
	 * @param eartoken
	 */
	public void setEarToken(String eartoken)
	{
		data.put( ZVPConstants.ZVPRecordingConstants.EAR_TOKEN.getValue(), eartoken );
	}
	
	/**
	 * Retrieves EAR token
	 * 
	 * @return EAR token
	 */
	public String getEarToken()
	{
		return (String)data.get(ZVPConstants.ZVPRecordingConstants.EAR_TOKEN.getValue());
	}
	
	/**
	 * Removes EAR token from the recording object.
	 * 
	 */
	public void removeEarToken()
	{
		data.remove(ZVPConstants.ZVPRecordingConstants.EAR_TOKEN.getValue());
	}
	
	/**
	 * Sets the storage for the recording. 
	 * @param storage
	 */
	public void setStorage(String storage)
	{
		data.put( ZVPConstants.ZVPRecordingConstants.STORAGE.getValue(), storage );
	}
	
	/**
	 * Retrieves the storage of the recording.
	 * @return storage of the recording
	 */
	public String getStorage()
	{
		return (String)data.get(ZVPConstants.ZVPRecordingConstants.STORAGE.getValue());
	}
	
	/**
	 * Removes storage information from the recording object.
	 */
	public void removeStorage()
	{
		data.remove(ZVPConstants.ZVPRecordingConstants.STORAGE.getValue());
	}
	
	/**
	 * Sets ELE Keys used by ZVP to encrypt the recording.
	 * @param ele_bundle
	 */
	public void setELEKeyBundle(Hashtable ele_bundle)
	{
		data.put(ZVPConstants.ZVPRecordingConstants.ELE_BUNDLE.getValue(), ele_bundle);
	}
	
	/**
	 * Retrieves key bundle that has the ELE Keys
	 * @return Hashtable that has the ELE Keys used by ZVP to encrypt the recording
	 */
	public Hashtable getELEKeyBundle()
	{
		return (Hashtable)data.get(ZVPConstants.ZVPRecordingConstants.ELE_BUNDLE.getValue());
	}
	
	/**
	 * Retrieves unique index of the recording
	 * 
	 * @return index of the recording
	 */
	public String getIndex()
	{
		return (String)data.get(ZVPConstants.ZVPRecordingConstants.RECORDING_ID.getValue());
	}
	
	/**
	 * Enables VOD property of the recording for making it available for VOD playback
	 */
	public void enableVOD()
	{
		data.put(ZVPConstants.ZVPRecordingConstants.VOD_ENABLED.getValue(), true);
	}
    
    /**
     * Input type of recording
     * 
     * @return String input type of the recording
     */
	public String getInputType()
    {
        return (String)data.get(ZVPConstants.ZVPRecordingConstants.INPUT_TYPE.getValue());
    }
	
	/**
	 * Retrieves boolean value to check if VOD option is enabled for the recording or not
	 * 
	 * @return boolean value to check if VOD option is enabled for the recording or not
	 */
	public boolean isVODEnabled()
	{
		// Comparing against Boolean.TRUE gives false when VOD_ENABLED was never set, instead of
		// failing on a null unboxing.
		return Boolean.TRUE.equals(data.get(ZVPConstants.ZVPRecordingConstants.VOD_ENABLED.getValue()));
	}
	
	/**
	 * Sets layout details to the recording object. Layout details consists specific layout for different locations.
	 * @param details Hashtable in which the layout details are encapsulated
	 * @throws NullPointerException invalid data for the passed argument
	 */
	public void setLayoutDetails(Hashtable details) 
		throws NullPointerException 
	{
		// The layout table is stored in its string form from HttpDataWraper.getString.
		// getLayoutDetails converts it back with getObject, so any other code writing this key
		// must store that same string form.
		data.put( ZVPConstants.ZVPRecordingConstants.LAYOUT_DETAILS.getValue(), HttpDataWraper.getString(details) );
	}

	/**
	 * Retrieves layout details from the recording object. Layout details consists specific layout for different locations.
	 * @return Hashtable in which the layout details are encapsulated
	 */
	public Hashtable getLayoutDetails()
	{
		return (Hashtable)HttpDataWraper.getObject((String)data.get( ZVPConstants.ZVPRecordingConstants.LAYOUT_DETAILS.getValue() ));
	}
	
	/**
	 * Sets start recording status to the recording object.
	 * 
	 * @param startRecordingStatus
	 * @throws NullPointerException indicates invalid value for the passed arguement
	 */
	public void setStartRecordingStatus( StartRecordingStatus startRecordingStatus )
		throws NullPointerException
	{
		// STATUS is a single slot shared by the start, stop, pause, resume and transfer-media
		// setters. The last setter called decides what is stored, so the matching getter must be
		// used to read it back.
		data.put( ZVPConstants.ZVPRecordingConstants.STATUS.getValue(), startRecordingStatus.toString() );
	}
	
    /**
     * This setter is used for storing the value of startRecordingV2 flow separately.
     * startRecordingV1/startRecordingV2 flows are common
     * 
     * If startRecordingV1 flow is triggered,
     *  StartRecordingStatus will be saved in STATUS.
     * If startRecordingV2 flow is triggered,
     *  StartRecordingStatus will be saved in STATUS_V2.
     * @param startRecordingStatus
     */
    public void setStartRecordingV2Status( StartRecordingStatus startRecordingStatus )throws NullPointerException {

        // STATUS_V2 is also shared across all the V2 setters. Writing it never touches STATUS, so
        // the V1 and V2 values can differ on one object.
        data.put( ZVPConstants.ZVPRecordingConstants.STATUS_V2.getValue(), startRecordingStatus.toString() );
    }

    /**
     * Sets stop recording status to the recording object.
     * 
     * @param stopRecordingStatus
     * @throws NullPointerException indicates invalid value for the passed arguement
     */
    public void setStopRecordingStatus( StopRecordingStatus stopRecordingStatus )
    throws NullPointerException
    {
        data.put( ZVPConstants.ZVPRecordingConstants.STATUS.getValue(), stopRecordingStatus.toString() );
    }
    
    /**
     * This setter is used for storing the value of stopRecordingV2 flow separately.
     * stopRecordingV1/stopRecordingV2 flows are common
     * 
     * If stopRecordingV1 flow is triggered,
     *  StopRecordingStatus will be saved in STATUS.
     * If stopRecordingV2 flow is triggered,
     *  StopRecordingStatus will be saved in STATUS_V2.
     * @param stopRecordingStatus
     */
    public void setStopRecordingV2Status( StopRecordingStatus stopRecordingStatus )throws NullPointerException {

        data.put( ZVPConstants.ZVPRecordingConstants.STATUS_V2.getValue(), stopRecordingStatus.toString() );
    }
	
	/**
	 * Sets pause recording status to the recording object.
	 * 
	 * @param pauseRecordingStatus
	 * @throws NullPointerException indicates invalid value for the passed arguement
	 */
	public void setPauseRecordingStatus( PauseRecordingStatus pauseRecordingStatus )
		throws NullPointerException
	{
		data.put( ZVPConstants.ZVPRecordingConstants.STATUS.getValue(), pauseRecordingStatus.toString() );
	}
	
    /**
     * This setter is used for storing the value of pauseRecordingV2 flow separately.
     * pauseRecordingV1/pauseRecordingV2 flows are common
     * 
     * If pauseRecordingV1 flow is triggered,
     *  PauseRecordingStatus will be saved in STATUS.
     * If pauseRecordingV2 flow is triggered,
     *  PauseRecordingStatus will be saved in STATUS_V2.
     * @param pauseRecordingStatus
     */
    public void setPauseRecordingV2Status( PauseRecordingStatus pauseRecordingStatus )throws NullPointerException {

        data.put( ZVPConstants.ZVPRecordingConstants.STATUS_V2.getValue(), pauseRecordingStatus.toString() );
    }

	
	/**
	 * Sets resume recording status to the recording object.
	 * 
	 * @param resumeRecordingStatus
	 * @throws NullPointerException indicates invalid value for the passed arguement
	 */
	public void setResumeRecordingStatus( ResumeRecordingStatus resumeRecordingStatus )
		throws NullPointerException
	{
		data.put( ZVPConstants.ZVPRecordingConstants.STATUS.getValue(), resumeRecordingStatus.toString() );
	}
	
    /**
     * This setter is used for storing the value of resumeRecordingV2 flow separately.
     * resumeRecordingV1/resumeRecordingV2 flows are common
     * 
     * If resumeRecordingV1 flow is triggered,
     *  ResumeRecordingStatus will be saved in STATUS.
     * If resumeRecordingV2 flow is triggered,
     *  ResumeRecordingStatus will be saved in STATUS_V2.
     * @param resumeRecordingStatus
     */
    public void setResumeRecordingV2Status( ResumeRecordingStatus resumeRecordingStatus )throws NullPointerException {

        
        data.put( ZVPConstants.ZVPRecordingConstants.STATUS_V2.getValue(), resumeRecordingStatus.toString() );
    }

	/**
	 * Retrieves start recording status from the recording object.
	 * 
	 * @return startRecordingStatus
	 */
	public StartRecordingStatus getStartRecordingStatus()
	{	
		// Enum.valueOf throws IllegalArgumentException if the stored name is not a
		// StartRecordingStatus constant, for example after setStopRecordingStatus wrote a
		// StopRecordingStatus name. It throws NullPointerException if STATUS was never set.
		return StartRecordingStatus.valueOf((String)data.get( ZVPConstants.ZVPRecordingConstants.STATUS.getValue()));
	}
	
    /**
     * This getter is used for retriving the status of startRecordingV2 flow.
     * 
     * @return StartRecordingStatus
     */
    public StartRecordingStatus getStartRecordingV2Status() {

        // A missing STATUS_V2 gives null instead of an exception. A value written by a different
        // V2 setter still makes valueOf throw IllegalArgumentException.
        if(data.containsKey(ZVPConstants.ZVPRecordingConstants.STATUS_V2.getValue())) {
            
            return StartRecordingStatus.valueOf((String)data.get( ZVPConstants.ZVPRecordingConstants.STATUS_V2.getValue() ));
        }
        return null;
    }
	
    /**
     * Retrieves stop recording status from the recording object.
     * 
     * @return stopRecordingStatus
     */
	public StopRecordingStatus getStopRecordingStatus()
	{	
		// This throws IllegalArgumentException unless the last status stored was a
		// StopRecordingStatus name, and NullPointerException if none was stored.
		return StopRecordingStatus.valueOf((String)data.get( ZVPConstants.ZVPRecordingConstants.STATUS.getValue()));
	}
    
    /**
     * This getter is used for retriving the status of stopRecordingV2 flow.
     * 
     * @return StopRecordingStatus
     */
   public StopRecordingStatus getStopRecordingV2Status() {
    
       // A missing key returns null. A name from another status enum still throws
       // IllegalArgumentException.
       if(data.containsKey(ZVPConstants.ZVPRecordingConstants.STATUS_V2.getValue())) {
        
           return StopRecordingStatus.valueOf((String)data.get( ZVPConstants.ZVPRecordingConstants.STATUS_V2.getValue() ));
        }
        return null;
    }   
	
	/**
	 * Retrieves pause recording status from the recording object.
	 * 
	 * @return pauseRecordingStatus
	 */
	public PauseRecordingStatus getPauseRecordingStatus()
	{	
		// This throws IllegalArgumentException unless the last status stored was a
		// PauseRecordingStatus name, and NullPointerException if none was stored.
		return PauseRecordingStatus.valueOf((String)data.get( ZVPConstants.ZVPRecordingConstants.STATUS.getValue()));
	}
    /**
     * This getter is used for retriving the status of pauseRecordingV2 flow.
     * 
     * @return PauseRecordingStatus
     */
   public PauseRecordingStatus getPauseRecordingV2Status() {
    
       // A missing key returns null. A name from another status enum still throws
       // IllegalArgumentException.
       if(data.containsKey(ZVPConstants.ZVPRecordingConstants.STATUS_V2.getValue())) {
        
           return PauseRecordingStatus.valueOf((String)data.get( ZVPConstants.ZVPRecordingConstants.STATUS_V2.getValue() ));
        }
        return null;
    }   	
	
	/**
	 * Retrieves resume recording status from the recording object.
	 * 
	 * @return resumeRecordingStatus
	 */
	public ResumeRecordingStatus getResumeRecordingStatus()
	{	
		// This throws IllegalArgumentException unless the last status stored was a
		// ResumeRecordingStatus name, and NullPointerException if none was stored.
		return ResumeRecordingStatus.valueOf((String)data.get( ZVPConstants.ZVPRecordingConstants.STATUS.getValue()));
	}
    
    /**
     * This getter is used for retriving the status of resumeRecordingV2 flow.
     * 
     * @return ResumeRecordingStatus
     */
   public ResumeRecordingStatus getResumeRecordingV2Status() {
    
       // A missing key returns null. A name from another status enum still throws
       // IllegalArgumentException.
       if(data.containsKey(ZVPConstants.ZVPRecordingConstants.STATUS_V2.getValue())) {
        
           return ResumeRecordingStatus.valueOf((String)data.get( ZVPConstants.ZVPRecordingConstants.STATUS_V2.getValue() ));
        }
        return null;
    }   	
	
	/**
	 * Sets recording message for the recording.
	 * 
	 * @param message
	 * @throws NullPointerException indicates invalid value for the passed arguement
	 */
	public void setRecordingMessage( String message )
		throws NullPointerException
	{
		data.put( ZVPConstants.ZVPRecordingConstants.MESSAGE.getValue(),  message );
	}
	
	/**
	 * Retrieves recording message of the recording.
	 * 
	 * @return recording message
	 */
	public String getRecordingMessage()
	{
		return (String)data.get( ZVPConstants.ZVPRecordingConstants.MESSAGE.getValue() );
	}
	
	/**
	 * sets the user details of the recording.
	 * 
	 * @param details
	 * @throws NullPointerException indicates invalid value for the passed arguement
	 */
	public void setUserDetails(Hashtable details) 
		throws NullPointerException 
	{
		// This is stored as a string via HttpDataWraper.getString, and getUserDetails reads it
		// back through getObject.
		data.put( ZVPConstants.ZVPRecordingConstants.USER_DETAILS.getValue(), HttpDataWraper.getString(details) );
	}

	/**
	 * retrieves the user details of the recording.
	 * 
	 * @return details
	 */
	public Hashtable getUserDetails()
	{
		return (Hashtable)HttpDataWraper.getObject((String)data.get( ZVPConstants.ZVPRecordingConstants.USER_DETAILS.getValue() ));
	}
		
	/**
	 * sets the transfer and start media status.
	 * 
	 * @param mediaStartStatus
	 * @throws NullPointerException indicates invalid value for the passed arguement
	 */
	public void setTransfermediaStartStatus( TransferMediaApiStatus mediaStartStatus )
		throws NullPointerException
	{
		data.put( ZVPConstants.ZVPRecordingConstants.STATUS.getValue(), mediaStartStatus.toString() );
	}
	
	/**
	 * retrive the transfer and start media status.
	 * 
	 * @return mediaStartStatus
	 */
	public TransferMediaApiStatus getTransfermediaStartStatus()
	{	
		// This reads the same STATUS slot as the recording-status getters, so it throws
		// IllegalArgumentException if a recording status was stored there last.
		return TransferMediaApiStatus.valueOf((String)data.get( ZVPConstants.ZVPRecordingConstants.STATUS.getValue() ));
	}
    
    /**
     * This setter is used for storing the value of _v2 flow separately.
     * _v1 and _v2 flows are common
     * 
     * If _v1 flow is triggered,
     *  TransferMediaApiStatus will be saved in STATUS.
     * If _v2 flow is triggered,
     *  TransferMediaApiStatus will be saved in STATUS_V2.
     * @param mediaStartStatus
     */
    public void setTransfermediaStartV2Status( TransferMediaApiStatus mediaStartStatus )throws NullPointerException {
        
        data.put( ZVPConstants.ZVPRecordingConstants.STATUS_V2.getValue(), mediaStartStatus.toString() );
    }
    
    /**
     * This getter is used for retriving the status of _v2 flow.
     * 
     * @return TransferMediaApiStatus
     */
   public TransferMediaApiStatus getTransfermediaStartV2Status() {
        
       // A missing key returns null. A recording-status name stored by another V2 setter throws
       // IllegalArgumentException.
       if(data.containsKey(ZVPConstants.ZVPRecordingConstants.STATUS_V2.getValue())) {
        
           return TransferMediaApiStatus.valueOf((String)data.get( ZVPConstants.ZVPRecordingConstants.STATUS_V2.getValue() ));
        }
        return null;
    }   
	
	/**
	 * Sets the listRecording recordingIdList to the MediaRecording Object. 
	 * 
	 * @param recordingList
	 * @throws NullPointerException indicates invalid value for the passed arguement
	 */
	public void setRecordingIdList(ArrayList<String> recordingList)throws NullPointerException 
	{
		data.put( ZVPConstants.ZVPRecordingConstants.RECORDING_ID_LIST.getValue(), recordingList );
	}  
	
	/**
	 * Retrieves the recordingList of the user 
	 * 
	 * @return arraylist of the recordingList
	 */
	public ArrayList<String> getRecordingIdList()
	{
		// This is an unchecked cast, so it returns null when the list was never set.
		return (ArrayList<String>)data.get(ZVPConstants.ZVPRecordingConstants.RECORDING_ID_LIST.getValue());
	}
	
	/**
	 * Sets the listRecording recordingList to the MediaRecording Object. 
	 * 
	 * @param recordingList
	 * @throws NullPointerException indicates invalid value for the passed arguement
	 */
	public void setRecordingList(ArrayList recordingList)throws NullPointerException 
	{
		// The raw ArrayList is stored unchanged. getRecordingList later expects every element to
		// be a String.
		data.put( ZVPConstants.ZVPRecordingConstants.RECORDING_LIST.getValue(), recordingList );
	}  
	
	/**
	 * Retrieves the recordingList of the user 
	 * 
	 * @return arraylist of the reclink
	 */
	public ArrayList<MediaRecording> getRecordingList()
	{
		// Each entry must be a String accepted by MediaUtil.parseMediaRecording. Any other element
		// type fails the cast at the loop, and an unset list throws NullPointerException at
		// iterator().
		ArrayList<String> mediaRecStr = (ArrayList<String>)data.get(ZVPConstants.ZVPRecordingConstants.RECORDING_LIST.getValue());
		ArrayList<MediaRecording> mediaRecordings = new ArrayList<MediaRecording>();
		for (Iterator itr = mediaRecStr.iterator(); itr.hasNext();) {
            String str = (String) itr.next();
            mediaRecordings.add(MediaUtil.parseMediaRecording(str));
        }
		return mediaRecordings;
	}
	
	/**
	 * Sets the additional info details of the recording. 
	 * 
	 * @param details
	 * @throws NullPointerException indicates invalid value for the passed arguement
	 */
	public void setAddInfo(Hashtable details)throws NullPointerException 
	{
		// This is stored as a string via HttpDataWraper.getString, and getAddInfo reads it back
		// through getObject.
		data.put( ZVPConstants.ZVPRecordingConstants.ADDINFO.getValue(), HttpDataWraper.getString(details) );
	}  
	
	/**
	 * Retrieves the additional info details of the user 
	 * 
	 * @return Hashtable of the details
	 */
	public Hashtable getAddInfo()
	{
		return (Hashtable)HttpDataWraper.getObject((String)data.get(ZVPConstants.ZVPRecordingConstants.ADDINFO.getValue()));
	}
	
	/**
	 * Sets the recordingstarttime or recordingstoptime of the recording. 
	 * 
	 * @param time recordingstarttime/recordingstoptime
	 * @throws NullPointerException indicates invalid value for the passed arguement
	 */
	public void setTime(String time)throws NullPointerException 
	{
		// Start and stop times share the TIME key, so only the last value written is kept.
		data.put( ZVPConstants.ZVPRecordingConstants.TIME.getValue(), time );
	}  
	
	/**
	 * Retrieves the recordingstarttime of the recording. 
	 * 
	 * @return long recordingstarttime
	 */
	public long getStartTime()
	{
		// getStartTime and getStopTime both read the TIME key and return whichever time setTime
		// stored last. Long.parseLong throws NumberFormatException on a missing or non-numeric
		// value.
		return Long.parseLong((String)data.get(ZVPConstants.ZVPRecordingConstants.TIME.getValue()));
	}
	
	/**
	 * Retrieves the recordingstoptime of the recording. 
	 * 
	 * @return long recordingstoptime
	 */
	public long getStopTime()
	{
		return Long.parseLong((String)data.get(ZVPConstants.ZVPRecordingConstants.TIME.getValue()));
	}

	public void setCustomLayoutInfo(CustomLayoutInfo layoutInfo)
			throws NullPointerException {
		// This uses the literal key "customLayoutInfo" and stores the Hashtable form of the layout
		// info. A null layoutInfo throws NullPointerException.
		data.put("customLayoutInfo", layoutInfo.getAsHashData());
	}

	public CustomLayoutInfo getCustomLayoutInfo() {
		return new CustomLayoutInfo((Hashtable)data.get("customLayoutInfo"));
	}
	
	/**
	 * Sets the client prd and whether client is a corporate user with respect to upload recording
	 * 
	 * @param clientPrd
	 * @param isZohoCorp
	 * */
	public void setClientDetails( String clientPrd, boolean isZohoCorp ) {
		data.put("clientPrd", clientPrd);
		// The flag is stored as the text "true" or "false", which isZohoCorpClient parses back. A
		// null clientPrd throws NullPointerException before the flag is written.
		data.put("isZohoCorpUser", String.valueOf(isZohoCorp));
	}
	
	/**
	 * Retrieves the clientPrd
	 */
	public String getClientPRD() {
		return (String) data.get("clientPrd");
	}
	
	/**
	 * Retrieves whether client is a corporate user with respect to upload recording
	 */
	public boolean isZohoCorpClient() {
		// Boolean.parseBoolean returns false when the key is absent.
		return Boolean.parseBoolean( (String)data.get("isZohoCorpUser") );
	}
	
	/**
	 * Sets the timezone offset of the recording
	 * 
	 * @param offset
	 */
	public void setTimeZoneOffset( long offset ) {
		// The offset is kept as its decimal string, so getTimeZoneOffset returns, for example,
		// "-330" rather than a long.
		data.put( "timezone_offset", String.valueOf(offset));
	}
	
	/**
	 * Retrieves the timezone offset of the recording
	 */
	public String getTimeZoneOffset() {
		return (String) data.get( "timezone_offset" );
	}
	
	/**
	 * Marks the API to be retried later in case of errors from its corresponding server
	 */
	public void setRetryAPI() {
		// The stored value is irrelevant, since isRetryAPI looks only at whether the key exists.
		data.put( "retryStatus", true );
	}
	
	/**
	 * Checks if the API should be retried later
	 */
	public boolean isRetryAPI() {
		// Only the key's presence is checked. Once setRetryAPI runs, this stays true, because
		// nothing in this class removes "retryStatus".
		return data.containsKey( "retryStatus" );
	}
	
	/**
	 *  Sets the current retry count of the API
	 */
	public void setRetryCount( int retry_count ) {
		data.put( "retry_count", retry_count );
	}
	
	/**
	 *  Gets the current retry count of the API
	 */
	public int getRetryCount() {
		// The Object is cast to int by unboxing an Integer, so this throws NullPointerException if
		// setRetryCount was never called.
		return (int)data.get( "retry_count" );
	}
	
	/**
	 * Sets the retry API error reason of the recording
	 * 
	 * @param reason
	 */
	public void setReason( String reason ) {
		data.put("reason", reason);
	}
	
	/**
	 * Gets the reason of the retry API recording
	 */
	public String getReason() {
		return (String)data.get("reason");
	}
	

    public void setHashData(Hashtable data)
    {
    }
	
	/**
	 * This returns the live table. Any change made through it changes this recording directly.
	 */
	public Hashtable getHashData()
    {
        return data;
    }
	
	public Object getData(String key){
		return data.get(key);
	}
	
	/**
	 * This checks the raw key, so it also works for literal keys such as "retryStatus" that have
	 * no constant.
	 */
	public boolean containsKey(String key) {
		return data.containsKey(key);
	}
}
