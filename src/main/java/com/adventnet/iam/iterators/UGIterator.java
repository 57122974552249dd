/*
 * Chains a user's organization groups and then personal groups into one unfiltered iterator. A
 * zuid of -1 skips both lookups and gives an empty iterator.
 */
package com.adventnet.iam.iterators;

import com.adventnet.iam.Group;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;

import java.util.Iterator;

public class UGIterator <K extends Group> implements Iterator<Group>
{
	private long zuid = -1L;

	private Iterator<Group> userOrgGroupsIterator = null;

	private Iterator<Group> userPersonalGroupsIterator = null;

	public UGIterator(long zuid) throws IAMException
	{
		this.zuid = zuid;
		if( this.zuid != -1 )
		{
			userOrgGroupsIterator = IAMProxy._getIAMInstance().getUserAPI().getUserOrgGroupsIterator(zuid);
			userPersonalGroupsIterator = IAMProxy._getIAMInstance().getUserAPI().getUserPersonalGroupsIterator(zuid);

		}
	}
	public boolean hasNext()
	{
		if( zuid == -1 )
		{
			return false;
		}
		// Both iterators exist whenever zuid is not -1, because the constructor creates them
		// together.
		if( userOrgGroupsIterator.hasNext() )
		{
			return true;
		}
		return userPersonalGroupsIterator.hasNext();
	}

	public Group next()
	{
		if( hasNext() )
		{
			if( userOrgGroupsIterator.hasNext() )
			{
				return userOrgGroupsIterator.next();
			}
			if( userPersonalGroupsIterator.hasNext() )
			{
				return userPersonalGroupsIterator.next();
			}
		}
		// Reached only when both iterators are exhausted, so next signals the end with null
		// instead of throwing.
		return null;
	}

	public void remove(){
		throw new UnsupportedOperationException("User groups Iterator : remove method is not supported"); //No I18N
	}
}
