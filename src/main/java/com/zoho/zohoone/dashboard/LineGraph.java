package com.zoho.zohoone.dashboard;

import com.adventnet.iam.IAMUtil;
import com.zoho.zohoone.ZohoOneException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p><b>Description :</b>
 *               This class is used to build the Line Graph data for the ZohoOne Dashboard Widget API.
 *
 * <p><b>Methods :</b>
 *            public static enum AxisFormat <br>
 *            public static enum LineGraphType <br>
 *            public static class LineGraphProperties <br>
 *            public LineGraph( String xAxisName, String xAxisFormat, String yAxisName, String yAxisFormat ) <br>
 *            public LineGraph( String xAxisName, AxisFormat xAxisFormat, String yAxisName, AxisFormat yAxisFormat ) <br>
 *		    public LineGraph addGraph( LineGraphProperties lgp, List<GraphPoint> graphPoints ) <br>
 *		    public Object getData() <br>
 *		    public WidgetType getWidgetType() <br>
 **/
public class LineGraph extends Widget
{
	/**
	 * <p><b>Description :</b>
	 *               Enum used to specify the format of the x and y axis
	 **/
	public static enum AxisFormat 
	{	
		/**
		 * The constant's name() is the string sent as x_axis_format or y_axis_format.
		 */
		DATE, STRING
	};
	
	/**
	 * <p><b>Description :</b>
	 *               Enum used to specify the type of graph
	 **/
	public static enum LineGraphType
	{	
		LINE, BAR
	};
	
	/**
	 * <p><b>Description :</b>
	 *               class used to specify the properties like legend name, graph type and additional properties of a graph
	 **/
	public static class LineGraphProperties
	{
	    private String legendName;
	    private String lineGraphType;
	    private JSONObject properties;
	    
	    /**
		 * <p> This constructor is used to get a LineGraphProperties instance.
		 * @param legendName		Legend for the graph.
		 * @param lineGraphType		Type of the graph.
		 */
	    public LineGraphProperties( String legendName, LineGraphType lineGraphType ) 
	    {
	    	// A null enum becomes a null string, and the validity check in the other constructor
	    	// then decides on it.
	    	this( legendName, (lineGraphType!=null) ? lineGraphType.name() : null );
	    }
	    /**
		 * <p> This constructor is used to get a LineGraphProperties instance.
		 * @param legendName		Legend for the graph.
		 * @param lineGraphType		Type of the graph.
		 */
	    public LineGraphProperties(String legendName, String lineGraphType) 
	    {
	    	// Only the graph type is checked. The legend name may be null, in which case
	    	// legend_name is left out of the JSON.
	    	if( !IAMUtil.isValid( lineGraphType ) )
			{
				throw new IllegalArgumentException("Graph type is not specified");
			}
			this.legendName  = legendName;	
			this.lineGraphType = lineGraphType;
		}
	    
	    /**
		 * <p> This method is used to add properties for the graph.
		 * @param key 	Property Name
		 * @param value	Value for the property
		 * @return LineGraphProperties
		 */
	    public LineGraphProperties addProperty(String key, Object value)
	    {
	        // Created on first use, so getProperties returns null until a property is added.
	        if( properties == null )
	        {
	            properties = new JSONObject();
	        }
	        // putOpt ignores a null key or value, so passing null does not remove an earlier
	        // value.
	        properties.putOpt( key, value );
	        return this;
	    }
	    
	    /**
		 * <p> This method is used to get the legend of the graph.
		 * @return String
		 */
	    public String getLegendName()
	    {
	        return legendName;
	    }
	    
	    /**
		 * <p> This method is used to get the graph type of the graph.
		 * @return String
		 */
	    public String getLineGraphType()
	    {
	        return lineGraphType;
	    }
	    
	    /**
		 * <p> This method is used to get the properties of the graph.
		 * @return JSONObject
		 */
	    public JSONObject getProperties()
	    {
	        return properties;
	    }
	    
	    /**
		 * <p> This method is used to get JSON representation of the properties of the graph.
		 * @return JSONObject
		 */
	    public JSONObject toJSONObject()
	    {
	        JSONObject jsonObj = new JSONObject();
	        jsonObj.putOpt("legend_name", getLegendName());
	        jsonObj.putOpt( "line_graph_type", getLineGraphType());
	        
	        JSONObject graphProps = getProperties();
	        if( IAMUtil.isValid(graphProps) && graphProps.length() > 0 )
	        {
	        	// Properties are copied flat into the same object after the fixed keys. A property
	        	// named legend_name or line_graph_type therefore replaces those values.
	        	for(Iterator<String> keys = graphProps.keys() ; keys.hasNext() ;)
	        	{
	        		String key = keys.next();
	        		jsonObj.putOpt( key, graphProps.opt( key ) );
	        	}
	        }
	        return jsonObj;
	    }
	}
	
	private String xAxisName, xAxisFormat, yAxisFormat, yAxisName;   
	/**
	 * Keyed by LineGraphProperties instances, which do not override equals or hashCode. Two
	 * instances with the same legend are separate graphs, and re-adding the same instance replaces
	 * its points. HashMap iteration gives graph_arr no fixed order.
	 */
	private Map<LineGraphProperties, List<GraphPoint>> lineGraphPropsVsGraphPointsMap = null;
	
	/**
	 * <p> This constructor is used to get a LineGraph instance.
	 * @param 	xAxisName		Name of the x-axis.
	 * @param 	xAxisFormat		Specifies the format of the x-axis.
	 * @param 	yAxisName		Name of the y-axis.
	 * @param 	yAxisFormat		Specifies the format of the y-axis.
	 */
	public LineGraph( String xAxisName, String xAxisFormat, String yAxisName, String yAxisFormat )
	{
		super( null, false, null );
		this.xAxisName = xAxisName;
		this.yAxisName = yAxisName;
		this.xAxisFormat = xAxisFormat;
		this.yAxisFormat = yAxisFormat;
	}
	
	/**
	 * <p> This constructor is used to get a LineGraph instance.
	 * @param 	xAxisName		Name of the x-axis.
	 * @param 	xAxisFormat		Specifies the format of the x-axis.
	 * @param 	yAxisName		Name of the y-axis.
	 * @param 	yAxisFormat		Specifies the format of the y-axis.
	 */
	public LineGraph( String xAxisName, AxisFormat xAxisFormat, String yAxisName, AxisFormat yAxisFormat )
	{
		// Null formats stay null and are then omitted from the output of getData.
		this( xAxisName, 
				(xAxisFormat != null) ? xAxisFormat.name() : null, yAxisName, 
					(yAxisFormat != null) ? yAxisFormat.name() : null
		);
	}
	
	/**
	 * <p> This method is used to get the format of the x-axis.
	 * @return String
	 */
	public String getXAxisFormat()
	{
		return xAxisFormat;
	}
	
	/**
	 * <p> This method is used to get the format of the y-axis.
	 * @return String
	 */
	public String getYAxisFormat()
	{
		return yAxisFormat;
	}
	
	/**
	 * <p> This method is used to add a graph to the line graph.
	 * @param 	lgp			Properties of the graph.
	 * @param 	graphPoints	List of graph points.
	 * @return LineGraph
	 */
	public LineGraph addGraph( LineGraphProperties lgp, List<GraphPoint> graphPoints )
	{
		// An empty point list is rejected as well as a null one.
		if( ( lgp == null ) || ( graphPoints == null ) || (graphPoints.isEmpty() ) )
		{
			throw new IllegalArgumentException("Either properties/graphpoints is not valid");
		}
		if( lineGraphPropsVsGraphPointsMap == null )
		{
			lineGraphPropsVsGraphPointsMap = new HashMap<LineGraphProperties, List<GraphPoint>>();
		}
		// The list is stored, not copied, so later changes to it show up in getData.
		lineGraphPropsVsGraphPointsMap.put(lgp, graphPoints);
		return this;
	}
	
	/**
	 * <p> This method is used to get the graphs in the line graph.
	 * @return Map of LineGraphProperties and List of GraphPoints.
	 */
	public Map<LineGraphProperties, List<GraphPoint>> getGraphs()
	{
		// Returns the live map, or null before the first addGraph.
		return lineGraphPropsVsGraphPointsMap;
	}
	
	/**
	 * <p> This method is used to get the name of the x-axis.
	 * @return String
	 */
	public String getXAxisName()
	{
		return this.xAxisName;
	}
	
	/**
	 * <p> This method is used to get the name of the y-axis.
	 * @return String
	 */
	public String getYAxisName()
	{
		return this.yAxisName;
	}
	
	/**
	 * <p><b>Description :</b>
	 * This class will be used to specify the values of the x and y axis of a graph point in the form of a JSON.
	 **/
	public static class GraphPoint
	{
	    private String xAxisValue, yAxisValue,drillDownURL;
	    private JSONObject propertiesMap;
	    
	    /**
		 * <p> This constructor is used to get a GraphPoint instance.
		 * @param 	xAxisValue		Value of the x-axis.
		 * @param 	yAxisValue		Value of the y-axis.
		 */
	    public GraphPoint( String xAxisValue, String yAxisValue  )
	    {
	    	this.xAxisValue = xAxisValue;
	        this.yAxisValue = yAxisValue;
	    }
	    
	    /**
		 * <p> This method is used to set the drill down URL of the graph point.
		 * @param 	url			Drill down URL.
		 * @return GraphPoint
		 */
	    public GraphPoint setDrillDownURL(String url)
	    {
			this.drillDownURL = url;			
			return this;
	    }
	    
	    /**
		 * <p> This method is used to add the specified properties to the graph point.
		 * @param 	name			Name of the property.
		 * @param 	value			Value of the property.
		 * @return GraphPoint
		 */
	    public GraphPoint addProperty( String name, Object value )
	    {
	        if( propertiesMap==null )
	        {
	            propertiesMap = new JSONObject();
	        }
	        // Unlike LineGraphProperties.addProperty, this uses put. A null value removes the key,
	        // and a null name throws.
	        propertiesMap.put(name, value);
	        return this;
	    }
	    
	    /**
		 * <p> This method is used to get the added properties of the graph point.
		 * @return JSONObject
		 */
	    public JSONObject getProperties()
	    {
	        return this.propertiesMap;
	    }
	    
	    /**
		 * <p> This method is used to get the value of the x-axis.
		 * @return String
		 */
	    public String getXAxisValue()
	    {
	        return this.xAxisValue;
	    }
	    
	    /**
		 * <p> This method is used to get the value of the y-axis.
		 * @return String
		 */
	    public String getYAxisValue()
	    {
	        return this.yAxisValue;
	    }
	    
	    /**
		 * <p> This method is used to get the drill down URL of the graph point.
		 * @return String
		 */
	    public String getDrillDownURL()
	    {
	        return this.drillDownURL;
	    }
	    
	    /**
		 * <p> This method is used to get the JSON representation of the properties of the graph point.
		 * @return JSONObject
		 */
	    public JSONObject toJSONObject()
	    {
	    	JSONObject json = new JSONObject();
	        json.putOpt("x_axis", getXAxisValue());
	        json.putOpt( "y_axis", getYAxisValue());
	        String url = getDrillDownURL();
			// drill_down_url is emitted only when the URL passes the validity check.
			if( IAMUtil.isValid( url ) )
			{
				json.putOpt("drill_down_url", url);
			}
			JSONObject properties = getProperties();
			if( (properties != null) && (properties.length() > 0 ) )
			{
				// Properties are merged into the point object itself, so one named x_axis or
				// y_axis overrides the axis value.
				for(String key : properties.keySet())
				{
					json.putOpt( key, properties.opt( key ) );
				}
			}
	        return json;
	    }
	}
	
	/**
	 * <p> This method is used to get the type of the widget. 
	 * @return WidgetType
	 */
	@Override
	public WidgetType getWidgetType()
	{
		return WidgetType.LINE_GRAPH;
	}
	
	/**
	 * <p> This method is used to get the data which is to be sent to ZohoOne Dashboard Widget API.
	 * @return Object
	 */
	@Override
	public Object getData() throws ZohoOneException
	{
		JSONObject json = new JSONObject();
		json.putOpt( "x_axis_label", getXAxisName() );
		json.putOpt( "x_axis_format", getXAxisFormat() );
		
		json.putOpt( "y_axis_label", getYAxisName() );
		json.putOpt( "y_axis_format", getYAxisFormat() );
		
		
        // With no graphs added, graph_arr is left out and only the axis labels and formats are
        // sent.
        if( (lineGraphPropsVsGraphPointsMap != null) && (! lineGraphPropsVsGraphPointsMap.isEmpty() ) )
        {
        	JSONArray lineArr = new JSONArray();
        	for(  Map.Entry<LineGraphProperties, List<GraphPoint>> entry : lineGraphPropsVsGraphPointsMap.entrySet()  )
        	{
        		JSONObject jsonObj = entry.getKey().toJSONObject();
                List<GraphPoint> gpList=entry.getValue();
                JSONArray jArr = new JSONArray();
                for(GraphPoint gp : gpList)
                {
                    jArr.put(gp.toJSONObject());
                }
                jsonObj.putOpt("graph_data", jArr);
                lineArr.put(jsonObj);
        	}
        	json.putOpt("graph_arr", lineArr);
        }
        return json;
	}
}
