/*
 * Yields the groups a user may share with: every group of the user's organization first, then the
 * user's personal groups. A personal group is returned only if the user is allowed the
 * share-document-externally policy or all its members belong to the organization. The organization
 * id is looked up once in the constructor. The policy check runs lazily on the first personal
 * group examined, and its result is cached.
 */
package com.adventnet.iam.iterators;

import com.adventnet.iam.Group;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.OrgPolicy;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UGFSIterator <K extends Group> implements Iterator<Group>
{
     	private static final Logger LOGGER = Logger.getLogger(UGFSIterator.class.getName());
    	
	private long zoid = -1L;
	
	private long zuid = -1L;
	
	private Iterator<Group> orgGroupsIterator = null;
	
	private Iterator<Group> userPersonalGroupsIterator = null;
	
	private boolean isShareExternallyAllowedInited = false;
	
	private boolean isShareExternallyAllowed = false;
	
	public UGFSIterator(long zuid) throws IAMException
	{
		this.zuid = zuid;
		zoid = IAMProxy._getIAMInstance().getUserAPI().getZOID(zuid);
		
		// A zoid of -1 leaves the organization iterator null, which is why hasNext and next test
		// it for null.
		if( zoid != -1 )
		{
			orgGroupsIterator = IAMProxy._getIAMInstance().getGroupAPI().getOrgGroupsIterator(zoid);
		
		}
		if( this.zuid != -1 )
		{
			userPersonalGroupsIterator = IAMProxy._getIAMInstance().getUserAPI().getUserPersonalGroupsIterator(zuid);
		}
		
	}
	public boolean hasNext(){
		if( zuid == -1 ){
			return false;
		}
		if( ( orgGroupsIterator != null ) && orgGroupsIterator.hasNext()){
			return true;
		}
		return userPersonalGroupsIterator.hasNext();
	}

	public Group next(){
		if( hasNext() )
		{
			if( ( orgGroupsIterator != null ) && orgGroupsIterator.hasNext())
			{
				return orgGroupsIterator.next();
			}
			else
			{
					// Personal groups that fail the sharing filter are skipped. If every remaining
					// one fails, next returns null even though hasNext returned true.
					while(userPersonalGroupsIterator.hasNext())
					{
						Group group = userPersonalGroupsIterator.next();
						
						if( !isShareExternallyAllowedInited )
						{
							try
							{
								isShareExternallyAllowed = IAMProxy._getIAMInstance().getAuthAPI().isUserAllowed(zuid,OrgPolicy.Policy.SHARE_DOCUMENT_EXTERNALLY.getName());						
							}
							catch (IAMException e)
							{
	              	      	     LOGGER.log(Level.WARNING, "@@@@UGFSITERATOR: Exception at checking isUserAllowed : ",e); //No I18N
                	           // The flag is not set on failure, so a later call repeats the
                	           // policy check.
                	           throw new RuntimeException(e);
                	    	}
                	    	isShareExternallyAllowedInited = true;
						}
						if( isShareExternallyAllowed ||  group.isAllMembersFromOrg(zoid) )
						{
							return group;
						}
					}
			}
		}
		return null;
	}

	public void remove(){
		throw new UnsupportedOperationException("User groups for sharing Iterator : remove method is not supported"); //No I18N
	}
}
