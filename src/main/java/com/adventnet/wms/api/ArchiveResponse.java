package com.adventnet.wms.api;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.zvp.recording.MediaFileMeta;
import com.adventnet.wms.common.zvp.recording.MediaRecording;
import com.adventnet.wms.common.zvp.recording.MediaUtil;

import java.util.Hashtable;

/**
 * The ArchiveResponse class wraps the details of an archive response.
 * 
 */

public class ArchiveResponse {
    
    private Hashtable archivedetails = null;
    
   
/**
 * Constructor for the ArchiveResponse class.
 * 
 * @param archivedetails The details about the archive.
 */    
    public ArchiveResponse(Hashtable archivedetails)
    {
        this.archivedetails = archivedetails;
    }   
    
/**
 * This method is used to get the data of the archive as hashtable.
 * @return The data in hashtable
 */

    public Hashtable getData()
    {
        // This returns the backing table itself, so changes made through it show in every getter.
        return this.archivedetails;
    }
    
/**
 * This method is used to get the starttime of the archive data.
 * @return The start time of the archive data
 */    

    public long getStartTime()
    {
        // Values arrive as strings. A missing key makes parseLong throw NumberFormatException, as
        // it does in the other numeric getters.
        return Long.parseLong((String)this.archivedetails.get("AMSARCHIVE_STARTTIME"));
    }
    
/**
 * This method is used to get the duration of the archive data.
 * @return The duration of the archvie data
 */    
    
    public long getDuration()
    {
        return Long.parseLong((String)this.archivedetails.get("AMSARCHIVE_DURATION"));
    }

/**
 * This method is used to get the storagesize details of the archive data.
 * @return The storagesize details of the archive data 
 */    
    
    public long getStorageSize()
    {
        return Long.parseLong((String)this.archivedetails.get("AMSARCHIVE_STORAGESIZE"));
    }

/**
 * This method is used to get the final archive as string.
 * @return The final archive as string
 */
    
    public String getArchiveString()
    {
        return (String)this.archivedetails.get("AMSARCHIVE_FINAL");
    }

	/**
	 * This returns the same value as getIndex.
	 */
	public String getSegmentId() {
		return getIndex();
	}
	
	public String getIndex() {
		return (String)this.archivedetails.get("AMSARCHIVE_INDEX");
	}
	
	public boolean isScreensharePresent() {
		// parseBoolean yields false for a missing key or for any text other than "true", ignoring
		// case.
		return Boolean.parseBoolean((String)this.archivedetails.get("AMSARCHIVE_SCREENSHARE"));
	}
	
	public Hashtable getArchiveDetails(String fileformat)
	{
		// AMSARCHIVE_FINAL holds an encoded table keyed by file format. Its values are themselves
		// encoded, so this decodes twice.
		Hashtable final_details = (Hashtable)HttpDataWraper.getObject((String)this.archivedetails.get("AMSARCHIVE_FINAL"));
		final_details = (Hashtable)HttpDataWraper.getObject((String)final_details.get(fileformat));
		return final_details;
	}
	
	public MediaFileMeta getArchivedFile(String fileformat) {
		Hashtable final_details = (Hashtable)HttpDataWraper.getObject((String)this.archivedetails.get("AMSARCHIVE_FINAL"));
		return MediaUtil.parseMediaFileMeta((String)final_details.get(fileformat));
	}
	
	public MediaRecording getMediaRecording() {
	    String mediaRecording_str = (String)this.archivedetails.get("MEDIARECORDING");
	    MediaRecording mediaRecording = MediaUtil.parseMediaRecording(mediaRecording_str);
	    return mediaRecording;
	}
	
	public String getOrgId() {
		return (String)this.archivedetails.get("ORGID");
	}
	
	public boolean isDFSCompressionEnabled() {
		return Boolean.parseBoolean((String)this.archivedetails.get("DFS_COMPRESSION"));
	}
	
	public boolean isEARCompressionEnabled() {
		return Boolean.parseBoolean((String)this.archivedetails.get("EAR_COMPRESSION"));
	}
	
	public int getStorageScope() {
		return Integer.parseInt((String)this.archivedetails.get("STORAGE_SCOPE"));
	}

	/**
	 * Unlike isEncrypted, this throws when ENCRYPTION_TYPE is absent.
	 */
	public int getEncryptionType() {
		return Integer.parseInt((String)this.archivedetails.get("ENCRYPTION_TYPE"));
	}

	public boolean isEncrypted() {
		// Only an ENCRYPTION_TYPE of exactly 1 means unencrypted. A missing key counts as
		// encrypted.
		if(this.archivedetails.containsKey("ENCRYPTION_TYPE") && Integer.parseInt((String)this.archivedetails.get("ENCRYPTION_TYPE")) == 1) {
			return false;
		}
		return true;
	}
	
	public Hashtable getAdditionalInfo() {
		return (Hashtable)HttpDataWraper.getObject((String)this.archivedetails.get("addinfo"));
	}
}
