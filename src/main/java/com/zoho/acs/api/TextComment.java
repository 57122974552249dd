/*
 * A comment whose FDK constructor passes the fixed type "text" to AbstractComment.
 */
package com.zoho.acs.api;

import com.zoho.acs.api.common.ACSException;

/**
 * 
 * A text comment
 */
public class TextComment extends AbstractComment
{

	public TextComment()
	{
	}


	public TextComment(FDK fdk) throws ACSException
	{
		super(fdk, "text");
	}
}
