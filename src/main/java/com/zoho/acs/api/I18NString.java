/*
 * Holds a message string plus an optional list of I18NValue variables, and converts to and from a
 * Hashtable. The hash keeps the string under "istr" and the list of each value's own hash under
 * "iprops". setHash rebuilds I18NValue objects from that form, and toString serializes the same
 * hash through HttpDataWraper.
 */
package com.zoho.acs.api;

import com.adventnet.wms.common.HttpDataWraper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * internationalized string. This class also supports the variables used in the
 * i18n string, held as a list of I18NValue.
 * 
 */
public class I18NString
{
	private String istr = "";
	/**
	 * Stays null for the String-only constructor and when a hash has no "iprops".
	 */
	private List iprops;

	public I18NString(String str)
	{
		this.istr = str;
	}

	public I18NString(String str, I18NValue... ilist)
	{
		List i18nlist = new ArrayList();
		
		for (I18NValue ivalue : ilist)
		{
			i18nlist.add(ivalue);
		}
		
		this.istr = str;
		this.iprops = new ArrayList(Collections.unmodifiableList(i18nlist));
	}

	public I18NString(Hashtable hash)
	{
		setHash(hash);
	}

	public I18NString(String istr, List iProperty)
	{
		this.istr = istr;
		// new ArrayList copies the elements, so later changes to iProperty are not seen; a null
		// iProperty throws NullPointerException.
		this.iprops = new ArrayList(Collections.unmodifiableList(iProperty));
	}

	public String getString()
	{
		return istr;
	}

	public List getValues()
	{
		// Returns the internal list itself, so callers' changes alter this object.
		return iprops;
	}

	@Override
	public String toString()
	{
		Hashtable	totalhash	= new Hashtable();
		totalhash.put("istr", this.istr);
		ArrayList arr = new ArrayList();
		// An absent or empty list omits "iprops", so setHash on the result leaves iprops as it
		// was.
		if (iprops != null && iprops.size() > 0)
		{
			for (Iterator it = iprops.iterator(); it.hasNext();)
			{
				I18NValue ivalues = (I18NValue) it.next();
				arr.add(ivalues.getHash());
			}
			totalhash.put("iprops", arr);
		}

		return HttpDataWraper.getString(totalhash);

	}
	public Hashtable getHash()
	{
		Hashtable	totalhash	= new Hashtable();
		totalhash.put("istr", this.istr);
		ArrayList arr = new ArrayList();
		if (iprops != null && iprops.size() > 0)
		{
			for (Iterator it = iprops.iterator(); it.hasNext();)
			{
				I18NValue ivalues = (I18NValue) it.next();
				arr.add(ivalues.getHash());
			}
			totalhash.put("iprops", arr);
		}

		return totalhash;
	}
	public void setHash(Hashtable totalHash)
	{
		this.istr = (String) totalHash.get("istr");
		List<Hashtable> ips = (List) totalHash.get("iprops");
		if (ips == null)
		{
			// When "iprops" is absent, any list already held is kept, and istr may have become
			// null.
			return;
		}
		iprops = new ArrayList();
		for (Hashtable i18vHash : ips)
		{
			iprops.add(new I18NValue(i18vHash));

		}
	}

}
