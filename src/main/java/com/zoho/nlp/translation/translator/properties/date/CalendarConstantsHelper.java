/*
 * Reads the relative calendar constants under the calendarConstants/relative node of a date
 * properties XML file into a CalendarFields, with 0 for any value that is missing or not an
 * integer. Any other failure returns null.
 */
package com.zoho.nlp.translation.translator.properties.date;

import com.zoho.nlp.util.XMLUtil;

import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Node;

public class CalendarConstantsHelper
{
	public static CalendarFields getCalendarConstants(String propsFilePath)
	{
		CalendarFields calendarConstants = new CalendarFields();
		try{
			String xpathExpression = "/properties/default/calendarConstants/relative";
			Node node = XMLUtil.getXMLNode(xpathExpression, propsFilePath);
			
			String relativeThisStr = (String)XMLUtil.getXMLNodeValue("this/incompleted", node, XPathConstants.STRING);
			calendarConstants.setRelativeThis((Integer)getValueOrDefault(relativeThisStr, 0));
			
			String relativeThisCompletedStr = (String)XMLUtil.getXMLNodeValue("this/completed", node, XPathConstants.STRING);
			calendarConstants.setRelativeThisCompleted((Integer)getValueOrDefault(relativeThisCompletedStr, 0));
			
			return calendarConstants; 
		}
		catch(Exception ex)
		{
			return null;
		}
	}
	
	/**
	 * Returns defaultValue unless that is an Integer and value is a String. An empty string then
	 * gives the default and other text is parsed: "2" gives 2, while " 2" or "two" falls to the
	 * default through NumberFormatException.
	 */
	private static Object getValueOrDefault(Object value, Object defaultValue)
	{
		try
		{
			if(!(defaultValue instanceof Integer) || !(value instanceof String))
			{
				return defaultValue;
			}
			
			String result = (String)value;
			
			return result.isEmpty() ? defaultValue : Integer.parseInt(result);
		}
		catch(NumberFormatException ex)
		{
			return defaultValue;
		}
	}
	
}
