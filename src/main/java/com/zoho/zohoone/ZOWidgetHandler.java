package com.zoho.zohoone;

import com.zoho.resource.util.RESTUtil;
import com.zoho.zohoone.vo.ZODResourceObject;
import com.zoho.zohoone.vo.widget.ZODFieldOption;
import com.zoho.zohoone.vo.widget.ZODFormField;
import com.zoho.zohoone.vo.widget.ZODWidgetEntityDataCount;
import com.zoho.zohoone.vo.widget.ZODWidgetEntityField;
import com.zoho.zohoone.vo.widget.ZOWidgetFilter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Base for widget providers. Only the five-argument getWidgetData must be implemented. The other
 * fetch methods return null, or -1 for the count, unless overridden.
 */
public abstract class ZOWidgetHandler {

	/**
	 * Static, so it is shared by all subclasses. It is keyed by handler class and action name.
	 */
	private static final Map<String, Method> actionNameVsMethodMap = new ConcurrentHashMap<>();
	/**
	 * Holds each actions class once it has passed the signature check. Each class is checked once.
	 */
	private static final Set<Class<?>> checkedWidgetActionsHandlerClasses = ConcurrentHashMap.newKeySet();

	/**
	 * Fetches widget entities (refer {@link ZODResourceObject}) that can be shown
	 * in Widget.
	 *
	 * @param zohoOneURI
	 * @param zid
	 * @param widgetName
	 * @param filters
	 * @param params
	 * @return ZODWidgetEntity (refer {@link ZODResourceObject})
	 * @throws ZohoOneException
	 */
	public abstract List<ZODResourceObject> getWidgetData(ZohoOneURI zohoOneURI, long zid, String widgetName, List<ZOWidgetFilter> filters, JSONObject params) throws ZohoOneException;

	/**
	 * Fetches widget entities by identifiersList(refer {@link ZODResourceObject})
	 * that can be shown in Widget.
	 *
	 * @param zohoOneURI
	 * @param zid
	 * @param widgetName
	 * @param identifiersList
	 * @param filters
	 * @param params
	 * @return
	 * @throws ZohoOneException
	 */
	public List<ZODResourceObject> getWidgetData(ZohoOneURI zohoOneURI, long zid, String widgetName, List<String> identifiersList, List<ZOWidgetFilter> filters, JSONObject params) throws ZohoOneException {
		return null;
	}

	/**
	 * Fetches widget entity count
	 *
	 * @param zohoOneURI
	 * @param zid
	 * @param widgetName
	 * @param params
	 * @return widget entity Count
	 * @throws ZohoOneException
	 */
	public int getWidgetEntityDataCount(ZohoOneURI zohoOneURI, long zid, String widgetName, JSONObject params) throws ZohoOneException {
		return -1;
	}

	/**
	 * Fetches widget entity counts grouped by the given value
	 *
	 * @param zohoOneURI
	 * @param zid
	 * @param widgetName
	 * @param groupByValue
	 * @param params
	 * @return widget entities Count
	 * @throws ZohoOneException
	 */
	public List<ZODWidgetEntityDataCount> getWidgetEntityDataCount(ZohoOneURI zohoOneURI, long zid, String widgetName, String groupByValue, JSONObject params) throws ZohoOneException {
		return null;
	}

	/**
	 * Fetches widget entity fields that can be shown to filter values
	 *
	 * @param zohoOneURI
	 * @param zid
	 * @param widgetName
	 * @param params
	 * @return entity fields
	 * @throws ZohoOneException
	 */
	public List<ZODWidgetEntityField> getWidgetEntityFields(ZohoOneURI zohoOneURI, long zid, String widgetName, JSONObject params) throws ZohoOneException {
		return null;
	}

	/**
	 * Fetches form field details that can be shown in Form
	 *
	 * @param zohoOneURI
	 * @param zid
	 * @param actionName
	 * @param params
	 * @return form fields
	 * @throws ZohoOneException
	 */
	public List<ZODFormField> getFormFields(ZohoOneURI zohoOneURI, long zid, String actionName, JSONObject params) throws ZohoOneException {
		return null;
	}

	/**
	 * Fetches field option values that can be shown in Form
	 *
	 * @param zohoOneURI
	 * @param zid
	 * @param widgetName
	 * @param fieldId
	 * @param params
	 * @return
	 * @throws ZohoOneException
	 */
	public List<ZODFieldOption> getFieldOptions(ZohoOneURI zohoOneURI, long zid, String widgetName, String fieldId, JSONObject params) throws ZohoOneException {
		return null;
	}

	/**
	 * Fetches field option values that can be shown in Form
	 *
	 * @param zohoOneURI
	 * @param zid
	 * @param widgetName
	 * @param fieldId
	 * @param optionId
	 * @param params
	 * @return
	 * @throws ZohoOneException
	 */
	public List<ZODFieldOption> getFieldOptions(ZohoOneURI zohoOneURI, long zid, String widgetName, String fieldId, List<String> optionId, JSONObject params) throws ZohoOneException {
		return null;
	}

	/**
	 * Performs a widget action by invoking the matching method of the class
	 * returned by {@link #getWidgetActionsHandlerClass()}.
	 * Refer {@link ZOWidgetActionsHandler}
	 *
	 * @param zohoOneURI
	 * @param zid
	 * @param actionName
	 * @param requestData
	 * @param params
	 * @return
	 * @throws ZohoOneException
	 */
	public final ZODResourceObject doWidgetAction(ZohoOneURI zohoOneURI, long zid, String actionName, JSONObject requestData, JSONObject params) throws ZohoOneException {
		try {
			// A cached method skips both the handler-class lookup and the signature check.
			Method method = actionNameVsMethodMap.get(getClass().getName() + "#" + actionName);
			if (method == null) {
				Class<? extends ZOWidgetActionsHandler> widgetActionsHandlerClass = getWidgetActionsHandlerClass();
				if (widgetActionsHandlerClass == null) {
					throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
				}

				// All non-private methods in ZOWidgetActionsHandler must declare ZohoOneException.
				if (!checkedWidgetActionsHandlerClasses.contains(widgetActionsHandlerClass)) {
					// getDeclaredMethods includes private methods and leaves out inherited ones.
					// Private ones are skipped below.
					Method[] declaredMethods = widgetActionsHandlerClass.getDeclaredMethods();
					for (Method declaredMethod : declaredMethods) {
						if (!Modifier.isPrivate(declaredMethod.getModifiers())) {
							boolean doesMethodThrowsZohoOneException = false;
							Class<?>[] declaredExceptions = declaredMethod.getExceptionTypes();
							for (Class<?> declaredException : declaredExceptions) {
								if (declaredException == ZohoOneException.class) {
									doesMethodThrowsZohoOneException = true;
									break;
								}
							}
							if (!doesMethodThrowsZohoOneException) {
								// This RuntimeException is rethrown unchanged by the last catch
								// and is not wrapped in a ZohoOneException.
								throw new RuntimeException("Improper method Signature. The method does not throws ZohoOneException. Method Name : " + declaredMethod.getName());
							}
						}
					}
					checkedWidgetActionsHandlerClasses.add(widgetActionsHandlerClass);
				}

				// getMethod finds only public methods with exactly the signature (ZohoOneURI,
				// long, JSONObject, JSONObject). A missing method becomes UNSUPPORTED_OPERATION.
				method = widgetActionsHandlerClass.getMethod(RESTUtil.toVariableName(actionName, false), ZohoOneURI.class, long.class, JSONObject.class, JSONObject.class);
				actionNameVsMethodMap.put(getClass().getName() + "#" + actionName, method);
			}
			// The method is invoked on this handler, so the actions class must be one this
			// instance implements. Otherwise invoke throws IllegalArgumentException, reported as
			// INVALID_REQUST_DATA. A return value that is not a ZODResourceObject fails the cast
			// with a ClassCastException.
			return (ZODResourceObject) method.invoke(this, zohoOneURI, zid, requestData, params);
		} catch (NoSuchMethodException ex) {
			throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION, ex);
		} catch (IllegalAccessException | IllegalArgumentException | SecurityException | InvocationTargetException ex) {
			// For InvocationTargetException the cause is the exception the action method threw. A
			// ZohoOneException is passed through as it is, and anything else is wrapped.
			if (ex.getCause() instanceof ZohoOneException) {
				throw (ZohoOneException) ex.getCause();
			}
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA, ex);
		}
		catch (RuntimeException ex) {
			throw ex;
		}
	}

	/**
	 * Provide implementation of {@link ZOWidgetActionsHandler}
	 *
	 * @see #doWidgetAction(ZohoOneURI, long, java.lang.String,
	 *      org.json.JSONObject, org.json.JSONObject)
	 * @return
	 */
	public Class<? extends ZOWidgetActionsHandler> getWidgetActionsHandlerClass() {
		return null;
	}

}
