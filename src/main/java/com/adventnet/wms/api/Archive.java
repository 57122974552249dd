package com.adventnet.wms.api;

import com.adventnet.wms.api.util.ZVPUtil;
import com.adventnet.wms.common.exception.WMSException;

import java.util.Hashtable;

/**
 * The Archive class is used to archive the media streams in converged entities. 
 * 
 */
public class Archive extends MediaFeature
{
	private long blockid;
	private String orgid;
	private String servicename;
	private String filename = null;
	private String type = "webm";
	private String eartoken;
	private String multiPartIndex = null;
	private boolean disableArchiveFromStart = false;
	private boolean vodEnabled = false;
	private boolean multiPartArchivingEnabled = false;
	private Hashtable filepath = null;
	private boolean dfscompression = true;
	private boolean earcompression = true;
	private int storagescope = 1;

	
/**
 * This is the constructor which accepts the following parameters.
 * 
 * @param orgid The organization id.
 * @param servicename This parameter holds the iamservicename.
 * @param eartoken The eartoken of the entity.
 * @param dfscompression This is to indicate whether enable compression or not.
 * @param earcompression This is to indicate whether enable ear compression or not.
 * @param storagescope Specifies the storage scope.
 */

	public Archive(String orgid , String servicename , String eartoken, boolean dfscompression, boolean earcompression, int storagescope)
	{
		super.mediatype = 2;
		this.orgid = orgid;		
		this.servicename = servicename;
		this.eartoken = eartoken;
		this.dfscompression = dfscompression;
		this.earcompression = earcompression;
		this.storagescope = storagescope;
		// Only this constructor turns multi-part archiving on by default. The three-argument one
		// leaves it off until enableMultiPartArchiving is called.
		this.multiPartArchivingEnabled = true;
	}
	
/**
 * This is the constructor which accepts the following parameters.
 * 
 * @param orgid The organization id.
 * @param servicename This parameter holds the iamservicename.
 * @param eartoken The eartoken of the entity.
 */

	public Archive(String orgid , String servicename , String eartoken)
	{
		super.mediatype = 2;
		this.orgid = orgid;		
		this.servicename = servicename;
		this.eartoken = eartoken;
	}	
        
/**
 * This method is used to set the filename.
 * @param filename This holds the filename value for archiving.
 */        

	public void setFileName(String filename)
	{
		this.filename = filename;
	}        
	
/**
 * This method is used to set the type.
 * @param type The archive type.
 */
        
	public void setType(String type)
	{
		this.type = type;
	}        

	
/**
 * This method is used to get details associated with archiving.
 * @return Details about archiving
 */	
	@Override
	public Hashtable getDetails()
        {
                Hashtable mediadetails = new Hashtable();
                Hashtable archivedetails = new Hashtable();
                // Hashtable rejects null values, so orgid, servicename, type and eartoken must all
                // be non-null before getDetails is called.
                archivedetails.put("orgid",this.orgid);
                archivedetails.put("iamservicename",this.servicename);
                archivedetails.put("type",this.type);
                archivedetails.put("eartoken",eartoken);

                if(filename!=null){
                archivedetails.put("filename",filename);
                }
                // archivedetails is nested by reference, so the entries added below still reach
                // the caller.
                mediadetails.put("type",this.mediatype);
                mediadetails.put("details",archivedetails);

				if(vodEnabled) {
					archivedetails.put("vodEnabled", vodEnabled);
                }
				
				// With multi-part on and no index set, disableArchiveFromStart is always sent as
				// true.
				if(multiPartArchivingEnabled) {
					archivedetails.put("multiPartArchivingEnabled", true);
					if(multiPartIndex != null) {
						archivedetails.put("multiPartIndex", multiPartIndex);
					} else {
						archivedetails.put("disableArchiveFromStart", true);
					}
				}
				if(disableArchiveFromStart) {
					archivedetails.put("disableArchiveFromStart", true);
				}
				// A null or empty filepath table is left out.
				if(filepath!=null && !filepath.isEmpty()){
					archivedetails.put("filepath", filepath);
				}
				
				archivedetails.put("dfscompression", dfscompression);
				archivedetails.put("earcompression", earcompression);
				archivedetails.put("storagescope", storagescope);
				// The guard is needed because Hashtable would throw on a null layout_details.
				if(this.layout_details != null) {
					archivedetails.put("layout_details", layout_details);
				}
                return mediadetails;
        }

	public void disableArchiveFromStart() {
		this.disableArchiveFromStart = true;
	}
	
	public void enableVOD() {
		this.vodEnabled = true;
	}
	
	public void enableMultiPartArchivingFromStart(String index) throws Exception {
		this.enableMultiPartArchivingFromStart(index, null);
	}
	
	/**
	 * The index and file details only reach getDetails if multi-part archiving is enabled. That
	 * happens through the six-argument constructor or enableMultiPartArchiving.
	 */
	public void enableMultiPartArchivingFromStart(String index, Hashtable file_details) throws Exception {
		// The index is kept even when the check below throws. In that case filepath keeps its
		// earlier value.
		this.multiPartIndex = index;
		if(file_details != null) {
			if(!ZVPUtil.validateArchiveParams(file_details)) {
				throw new WMSException("Archive Mandatory Params Missing");
			}
			filepath = file_details;			
		}
	}
	
	public void enableMultiPartArchiving() {
		this.multiPartArchivingEnabled = true;
	}
}
