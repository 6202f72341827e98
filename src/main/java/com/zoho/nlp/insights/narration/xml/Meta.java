/*
 * Holds four string attributes read from XML and compares them by value. equals and hashCode use
 * the same four fields null-safely, so equal instances hash alike; toString prints each field
 * trimmed, or all when null.
 */
package com.zoho.nlp.insights.narration.xml;

import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Meta implements Cloneable
{
	@XmlAttribute
	private String tblName;
	
	@XmlAttribute
	private String colName;
	
	@XmlAttribute
	private String function;
	
	@XmlAttribute
	private String windowFunction;

	public void setTblName(String tblName) {
		this.tblName = tblName;
	}

	public void setColName(String colName) {
		this.colName = colName;
	}

	public void setFunction(String function) {
		this.function = function;
	}

	public void setWindowFunction(String windowFunction) {
		this.windowFunction = windowFunction;
	}
	
	/**
	 * Returns tblName; the getter name differs from both the field and the XML attribute name.
	 */
	public String getSystemTableName() {
		return tblName;
	}

	public String getSystemColumnName() {
		return colName;
	}

	public String getFunction() {
		return function;
	}

	public String getWindowFunction() {
		return windowFunction;
	}
	
	/**
	 * True only when obj is a Meta and all four fields match by Objects.equals, so two nulls count
	 * as equal; values are compared untrimmed, so "a" and "a " differ.
	 */
	@Override
	public boolean equals(Object obj) 
	{
		if(obj != null && obj instanceof Meta)
		{
			Meta targetMeta = (Meta) obj;
			return (Objects.equals(colName, targetMeta.colName) && Objects.equals(tblName, targetMeta.tblName) 
					&& Objects.equals(function, targetMeta.function) && Objects.equals(windowFunction, targetMeta.windowFunction));
		}
		return Boolean.FALSE;
	}
	
	/**
	 * Starts at 5 and folds each field as hash = 59 * hash + fieldHash, with null giving 0; when
	 * all fields are null the result is 5 * 59^4 = 60586805.
	 */
	@Override
	public int hashCode() 
	{
        int hash = 5;
        hash = 59 * hash + Objects.hashCode(this.tblName);
        hash = 59 * hash + Objects.hashCode(this.colName);
        hash = 59 * hash + Objects.hashCode(this.function);
        hash = 59 * hash + Objects.hashCode(this.windowFunction);
        return hash;
    }
	
	@Override
	public String toString() 
	{
		// Pairs are appended with no separator, e.g. tblName "T ", colName null, function "sum",
		// windowFunction null gives tblName=TcolName=allfunction=sumwindowFunction=all.
		StringBuilder stringBuilder = new StringBuilder("");
		stringBuilder.append("tblName=");
		if(this.tblName != null)
		{
			stringBuilder.append(this.tblName.trim());
		}
		else
		{
			stringBuilder.append("all");
		}
		
		stringBuilder.append("colName=");
		if(this.colName != null)
		{
			stringBuilder.append(this.colName.trim());
		}
		else
		{
			stringBuilder.append("all");
		}
		
		stringBuilder.append("function=");
		if(this.function != null)
		{
			stringBuilder.append(this.function.trim());
		}
		else
		{
			stringBuilder.append("all");
		}
		
		stringBuilder.append("windowFunction=");
		if(this.windowFunction != null)
		{
			stringBuilder.append(this.windowFunction.trim());
		}
		else
		{
			stringBuilder.append("all");
		}
		return stringBuilder.toString();
	}
}
