/*
 * Abstract callbacks a pub/sub host calls into: verifying a connecting user, supplying
 * configuration per zsoid, and reacting to users joining or leaving and to failed publishes. Three
 * hooks have empty default bodies, so subclasses override them only when needed.
 */
package com.adventnet.wms.api;

import java.util.HashMap;
import java.util.Hashtable;

public abstract class PubSubHandler
{
	public abstract Hashtable verifyUser(String clid, String userid, String password, Hashtable conninfo);  // return a hastable with some identifier that can be understood by this handler
	public abstract Hashtable getConfigurations(String zsoid);
	
	public abstract void handleUserIn(String zsoid, String userid, String apikey);
	public abstract void handleUserOut(String zsoid, String userid, String apikey, Hashtable identifier);
	public abstract void handlePublishFailure(String zsoid, HashMap msg, Hashtable channelidentifier, String reason);

	public void handleRemoveUserFailure(String pskey, String userid, Hashtable errDetails) {
	}

	public void onScnCBStart() {}
	public void onScnCBEnd() {}
}
