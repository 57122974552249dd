package com.adventnet.wms.servercommon.components.executor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the attributes of the executor conf files (taskmanagers.xml, taskengines.xml,
 * wmstpefactory.xml, deferredexecutorservice.xml).
 */
public class XmlUtils
{
	/**
	 * Returns the attribute's value, or def when the element has no such attribute.
	 */
	public static String getAttributeOrDefault(Element element, String name, String def)
	{
		if(element.hasAttribute(name))
		{
			return element.getAttribute(name);
		}
		return def;
	}

	/**
	 * One map of attribute name to value per element of the list, in list order.
	 */
	public static List<HashMap<String, String>> getXmlData(NodeList nodeList)
	{
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		for(int i = 0; i < nodeList.getLength(); i++)
		{
			Node node = nodeList.item(i);
			if(node.getNodeType() != Node.ELEMENT_NODE)
			{
				continue;
			}
			HashMap<String, String> map = new HashMap<String, String>();
			NamedNodeMap attributes = node.getAttributes();
			for(int j = 0; j < attributes.getLength(); j++)
			{
				Node attr = attributes.item(j);
				map.put(attr.getNodeName(), attr.getNodeValue());
			}
			list.add(map);
		}
		return list;
	}
}
