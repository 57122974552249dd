/*
 * Collects an activity's restoration data in one Hashtable under fixed keys, which getData returns
 * directly. Each setter overwrites its key. The follower-list setters log a warning above 30
 * entries but store the list anyway. The propagate methods record FDK strings and comment data.
 */
package com.zoho.acs.api;

import com.zoho.acs.api.common.ACSException;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.logging.Logger;

/**
 * Holds the restoration data for an activity.
 * 
 */
public class RestorationObject
{
	private Hashtable data = new Hashtable();
	
	private static Logger logger = Logger.getLogger(RestorationObject.class.getName());

	public RestorationObject()
	{
	}

	public void setActivity(AbstractActivity activity)
	{
		data.put("activity", activity);
	}

	public void setComments(ArrayList<AbstractComment> commentList)
	{
		data.put("comments", commentList);
	}

	public void setFollowers(ArrayList<String> userList)
	{
		// Over 30 means 31 or more; a null list throws NullPointerException before anything is
		// stored.
		if(userList.size() >30)
		{
			logger.warning("ACSAPI--> [SM] more number of usersList , use LRK instead ");
		}
		data.put("followers", userList);
	}

	public void setFollowersLRK(ArrayList<String> lrks)
	{
		if(lrks.size() >30)
		{
			logger.warning("ACSAPI--> [SM] more number of lrks in list , Create another scope instead ");
		}
		data.put("followersSR", lrks);
	}

	public void setUnFollowers(ArrayList<String> users)
	{
		if(users.size() >30)
		{
			logger.warning("ACSAPI--> [SM] more number of usersList , Remove all user instead ");
		}
		data.put("unfollowers", users);
	}

	public void setAutoFollowers(ArrayList<String> users)
	{
		if(users.size() >30)
		{
			logger.warning("ACSAPI--> [SM] more number of usersList ,use LRK instead ");
		}
		data.put("autofollowers", users);
	}

	public void setAutoFollowersLRK(ArrayList<String> lrks)
	{
		if(lrks.size() >30)
		{
			logger.warning("ACSAPI--> [SM] more number of Lrks ,create a new scope . Check with ACS ");
		}
		data.put("autofollowersSR", lrks);
	}

	/**
	 * Uses the same key names as the top-level setters, but inside a nested table.
	 */
	public void setSharedInfo(I18NString title, ArrayList<String> autofollowers, ArrayList<String> autoFollowLRKs, ArrayList<String> followers, ArrayList<String> followLRKs)
	{
		Hashtable shared = new Hashtable();
		
		if (title != null)
		{
			shared.put("title", title);
		}
		
		if (autofollowers != null && autofollowers.size() > 0)
		{
			shared.put("autofollowers", autofollowers);
		}
		
		if (autoFollowLRKs != null && autoFollowLRKs.size() > 0)
		{
			shared.put("autofollowersSR", autoFollowLRKs);
		}
		
		if (followers != null && followers.size() > 0)
		{
			shared.put("followers", followers);
		}
		
		if (followLRKs != null && followLRKs.size() > 0)
		{
			shared.put("followersSR", followLRKs);
		}
		
		// When every argument is null or empty, "sharedInfo" is not written and any earlier value
		// stays.
		if (shared.size() > 0)
		{
			data.put("sharedInfo", shared);
		}
	}
	
	public void propagate(AbstractActivity activity) throws ACSException
	{
		// ACSException from getFDK propagates with nothing stored.
		data.put("propagateAFDK", activity.getFDK().toString());
	}
	
	public void propagateShared(AbstractActivity activity) throws ACSException
	{
		data.put("propagateAFDK", activity.getFDK().toString());
		data.put("propagateShared", "true");
	}
	
	public void propagate(AbstractActivity activity, AbstractComment comment) throws ACSException
	{
		// Stores the activity FDK first, so both FDKs are present; "propagateShared" is not set
		// here.
		propagate(activity);
		data.put("propagateCFDK", comment.getFDK().toString());
		data.put("propagateComment", comment.getData());
	}

	public final Hashtable getData()
	{
		return data;
	}
}
