/*
 * Holds a user's photo view permission, photo-existence flag and last modified time, read from a
 * key-value map by initialize after the VO constructor gets the same map.
 */
package com.adventnet.iam;

import java.util.Map;

public class UserPhoto extends VO {

	private int viewPermission = -1;
	private int isPhotoExists = -1;
	private long lastModifiedTime = -1;

	public UserPhoto() {

	}
	
	/**
	 * 
	 * @param data User photo details data as a key value pair
	 */
  public UserPhoto(Map<String, Object> data) {
      super(data);
      initialize(data);
  }
  
  @Override
  public void initialize (Map<String, Object> data) {
      super.initialize(data);
      // Each read passes the field's current value (-1 initially) as the fallback.
      this.viewPermission = getInteger(data, "VIEW_PERMISSION", viewPermission);
      this.isPhotoExists = getInteger(data, "IS_PHOTO_EXISTS", isPhotoExists);
      this.lastModifiedTime = getLongValue(data, "LAST_MODIFIED_TIME", lastModifiedTime);
	}
  
  public int getViewPermission() {
     return this.viewPermission;
  }
  
  /**
   * Only a stored 1 counts as existing; -1 or 0 give false.
   */
  public boolean getIsPhotoExists() {
       return (this.isPhotoExists ==1);
  }

  public long getLastModifiedTime() {
       return this.lastModifiedTime;
  }

}
