/*
 * Captures the query options of one API call (includes, filters, sort, paging, search text and
 * properties, widget type and action) and collects the response that is sent back. It is built
 * either from servlet request parameters or from a JSON request body. The two paths read similar
 * keys but differ in validation, and only the JSON path creates the ZODResponse up front. Handlers
 * then read the options, add request data and success or error objects, and finally call
 * getResponse to serialize. paginate raises perPage to one more than requested, so that
 * setResourceObjects can detect a further page and trim the extra record.
 */
package com.zoho.zohoone;

import com.adventnet.iam.IAMUtil;
import com.zoho.zohoone.dashboard.Widget;
import com.zoho.zohoone.vo.ZODErrorObject;
import com.zoho.zohoone.vo.ZODResourceObject;
import com.zoho.zohoone.vo.ZODResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZohoOneURI {

	private List<String> includes ;
	private Map<String, String> filters;
	private String sortBy;
	private boolean isAsc = true;
	private boolean isPaginationRequired = false;
	private int page = 1;
	/**
	 * -1 means no start index was computed; getStartIndex then derives one from page and perPage.
	 */
	private int startIndex = -1;
	/**
	 * The page size the caller asked for; stays -1 until paginate runs.
	 */
	private int origPerPage = -1;
	/**
	 * The number of records to fetch: 100 by default, or the requested size plus one after
	 * paginate.
	 */
	private int perPage = 100;
	private String searchStr;
	private JSONObject searchProperties;
	public static final String FILTER_PREFIX = "filter_";
	private Widget.WidgetType widgetType;
	private String widgetAction;
	private List<ZODResourceObject> requestData;
	/**
	 * Set only when the filter_currentuser filter is present and reads as true.
	 */
	private boolean needCurrentUserValidation = false;
	private boolean isNewAPI;
	private JSONObject secretDetailsJSON;
	private JSONObject params;
        /**
         * Created by the JSON constructor, or on demand by setErrorObjects, addErrorObject and
         * setResourceType; the servlet constructors leave it null.
         */
        private ZODResponse zodResponse;
        
	/**
	 * Resolves the widget type name through Widget.WidgetType.getInstanceByName; a null type or
	 * action leaves the matching field null.
	 */
	public ZohoOneURI(String widgetAction, String widgetType) throws ZohoOneException 
	{
		if(widgetType != null)
		{
			this.widgetType = Widget.WidgetType.getInstanceByName(widgetType);
		}
		if(widgetAction != null)
		{
			this.widgetAction = widgetAction;
		}
	}
	
	public ZohoOneURI(HttpServletRequest request) throws ZohoOneException
	{
		this(request, null, null);
	}
	
	/**
	 * Only the first value of each request parameter is read, and keys other than the six handled
	 * below are ignored.
	 */
	public ZohoOneURI(HttpServletRequest request, String widgetId, String widgetType) throws ZohoOneException 
	{
		this(widgetId, widgetType);
		Map<String, String[]> parameterMap = request.getParameterMap();
		if(parameterMap != null && !parameterMap.isEmpty())
		{
			for(Map.Entry<String, String[]> e : parameterMap.entrySet())
			{
			    String key = e.getKey();
			    String value = e.getValue()[0];
			    
				if(key.equals("include"))
				{
					include(value);
				}
				else if(key.equals("sortBy"))
				{
					// Once sort_order is present, only the exact text "true" means ascending; a
					// missing sort_order means ascending.
					boolean asc = parameterMap.containsKey("sort_order") ? request.getParameter("sort_order").equals("true") : true;
	                setSortBy(value, asc);
				}
				else if(key.equals("page"))
				{
					// The page parameter requires per_page to be present as well; both are parsed
					// as integers before paginate runs.
					paginate(Integer.parseInt(value), Integer.parseInt(request.getParameter("per_page")));
				}
				else if(key.equals("filters"))
				{
					// The filters parameter is a JSON object string; entries whose value
					// IAMUtil.isValid rejects are skipped rather than stored.
					if(IAMUtil.isValid(value))
					{
						JSONObject filtersJson = new JSONObject(value);
						Iterator<String> keys = filtersJson.keys();
						while(keys.hasNext())
						{
							String jsonKey = keys.next();
							String filterValue = filtersJson.optString(jsonKey);
							
							if(IAMUtil.isValid(filterValue)) 
							{
								filter(jsonKey , filterValue);
								if(jsonKey.equals(FILTER_PREFIX + "currentuser") && filtersJson.optBoolean(FILTER_PREFIX + "currentuser"))
								{
									needCurrentUserValidation = true;
								}
							}
						}
					}
				}
				else if(key.equals("q"))
				{
					setSearchValue(value);
				}
				else if(key.equals("search_properties"))
				{
					if(IAMUtil.isValid(value))
					{
						setSearchProperties(new JSONObject(value));
					}
				}
			}
        }
	}
	
	/**
	 * Reads snake_case keys such as sort_by and per_page, and stores every filter value without
	 * the validity check the servlet path applies. It always creates a ZODResponse, copying
	 * request_id into it when one is given.
	 */
	public ZohoOneURI(final JSONObject requestJSON, String widgetAction, String widgetType) throws ZohoOneException 
	{
		if(widgetType != null)
		{
			this.widgetType = Widget.WidgetType.getInstanceByName(widgetType);
		}
		if(widgetAction != null)
		{
			this.widgetAction = widgetAction;
		}
		
		if(requestJSON.has("include"))
		{
			final JSONArray includeJSONArr = requestJSON.optJSONArray("include");
			if(!ZODUtil.isEmptyUsingJSONArray(includeJSONArr))
			{
				this.includes = new ArrayList<String>(includeJSONArr.length());
				for(int i=0; i<includeJSONArr.length(); i++)
				{
					final String includeKey = includeJSONArr.optString(i);
					this.includes.add(includeKey);
				}
			}
		}
		if(requestJSON.has("sort_by"))
		{
			this.sortBy = requestJSON.optString("sort_by");
			// sort_order is read only when sort_by is present; optBoolean yields false for a value
			// it cannot read as a boolean.
			isAsc = requestJSON.has("sort_order") ? requestJSON.optBoolean("sort_order") : true;
		}
		if(requestJSON.has("filters"))
		{
			// A filters value that is not a JSON object makes optJSONObject return null, and the
			// failure that follows is rethrown as INVALID_REQUST_DATA, like any other error while
			// reading filters.
			try
			{
				final JSONObject filtersJSON = requestJSON.optJSONObject("filters");
				this.filters = new HashMap<String, String>();
				for(final String filterKey : filtersJSON.keySet())
				{
					String filterValue = filtersJSON.optString(filterKey);
					this.filters.put(filterKey, filterValue);
					if(filterKey.equals(FILTER_PREFIX + "currentuser") && filtersJSON.optBoolean(FILTER_PREFIX + "currentuser"))
					{
						needCurrentUserValidation = true;
					}
				}
			}
			catch(Exception ex)
			{
				throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA, ex);
			}
		}
		if(requestJSON.has("page"))
		{
			int page = ZODUtil.getInt( requestJSON.opt("page") );
			int perPage = ZODUtil.getInt( requestJSON.opt("per_page") );
					
			paginate(page,perPage);
		}
		if(requestJSON.has("q"))
		{
			this.searchStr = requestJSON.optString("q");
		}
		if(requestJSON.has("search_properties"))
		{
			this.searchProperties = requestJSON.optJSONObject("search_properties");
		}
		if(requestJSON.has("params"))
		{
			this.params = requestJSON.optJSONObject("params");
		}
		if(requestJSON.has("secret_details"))
		{
			this.secretDetailsJSON = requestJSON.optJSONObject("secret_details");
		}
		if(requestJSON.has("is_new"))
		{
			this.isNewAPI = requestJSON.optBoolean("is_new");
		}
                zodResponse = new ZODResponse();
                if(requestJSON.has("request_id"))
                {
                    String requestId = requestJSON.optString("request_id");
                    zodResponse.setRequestId(requestId);
                }
	}
	
	/**
	 * Splits on commas and trims each part, so "users, groups" adds "users" and "groups"; repeated
	 * calls append and keep duplicates.
	 */
	public ZohoOneURI include(final String resource) 
	{
		if(this.includes == null)
		{
			this.includes = new ArrayList<String>();
		}
		final String[] arr = resource.split(",");
		for(String r : arr)
		{
			this.includes.add(r.trim());
		}
		return this;
	}
	
	public ZohoOneURI setSortBy(String sortBy, boolean isAsc) 
	{
		this.sortBy = sortBy;
		this.isAsc = isAsc;
		return this;
	}
	
	public String getSortBy() {
		return sortBy;
	}
	
	public boolean isAsc(){
		return this.isAsc;
	}
	
	public ZohoOneURI setParams(JSONObject paramJson) 
	{
		this.params = paramJson;
		return this;
	}
	
	public JSONObject getParams() 
	{
		return this.params;
	}
	
	public ZohoOneURI setErrorObjects(List<ZODErrorObject> errors)
        {
            if ( zodResponse == null )
            {
                zodResponse = new ZODResponse();
            }
            zodResponse.setErrors(errors);
            return this;
        }
	
	public ZohoOneURI addErrorObject(ZODErrorObject errorObject)
        {
            if ( zodResponse == null )
            {
                zodResponse = new ZODResponse();
            }
            zodResponse.addError(errorObject);
            return this;
        }
	
	protected boolean isNewAPI()
	{
		return this.isNewAPI;
	}
	
	protected JSONObject getSecretDetailsJSON() 
	{
		return this.secretDetailsJSON;
	}
	
	protected<T extends ZODResourceObject> ZohoOneURI addRequestData(final T resourceObject)
	{
		if(this.requestData == null)
		{
			this.requestData = new ArrayList<ZODResourceObject>();
		}
		this.requestData.add(resourceObject);
		return this;
	}
	
	/**
	 * Unchecked cast: the T chosen by the caller is not checked against the stored elements, so a
	 * mismatch shows up only when an element is used.
	 */
	protected<T extends ZODResourceObject> List<T> getRequestData()
	{
		return (List<T>) (List) this.requestData;
	}
	
	protected ZohoOneURI setProcessingTime(long processingTime) 
	{
            zodResponse.setProcessingTime(processingTime);
            return this;
	}

	protected ZohoOneURI setStatusCode(int statusCode) 
	{
            zodResponse.setStatusCode(statusCode);
            return this;
	}
	
	public ZohoOneURI setResourceType( ZODUtil.ZODResource resource )
	{
		if ( zodResponse == null )
		{
			zodResponse = new ZODResponse();
		}
                zodResponse.setResourceType(resource);
                return this;
	}
	
	/**
	 * Requires a ZODResponse, so after the servlet constructors it throws INVALID_REQUST_DATA
	 * unless setResourceType or an error method ran first.
	 */
	public <T extends ZODResourceObject> ZohoOneURI addSuccessObject(String identifier, T resourceObject) throws ZohoOneException
	{
		if(zodResponse == null)
		{
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
		}
		zodResponse.addSuccessResponse(identifier, resourceObject);
		return this;
	}
	
	/**
	 * With paginate(2, 20), perPage is 21. If 21 records come back, hasMore is set and the record
	 * at index 20 is removed, leaving 20; with 20 or fewer, hasMore is false. hasMore is not
	 * touched when pagination is off or the list is empty.
	 */
	protected<T extends ZODResourceObject> ZohoOneURI setResourceObjects(List<T> resourceObjects) throws ZohoOneException
	{
		if(zodResponse == null)
		{
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
		}
		if(isPaginationRequired && !ZODUtil.isEmpty(resourceObjects))
		{
			boolean hasMore = false;

			// one extra record beyond the requested page size means another page exists
			if(resourceObjects.size() > _getOrigPerPage())
			{
				hasMore = true;
				resourceObjects.remove(origPerPage);
			}
			zodResponse.setHasMore(hasMore);
		}
		zodResponse.setResourceObjects(this, resourceObjects);
		return this;
	}
	
	/**
	 * Example: paginate(3, 20) gives startIndex 41, origPerPage 20 and perPage 21, while page 1
	 * always gives startIndex 1; start indexes are 1-based.
	 */
	public void paginate(final int page, final int perPage) 
	{
		if(page == 1)
		{
			this.startIndex = page;
		}
		else
		{
			final int startIndex = ((page * perPage) - perPage) + 1;
			this.startIndex = startIndex;
		}
		
		isPaginationRequired = true;
		this.origPerPage = perPage;
		this.page = page;
		// fetch one extra record to detect whether more pages exist
		this.perPage = perPage + 1;
	}
	
	/**
	 * Without paginate, startIndex is -1, and page 1 with perPage 100 gives 1 from the formula; a
	 * page of -1 returns 1 directly.
	 */
	public int getStartIndex() 
	{
		if(startIndex != -1)
		{
			return startIndex;
		}
		else if(page == -1)
		{
			return 1;
		}
		
		return ((page * perPage) - perPage) + 1;
	}
	
	public int getPage() 
	{
		return this.page;
	}
	
	public int getPerPage() 
	{
		return this.perPage;
	}
	
	public int _getOrigPerPage() 
	{
		return this.origPerPage;
	}
	
	public List<String> getIncludes() 
	{
		return this.includes;
	}
	
	/**
	 * A repeated name replaces the earlier value.
	 */
	public ZohoOneURI filter(String filterName, String value)
	{
		if(this.filters == null)
		{
			this.filters = new HashMap<String, String>();
		}
		this.filters.put(filterName , value);
		return this;
	}
	
	/**
	 * Returns null when no filter was ever added or the name is absent.
	 */
	public String filter(String filterName)
	{
		return this.filters != null ? this.filters.get(filterName) : null ;
	}
	
	public Map<String, String> getFilters() {
		return this.filters;
	}
	
	public boolean needCurrentUserValidation(){
		return this.needCurrentUserValidation;
	}
	
	public ZohoOneURI setSearchValue(String searchString) 
	{
		this.searchStr = searchString;
		return this;
	}
	
	public String getSearchValue() 
	{
		return this.searchStr;
	}
	
	public ZohoOneURI setSearchProperties(JSONObject searchProps) 
	{
		this.searchProperties = searchProps;
		return this;
	}
	
	
	public JSONObject getSearchProperties() 
	{
		return this.searchProperties;
	}
	
	public Widget.WidgetType getWidgetType() 
	{
		return this.widgetType;
	}

	public String getWidgetAction() 
	{
		return this.widgetAction;
	}

	/**
	 * When no ZODResponse exists yet, this serializes a new empty one rather than returning null
	 * itself.
	 */
	public JSONObject getResponse() 
	{
            if(zodResponse == null)
            {
                return new ZODResponse().toJSONObject();
            }
            return zodResponse.toJSONObject();
	}

}
