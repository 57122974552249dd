package com.zoho.zohoone;

/**
 * Marker for classes that handle widget actions. <br><br>
 *
 * {@link ZOWidgetHandler#doWidgetAction(ZohoOneURI, long, java.lang.String,
 * org.json.JSONObject, org.json.JSONObject)} finds the method whose name is the
 * action name converted to a java variable name and invokes it. Every
 * non-private method declared here must declare {@link ZohoOneException}.
 *
 * @see ZOWidgetHandler#getWidgetActionsHandlerClass()
 */
public interface ZOWidgetActionsHandler {

}
