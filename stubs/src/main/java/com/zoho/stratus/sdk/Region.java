package com.zoho.stratus.sdk;

/* Stand-in for the object-store (Stratus) SDK, which cannot be had: objects are kept as files under a local folder (see StratusStorage). */

/** The object store's regions; each keeps its objects in its own folder. */
public enum Region
{
	US, EU, IN, AU, CN, JP, CA, UK, SA, UAE, AWSCRM, INARATTAI, CHARM, UBI, LOCAL, DEV, NICLABS, NIC, NCC
}
